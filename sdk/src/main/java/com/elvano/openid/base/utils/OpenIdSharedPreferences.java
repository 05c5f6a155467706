/*
 * Persists and reads single string values in private SharedPreferences files. OpenIdSDK uses it to
 * keep the Shumei device id across launches.
 */
package com.elvano.openid.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class OpenIdSharedPreferences {

    /**
     * Changing this name makes reads look in a different file, so ids already saved would read as
     * "" and Shumei setup would run again.
     */
    public static final String OPEN_ID_SP_NAME = "elvano_device_id_sp_name";

    public static final String SHUMEI_ID = "shumei_id";

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean createSaveString(Context context, String spname, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(spname, Context.MODE_PRIVATE);
        return sp.edit().putString(key, value).commit();
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getSaveString(Context context, String spname, String key) {
        SharedPreferences sp = context.getSharedPreferences(spname, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
}
