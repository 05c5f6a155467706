/*
 * Public entry point for the yzid. init starts a lookup that only logs the result. getYZID unwraps
 * the JSON record from YZIDFactory into its yzid field before passing it on.
 */
package com.elvano.analysis.yzid;

import android.content.Context;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.yzid.callback.OnYZIDCallback;

public class YZIDManager {
    public static YZIDManager instance;

    public static YZIDManager getInstance() {
        if (instance == null) {
            instance = new YZIDManager();
        }
        return instance;
    }


    /**
     * Application进入初始化函数
     *
     * @param context
     */
    public void init(Context context) {
        getYZID(context, new OnYZIDCallback() {
            @Override
            public void callback(String yzId) {
                AnalysisLog.e("Analysis", "yzid build success:" + yzId);
            }
        });
    }

    /**
     * 获取youzu id
     *
     * @param context
     * @param callback
     */
    public void getYZID(Context context, final OnYZIDCallback callback) {
        YZIDFactory.getInstance().getYZID(context, new OnYZIDCallback() {
            @Override
            public void callback(String yzid) {
                // toBean keeps "" for a missing yzid key, so the caller may receive an empty id.
                YZIDspPropertyChange bean = new YZIDspPropertyChange().toBean(yzid);
                callback.callback(bean.getYzid());
            }

        });
    }

    /**
     * Reads the elvano_id key that YZIDSyncResource stores, not the yzid JSON record, and returns
     * "" until that has run.
     */
    public String getYZIDFromSp(Context context) {
        return YZIDSharedPreferences.getString(context, YZIDSharedPreferences.ELVANO_ID, "");
    }


}
