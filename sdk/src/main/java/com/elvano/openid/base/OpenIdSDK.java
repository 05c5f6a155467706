/*
 * Gathers device identifiers for callers through one lazily created instance. The OAID and
 * getElvanoId values are reached only by reflection through Tools.classLoading and the Tools
 * invoke helpers, and a null result there becomes "". The Shumei ID comes from SmAntiFraud.
 * initShumeiId starts it, and its callback saves the ID to shared preferences. getShumeiId only
 * reads that store, so it returns "" until the callback has saved an ID.
 */
package com.elvano.openid.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ishumei.smantifraud.SmAntiFraud;
import com.elvano.openid.base.utils.OpenIdSharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class OpenIdSDK {

    public static final String HOST = "https://fp-na-it-acc.fengkongcloud.com";

    private static class InstanceImpl {
        private static final OpenIdSDK mInstance = new OpenIdSDK();
    }

    private OpenIdSDK() {

    }

    public static OpenIdSDK getInstance() {
        return InstanceImpl.mInstance;
    }

    public void initOAID(Context context, boolean isForeign) {
        // OAID is set up only when isForeign is false. If MSANewSdk can't be found, classLoading
        // returns null, invokeOaid returns null at once, and nothing happens.
        if (!isForeign) {
            Tools.invokeOaid(Tools.classLoading("com.elvano.analysis.ext.MSANewSdk"), context, "initMSA", null);
        }
    }

    public String getOaid(Context context, boolean isForeign) {
        if (!isForeign) {
            try {
                Object oaid = Tools.invokeOaid(Tools.classLoading("com.elvano.analysis.ext.MSANewSdk"), context, "getOaid", null);
                // A null result from a missing class or method, or from a failed call, is mapped
                // to "".
                if (oaid == null) {
                    oaid = "";
                }
                return oaid.toString();
            } catch (Throwable e) {
                return "";
            }
        }
        return "";
    }

    public void initShumeiId(final Context context, String gameId) {
        final String shumeiId = OpenIdSharedPreferences.getSaveString(context, OpenIdSharedPreferences.OPEN_ID_SP_NAME, OpenIdSharedPreferences.SHUMEI_ID);
        // Once a non-empty ID has been saved, the call returns here, so SmAntiFraud is not set up
        // again.
        if (!TextUtils.isEmpty(shumeiId)) {
            Log.d("analysis", "SM不为空");
            return;
        }
        try {
            Log.d("analysis", "gameId = " + gameId);
            // Checks by reflection that SmOption and its setOrganization method exist before using
            // them. If either is missing, only a failure line is logged.
            if (Tools.hasRequestMethod()) {
                final SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                option.setOrganization("YOUR_ORGANIZATION");
                option.setAppId(gameId);
                option.setArea("fjny");
                option.setUrl(HOST + "/v3/profile/android");
                option.setConfUrl(HOST + "/v3/cloudconf");
                // These field names are passed to setNotCollect so they are left out of
                // collection.
                Set<String> notCollect = new HashSet<String>();
                notCollect.add("imei");     //不采集imei信息
                notCollect.add("apps");
                option.setNotCollect(notCollect);
                SmAntiFraud.create(context, option);

                // The ID arrives later through this callback. Only a non-empty ID is saved, and
                // that saved value is what the early return above and getShumeiId both see.
                SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {

                    @Override
                    public void onSuccess(String deviceId) {
                        if (!TextUtils.isEmpty(deviceId)) {
                            OpenIdSharedPreferences.createSaveString(context, OpenIdSharedPreferences.OPEN_ID_SP_NAME, OpenIdSharedPreferences.SHUMEI_ID, deviceId);
                        } else {
                            Log.i("analysis", "SM faild, Id is null");
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        Log.i("analysis", "SM onError errorCode : " + errorCode);
                    }
                });
                Log.i("analysis", "SM init end");
            } else {
                Log.i("analysis", "SM init faild");
            }
        } catch (Exception error) {
            error.printStackTrace();
            Log.i("analysis", "SM init faild");
        }
    }

    public String getShumeiId(Context context) {
        String shumeiId = "";
        try {
            shumeiId = OpenIdSharedPreferences.getSaveString(context, OpenIdSharedPreferences.OPEN_ID_SP_NAME, OpenIdSharedPreferences.SHUMEI_ID);
        } catch (Throwable error) {
            Log.i("analysis", "getSM error: " + error.getMessage());
        }
        // A null or empty stored value becomes "", so callers never get null.
        return TextUtils.isEmpty(shumeiId) ? "" : shumeiId;
    }

    /**
     * Unlike initOAID, this runs whatever isForeign is. The flag goes on to ElvanoSDK.initYZID,
     * boxed as a Boolean.
     */
    public void initElvanoId(Context context, boolean isForeign) {
        // withIsForeign true selects the (Context, Boolean) overload of initYZID.
        Tools.invokeElvanoId(Tools.classLoading("com.elvano.openid.base.ElvanoSDK"), context, isForeign, true, "initYZID");
    }

    public String getElvanoId(Context context) {
        try {
            // withIsForeign false selects the one-argument getElvanoId, so isForeign is ignored here.
            Object o = Tools.invokeElvanoId(Tools.classLoading("com.elvano.openid.base.ElvanoSDK"), context, false, false, "getElvanoId");
            // Null means the class or method lookup failed, or the call threw inside
            // invokeElvanoId.
            if (o == null) {
                return "";
            }
            return o.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
