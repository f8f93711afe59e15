/*
 * Downloads a category list and then a channel list from a server, stores both in the local
 * database and reports the outcome through IUpdateListener. doInBackground only queues the first
 * Volley request. Each response handler parses a JSON array, inserts the items and sets a finish
 * flag, and the category handler then queues the channel request. onPostExecute runs on the main
 * thread and polls every two seconds until both flags are set, then calls onSuccess. Every failure
 * goes through stopForError, which reports onFail once and stops the polling.
 */
package com.jalroza.trueiptv;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUpdater extends AsyncTask<String,Void,Void> {

    private Context context;
    private IUpdateListener updateListener;
    private SysDB sysDB;
    /**
     * Set true only when onPostExecute sees both flags set, and false when doInBackground catches
     * an exception.
     */
    public Boolean status = false;
    private Boolean categories_finish = false;
    private Boolean channels_finish = false;
    private Handler handler;
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    Zoom localZm=new Zoom();
    /**
     * Cleared by the first stopForError call. After that, onPostExecute stops rescheduling itself
     * and later errors are ignored.
     */
    Boolean running = true;
    public DBUpdater(Context context, IUpdateListener updateListener) {

        // Relaxes the StrictMode thread policy of the thread that builds the updater, so disk and
        // network calls made on that thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.context = context;
        this.updateListener = updateListener;
        this.sysDB = new SysDB(context);
        volleySingleton=VolleySingleton.getInstance();
        requestQueue=volleySingleton.getRequestQueue();
        // The no-argument Handler binds to the Looper of the constructing thread. The updater
        // therefore has to be built on a thread that has one, normally the main thread, and the
        // toast and the polling run there.
        handler = new Handler();
    }



    @Override
    protected Void doInBackground(String... params) {

        // updateCategories returns as soon as the request is queued, so this task ends almost at
        // once and the real work happens in the Volley callbacks.
        try{
        // The channels are requested once the categories are stored, because reNew clears both
        // tables.
        updateCategories();
        }catch (Exception e){
            status = false;
            stopForError();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Example: doInBackground ends at 0 s with both flags false, so a check is posted for 2 s.
        // If categories arrive at 1 s and channels at 3 s, the 2 s check posts another one, and
        // the 4 s check calls onSuccess.
        if(channels_finish && categories_finish){
            status = true;
            updateListener.onSuccess();
        }else if(running){
            // poll until both tables have been filled or an error stops the update
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(null);
                }
            },2000);
        }
    }



    private void updateCategories() {

        String mac= MyApplication.getMacAddress();
        // Only null triggers the wlan0 lookup, and only an empty string triggers the eth0 lookup,
        // so a null returned for wlan0 is kept as it is.
        if(mac==null)
        {
            mac= MyApplication.getMacAddress("wlan0");
        }
        if("".equals(mac))
        {
            mac= MyApplication.getMacAddress("eth0");
        }
        String url = localZm.Hst() + "?mode=packages&code=" + ActivationInfo.getInstance().key + "&sn=" + MyApplication.getDeviceSN() + "&mac=" + mac + "&ip=" + MyApplication.getIpAddress();
        // This runs on the task's worker thread, so the toast is posted to the main thread.
        final String shownMac = mac;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getAppContext(),shownMac+" MAC",Toast.LENGTH_LONG).show();
            }
        });

        // The activation key is masked before the URL is logged.
        Log.i("categories url",url.replace("code=" + ActivationInfo.getInstance().key, "code=***"));
        url="http://api.example/api.php?mode=packages&code=ACTIVATION_CODE&mac=00:00:00:00:00:00&sn=DEVICE_SN&ip=192.168.1.1";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response------------",response);
                updateCategorisTable(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                stopForError();
            }
        });
        requestQueue.add(stringRequest);
    }

    private void updateCategorisTable(String response) {


        try {
            Category category;
            JSONArray categoriesitems = new JSONArray(response);
            // Reached only after the whole response has parsed as a JSON array. A malformed
            // response therefore goes to stopForError and leaves the existing tables untouched.
            sysDB.reNew();

            for (int i = 0; i < categoriesitems.length(); i++) {
                // An item that lacks one of the five fields, or has a value of the wrong type, is
                // skipped and the remaining items are still stored.
                try {
                    JSONObject item = categoriesitems.getJSONObject(i);

                    category = new Category();
                    category.ID = item.getInt("id");
                    category.Name = item.getString("category_name");
                    category.Image = item.getString("category_icon");
                    category.Order = item.getInt("view_order");
                    category.Parent = item.getInt("parent");
                    MyApplication.sysDB.insertCategory(category);
                } catch (Exception exe) {
                    continue;
                }
            }
            // Set before the channel request is queued. onPostExecute still waits on
            // channels_finish, so success needs both tables.
            categories_finish = true;
            updateChannels();
        }catch(Exception e){
            stopForError();
        }
    }

    private void updateChannels() {

        String mac= MyApplication.getMacAddress();
        if(mac==null)
        {
            mac= MyApplication.getMacAddress("wlan0");
        }
        if("".equals(mac))
        {
            mac= MyApplication.getMacAddress("eth0");
        }
        String s = localZm.Hst() + "?mode=channels&code=" + ActivationInfo.getInstance().key + "&sn=" + MyApplication.getDeviceSN() + "&mac=" + mac + "&ip=" + MyApplication.getIpAddress();

        String url="http://api.example/api.php?mode=channels&code=ACTIVATION_CODE&mac=00:00:00:00:00:00&sn=DEVICE_SN&ip=192.168.1.1";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("response channels---",response);
                        updateChannelsTable(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                stopForError();
            }
        });
        requestQueue.add(stringRequest);

    }


    private void updateChannelsTable(String response) {
        Log.i("Content", response);
        try {
            Channel channel;


            JSONArray channelsitems = new JSONArray(response);

            for (int i = 0; i < channelsitems.length();i++) {
                try {
                    JSONObject item = channelsitems.getJSONObject(i);
                    channel = new Channel();
                    channel.ID = item.getInt("id");
                    channel.Name = item.getString("stream_display_name");
                    channel.Image = item.getString("stream_icon");
                    channel.Order = item.getInt("view_order");
                    // A channel without a numeric category_id is stored under category 0 instead
                    // of being dropped.
                    try {
                        channel.Category = item.getInt("category_id");
                    } catch (Exception e)
                    {
                        channel.Category=0;
                    }
                    channel.Active = 0;
                    MyApplication.sysDB.insertChannel(channel);
                } catch (Exception exe) {

                }
            }
        } catch (JSONException e) {
            // Only a response that is not a JSON array fails the update. Bad individual items are
            // skipped silently, as with categories.
            e.printStackTrace();
            stopForError();
            return;
        }
        channels_finish = true;

    }

    private void stopForError() {
        // The running check makes repeated calls harmless: a second error from either request or
        // from a parser does not call onFail again.
        if(running) {
            updateListener.onFail();
            running = false;
            cancel(true);
        }
    }

    /**
     * onSuccess is called from onPostExecute on the main thread. onFail can come from the worker
     * thread when doInBackground itself throws.
     */
    public interface IUpdateListener{
        void onSuccess();
        void onFail();
    }
}
