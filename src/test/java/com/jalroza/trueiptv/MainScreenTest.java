package com.jalroza.trueiptv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import stubs.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent next(MainActivity main, Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tilesComeFromTheDatabaseAndOpenTheirCategory() throws Exception {
        refresh();
        MainActivity main = main();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your account expires on"));
        RecyclerView tiles = main.findViewById(R.id.categoriesList);
        assertEquals(Arrays.asList("News", "Sports", "Movies"), rows(tiles, R.id.txt_name));
        assertNotNull(((ImageView) row(tiles, 1).findViewById(R.id.image)).getDrawable());
        row(tiles, 1).findViewById(R.id.holder).performClick();
        assertEquals(2, next(main, ChannelsActivity.class).getIntExtra("PARENT_CATEGORY", 0));

        CategoriesFragment.MyAdapter.ViewHolder cell = (CategoriesFragment.MyAdapter.ViewHolder) tiles.findViewHolderForAdapterPosition(0);
        Category late = MyApplication.sysDB.getCategory(3);
        lateImageKeepsTheNewPicture(cell.image, url -> {
            late.Image = url;
            cell.setItem(late);
        }, () -> cell.setItem(MyApplication.sysDB.getCategory(1)));
    }

    @Test
    public void buttonsMenuAndKeysOpenTheirScreens() {
        MainActivity main = main();
        main.findViewById(R.id.btn_allChannels).performClick();
        assertEquals(-1, next(main, AFChannelsActivity.class).getIntExtra("REQUEST", 0));
        shadowOf(main).clickMenuItem(R.id.action_favorites);
        assertEquals(-2, next(main, AFChannelsActivity.class).getIntExtra("REQUEST", 0));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 239));
        assertEquals(-2, next(main, AFChannelsActivity.class).getIntExtra("REQUEST", 0));
        main.findViewById(R.id.btn_settingss).performClick();
        next(main, SettingsActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        next(main, SettingsActivity.class);

        main.findViewById(R.id.btn_exit).performClick();
        assertEquals("are you sure you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals("no", MyApplication.sysDB.getMeta("remember_me"));
        assertEquals("", MyApplication.sysDB.getMeta("activation_code"));
        assertTrue(main.isFinishing());
    }

    private void refreshFromMenu(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.txt_database_update_confirm), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void refreshFillsBothTablesKeepsFavouritesAndRestartsTheMainScreen() throws Exception {
        MyApplication.sysDB.insertFavorite(202);
        MainActivity main = main();
        main.findViewById(R.id.btn_refresh).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        next(main, MainActivity.class);
        assertEquals(11, MyApplication.sysDB.getChannels().size());
        assertEquals(5, MyApplication.sysDB.getCategories().size());
        assertEquals("Sports Extra", MyApplication.sysDB.getFavoriteChannels().get(0).Name);
    }

    @Test
    public void badChannelsBodyOrPortalDownEndInTheUpdateErrorAlone() throws Exception {
        File bad = File.createTempFile("channels", ".json");
        Files.write(bad.toPath(), Collections.singletonList("<html>maintenance</html>"));
        portal(bad);
        for (int attempt = 0; attempt < 2; attempt++) {
            MainActivity main = main();
            refreshFromMenu(main);
            String error = main.getString(R.string.txt_database_update_error);
            waitFor(() -> error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            assertFalse(main.isFinishing());
            assertNull(shadowOf(main).getNextStartedActivity());
            portal.stop();
        }
    }

    @Test
    public void badCategoriesBodyKeepsTheStoredTables() throws Exception {
        refresh();
        File bad = File.createTempFile("packages", ".json");
        Files.write(bad.toPath(), Collections.singletonList("<html>maintenance</html>"));
        portal.stop();
        portal = new Portal(bad, new File("stubs/catalogue/channels.json")).useAsProxy();
        MainActivity main = main();
        refreshFromMenu(main);
        String error = main.getString(R.string.txt_database_update_error);
        waitFor(() -> error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(11, MyApplication.sysDB.getChannels().size());
        assertEquals(5, MyApplication.sysDB.getCategories().size());
    }
}
