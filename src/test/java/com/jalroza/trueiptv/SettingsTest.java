/*
 * Robolectric tests of the settings screen's background and language dialogs. Each test opens a
 * dialog from a settings button and drives its controls. It then checks what was stored, in sysDB
 * meta or in shared preferences. Finally it checks what a newly built MainActivity shows.
 */
package com.jalroza.trueiptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /**
     * Clicks the button and runs the main looper's queued tasks so the dialog is shown before the
     * latest recorded one is fetched; with no dialog shown this returns null.
     */
    private AlertDialog open(SettingsActivity settings, int button) {
        settings.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Gives the resource id the activityBG drawable was created from; a drawable not made from a
     * resource, such as one decoded from a picked image, gives -1.
     */
    private static int background(Activity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.activityBG)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickedImageIsTheBackgroundUntilTheDefaultIsRestored() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        open(settings, R.id.btn_background).findViewById(R.id.btn_browse).performClick();
        // The shadow records the picker intent instead of launching anything, so the test answers
        // it itself.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Real PNG bytes are registered for the content URI so the app can open and decode the
        // picked image through the content resolver.
        shadowOf(settings.getContentResolver()).registerInputStream(image, new FileInputStream("src/main/res/drawable/bg.png"));
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image.toString(), MyApplication.sysDB.getMeta("bg"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new MainActivity loads the saved URI, so its background is not built from a resource
        // and background() gives -1.
        assertEquals(-1, background(main));

        open(settings, R.id.btn_background).findViewById(R.id.btn_default).performClick();
        // Restoring the default stores the string "null" rather than removing the key.
        assertEquals("null", MyApplication.sysDB.getMeta("bg"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.main_background, background(main));
    }

    @Test
    public void choosingArabicShowsTheMainScreenInArabic() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AlertDialog dialog = open(settings, R.id.btn_language);
        ((RadioGroup) dialog.findViewById(R.id.rgroup_language)).check(R.id.rbtn_arabic);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Arabic is stored as 1 under LANGUAGE in the "MS" preferences file.
        assertEquals(1, settings.getSharedPreferences("MS", 0).getInt("LANGUAGE", 0));
        // MainActivity is built only after the choice so that it is created with the stored
        // language.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("كل القنوات", ((Button) main.findViewById(R.id.btn_allChannels)).getText().toString());
    }
}
