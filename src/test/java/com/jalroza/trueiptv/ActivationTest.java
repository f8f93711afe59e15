package com.jalroza.trueiptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivationTest extends AppTest {
    private Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, launch).setup().get();
    }

    private AlertDialog activate(Activity start, String code) throws InterruptedException {
        ((EditText) start.findViewById(R.id.txt_activation_code)).setText(code);
        start.findViewById(R.id.btn_activate).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void refusedCodeShowsThePortalsMessageAndTheFormAgain() throws Exception {
        Activity start = launch();
        AlertDialog dialog = activate(start, "12345");
        assertEquals("This activation code is not valid", shadowOf(dialog).getMessage());
        String query = portal.requests.get(0).getQuery();
        assertTrue(query, query.startsWith("mode=active&code=12345&sn=" + MyApplication.getDeviceSN() + "&mac="));
        assertTrue(query, query.endsWith("&ip=" + MyApplication.getIpAddress()));
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_activate).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.pbar).getVisibility());
    }

    @Test
    public void blankCodeSendsNothingAndPortalDownShowsTheConnectionError() throws Exception {
        Activity start = launch();
        ((EditText) start.findViewById(R.id.txt_activation_code)).setText("  ");
        start.findViewById(R.id.btn_activate).performClick();
        Thread.sleep(300);
        waitFor(() -> portal.requests.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() == null);

        portal.stop();
        AlertDialog dialog = activate(start, "12345");
        assertEquals(start.getString(R.string.txt_check_network_connection), shadowOf(dialog).getMessage());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_activate).getVisibility());
    }

    @Test
    public void rememberMeIsStoredAndARememberedCodeIsVerifiedAtStart() throws Exception {
        CheckBox remember = launch().findViewById(R.id.remember);
        remember.setChecked(true);
        assertEquals("yes", MyApplication.sysDB.getMeta("remember_me"));
        remember.setChecked(false);
        assertEquals("no", MyApplication.sysDB.getMeta("remember_me"));

        remember.setChecked(true);
        MyApplication.sysDB.updateMeta("activation_code", "777");
        Activity start = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(portal.requests.get(0).getQuery().startsWith("mode=active&code=777&"));
        assertEquals(View.VISIBLE, start.findViewById(R.id.activation).getVisibility());
    }

    @Test
    public void contactUsOpensTheContactPage() {
        Activity start = launch();
        start.findViewById(R.id.contact_us).performClick();
        Intent browser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(new Zoom().Cn(), browser.getDataString());
    }
}
