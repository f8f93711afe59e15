package com.jalroza.trueiptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Opens the background and language dialogs. The background dialog starts the image picker with
 * request code 1, and the picked image's URI is stored as "bg".
 */
public class SettingsActivity extends FragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.btn_background).setOnClickListener(this);
        findViewById(R.id.btn_language).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_background) {
            new ChangeBackgroundDialog().show(getSupportFragmentManager(), "background");
        } else {
            new ChooseLanguageDialog().show(getSupportFragmentManager(), "language");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            MyApplication.sysDB.updateMeta("bg", data.getData().toString());
        }
    }
}
