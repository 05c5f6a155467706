/*
 * Thin wrappers that read and write string and long values in one private preferences file, which
 * holds the yzid record, the extracted elvano id and the last report time.
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.content.SharedPreferences;

class YZIDSharedPreferences {
    private static final String YZID_SP_NAME = "yzid_sp_name";
    public static final String YZID = "yzid";
    public static final String ELVANO_ID = "elvano_id";
    public static final String REPORT_TIME = "report_time";

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(YZID_SP_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultString) {
        SharedPreferences sp = context.getSharedPreferences(YZID_SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultString);
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(YZID_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultLong) {
        SharedPreferences sp = context.getSharedPreferences(YZID_SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultLong);
    }


}
