/*
 * A singleton OpenIdBaseSDK module that caches the OAID read from AdvertisingIdService. initMSA
 * fills the cache, and getOaid fills it on first use when initMSA has not run.
 */
package com.elvano.analysis.ext;

import android.content.Context;

import com.elvano.openid.base.OpenIdBaseSDK;
import com.elvano.stubs.AdvertisingIdService;

/**
 * The MSA module that OpenIdSDK finds by name: the OAID from the device's OAID service.
 */
public class MSANewSdk extends OpenIdBaseSDK {

    private static class InstanceImpl {
        private static final MSANewSdk mInstance = new MSANewSdk();
    }

    public static MSANewSdk getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * volatile, so a value written by initMSA on one thread is seen by getOaid on another; null
     * means the service has not been asked yet.
     */
    private volatile String oaid;

    private MSANewSdk() {
    }

    public void initMSA(Context context) {
        oaid = AdvertisingIdService.getId(context, AdvertisingIdService.OAID);
    }

    /**
     * The OAID; asks the service when initMSA has not.
     */
    public String getOaid(Context context) {
        // When the service answers null, each later call asks it again.
        if (oaid == null) {
            initMSA(context);
        }
        return oaid;
    }
}
