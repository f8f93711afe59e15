/*
 * Stand-in for the old libVLC player API (not served by any registry; a video renderer is not
 * rebuilt here). Only the members VideoActivity calls.
 */
package org.videolan.libvlc;

import android.view.Surface;

public interface IVideoPlayer {
    void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);

    int configureSurface(Surface surface, int width, int height, int hal);

    void eventHardwareAccelerationError();
}
