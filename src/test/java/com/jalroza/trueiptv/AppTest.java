package com.jalroza.trueiptv;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.videolan.libvlc.EventHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.Portal;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the portal stand-in with the sample catalogue for each test, and clears the app's and the
 * player stand-in's process-wide singletons, which outlive a test under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Portal portal;

    @Before
    public void startPortal() throws Exception {
        for (Class<?> c : new Class<?>[]{VolleySingleton.class, ActivationInfo.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field handlers = EventHandler.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((List<?>) handlers.get(EventHandler.getInstance())).clear();
        portal = portal(new File("stubs/catalogue/channels.json"));
    }

    protected Portal portal(File channels) throws Exception {
        if (portal != null) portal.stop();
        return portal = new Portal(new File("stubs/catalogue/packages.json"), channels).useAsProxy();
    }

    @After
    public void stopPortal() {
        VolleySingleton.getInstance().getRequestQueue().stop();
        portal.stop();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Fills the database through Updater from the portal stand-in. */
    protected static void refresh() throws InterruptedException {
        final boolean[] done = {false};
        new Updater(new Updater.IUpdateListener() {
            public void onSuccess() { done[0] = true; }
            public void onFail() { }
        }).update();
        waitFor(() -> done[0]);
    }

    /** The text of each laid-out row of a list. */
    protected static List<String> rows(RecyclerView list, int textId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return names;
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Binds a cell to an image that this machine serves only after the cell is bound again to
     * something else, and checks that the late image leaves the new picture in place.
     */
    protected static void lateImageKeepsTheNewPicture(ImageView image, Consumer<String> bindLate, Runnable bindNext) throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/bg.png").toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try { release.await(); } catch (InterruptedException e) { }
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/logo.png";
        bindLate.accept(url);
        bindNext.run();
        Drawable shown = image.getDrawable();
        release.countDown();
        waitFor(() -> VolleySingleton.getInstance().getImageLoader().isCached(url, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        server.stop(0);
        assertSame(shown, image.getDrawable());
    }
}
