/*
 * Shows the channels of one category in a ChannelsFragment, with a search box that filters the
 * list as the user types and a background image chosen from stored metadata. onCreate applies the
 * saved language before inflating the layout, then reads the "REQUEST" extra and hands it to the
 * fragment as its "CID" argument. onResume reloads the background each time the activity comes
 * back to the front. The categories button finishes the activity, which returns to whichever
 * activity started it.
 */
package com.jalroza.trueiptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Locale;

public class AFChannelsActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView activity_bg;
    private Button btn_categories;
    private int request;
    private ChannelsFragment channelsFragment;
    private EditText txtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that the layout inflates with the chosen
        // language's strings.
        setLanguage();
        setContentView(R.layout.activity_afchannels);

        activity_bg = findViewById(R.id.activityBG);

        btn_categories = findViewById(R.id.btn_categories);
        btn_categories.setOnClickListener(this);

        Intent intent = getIntent();
        // When the launching intent has no "REQUEST" extra, -1 is passed on to the fragment as the
        // category.
        request = intent.getIntExtra("REQUEST", -1);
        prepareChannelsFragment(request);

        txtSearch = findViewById(R.id.txt_search);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The null check covers typing before the fragment field is set, and each change
                // passes the whole current text to filter, not just the edited part.
                if (channelsFragment != null)
                    channelsFragment.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_afchannels, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void prepareChannelsFragment(int category) {
        // setContext gives the fragment this activity directly, while the category travels in the
        // argument bundle.
        channelsFragment = new ChannelsFragment();
        channelsFragment.setContext(this);
        Bundle bundle = new Bundle();
        bundle.putInt("CID", category);
        channelsFragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any fragment already in channels_holder, such as one restored after the
        // activity is recreated, before adding this new one.
        transaction.replace(R.id.channels_holder, channelsFragment);
        // commit only schedules the transaction, so the fragment is attached later on the main
        // thread rather than during this call.
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored value is parsed as an image Uri unless its trimmed length is exactly 4; that
        // case, like a failed load, shows the default drawable.
        String bg = MyApplication.sysDB.getMeta("bg");
        if (bg.trim().length() != 4) {
            Bitmap bitmap;
            try {
                // The full image is decoded through the content resolver on the main thread, every
                // time the activity resumes.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(bg));
                activity_bg.setImageBitmap(bitmap);
            } catch (IOException e) {
                setDefaultBG();
                e.printStackTrace();
            }
        } else {
            setDefaultBG();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == btn_categories.getId()) {
            finish();
        }
    }

    private void setLanguage() {
        SharedPreferences settings = getSharedPreferences("MS", Context.MODE_APPEND);
        // A missing preference gives 0, the English case; any value other than 0, 1 or 2 leaves
        // locale null, and that null is what gets written into the configuration.
        int language = settings.getInt("LANGUAGE", 0);
        Locale locale = null;

        Log.i("language", language + "");

        switch (language) {
            case 0://English
                locale = new Locale("en_US");
                break;
            case 1://Arabic
                locale = new Locale("ar");
                break;
            case 2://Farsi
                locale = new Locale("fa");
                break;
        }

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // updateConfiguration changes this context's shared Resources, so the language affects
        // only resources loaded after this call.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    private void setDefaultBG() {
        activity_bg.setImageResource(R.drawable.main_background);
    }
}
