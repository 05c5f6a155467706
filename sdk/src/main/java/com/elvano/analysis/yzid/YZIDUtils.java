/*
 * Static entry points for the device reads behind the YZID and the device report. Most of them
 * delegate to Tools. Three do their own work: the Wi-Fi MAC read from the network interfaces, an
 * id derived from the Build fields, and fetching and saving the OAID. DeviceIdsTest builds the
 * YZID as the MD5 of imei, OAID, MAC, ANDROID_ID, serial and the pseudo id joined by "_".
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.os.Build;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.Tools;
import com.elvano.analysis.yzid.callback.OnOAIDCallback;
import com.elvano.openid.base.OpenIdSDK;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * The device reads that the YZID and the device report are built from. Those that Tools has are
 * Tools'.
 */
public class YZIDUtils {

    public static String getPhoneImei(Context context) {
        return Tools.getPhoneImei(context);
    }

    public static String getANDROID_ID(Context context) {
        return Tools.getANDROID_ID(context);
    }

    public static String getMacAddress(Context context) {
        return Tools.getMacAddress(context);
    }

    public static String getCpuAbi() {
        return Tools.getCpuAbi();
    }

    public static String getNetworkType(Context context) {
        return Tools.getNetworkType(context);
    }

    public static String getNetOperator(Context context) {
        return Tools.getNetOperator(context);
    }

    public static String getAndroidVerion() {
        return Tools.getAndroidVerion();
    }

    public static String getPackageName(Context context) {
        return Tools.getPackageName(context);
    }

    public static String getResolution(Context context) {
        return Tools.getResolution(context);
    }

    public static String getTotalMemory(Context context) {
        return Tools.getMemTotalSize(context);
    }

    public static String getFreeMem(Context context) {
        return Tools.getMemAvailableSize(context);
    }

    public static String getRomTotalSize(Context context) {
        return Tools.getRomTotalSize(context);
    }

    public static String getRomAvailableSize(Context context) {
        return Tools.getRomAvailableSize(context);
    }

    public static boolean isVpnUsed() {
        return Tools.isVpnUsed();
    }

    /**
     * The context is not used, because the Tools method takes none.
     */
    public static String getLocalIpAddress(Context context) {
        return Tools.getLocalIpAddress();
    }

    /**
     * The Wi-Fi interface's hardware address, as "aa:bb:cc:dd:ee:ff"; "" when it has none.
     */
    public static String getMacFromHardware(Context context) {
        try {
            // The first interface named wlan0, in any case, that has a hardware address wins; the
            // others are skipped.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = face.getHardwareAddress();
                if (face.getName().equalsIgnoreCase("wlan0") && mac != null) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        // For a Byte, %02x formats the unsigned value as two lowercase hex digits;
                        // for example, bytes 0x0A and -86 give "0a:aa".
                        text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return text.toString();
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An id made from the build's fields, the same on every call on one device build.
     */
    public static String getPesudoUniqueID() {
        // Null Build fields become "null" in the concatenation, so the same build always gives the
        // same string.
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER;
        // nameUUIDFromBytes gives a version-3, MD5-based UUID, 36 characters with hyphens, and the
        // same result for the same bytes.
        return UUID.nameUUIDFromBytes(fields.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Asks the open-id module for the OAID, keeps it where YZIDSyncResource.build reads it, and
     * answers it with error code 0, or "" and -1 when there is none.
     */
    public static void getOAID(Context context, OnOAIDCallback callback) {
        // isForeign is read at the time of the call; DeviceIdsTest expects an empty OAID when it
        // is true.
        String oaid = OpenIdSDK.getInstance().getOaid(context, AnalysisSDK.getInstance().isForeign);
        // commit writes synchronously, so the saved OAID is on disk before the callback runs.
        context.getSharedPreferences("analysis_sp_name", Context.MODE_PRIVATE).edit().putString("oaid", oaid).commit();
        // For example, "" gives ("", -1) and any non-empty OAID gives (oaid, 0).
        callback.onResult(oaid, oaid.isEmpty() ? -1 : 0);
    }
}
