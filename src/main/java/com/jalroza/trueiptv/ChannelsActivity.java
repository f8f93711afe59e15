/*
 * Screen for one parent category: a side list of its sub-categories and a fragment grid of
 * channels for the selected one. The parent ID arrives as the PARENT_CATEGORY extra; the parent
 * itself, when it exists, heads the list. Clicking a row, resuming and restoring state all feed
 * current_category into ChannelsFragment.setCategory. The search box filters the grid through the
 * fragment. onResume also applies the stored background image. Locale setup must run before
 * setContentView so that the layout uses the chosen language.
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
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ChannelsActivity extends FragmentActivity implements View.OnClickListener {
    private Button btn_categories;
    private Button btn_name;
    private Button btnFavorites;
    private ImageView activity_bg;
    private ListView subCategoriesList;
    private CategoriesListAdapter adapter;
    private ChannelsFragment channelsFragment;
    /**
     * ID from the PARENT_CATEGORY extra, 0 when the extra is missing.
     */
    private int parentCategory;
    /**
     * Category whose channels the grid shows; saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private int current_category;
    private List<Category> categoryList;
    private EditText txtSearch;
    Bundle sis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that string resources in the inflated layout come from the
        // chosen locale.
        setLanguage();
        setContentView(R.layout.activity_channels);
        sis = savedInstanceState;
        activity_bg = findViewById(R.id.activityBG);
        Intent i = getIntent();
        parentCategory = i.getIntExtra("PARENT_CATEGORY", 0);
        btn_categories = findViewById(R.id.btn_categories);
        btn_categories.setOnClickListener(this);
        btn_name = findViewById(R.id.btn_name);
        // May be null, for example when the parent ID matches no stored category; the title and
        // the list header are then skipped.
        Category c = MyApplication.sysDB.getCategory(parentCategory);
        if (c != null) {
            btn_name.setText(c.Name.toString());
        }
        btnFavorites = findViewById(R.id.btn_favorites);
        btnFavorites.setOnClickListener(this);
        txtSearch = findViewById(R.id.txt_search);
        categoryList = MyApplication.sysDB.getCategoriesByParent(parentCategory);
        // A stored parent category goes at index 0, so the first row shows the parent's own
        // channels. Click positions index this same list because the adapter wraps it.
        if (c != null)
            categoryList.add(0, c);
        current_category = parentCategory;
        if (savedInstanceState != null)
            current_category = savedInstanceState.getInt("CURRENT_CATEGORY", current_category);
        Log.i("SubCategoriesCount", categoryList.size() + " ");
        subCategoriesList = findViewById(R.id.list_subCatefories);
        subCategoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes categoryList directly, including the parent at index 0 when
                // one was added.
                ChannelsActivity.this.current_category = categoryList.get(position).ID;
                ChannelsActivity.this.channelsFragment.setCategory(categoryList.get(position).ID);
            }
        });
        adapter = new CategoriesListAdapter(this, R.layout.sub_category_list_item, categoryList);
        subCategoriesList.setAdapter(adapter);
        // Without a stored parent and sub-categories the list is empty, and no grid is shown.
        if (categoryList != null && categoryList.size() > 0) {
            // The fragment is created only here, so channelsFragment stays null when the list is
            // empty; onTextChanged and onResume check for that.
            prepareChannelsFragment(current_category);
        }
        try {
            txtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Filtering needs the fragment; the list-size test matches the condition under
                    // which it was created.
                    if (ChannelsActivity.this.channelsFragment != null && ChannelsActivity.this.categoryList != null && ChannelsActivity.this.categoryList.size() > 0) {
                        channelsFragment.filter(charSequence);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } catch (Exception e) {
            Log.i("Error", e.getMessage());
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_channels, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces any fragment in channels_holder with a new grid. The fragment reads CID in onStart
     * and uses the application context to build its channel adapters, so setContext must come
     * before the commit.
     */
    private void prepareChannelsFragment(int category) {
        channelsFragment = new ChannelsFragment();
        channelsFragment.setContext(getApplicationContext());
        Bundle args = new Bundle();
        args.putInt("CID", category);
        channelsFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.channels_holder, channelsFragment);
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == btn_categories.getId()) {
            finish();
        } else if (id == btnFavorites.getId()) {
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            // -2 is the value ChannelsFragment and ChannelsListAdapter use to select favorite
            // channels.
            intent.putExtra("REQUEST", -2);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String bg = MyApplication.sysDB.getMeta("bg");
        // A trimmed length of 4 matches the "null" text written by ChangeBackgroundDialog, which
        // means the default background; any other value is parsed as a content URI.
        if (bg.trim().length() != 4) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(bg));
                activity_bg.setImageBitmap(bitmap);
            } catch (IOException e) {
                // An unreadable or missing image falls back to the default background.
                setDefaultBG();
                e.printStackTrace();
            }
        } else {
            setDefaultBG();
        }
        // Reloads the grid for current_category on each resume, so a category picked before the
        // activity was paused is shown again.
        if (channelsFragment != null)
            channelsFragment.setCategory(current_category);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CURRENT_CATEGORY", current_category);
    }

    private void setLanguage() {
        Locale locale = null;
        SharedPreferences prefs = getSharedPreferences("MS", Context.MODE_APPEND);
        int language = prefs.getInt("LANGUAGE", 0);
        Log.i("language", language + "");
        // Stored value 0 selects English, 1 Arabic and 2 Persian; any other value leaves locale
        // null before it is assigned to the configuration.
        switch (language) {
            case 0:
                locale = new Locale("en_US");
                break;
            case 1:
                locale = new Locale("ar");
                break;
            case 2:
                locale = new Locale("fa");
                break;
            default:
                break;

        }
        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        // Updates this activity's resources in place; text resolved after this call uses the new
        // locale.
        res.updateConfiguration(conf, dm);
    }

    private void setDefaultBG() {
        activity_bg.setImageResource(R.drawable.main_background);
    }
}
