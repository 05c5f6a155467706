/*
 * Gathers a device snapshot for reporting. syncbuild waits for the yzid lookup and stores the id
 * under ELVANO_ID. build then reads that id back and fills the hardware, network and system
 * fields. toJsonString turns them into one flat JSON object tagged collect_sdk_device_info. build
 * must run after onComplete, as YZIDDeviceInfoReportHelper does, or elvano_id reads "-1".
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.os.Build;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.Tools;
import com.elvano.analysis.yzid.callback.OnYZIDCallback;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 同步build 设备信息
 */

public class YZIDSyncResource {
    private String elvano_id = "";
    private String imei = "";
    private String oaid = "";
    private String mac_address = "";
    private String android_id = "";
    private String serial_number = "";
    private String abi;
    private String cpu_abi;
    private String sim_code;
    private String net_type;
    private String net_operator;
    private String os;
    private String package_name;
    private String model;
    private String factory;
    private String resolution;
    private String total_mem_size;
    private String available_mem_size;
    private String total_disk_size;
    private String available_disk_size;
    private String battery_remain;
    private String is_vpn;
    private String ip;
    private String install_list;
    private String fingerprint;
    private String device_id;
    private String os_type;

    // Counted from the id callback's thread and the calling thread.
    private final AtomicInteger count = new AtomicInteger();

    /**
     * Example: with a saved record, the id callback fires inside getYZID and takes count to 1; the
     * increment after the call then makes it 2 and runs onComplete on the calling thread. When the
     * id comes from the sdcard or must be built, the increment below runs first, and the later
     * callback reaches 2.
     */
    public void syncbuild(final Context context, final OnYZIDBuildListener listener) {
        YZIDManager.getInstance().getYZID(context, new OnYZIDCallback() {
            @Override
            public void callback(String yzid) {
                elvano_id = yzid;

                YZIDSharedPreferences.saveString(context, YZIDSharedPreferences.ELVANO_ID, yzid);
                // A repeated callback would push count past 2, so onComplete cannot run twice.
                if (count.incrementAndGet() == 2) {
                    listener.onComplete();
                }
            }
        });

        if (count.incrementAndGet() == 2) {
            listener.onComplete();
        }
    }

    public void build(Context context) {
        // Overwrites the value the callback set; "-1" marks an id that was never saved, which
        // isComplete checks.
        this.elvano_id = YZIDSharedPreferences.getString(context, YZIDSharedPreferences.ELVANO_ID, "-1");
        if (!AnalysisSDK.getInstance().isForeign){
            this.imei = YZIDUtils.getPhoneImei(context);
        }
        // The OAID is read from the analysis preferences file, not looked up again.
        this.oaid = Tools.getSaveString(context, "analysis_sp_name", "oaid");
        this.mac_address = YZIDUtils.getMacAddress(context);
        this.android_id = YZIDUtils.getANDROID_ID(context);
        this.serial_number = Build.SERIAL;
        this.abi = YZIDUtils.getCpuAbi();
        // cpu_abi, sim_code, battery_remain and install_list are always sent as empty strings.
        this.cpu_abi = "";
        this.sim_code = "";
        this.net_type = YZIDUtils.getNetworkType(context);
        this.net_operator = YZIDUtils.getNetOperator(context);
        this.os = YZIDUtils.getAndroidVerion();
        this.package_name = YZIDUtils.getPackageName(context);
        this.model = Build.MODEL;
        this.factory = Build.MANUFACTURER;
        this.resolution = YZIDUtils.getResolution(context);
        this.total_mem_size = YZIDUtils.getTotalMemory(context);
        this.available_mem_size = YZIDUtils.getFreeMem(context);
        this.total_disk_size = YZIDUtils.getRomTotalSize(context);
        this.available_disk_size = YZIDUtils.getRomAvailableSize(context);
        this.battery_remain = "";
        this.is_vpn = YZIDUtils.isVpnUsed() ? "1" : "0";
        this.ip = YZIDUtils.getLocalIpAddress(context);
        this.fingerprint = Build.FINGERPRINT;
        this.install_list = "";
        this.os_type = "android";
    }

    public String getElvano_id() {
        return elvano_id;
    }

    /**
     * Any field still null, such as device_id, is left out, because JSONObject.put with a null
     * value removes the key. abi and the other build fields appear only after build has run.
     */
    public String toJsonString() {

        JSONObject json = new JSONObject();
        try {
            json.put("elvano_id", elvano_id);
            json.put("imei", imei);
            json.put("oaid", oaid);
            json.put("mac_address", mac_address);
            json.put("android_id", android_id);
            json.put("serial_number", serial_number);
            json.put("abi", abi);
            json.put("cpu_abi", cpu_abi);
            json.put("sim_code", sim_code);
            json.put("net_type", net_type);
            json.put("net_operator", net_operator);
            json.put("os", os);
            json.put("package_name", package_name);
            json.put("model", model);
            json.put("factory", factory);
            json.put("resolution", resolution);
            json.put("total_mem_size", total_mem_size);
            json.put("available_mem_size", available_mem_size);
            json.put("total_disk_size", total_disk_size);
            json.put("available_disk_size", available_disk_size);
            json.put("battery_remain", battery_remain);
            json.put("is_vpn", is_vpn);
            json.put("ip", ip);
            json.put("install_list", install_list);
            json.put("fingerprint", fingerprint);
            json.put("device_id",device_id);
            json.put("os_type",os_type);
            json.put("tag","collect_sdk_device_info");

        } catch (Throwable e) {
            // On an exception the partly filled object is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }


    public boolean isComplete() {
        // Only the literal "-1" counts as missing; an empty oaid still passes.
        return !elvano_id.equals("-1") && !oaid.equals("-1");

    }


    /**
     * onComplete may run on the calling thread or on the thread that delivered the id.
     */
    interface OnYZIDBuildListener {
        void onComplete();
    }
}
