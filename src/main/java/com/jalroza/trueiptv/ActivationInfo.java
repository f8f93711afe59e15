package com.jalroza.trueiptv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the account details from the activation server in one shared object for the process,
 * loaded from the "ActivationInfo" preferences on first use and written back by
 * storeActivationInfo.
 */
public class ActivationInfo {
    private static ActivationInfo instance;
    /**
     * getInstance overwrites this literal with the stored value, or with null if none was saved.
     */
    public String key = "11112222";
    public String expire;
    public String username;
    public String password;

    public static ActivationInfo getInstance() {
        // The first call loads all four fields from preferences; later calls return the same
        // object without reading them again.
        if (instance == null) {
            SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("ActivationInfo", Context.MODE_PRIVATE);
            instance = new ActivationInfo();
            instance.key = prefs.getString("key", null);
            instance.expire = prefs.getString("expire", null);
            instance.username = prefs.getString("username", null);
            instance.password = prefs.getString("password", null);

        }
        return instance;
    }

    public void storeActivationInfo() {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("ActivationInfo", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        editor.putString("key", this.key);
        editor.putString("expire", this.expire);
        editor.putString("username", this.username);
        editor.putString("password", this.password);

        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

}
