/*
 * Reports a device-information event at most once per 24 hours. The last report time is kept in
 * shared preferences, and each report collects the id and device fields through YZIDSyncResource
 * before sending them as a deviceClient event.
 */
package com.elvano.analysis.yzid;

import android.content.Context;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;

public class YZIDDeviceInfoReportHelper {
    public static YZIDDeviceInfoReportHelper instance;

    public static YZIDDeviceInfoReportHelper getInstance() {
        if (instance == null) {
            instance = new YZIDDeviceInfoReportHelper();
        }
        return instance;
    }

    public void start(final Context context) {
        long reportTime = YZIDSharedPreferences.getLong(context, YZIDSharedPreferences.REPORT_TIME, 0L);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms; on the first run the stored time defaults to 0, so
        // this check always passes.
        if (System.currentTimeMillis() - reportTime > 24 * 60 * 60 * 1000) { //24小时
            //采集所有资料 并且上传
            final YZIDSyncResource resource = new YZIDSyncResource();
            resource.syncbuild(context, new YZIDSyncResource.OnYZIDBuildListener() {
                @Override
                public void onComplete() {
                    resource.build(context);
                    AnalysisLog.e("Analysis", "runnable elvano_id:" + resource.getElvano_id());
                    String json = resource.toJsonString();
                    AnalysisSDK.getInstance().reportEvent("deviceClient", "9527", json);
                    // The time is stored only after the event is sent, so if the build never
                    // completes, the next start tries again.
                    YZIDSharedPreferences.saveLong(context, YZIDSharedPreferences.REPORT_TIME, System.currentTimeMillis());
                }
            });
        }

    }

}
