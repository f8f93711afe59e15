/*
 * Shows channels as a RecyclerView grid whose cell size and column count come from the screen
 * width and the CID argument: -1 for all channels, -2 for favorites, any other value for a
 * category ID. MyAdapter always renders the channels field. A ChannelsListAdapter built beside it
 * supplies filtering: filter runs its Filter, then copies the matching list into channels and
 * refreshes the grid. setContext must be called before the fragment starts, because each
 * ChannelsListAdapter is built with that context. setCategory reloads the data but keeps the sizes
 * set in onStart. A click sends the channel's index in the category's unfiltered list to
 * VideoActivity.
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
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ChannelsFragment extends Fragment {
    RecyclerView rv_channels;
    GridLayoutManager gridLayoutManager;
    private List<Channel> channels;
    private ChannelsListAdapter adapter;
    private Context context;
    private int iwidth;
    private int iheight;
    ImageLoader imageLoader;
    VolleySingleton volleySingleton;
    /**
     * Replaced from the CID argument in onStart and by setCategory.
     */
    private int cid = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        rv_channels = view.findViewById(R.id.rv_channels);
        // Starting span count; onStart sets 4 or 5 depending on CID.
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        rv_channels.setLayoutManager(gridLayoutManager);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        int dwidth = metrics.widthPixels;
        // Requires arguments with CID, as ChannelsActivity supplies; a missing key reads as 0.
        cid = getArguments().getInt("CID");
        // All channels use 95% of the width over 5 columns, with height half the width: a 1920 px
        // wide screen gives 1824 px, so cells are 364 by 182 px.
        if (cid == -1) {
            channels = MyApplication.sysDB.getChannels();
            dwidth = (int) (dwidth * 0.95);
            iwidth = dwidth / 5;
            iheight = (int) (iwidth * 0.5);
            gridLayoutManager.setSpanCount(5);
        } else if (cid == -2) {
            channels = MyApplication.sysDB.getFavoriteChannels();
            iwidth = dwidth / 5;
            iheight = (int) (iwidth * 0.5);
            gridLayoutManager.setSpanCount(5);
        } else {
            channels = MyApplication.sysDB.getChannelsByCategory(cid);
            dwidth = (int) (dwidth * 0.7);
            iwidth = dwidth / 4;
            iheight = (int) (iwidth * 0.5);
            gridLayoutManager.setSpanCount(4);
        }
        populateGridView(cid);
    }

    private int convertPxToDp(int px) {
        return Math.round(px / (Resources.getSystem().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Sets a fresh MyAdapter over channels and a new ChannelsListAdapter, which loads its own copy
     * of the list for cid. Any earlier filter result is dropped, so the grid shows the full list
     * again.
     */
    private void populateGridView(int cid) {
        rv_channels.setLayoutManager(gridLayoutManager);
        rv_channels.setAdapter(new MyAdapter());
        adapter = new ChannelsListAdapter(context, R.layout.channel_list_item, cid, iwidth, iheight);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Needs populateGridView to have run so that adapter exists. Filter delivers onFilterComplete
     * on the thread that called filter, here the UI thread, where channels is swapped and the grid
     * redrawn.
     */
    public void filter(CharSequence s) {
        adapter.getFilter().filter(s, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                channels = adapter.getFilteredList();
                rv_channels.getAdapter().notifyDataSetChanged();
            }
        });

    }

    /**
     * Shows the category's channels. The span settings keep the values set in onStart.
     */
    public void setCategory(int id) {
        // Always loads by category ID, even for -1 or -2.
        cid = id;
        channels = MyApplication.sysDB.getChannelsByCategory(id);
        populateGridView(cid);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView image;
            public AutofitTextView txt_Title;
            public Channel item;
            /**
             * Adapter position when this holder was last bound; used when the channel is not found
             * in the full list.
             */
            public int position = 0;

            public ViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.image);
                txt_Title = v.findViewById(R.id.txtTitle);
                FrameLayout holder = v.findViewById(R.id.holder);
                // Cell size in pixels from onStart, with 5 px top and bottom margins; the click
                // target is the whole cell.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iwidth, iheight);
                params.setMargins(0, 5, 0, 5);
                holder.setLayoutParams(params);
                holder.setOnClickListener(this);
            }

            public void setItem(Channel item, int position) {
                this.position = position;
                this.item = item;
                String path = item.Image;
                txt_Title.setText("" + item.Name);
                // Same rule as the list adapters: a value starting with "http" is fetched,
                // anything else is decoded as Base64.
                if (path.startsWith("http")) {
                    imageLoader = volleySingleton.getImageLoader();
                    imageLoader.get(path, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // A late image is dropped once the holder shows another channel.
                            if (path.equals(ViewHolder.this.item.Image))
                                image.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                } else {
                    try {
                        byte[] decodedString = Base64.decode(path, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        image.setImageBitmap(decodedByte);
                    } catch (Exception e) {
                        // Bad Base64 or undecodable bytes leave the cell without an image instead
                        // of showing the previous channel's image.
                        image.setImageBitmap(null);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), VideoActivity.class);
                // Sends the position in the unfiltered list, not Channel.ID. The receiver rebuilds
                // that list in the same order from CATEGORY_ID to find the channel.
                List<Channel> all = new ChannelsListAdapter(context, R.layout.channel_list_item, cid, iwidth, iheight).getFilteredList();
                // If no channel in the full list has this ID, the bound grid position is sent
                // instead.
                int pos = position;
                for (int i = 0; i < all.size(); i++)
                    if (all.get(i).ID == item.ID) pos = i;
                intent.putExtra("CHANNEL_ID", pos);
                intent.putExtra("CATEGORY_ID", cid);
                startActivity(intent);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Binds from channels, which may be the filtered list after a search.
            holder.setItem(channels.get(position), position);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null list shows an empty grid.
            return channels == null ? 0 : channels.size();
        }
    }
}
