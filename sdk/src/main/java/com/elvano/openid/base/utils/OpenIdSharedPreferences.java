package com.elvano.openid.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class OpenIdSharedPreferences {

    public static final String OPEN_ID_SP_NAME = "elvano_device_id_sp_name";

    public static final String SHUMEI_ID = "shumei_id";

    /**
     * Mode 0 is MODE_PRIVATE. commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean createSaveString(Context context, String spname, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(spname, 0);
        boolean result = sp.edit().putString(key, value).commit();
        return result;
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getSaveString(Context context, String spname, String key) {
        SharedPreferences sp = context.getSharedPreferences(spname, 0);
        return sp.getString(key, "");
    }
}
