/*
 * Shows a three-choice language dialog backed by the integer "LANGUAGE" in the "MS" preferences,
 * using the same codes 0, 1 and 2 that MainActivity.setLanguage turns into locales. The stored
 * code preselects a radio button. OK writes the chosen code and restarts the host activity so the
 * new locale is applied in its onCreate. Cancel only closes the dialog.
 */
package com.jalroza.trueiptv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

public class ChooseLanguageDialog extends DialogFragment{

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The parent is null because AlertDialog.Builder.setView supplies the container later.
        View content = inflater.inflate(R.layout.fragment_choose_language_dialog,null);
        final RadioGroup rgroup_language = content.findViewById(R.id.rgroup_language);

        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MS",Context.MODE_APPEND);
        // Created once here and captured, together with the radio group, by the OK listener below.
        final SharedPreferences.Editor editor = sharedPreferences.edit();

       int language = sharedPreferences.getInt("LANGUAGE",0);

        // With the default 0, a fresh install preselects English. A stored code outside 0–2 leaves
        // every button unchecked.
        switch(language){
            case 0://en_US
                rgroup_language.check(R.id.rbtn_english);
                break;
            case 1://ar
                rgroup_language.check(R.id.rbtn_arabic);
                break;
            case 2://fa
                rgroup_language.check(R.id.rbtn_persian);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.txt_choose_language)
                .setView(content)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // If nothing is checked, getCheckedRadioButtonId returns -1 and no case
                        // matches. The stored code then stays as it was, but the activity is still
                        // restarted below.
                        switch(rgroup_language.getCheckedRadioButtonId()){
                            case R.id.rbtn_english:
                                editor.putInt("LANGUAGE",0);
                                // apply updates the in-memory preferences at once and writes to
                                // disk later, so the restarted activity already reads the new
                                // code.
                                editor.apply();
                                break;
                            case R.id.rbtn_arabic:
                                editor.putInt("LANGUAGE",1);
                                editor.apply();
                                break;
                            case R.id.rbtn_persian:
                                editor.putInt("LANGUAGE",2);
                                editor.apply();
                                break;
                        }
                        dialog.dismiss();
                        // The activity is finished and started again with its own intent because
                        // the locale is applied only when onCreate runs. The dialog by itself
                        // changes none of the text on screen.
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    private void restartApplication() {
        Intent mStartActivity = new Intent(getActivity(), StartActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

}
