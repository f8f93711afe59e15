/*
 * Shows categories as list rows, each with a name and an image that is either fetched over HTTP
 * through the shared Volley image loader or decoded from inline Base64 text. Rows are recycled: a
 * view passed back in is reused, and the image view's tag keeps a late network reply from drawing
 * into a row that now shows another category. updateDataset swaps in the top-level categories from
 * the app database and asks the list to redraw. getView and getCount both read the adapter's own
 * categories field rather than the ArrayAdapter's internal list, so the two must stay in step.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class CategoriesListAdapter extends ArrayAdapter<Category> {

    ImageLoader imageLoader;
    Context context;
    VolleySingleton volleySingleton;
    /**
     * The list getView and getCount read; it starts as the constructor's list and is replaced by
     * updateDataset.
     */
    List<Category> categories;
    /**
     * Layout resource inflated for each new row.
     */
    int viewId;

    public CategoriesListAdapter(Context context, int resource, List<Category> objects) {
        super(context, resource, objects);
        categories = objects;
        viewId = resource;
        this.context = context;
        volleySingleton = VolleySingleton.getInstance();
    }

    public void updateDataset() {
        // Parent 0 selects the top-level categories; the ArrayAdapter keeps the list given to its
        // constructor, so only this field sees the new data.
        categories = MyApplication.sysDB.getCategoriesByParent(0);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("MainCategory", categories.get(position).Name);
        Log.i("MainCategoryImage", categories.get(position).Image);
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(viewId, null);
        }
        final ImageView image = view.findViewById(R.id.image);
        TextView txt = view.findViewById(R.id.txt_name);
        txt.setText(categories.get(position).Name);
        final String imgField = categories.get(position).Image;
        // The tag marks the image the view shows now, so a late image for a recycled view is
        // dropped.
        image.setTag(imgField);
        // Any value starting with "http" (including "https") is loaded as a URL; every other value
        // is treated as Base64 image data.
        if (imgField.startsWith("http")) {
            imageLoader = volleySingleton.getImageLoader();
            imageLoader.get(imgField, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Compares against the tag set above, so the bitmap is applied only if the row
                    // still shows this image.
                    if (imgField.equals(image.getTag()))
                        image.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } else {
            // Invalid Base64 and undecodable bytes both clear the view's image.
            try {
                byte[] decodedString = Base64.decode(imgField, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                image.setImageBitmap(decodedByte);
            } catch (Exception e) {
                image.setImageBitmap(null);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows rather than throwing.
        return categories == null ? 0 : categories.size();
    }
}
