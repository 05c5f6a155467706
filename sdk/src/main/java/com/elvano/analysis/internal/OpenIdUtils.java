/*
 * A singleton that passes each id request straight to the OpenIdSDK singleton, so report code gets
 * exactly what that returns, including any caching it does.
 */
package com.elvano.analysis.internal;

import android.content.Context;

import com.elvano.openid.base.OpenIdSDK;

/**
 * The device ids that reports carry, from the open-id module.
 */
public class OpenIdUtils {

    private static class InstanceImpl {
        private static final OpenIdUtils mInstance = new OpenIdUtils();
    }

    public static OpenIdUtils getInstance() {
        return InstanceImpl.mInstance;
    }

    private OpenIdUtils() {
    }

    public String getElvanoId(Context context) {
        return OpenIdSDK.getInstance().getElvanoId(context);
    }

    public String getShumeiId(Context context) {
        return OpenIdSDK.getInstance().getShumeiId(context);
    }
}
