package com.elvano.stubs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device's advertising-id services (the vendor OAID service and Google's
 * advertising id): one random id per kind, made on the first ask and kept for this install.
 */
public class AdvertisingIdService {

    public static final String OAID = "oaid";
    public static final String GOOGLE_AD_ID = "google_ad_id";

    private static final String SP_NAME = "device_advertising_ids";

    public static synchronized String getId(Context context, String kind) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(kind, "");
        if (id.isEmpty()) {
            // Kept per app, so clearing app data renews it; the system's advertising id is
            // device-wide.
            id = UUID.randomUUID().toString();
            sp.edit().putString(kind, id).commit();
        }
        return id;
    }
}
