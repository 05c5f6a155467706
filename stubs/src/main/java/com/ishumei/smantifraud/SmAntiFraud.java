package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

/**
 * Stand-in for the anti-fraud SDK and its server. create works out the device id from the options
 * and the device, with no network; the server-id callback delivers it, or an error when create has
 * not run. Without an app id or an ANDROID_ID the id is empty.
 */
public class SmAntiFraud {

    public static final int ERROR_NOT_CREATED = -1;

    private static String deviceId;

    public static class SmOption {
        private String organization;
        private String appId;
        private String area;
        private String url;
        private String confUrl;
        private Set<String> notCollect;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setConfUrl(String confUrl) {
            this.confUrl = confUrl;
        }

        public void setNotCollect(Set<String> notCollect) {
            this.notCollect = notCollect;
        }
    }

    public interface IServerSmidCallback {
        void onSuccess(String deviceId);

        void onError(int errorCode);
    }

    public static synchronized void create(Context context, SmOption option) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(option.appId) || TextUtils.isEmpty(androidId)) {
            deviceId = "";
            return;
        }
        String source = option.organization + "|" + option.appId + "|" + option.area + "|"
                + context.getPackageName() + "|" + androidId;
        try {
            StringBuilder id = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8))) {
                id.append(String.format("%02x", b));
            }
            deviceId = id.toString();
        } catch (NoSuchAlgorithmException e) {
            deviceId = "";
        }
    }

    public static synchronized void registerServerIdCallback(IServerSmidCallback callback) {
        if (deviceId == null) {
            callback.onError(ERROR_NOT_CREATED);
        } else {
            callback.onSuccess(deviceId);
        }
    }
}
