/*
 * Stand-in for the old libVLC player API (not served by any registry; a video renderer is not
 * rebuilt here). Only the members VideoActivity calls. It decodes and shows nothing: it keeps the
 * media it is given, logs it under the tag "LibVLC" and reports the player's events through
 * EventHandler.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

public class LibVLC {
    private static final String TAG = "LibVLC";
    private String mrl;
    private boolean playing;

    public static String PathToURI(String path) {
        return path.contains("://") ? path : "file://" + path;
    }

    /**
     * These settings, init, attachSurface and detachSurface do nothing here, whereas libVLC hands
     * them to its native player.
     */
    public void setHardwareAcceleration(int mode) {
    }

    public void setSubtitlesEncoding(String encoding) {
    }

    public void setAout(int aout) {
    }

    public void setTimeStretching(boolean enabled) {
    }

    public void setHttpReconnect(boolean enabled) {
    }

    public void setVout(int vout) {
    }

    public void init(Context context) {
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
    }

    public void detachSurface() {
    }

    /**
     * Playing is reported at once, with no Buffering event and nothing opened or decoded, unlike
     * libVLC, which opens the stream natively first.
     */
    public void playMRL(String mrl) {
        this.mrl = mrl;
        Log.i(TAG, "playMRL " + mrl);
        play();
    }

    public void play() {
        if (mrl == null)
            return;
        playing = true;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
    }

    public void pause() {
        if (!playing)
            return;
        playing = false;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
    }

    public void stop() {
        playing = false;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
    }

    public boolean isPlaying() {
        return playing;
    }
}
