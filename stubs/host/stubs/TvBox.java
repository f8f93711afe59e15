/*
 * Stand-in for the TV box that runs the app: Robolectric hosts it. It starts the portal stand-in
 * with the sample catalogue in stubs/catalogue, launches the manifest's launcher activity under
 * the app's own MyApplication and prints each visible view's id and text. With -Dcode=... it then
 * types that code, presses Activate and prints the dialog that the portal's answer brings.
 * Run: mvn -q test -Dtest=TvBox
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalroza.trueiptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TvBox {
    @Test
    public void start() throws Exception {
        Portal portal = new Portal(new File("stubs/catalogue/packages.json"), new File("stubs/catalogue/channels.json")).useAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Application " + app.getClass().getName() + ", screen " + launcher.getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
        String code = System.getProperty("code");
        if (code != null) {
            ((EditText) activity.findViewById(R.id.txt_activation_code)).setText(code);
            activity.findViewById(R.id.btn_activate).performClick();
            for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Typed \"" + code + "\" and pressed Activate; dialog:");
            if (dialog != null) print(dialog.getWindow().getDecorView());
        }
        portal.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view.getId() != View.NO_ID || view instanceof TextView) {
            String id = view.getId() == View.NO_ID ? "(no id)" : view.getResources().getResourceEntryName(view.getId());
            String line = "  " + id + " [" + view.getClass().getSimpleName() + "]";
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line += " \"" + text.getText() + "\"";
                if (text.getText().length() == 0 && text.getHint() != null) line += " hint \"" + text.getHint() + "\"";
            }
            if (view instanceof CompoundButton) line += ((CompoundButton) view).isChecked() ? " checked" : " unchecked";
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
