/*
 * Lists the categories under one parent in a four-column grid and opens ChannelsActivity for the
 * one tapped. The arguments set parentId only when IS_CHILD is true, otherwise the top level 0 is
 * used. onResume works out the tile size from the screen width and then reloads the list from
 * sysDB with a new adapter, whose ViewHolders size each tile from iwidth and iheight. Each holder
 * loads its image either from a URL or by decoding Base64.
 */
package com.jalroza.trueiptv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class CategoriesFragment extends Fragment {
    private RecyclerView categoriesList;
    public List<Category> categories;
    ImageLoader imageLoader;
    AdapterView.OnItemClickListener itemClickListener;
    private int parentId = 0;
    private Boolean isChild = false;
    private Context context = null;
    VolleySingleton volleySingleton;
    private MyAdapter adapter;
    int iwidth, iheight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A Bundle returns 0 and false for missing keys, so any bundle without IS_CHILD set to
            // true leaves parentId at 0.
            int pid = bundle.getInt("PARENT_ID");
            Boolean child = bundle.getBoolean("IS_CHILD");
            if (child) {
                parentId = pid;
                isChild = child;
            }
        }
        categoriesList = view.findViewById(R.id.categoriesList);
        // The four columns match the division by 4 in onResume.
        categoriesList.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayoutManager.VERTICAL, false));
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int w = displayMetrics.widthPixels;
        // Example: a width of 1920 px gives 0.8 × 1920 = 1536, minus 80 is 1456, divided by 4 is
        // 364 wide, and 364 × 0.6 = 218.4, which truncates to 218 high.
        int iw = (int) (0.8 * w);
        iw -= 80;
        iwidth = iw / 4;
        iheight = (int) (iwidth * 0.6);
        // This runs on every resume, so coming back from ChannelsActivity rebuilds the grid from
        // the database.
        startPopulation();
    }

    private int convertPxToDp(int px) {
        // Divides by xdpi/160 rather than by the display density; for example, at 320 xdpi the
        // factor is 2, so 300 px becomes 150.
        float dp = (float) px / (Resources.getSystem().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(dp);
    }

    private void startPopulation() {
        try {
            // Any exception from the query or the adapter setup is swallowed, leaving the previous
            // adapter, or none, in place.
            categories = MyApplication.sysDB.getCategoriesByParent(parentId);
            populateGridView(categories);
        } catch (Exception e) {

        }
    }

    private void populateGridView(final List<Category> list) {
        // The adapter reads the categories field rather than the list argument; here both are the
        // same list.
        adapter = new MyAdapter();
        categoriesList.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        itemClickListener = l;
    }

    private void adjustGridSize(GridView g) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        // Example: xdpi 720 gives 4, so 3 columns and a width of 3 × 185 = 555; ydpi 500 gives 4
        // rows and a height of 500.
        int num_columns = (int) (xdpi / 180);
        int num_rows = (int) (ydpi / 125);

        float gpd_w = ((num_columns - 1) * 185);
        float gpd_h = ((num_rows) * 125);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) gpd_w, (int) gpd_h);
        params.gravity = Gravity.CENTER;
        g.setLayoutParams(params);
        g.setNumColumns(num_columns - 1);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_list_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setItem(categories.get(position));
        }

        @Override
        public int getItemCount() {
            // Before the first load, categories is null and the grid shows no items.
            return (categories == null) ? 0 : categories.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView txt_name;
            public ImageView image;
            public Category item;

            public ViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                txt_name = itemView.findViewById(R.id.txt_name);
                FrameLayout holder = itemView.findViewById(R.id.holder);
                // iwidth and iheight are set in onResume before the adapter exists, so every
                // holder gets the size current at that point.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iwidth, iheight);
                params.setMargins(0, 10, 0, 10);
                holder.setLayoutParams(params);
                holder.setOnClickListener(this);
            }

            public void setItem(Category item) {
                // Holders are reused, so the label is made visible again and the item replaced on
                // each bind.
                txt_name.setVisibility(View.VISIBLE);
                this.item = item;
                txt_name.setText(item.Name);
                String path = item.Image;

                // Image is either an http URL loaded through Volley or Base64 bitmap data decoded
                // inline. An undecodable string clears the image.
                if (path.startsWith("http")) {
                    imageLoader = volleySingleton.getImageLoader();
                    imageLoader.get(path, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                            // Volley may call this first with a null bitmap when the image is not
                            // cached, then again once it has loaded. A late image is dropped once
                            // the holder shows another category.
                            if (path.equals(ViewHolder.this.item.Image))
                                image.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                } else {
                    try {
                        // Base64.decode throws on invalid input, which clears the image;
                        // decodeByteArray returns null for bytes that are not an image, and that
                        // also clears it.
                        byte[] decodedString = Base64.decode(path, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        image.setImageBitmap(decodedByte);
                    } catch (Exception e) {
                        image.setImageBitmap(null);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Passes the tapped category's ID as PARENT_CATEGORY to the next screen.
                Intent intent = new Intent(getActivity().getApplicationContext(), ChannelsActivity.class);
                intent.putExtra("PARENT_CATEGORY", item.ID);
                startActivity(intent);
            }
        }
    }
}
