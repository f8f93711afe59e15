/*
 * Stand-in for the old libVLC player API (not served by any registry; a video renderer is not
 * rebuilt here). Only the members VideoActivity calls. Events reach every registered handler as a
 * message whose data holds the event code under "event".
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {
    public static final int MediaPlayerBuffering = 0x103;
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;
    public static final int HardwareAccelerationError = 0x3000;

    private static final EventHandler instance = new EventHandler();
    private final List<Handler> handlers = new ArrayList<>();

    public static EventHandler getInstance() {
        return instance;
    }

    public void addHandler(Handler handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Only this stub's LibVLC calls this, passing the event code alone; in libVLC the events come
     * from the native player with a Bundle of details.
     */
    void callback(int event) {
        for (Handler handler : handlers) {
            Bundle b = new Bundle();
            b.putInt("event", event);
            Message msg = Message.obtain(handler);
            msg.setData(b);
            msg.sendToTarget();
        }
    }
}
