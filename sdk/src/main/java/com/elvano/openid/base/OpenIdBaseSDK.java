/*
 * An abstract base for the open-id modules, with a default initYZID that only logs the subclass's
 * simple name and the flag.
 */
package com.elvano.openid.base;

import android.content.Context;
import android.util.Log;

/**
 * The base of the modules that Tools.classLoading finds by name.
 */
public abstract class OpenIdBaseSDK {

    public void initYZID(Context context, Boolean isForeign) {
        Log.d("analysis", getClass().getSimpleName() + " initYZID, isForeign = " + isForeign);
    }
}
