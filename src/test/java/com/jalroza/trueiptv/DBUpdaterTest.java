package com.jalroza.trueiptv;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DBUpdaterTest extends AppTest {
    /** Runs the older updater and returns what it reported, a few polling rounds after the first. */
    private static String update() throws Exception {
        StringBuffer reported = new StringBuffer();
        new DBUpdater(RuntimeEnvironment.getApplication(), new DBUpdater.IUpdateListener() {
            public void onSuccess() { reported.append("success "); }
            public void onFail() { reported.append("fail "); }
        }).execute();
        waitFor(() -> reported.length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return reported.toString();
    }

    @Test
    public void fillsBothTablesAndABadChannelsBodyEndsInFailureAlone() throws Exception {
        assertEquals("success ", update());
        assertEquals(11, MyApplication.sysDB.getChannels().size());
        assertEquals(5, MyApplication.sysDB.getCategories().size());

        File bad = File.createTempFile("channels", ".json");
        Files.write(bad.toPath(), Collections.singletonList("<html>maintenance</html>"));
        portal(bad);
        assertEquals("fail ", update());
    }
}
