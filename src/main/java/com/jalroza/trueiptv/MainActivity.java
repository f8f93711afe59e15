/*
 * Main screen. It applies the stored language before inflating its layout, shows a background
 * chosen by the "bg" meta value and embeds the top-level category list. Buttons, menu items and
 * remote keys are routed to channel lists, settings, a database refresh and exit. A refresh is
 * confirmed in a dialog and runs through Updater behind a modal progress dialog. On success the
 * activity restarts itself so everything reloads from the new data. Update callbacks reach the
 * main thread through the shared handler.
 */
package com.jalroza.trueiptv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView activity_bg;
    private Button btnAllChannels;
    private Button btnSettings;
    private Button btnSettingss;
    private Button btn_exit;
    private Button btnRefresh;
    private AlertDialog dialog;
    private Handler handler;





    private CategoriesFragment categoriesFragment;


    private Toolbar toolbar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because inflation resolves strings and other resources
        // from the configuration that is current at that moment.
        setLanguage();
        setContentView(R.layout.activity_main);



        // Created on the main thread in onCreate, so runnables posted from the update callbacks
        // run on the main thread.
        handler = new Handler();

        activity_bg = findViewById(R.id.activityBG);

        // trim is called on this value below, so getMeta must return a non-null string for "bg".
        String bg = MyApplication.sysDB.getMeta("bg");

        btnAllChannels = findViewById(R.id.btn_allChannels);
        btnAllChannels.setOnClickListener(this);

        btnSettings = findViewById(R.id.btn_settings);
        btnSettings.setOnClickListener(this);

        btnSettingss = findViewById(R.id.btn_settingss);
        btnSettingss.setOnClickListener(this);

        btnRefresh = findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);

        btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);

        // Not cancelable, so it stays on screen until a success or failure callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Updating System Database...");
        progressDialog.setCancelable(false);
        View title = View.inflate(this, R.layout.alert_title, null);
        TextView txtTitle = title.findViewById(R.id.txtTitle);
        txtTitle.setText("Progress");
        progressDialog.setCustomTitle(title);


        // A value whose trimmed length is anything but four is treated as an image URI and loaded
        // through the content resolver. A four-character value, or an IOException while loading,
        // shows the bundled background instead.
        if (bg.trim().length() != 4) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(bg));
                activity_bg.setImageBitmap(bitmap);
            } catch (IOException e) {
                setDefaultBG();
                e.printStackTrace();
            }

        } else {
            setDefaultBG();
        }


        // Publishes this activity through the static MyApplication.context field.
        MyApplication.context = this;


        prepareCategoriesFragment();

        Toast.makeText(this, "Your account expires on : " + ActivationInfo.getInstance().expire, Toast.LENGTH_LONG).show();

        initToolBar();
        SysDB cdb = new SysDB(this);
        cdb.getFavoriteChannels();
    }

    public void initToolBar(){
        toolbar = findViewById(R.id.toolbar);
        //initializing the toolbar
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        // A click on the navigation icon does nothing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            // Reuses the button's click path so the menu entry and the button open settings the
            // same way.
            btnSettings.performClick();
        }else if(id == R.id.action_exit){

            ShowExitDialog();

        }else if(id == R.id.action_favorites)
        {
            Intent favChannels = new Intent(getApplicationContext(), AFChannelsActivity.class);
            // AFChannelsActivity receives REQUEST -2 from the favorites entries (here and in
            // dispatchKeyEvent) and -1 from the all-channels entries.
            favChannels.putExtra("REQUEST", -2);
            startActivity(favChannels);

        }else if(id == R.id.action_refresh)
        {
            ShowConfirmDialog();
        }else if(id == R.id.action_all_channels)
        {
            Intent allChannels = new Intent(getApplicationContext(), AFChannelsActivity.class);
            allChannels.putExtra("REQUEST", -1);
            startActivity(allChannels);
        }else if (id == R.id.action_logout)
        {
            // Logout clears the remembered login and the stored activation code, then finishes
            // only this activity.
            MyApplication.sysDB.updateMeta("remember_me","no");
            MyApplication.sysDB.updateMeta("activation_code","");
            finish();
        }

        // super's result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
    private void  ShowExitDialog() {
        AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
        exitBuilder.setTitle("Exit")
                .setMessage("are you sure you want to exit?")
                .setCancelable(true);

        exitBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Exit();
                    }
                });
        exitBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        View title = View.inflate(this, R.layout.alert_title, null);

        exitBuilder.setCustomTitle(title);

        AlertDialog exitDialog = exitBuilder.create();
        exitDialog.show();
    }

    private void Exit() {
        // Sends the whole task to the background instead of finishing, so the process and this
        // activity stay alive and resume as they were.
        this.moveTaskToBack(true);
    }

    private void prepareCategoriesFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        categoriesFragment = new CategoriesFragment();
        categoriesFragment.setContext(this);
        categoriesFragment.setOnItemClickListener(mainCategoriesListener);
        Bundle args = new Bundle();
        // The fragment is configured as a non-child list with parent 0.
        args.putBoolean("IS_CHILD", false);
        args.putInt("PARENT_ID", 0);
        categoriesFragment.setArguments(args);
        // replace swaps out any fragment already in categories_holder, such as one restored after
        // recreation, instead of stacking a second one.
        fragmentTransaction.replace(R.id.categories_holder, categoriesFragment);
        fragmentTransaction.commit();
    }

    AdapterView.OnItemClickListener mainCategoriesListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Intent category = new Intent(getApplicationContext(), ChannelsActivity.class);
            // Passes the clicked position i, not the row id l, so ChannelsActivity receives a list
            // index.
            category.putExtra("PARENT_CATEGORY", i);
            startActivity(category);
        }
    };



    /**
     * Left empty so the default back handling, which would finish this activity, never runs.
     * dispatchKeyEvent already sends the task to the background on back key down.
     */
    @Override
    public void onBackPressed() {
    }

    private void goSettings() {

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        String bg = MyApplication.sysDB.getMeta("bg");
        // Repeats the onCreate check so that a background changed elsewhere shows when the user
        // returns. On first launch it runs right after onCreate, so the image is loaded twice.
        if (bg.trim().length() != 4) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(bg));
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
    public void onClick(View view) {


        // Views are told apart by ID. btnSettingss delegates to btnSettings through performClick,
        // so both go through the same branch.
        if (view.getId() == btnAllChannels.getId()) {
            Intent allChannels = new Intent(getApplicationContext(), AFChannelsActivity.class);
            allChannels.putExtra("REQUEST", -1);
            startActivity(allChannels);
        } else if (view.getId() == btnSettings.getId()) {
            Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(settings);
        } else if (view.getId() == btnSettingss.getId()) {
            btnSettings.performClick();
        } else if (view.getId() == btnRefresh.getId()) {
            ShowConfirmDialog();
        } else if (view.getId() == btn_exit.getId()) {
            ShowExitDialog();
        }
    }

    private void ShowConfirmDialog() {
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
        confirmBuilder.setTitle(R.string.txt_update)
                .setMessage(R.string.txt_database_update_confirm)
                .setCancelable(true);

        confirmBuilder.setPositiveButton(R.string.btn_yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Dismissed only by the success runnable or by showUpdateStatus. Because
                        // it cannot be cancelled, the screen stays blocked until Updater calls one
                        // of the listener methods.
                        progressDialog.show();
                        Updater updater = new Updater(new Updater.IUpdateListener() {
                            @Override
                            public void onSuccess() {
                                // Posting through the handler moves the dialog and activity work
                                // onto the main thread, whichever thread calls the listener.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = getIntent();
                                        progressDialog.dismiss();
                                        // finish followed by startActivity with the same intent
                                        // rebuilds the screen, so the categories, background and
                                        // expiry toast come from the updated database.
                                        finish();
                                        startActivity(intent);
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateStatus(false);
                                    }
                                });
                            }
                        });
                        updater.update();
                    }
                })
                .setNegativeButton(R.string.btn_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

        View title = View.inflate(this, R.layout.alert_title, null);
        TextView txtTitle = title.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.txt_database_update);

        confirmBuilder.setCustomTitle(title);

        AlertDialog confirmDialog = confirmBuilder.create();
        confirmDialog.show();


    }

    /**
     * Builds the dialog and stores it in the dialog field without showing it. showUpdateStatus
     * calls this first and shows it right after.
     */
    private void SetErrorDialog(String msg_title, String msg) {
        AlertDialog.Builder eBuilder = new AlertDialog.Builder(this);
        eBuilder.setTitle(msg_title).setMessage(msg).setCancelable(true);

        eBuilder.setPositiveButton(R.string.btn_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        View title = View.inflate(this, R.layout.alert_title, null);
        TextView txtTitle = title.findViewById(R.id.txtTitle);
        txtTitle.setText(msg_title);
        eBuilder.setCustomTitle(title);

        dialog = eBuilder.create();
    }


    private void setDefaultBG() {
        activity_bg.setImageResource(R.drawable.main_background);
    }


    private void setLanguage(){

        Locale locale = null;

        SharedPreferences sharedPreferences = getSharedPreferences("MS",Context.MODE_APPEND);
       int language = sharedPreferences.getInt("LANGUAGE",0);

        Log.i("language",""+language);

        // Uses the same three codes that ChooseLanguageDialog writes to "LANGUAGE", with 0 as the
        // default when nothing is stored.
        switch (language){
            case 0://en_US
                locale = new Locale("en_US");
                break;
            case 1://ar
                locale = new Locale("ar");
                break;
            case 2://fa
                locale = new Locale("fa");
                break;
        }
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // updateConfiguration changes the Resources object in place, so strings loaded afterwards
        // in this activity use the chosen locale.
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    private void showUpdateStatus(Boolean status) {
        progressDialog.dismiss();
        // Both branches use the same title and differ only in the message. The refresh path passes
        // only false, because on success the activity restarts instead.
        if (status) {
            SetErrorDialog(MyApplication.getAppContext().getString(R.string.txt_database_update), MyApplication.getAppContext().getString(R.string.txt_database_updated_successfully));
        } else
            SetErrorDialog(MyApplication.getAppContext().getString(R.string.txt_database_update), MyApplication.getAppContext().getString(R.string.txt_database_update_error));
        dialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Every key-down event is logged together with its key code.
            Log.e("KEY","Key down, code "+event.getKeyCode());
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                // The back key sends the task to the background on key down. The event still goes
                // to super, where the empty onBackPressed adds nothing.
                this.moveTaskToBack(true);
            }else
            if (event.getKeyCode() == 239)
            {
                Intent favChannels = new Intent(getApplicationContext(), AFChannelsActivity.class);
                favChannels.putExtra("REQUEST", -2);
                startActivity(favChannels);
            }
        }
        // Returned for every key, so the keys handled above still pass through normal dispatch.
        return super.dispatchKeyEvent(event);
    }
    /**
     * Declared here but created in onCreate, before any dialog can start an update.
     */
    ProgressDialog progressDialog;
}
