package com.elvano.analysis.internal;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.callback.OnIpAndLocalDnsCallback;
import com.elvano.openid.base.OpenIdSDK;
import com.elvano.stubs.AdvertisingIdService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's reads of the device, the app and the network, and its small stored values.
 */
public class Tools {
    private static final String TAG = "Tools";
    private static final String SP_NAME = "analysis_sp_name";
    private static final String CPS_ID_KEY = "YZ_CPS_ID";

    public static void createSaveLong(Context context, String spName, String key, long value) {
        prefs(context, spName).edit().putLong(key, value).commit();
    }

    /**
     * -1 when nothing is stored under key.
     */
    public static Long getSaveLong(Context context, String spName, String key) {
        return prefs(context, spName).getLong(key, -1L);
    }

    /**
     * "" when nothing is stored under key.
     */
    public static String getSaveString(Context context, String spName, String key) {
        return prefs(context, spName).getString(key, "");
    }

    private static SharedPreferences prefs(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static String time2Date(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The stream's lines as UTF-8 text, joined by "\n".
     */
    public static String readText(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            text.append(text.length() > 0 ? "\n" : "").append(line);
        }
        return text.toString();
    }

    // ---- the network

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * "WIFI", "MOBILE" and so on; null without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? null : info.getTypeName();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    public static String getNetOperator(Context context) {
        TelephonyManager manager = telephony(context);
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    /**
     * The SIM's operator code (MCC and MNC).
     */
    public static String getOperator(Context context) {
        TelephonyManager manager = telephony(context);
        return manager == null ? null : manager.getSimOperator();
    }

    /**
     * The active network's signal in dBm: the Wi-Fi RSSI on Wi-Fi, else the cell signal. The
     * callback is not called when there is no reading.
     */
    public static void getNetSignal(Context context, DeviceInfo.DbmCallback callback) {
        NetworkInfo info = activeNetwork(context);
        WifiInfo wifi = wifiInfo(context);
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && wifi != null) {
            callback.onNetDbm(String.valueOf(wifi.getRssi()));
        } else {
            getNetworkDbm(context, callback);
        }
    }

    /**
     * The cell signal in dBm. The callback is not called when there is no reading.
     */
    public static void getNetworkDbm(Context context, DeviceInfo.DbmCallback callback) {
        TelephonyManager manager = telephony(context);
        SignalStrength strength = manager == null ? null : manager.getSignalStrength();
        if (strength != null && !strength.getCellSignalStrengths().isEmpty()) {
            callback.onNetDbm(String.valueOf(strength.getCellSignalStrengths().get(0).getDbm()));
        }
    }

    public static String getMacAddress(Context context) {
        WifiInfo wifi = wifiInfo(context);
        return wifi == null ? "" : wifi.getMacAddress();
    }

    public static boolean isVpnUsed() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (face.isUp() && (face.getName().startsWith("tun") || face.getName().startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            AnalysisLog.w(TAG, "isVpnUsed: " + e);
        }
        return false;
    }

    /**
     * The addresses of each interface that is up, but loopback: {"wlan0":["192.168.1.5",...]}.
     */
    public static String getIpDetail() {
        JSONObject detail = new JSONObject();
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (face.isUp() && !face.isLoopback()) {
                    JSONArray addresses = new JSONArray();
                    for (InetAddress address : Collections.list(face.getInetAddresses())) {
                        addresses.put(address.getHostAddress());
                    }
                    detail.put(face.getName(), addresses);
                }
            }
        } catch (SocketException | JSONException | NullPointerException e) {
            AnalysisLog.w(TAG, "getIpDetail: " + e);
        }
        return detail.toString();
    }

    /**
     * The first IPv4 address of an interface that is up, but loopback; "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (face.isUp() && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            AnalysisLog.w(TAG, "getLocalIpAddress: " + e);
        }
        return "";
    }

    /**
     * The default routes from the kernel's route table, "interface:gateway" each, joined by ",".
     */
    public static String getEthernetRouteIpAddress() {
        List<String> routes = new ArrayList<String>();
        try (InputStream in = new FileInputStream("/proc/net/route")) {
            String[] lines = readText(in).split("\n");
            for (int i = 1; i < lines.length; i++) {
                String[] fields = lines[i].trim().split("\\s+");
                if (fields.length > 2 && "00000000".equals(fields[1])) {
                    long gateway = Long.parseLong(fields[2], 16);
                    routes.add(fields[0] + ":" + (gateway & 0xFF) + "." + (gateway >> 8 & 0xFF) + "."
                            + (gateway >> 16 & 0xFF) + "." + (gateway >> 24 & 0xFF));
                }
            }
        } catch (IOException | NumberFormatException e) {
            AnalysisLog.w(TAG, "getEthernetRouteIpAddress: " + e);
        }
        return String.join(",", routes);
    }

    /**
     * Answers {"local_ip": the local IPv4 address, "dns": the resolver's name servers} on the
     * caller's thread, with no outside service.
     */
    public static void getIPAndLocalDNS(OnIpAndLocalDnsCallback callback) {
        JSONArray servers = new JSONArray();
        try (InputStream in = new FileInputStream("/etc/resolv.conf")) {
            for (String line : readText(in).split("\n")) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 1 && "nameserver".equals(fields[0])) {
                    servers.put(fields[1]);
                }
            }
        } catch (IOException e) {
            AnalysisLog.w(TAG, "getIPAndLocalDNS: " + e);
        }
        JSONObject result = new JSONObject();
        try {
            result.put("local_ip", getLocalIpAddress());
            result.put("dns", servers);
        } catch (JSONException e) {
            AnalysisLog.w(TAG, "getIPAndLocalDNS: " + e);
        }
        callback.onResult(result.toString());
    }

    /**
     * The output of the system's ping, count packets to host; "" when it cannot run or fails.
     */
    public static String getPingInfo(int count, String host) {
        try {
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), host).redirectErrorStream(true).start();
            String output = readText(process.getInputStream());
            return process.waitFor() == 0 ? output : "";
        } catch (IOException | InterruptedException e) {
            AnalysisLog.w(TAG, "getPingInfo: " + e);
            return "";
        }
    }

    // ---- ids

    public static String getANDROID_ID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "" without the READ_PHONE_STATE permission.
     */
    public static String getPhoneImei(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = telephony(context).getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    /**
     * A random id made on the first call and kept for this install.
     */
    public static synchronized String getDeviceCookie(Context context) {
        String cookie = getSaveString(context, SP_NAME, "device_cookie");
        if (cookie.isEmpty()) {
            cookie = UUID.randomUUID().toString();
            prefs(context, SP_NAME).edit().putString("device_cookie", cookie).commit();
        }
        return cookie;
    }

    public static String getFingerprintId(Context context) {
        return DeviceInfo.getInstance().md5Decode32(Build.FINGERPRINT + "_" + getANDROID_ID(context) + "_" + Build.SERIAL);
    }

    public static void getGoogleAdId(Context context, OnGoogleAdIdListener listener) {
        listener.onResult(AdvertisingIdService.getId(context, AdvertisingIdService.GOOGLE_AD_ID));
    }

    /**
     * The advertising id: Google's abroad, the OAID at home.
     */
    public static String getYZADId(Context context, boolean isForeign) {
        if (isForeign) {
            return AdvertisingIdService.getId(context, AdvertisingIdService.GOOGLE_AD_ID);
        }
        return OpenIdSDK.getInstance().getOaid(context, false);
    }

    /**
     * The channel id in the app's manifest meta-data YZ_CPS_ID; null when it has none.
     */
    public static String getYZCpsId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object cpsId = info.metaData == null ? null : info.metaData.get(CPS_ID_KEY);
            return cpsId == null ? null : cpsId.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- the app

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }

    // ---- the device

    public static String getAndroidVerion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The model.
     */
    public static String getBrand() {
        return Build.MODEL;
    }

    public static String getFactory() {
        return Build.MANUFACTURER;
    }

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * The name the user gave the device, else its model.
     */
    public static String getDeviceUser(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return name == null ? Build.MODEL : name;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Width*height in pixels.
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /**
     * In bytes, as are the other sizes.
     */
    public static String getMemTotalSize(Context context) {
        return String.valueOf(memoryInfo(context).totalMem);
    }

    public static String getMemAvailableSize(Context context) {
        return String.valueOf(memoryInfo(context).availMem);
    }

    public static String getRomTotalSize(Context context) {
        return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    public static String getRomAvailableSize(Context context) {
        return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
    }

    /**
     * The battery's charge in percent, from the kernel's power supply; "" when it cannot be read.
     */
    public static String getBattery() {
        try (InputStream in = new FileInputStream("/sys/class/power_supply/battery/capacity")) {
            return readText(in).trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean isHarmonyOS() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(buildEx)));
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isRootSystem() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
