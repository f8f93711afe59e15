/*
 * List adapter and filter source for channels, chosen by a category code: -1 for all channels, -2
 * for favorites, anything else for a category ID. getView inflates or reuses a row, sizes it to
 * the given pixel width and height, and shows the name with an image that is fetched over HTTP or
 * decoded from Base64. The Filter reloads the full list for the current code on a worker thread,
 * keeps names containing the query regardless of case, and swaps the result into the adapter on
 * publish. getFilteredList exposes whichever list is current, so callers see the full list before
 * any filtering.
 */
package com.jalroza.trueiptv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ChannelsListAdapter extends ArrayAdapter<Channel> implements Filterable {
    private Context context;
    /**
     * Current rows: the full list after construction or setCategory, the matches after a filter
     * publishes.
     */
    private List<Channel> channels;
    private int layoutId;
    /**
     * Category code read by performFiltering to reload the unfiltered source list.
     */
    int category;
    private int item_width;
    private int item_height;
    ImageLoader imageLoader;
    VolleySingleton volleySingleton;
    public ChannelsListAdapter(Context context, int resource, int category, int item_width, int item_height) {
        // No objects are given to the superclass, so its own list is empty and only the channels
        // field holds data.
        super(context, resource);
        layoutId = resource;
        this.context = context;
        volleySingleton = VolleySingleton.getInstance();
        if (category == -1) {
            channels = MyApplication.sysDB.getChannels();
        } else if (category == -2){
            channels = MyApplication.sysDB.getFavoriteChannels();
        } else {
            channels = MyApplication.sysDB.getChannelsByCategory(category);
        }
        this.category = category;
        this.item_width = item_width;
        this.item_height = item_height;
    }

    /**
     * Reloads the rows for a new code and redraws; any earlier filter result is replaced.
     */
    public void setCategory(int category) {
        if (category == -1) {
            channels = MyApplication.sysDB.getChannels();
        } else if (category == -2){
            channels = MyApplication.sysDB.getFavoriteChannels();
        } else {
            channels = MyApplication.sysDB.getChannelsByCategory(category);
        }
        this.category = category;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, null);
        }
        FrameLayout holder = view.findViewById(R.id.holder);
        // Cell size comes from the caller in pixels, with 5 px margins on every side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item_width, item_height);
        params.setMargins(5,5,5,5);
        holder.setLayoutParams(params);
        AutofitTextView title = view.findViewById(R.id.txtTitle);
        title.setText(channels.get(position).Name);
        final ImageView image = view.findViewById(R.id.image);
        final String imgField = channels.get(position).Image;
        // The tag marks the image the view shows now, so a late image for a recycled view is
        // dropped.
        image.setTag(imgField);
        // A value starting with "http" is fetched through Volley; every other value is decoded as
        // Base64.
        if (imgField.startsWith("http")) {
            imageLoader = volleySingleton.getImageLoader();
            imageLoader.get(imgField, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (imgField.equals(image.getTag()))
                        image.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } else {
            try {
                byte[] decodedString = Base64.decode(imgField, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                image.setImageBitmap(decodedByte);
            } catch (Exception e) {
                // Decoding failures clear the image so that a recycled view does not keep the
                // previous channel's picture.
                image.setImageBitmap(null);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // When channels is null, the count falls back to the superclass, whose list is empty here.
        return channels != null ? channels.size() : super.getCount();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Runs on the UI thread with the ArrayList built in performFiltering.
                channels = (List<Channel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // A local list: this runs on a worker thread, and the adapter's own list changes
                // only in publishResults.
                List<Channel> channels;
                ArrayList<Channel> filteredChannels = new ArrayList<>();
                if (category == -1) {
                    channels = MyApplication.sysDB.getChannels();
                } else if (category == -2){
                    channels = MyApplication.sysDB.getFavoriteChannels();
                } else {
                    channels = MyApplication.sysDB.getChannelsByCategory(category);
                }
                // Case-insensitive substring match: the query "news" keeps "World News HD", and an
                // empty query keeps every channel.
                for (int i = 0; i < channels.size(); i++) {
                    Channel channel = channels.get(i);
                    if (channel.Name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filteredChannels.add(channel);
                    }
                }
                results.count = filteredChannels.size();
                results.values = filteredChannels;
                Log.e("VALUES", results.values.toString());
                return results;
            }
        };

        return filter;
    }
    /**
     * Returns the adapter's current list itself, not a copy: the full list until a filter
     * publishes, the matches after.
     */
    public List<Channel> getFilteredList(){
        return channels;
    }
    public interface OnChannelClicked{
        void onClick(Channel item);
    }
}
