/*
 * Extends OpenIdBaseSDK so that, after the base initYZID runs, YZIDManager is initialized, and
 * reads its stored ID back later. Any Throwable from YZIDManager is swallowed, so the init does
 * nothing and the read returns "".
 */
package com.elvano.openid.base;

import android.content.Context;

import com.elvano.analysis.yzid.YZIDManager;

public class ElvanoSDK extends OpenIdBaseSDK {
    public static class InstanceImpl {
        /**
         * Holder idiom: the JVM creates this instance the first time getInstance touches the
         * holder, which Tools.classLoading does by reflection.
         */
        private static final ElvanoSDK mInstance = new ElvanoSDK();
    }

    public ElvanoSDK() {

    }

    public static ElvanoSDK getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public void initYZID(Context context, Boolean isForeign) {
        super.initYZID(context, isForeign);
        try {
            YZIDManager.getInstance().init(context);
        } catch (Throwable e) {
        }
    }

    public String getElvanoId(Context context) {
        try {
            return YZIDManager.getInstance().getYZIDFromSp(context);
        } catch (Throwable e) {
        }
        return "";
    }
}
