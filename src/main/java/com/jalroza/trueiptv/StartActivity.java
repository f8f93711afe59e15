package com.jalroza.trueiptv;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher screen. Its layout holds ActivationFragment.
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
    }
}
