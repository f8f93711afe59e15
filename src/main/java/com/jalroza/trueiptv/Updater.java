/*
 * Refreshes the local category and channel tables from a remote service through two chained HTTP
 * GET requests on a shared Volley queue. update sends the categories request; its response is
 * parsed, the tables are rebuilt with reNew and the categories are stored, and only then is the
 * channels request sent, whose response fills CHANNEL. A request error, or a body that doesn't
 * parse as a JSON array, reports onFail to the listener, and onSuccess comes only after the
 * channel items are processed. Single items that fail to parse are skipped without affecting the
 * rest.
 */
package com.jalroza.trueiptv;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Updater {
    private Context context;
    private IUpdateListener updateListener;
    public Boolean status = false;
    private Boolean categories_finish = false;
    private Boolean channels_finish = false;
    private SysDB sysDB;
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private Handler handler;
    Zoom localZm = new Zoom();
    public Updater(IUpdateListener listener){
        context = MyApplication.getAppContext();
        updateListener = listener;
        // This helper only performs reNew; the category and channel inserts go through
        // MyApplication.sysDB.
        sysDB = new SysDB(context);
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        // A Handler built with no arguments binds to the looper of the thread that creates it, so
        // the Updater has to be constructed on a thread that has one.
        handler = new Handler();
    }
    /**
     * The channels are requested once the categories are stored, because storing the categories
     * starts with reNew, which clears both tables.
     */
    public void update() {
        updateCategories();

    }
    private void updateCategories() {
        // The default MAC lookup falls back to wlan0 when it gives null, and then to eth0 only
        // when the result is an empty string.
        String mac = MyApplication.getMacAddress();
        if(mac==null){
            mac = MyApplication.getMacAddress("wlan0");
        }
        if("".equals(mac)){
            mac = MyApplication.getMacAddress("eth0");
        }
        // The response to mode=packages is parsed as the category list, and updateChannels builds
        // the same query with mode=channels, so code, sn, mac and ip match in both requests.
        String url = localZm.Hst()+"?mode=packages&code="+ActivationInfo.getInstance().key+"&sn="+MyApplication.getDeviceSN()+"&mac="+mac+"&ip="+MyApplication.getIpAddress();
            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("response------------", response);
                            updateCategorisTable(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            updateListener.onFail();
                        }
                    }
            );
        requestQueue.add(stringRequest);
    }


    private void updateCategorisTable(String json) {
        try {
            // The body is parsed before reNew, so a body that isn't a JSON array keeps the stored
            // tables. reNew recreates CHANNEL as well as CATEGORY, so the channels are requested
            // after it.
            JSONArray categoriesitems = new JSONArray(json);
            sysDB.reNew();
            for (int i = 0; i < categoriesitems.length(); i++) {
                // Each item has its own try, so an item missing a key or holding a non-numeric id
                // is skipped while the others still load; the -1 that insertCategory returns for a
                // duplicate ID is ignored too.
                try {
                    JSONObject item = categoriesitems.getJSONObject(i);
                    Category category = new Category();
                    category.ID = item.getInt("id");
                    category.Name = item.getString("category_name");
                    category.Image = item.getString("category_icon");
                    category.Order = item.getInt("view_order");
                    category.Parent = item.getInt("parent");
                    MyApplication.sysDB.insertCategory(category);
                } catch (Exception ex) {
                }
            }
            categories_finish = true;
            updateChannels();
        } catch (Exception ex) {
            updateListener.onFail();
        }
    }

    private void updateChannels() {
        String mac = MyApplication.getMacAddress();
        if(mac==null){
            mac = MyApplication.getMacAddress("wlan0");
        }
        if("".equals(mac)){
            mac = MyApplication.getMacAddress("eth0");
        }
        String url = localZm.Hst()+"?mode=channels&code="+ActivationInfo.getInstance().key+"&sn="+MyApplication.getDeviceSN()+"&mac="+mac+"&ip="+MyApplication.getIpAddress();
        StringRequest stringRequest = new StringRequest( Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("response channels---", response);
                        updateChannelsTable(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        updateListener.onFail();
                    }
                }
        );
        requestQueue.add(stringRequest);
    }

    /**
     * CHANNEL isn't cleared here; this step relies on the reNew that ran before the request. A
     * body that isn't a JSON array reports onFail and leaves CHANNEL empty, because reNew has
     * already run.
     */
    private void updateChannelsTable(String json){
        Log.i("Content", json);
        try {

            JSONArray channelsitems = new JSONArray(json);
                for(int i=0; i<channelsitems.length(); i++){
                    try {
                        JSONObject item = channelsitems.getJSONObject(i);
                        Channel channel = new Channel();
                        channel.ID = item.getInt("id");
                        channel.Name = item.getString("stream_display_name");
                        channel.Image = item.getString("stream_icon");
                        channel.Order = item.getInt("view_order");
                        // A missing or non-integer category_id puts the channel in category 0
                        // instead of dropping it, while a missing id, stream_display_name,
                        // stream_icon or view_order drops the whole item.
                        try {
                            channel.Category = item.getInt("category_id");
                        }catch (Exception ex){
                            channel.Category = 0;
                        }
                        // Every channel from this response is stored with Active 0.
                        channel.Active = 0;
                        MyApplication.sysDB.insertChannel(channel);
                    }catch (Exception ex){
                    }
                }

        } catch (JSONException e) {
            e.printStackTrace();
            updateListener.onFail();
            return;
        }
        // onSuccess follows even when every item was skipped, so success here means only that the
        // body parsed as a JSON array.
        channels_finish = true;
        updateListener.onSuccess();
    }

    /**
     * Both methods are called from the Volley response and error callbacks, not from update
     * itself, so a caller learns the outcome only through this listener.
     */
    public interface IUpdateListener{
        void onSuccess();
        void onFail();
    }
}
