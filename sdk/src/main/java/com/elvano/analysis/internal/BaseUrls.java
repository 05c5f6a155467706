/*
 * A singleton that reads the base_urls.json asset on every call, with no caching, and returns the
 * object stored under the given module name. Any failure is logged and comes back as null.
 */
package com.elvano.analysis.internal;

import android.content.Context;

import com.elvano.analysis.AnalysisLog;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * The upload URLs that the app ships in its asset base_urls.json, one object a module:
 * {"Analysis": {"china": URL, "foreign": URL}}.
 */
public class BaseUrls {
    private static final String TAG = "BaseUrls";
    private static final String FILE_NAME = "base_urls.json";

    private static class InstanceImpl {
        private static final BaseUrls mInstance = new BaseUrls();
    }

    public static BaseUrls getInstance() {
        return InstanceImpl.mInstance;
    }

    private BaseUrls() {
    }

    /**
     * The object named name, or null when the asset or the name is missing or unreadable.
     */
    public JSONObject getUrlConfig(Context context, String name) {
        // try-with-resources closes the asset stream even when parsing throws.
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            // optJSONObject returns null when the name is absent or its value is not an object,
            // the same result as a read failure, so callers must check for null.
            return new JSONObject(Tools.readText(in)).optJSONObject(name);
        } catch (IOException | org.json.JSONException e) {
            AnalysisLog.w(TAG, FILE_NAME + " gives no " + name + ": " + e);
            return null;
        }
    }
}
