/*
 * A singleton that holds the foreign and consent flags and wires the SDK together. init opens the
 * event store, starts ReportHandler's uploads and starts the daily device report. reportEvent
 * wraps an event in an InternalInfo and inserts it into the store for ReportHandler to pick up.
 * Because the store has no database until open runs, an event reported before init is dropped.
 */
package com.elvano.analysis;

import android.content.Context;

import com.elvano.analysis.internal.DataHandler;
import com.elvano.analysis.internal.InternalInfo;
import com.elvano.analysis.internal.ReportHandler;
import com.elvano.analysis.yzid.YZIDDeviceInfoReportHelper;

/**
 * The SDK's start and its event entry point.
 */
public class AnalysisSDK {
    private static final String TAG = "AnalysisSDK";
    private static final String VERSION = "1.0.0";

    /**
     * Holder idiom: the instance is created on the first getInstance, and the JVM's class
     * initialisation makes that thread-safe.
     */
    private static class InstanceImpl {
        private static final AnalysisSDK mInstance = new AnalysisSDK();
    }

    public static AnalysisSDK getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Selects the foreign upload URL and services.
     */
    public boolean isForeign = false;

    /**
     * The user's consent: nothing is uploaded and no device attribute is read until the app sets it.
     */
    public boolean isHttpReport = false;

    private AnalysisSDK() {
    }

    public void init(Context context, boolean isForeign) {
        // Stored before the helpers start, because YZIDUtils.getOAID reads isForeign whenever it
        // is called.
        this.isForeign = isForeign;
        // The application context, so that the SDK's long-lived parts do not keep an Activity alive.
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // Must run before ReportHandler starts, because insert returns false and queryDatas
        // returns null until open has set the helper.
        DataHandler.getInstance().open(app);
        ReportHandler.getInstance().start(app, isForeign);
        YZIDDeviceInfoReportHelper.getInstance().start(app);
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * Stores the event; ReportHandler uploads it. The label is the topic that decides its shape.
     */
    public void reportEvent(String eventId, String eventLabel, String extra) {
        InternalInfo info = new InternalInfo();
        info.setEventId(eventId);
        info.setEventLabel(eventLabel);
        info.setDescription("");
        info.setStack("");
        info.setExtra(extra);
        info.setCreateTime(System.currentTimeMillis());
        // insert returns false before open or when the SQLite insert fails; the event is then lost
        // and only logged.
        if (!DataHandler.getInstance().insert(info)) {
            AnalysisLog.w(TAG, "event " + eventId + " was not stored, is the SDK started?");
        }
    }
}
