/*
 * Stand-in for the old libVLC player API (not served by any registry; a video renderer is not
 * rebuilt here). Only the members VideoActivity calls.
 */
package org.videolan.libvlc;

import android.os.Build;

public class LibVlcUtil {
    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= 14;
    }
}
