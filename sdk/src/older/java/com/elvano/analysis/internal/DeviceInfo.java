/*
 * Gathers device and network attributes through Tools and turns them into JSON strings for
 * reporting. Every public entry point stores its non-null Context in mContext before any getter
 * reads it; with a null context it returns an empty JSON object or does nothing. toJson, toJson2
 * and toJsonNetData write the same 23 device fields; toJson2 adds a timestamp, placeholders and a
 * tag, and toJsonNetData adds five network fields. Those network fields are filled only by
 * getNetWorkConfig, whose five collectors each bump a shared counter, and its callback fires once
 * that counter reaches five.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnIpAndLocalDnsCallback;
import com.elvano.analysis.callback.OnNetConfigCallback;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * The JVM initializes this holder, and so builds the one DeviceInfo, on the first getInstance
     * call, and does so only once even when calls race.
     */
    private static final class InstanceImpl {
        private static final DeviceInfo mInstance = new DeviceInfo();
    }

    public final static DeviceInfo getInstance() {
        return DeviceInfo.InstanceImpl.mInstance;
    }

    /**
     * The counter must exist before getNetWorkConfig or any collector callback uses it.
     */
    private DeviceInfo() {
        netWorkDataCount = new NetWorkPropertyChange();
    }

    /**
     * Each public entry point sets this before calling a getter; the getters take their context
     * from here.
     */
    private Context mContext;

    /**
     * 设备名
     */
    private String deviceName;

    /**
     * Carries a signal reading back from Tools; getSignalLevel and getNetDbm each pass one in.
     */
    public interface DbmCallback {
        void onNetDbm(String dbmStr);
    }

    /**
     * Cached after the first call; a null from Tools is replaced by "", so later calls do not
     * query Tools again.
     */
    private String getDeviceName() {
        if (null == deviceName) {
            deviceName = Tools.getDeviceUser(mContext);
            if (null == deviceName) {
                deviceName = "";
            }
        }

        return deviceName;
    }

    /**
     * cookie
     */
    private String deviceCookie;

    /**
     * Cached the same way as the device name; the "" substitute keeps a missing cookie from being
     * queried again.
     */
    private String getDeviceCookie() {
        if (null == deviceCookie) {
            deviceCookie = Tools.getDeviceCookie(mContext);
            if (null == deviceCookie) {
                deviceCookie = "";
            }
        }

        return deviceCookie;
    }

    private String cpsid;

    /**
     * Unlike the getters that substitute "", a null from Tools stays null here, so Tools is asked
     * again on each call until it returns a value; the same holds for os, packageName, version and
     * resolution.
     */
    private String getCpsid() {
        if (null == cpsid) {
            cpsid = Tools.getYZCpsId(mContext);
        }

        return cpsid;
    }

    /**
     * 是否root
     */
    private String root;

    /**
     * Cached as the string "1" or "0", so the root check runs once per instance.
     */
    private String getRoot() {
        if (null == root) {
            root = Tools.isRootSystem() ? "1" : "0";
        }

        return root;
    }

    /**
     * 操作系统版本号
     */
    private String os;

    private String getOs() {
        if (null == os) {
            os = Tools.getAndroidVerion();
        }

        return os;
    }

    /**
     * 包名
     */
    private String packageName;

    private String getPackageName() {
        if (null == packageName) {
            packageName = Tools.getPackageName(mContext);
        }

        return packageName;
    }

    /**
     * 版本
     */
    private String version;

    private String getVersion() {
        if (null == version) {
            version = Tools.getVersionName(mContext);
        }

        return version;
    }

    /**
     * 设备型号
     */
    private String model;

    /**
     * Filled from Tools.getBrand and cached, with "" standing for a missing value.
     */
    private String getModel() {
        if (null == model) {
            model = Tools.getBrand();
            if (null == model) {
                model = "";
            }
        }

        return model;
    }

    /**
     * 设备制造商
     */
    private String factory;

    private String getFactory() {
        if (null == factory) {
            factory = Tools.getFactory();
            if (null == factory) {
                factory = "";
            }
        }

        return factory;
    }

    /**
     * 获取网络强度
     */
    private void getSignalLevel() {
        // signalLevel is set, and the count raised, only when Tools reports back, which may be
        // after this method returns; each report adds one.
        Tools.getNetSignal(mContext, new DbmCallback() {
            @Override
            public void onNetDbm(String str) {
                signalLevel = str;
                netWorkDataCount.addCount();
            }
        });
    }

    /**
     * ipOut is set in the Tools callback, so it may arrive after this method returns, and the
     * count rises only at that point.
     */
    private void getIPAndLocalDNS() {
        Tools.getIPAndLocalDNS(new OnIpAndLocalDnsCallback() {
            @Override
            public void onResult(String data) {
                ipOut = data;
                netWorkDataCount.addCount();
            }
        });
    }

    /**
     * Runs synchronously, so its increment lands before getNetWorkConfig returns.
     */
    private void getRoutings() {
        routings = Tools.getEthernetRouteIpAddress();
        netWorkDataCount.addCount();
    }

    /**
     * Also synchronous: stores the result of Tools.getIpDetail and adds one to the count.
     */
    private void getIpInfo() {
        ipInfo = Tools.getIpDetail();
        netWorkDataCount.addCount();
    }

    private void getPingInfo(final String host) {
        // Pinging runs on its own thread, so getNetWorkConfig is not held up by it.
        new Thread(new Runnable() {
            // This field shadows the method parameter inside run; init copies the parameter into
            // it before start, so run pings the requested host.
            String host = "";

            @Override
            public void run() {
                JSONArray jsonArray = new JSONArray();
                String pingInfo = Tools.getPingInfo(10, host);
                if (AnalysisSDK.getInstance().isForeign) {
                    String pingInfoGoogle = Tools.getPingInfo(10, "8.8.8.8");
                    try {
                        JSONObject json = new JSONObject();
                        json.put("host", host);
                        json.put("data", pingInfo);
                        jsonArray.put(json);

                        json = new JSONObject();
                        json.put("host", "8.8.8.8");
                        json.put("data", pingInfoGoogle);
                        jsonArray.put(json);

                        DeviceInfo.this.pingInfo = jsonArray.toString();
                        netWorkDataCount.addCount();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // On a JSON error pingInfo becomes "" but the count still rises, so the
                        // fifth increment, and with it the callback, is not lost.
                        DeviceInfo.this.pingInfo = "";
                        netWorkDataCount.addCount();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("host", host);
                        json.put("data", pingInfo);
                        jsonArray.put(json);

                        DeviceInfo.this.pingInfo = jsonArray.toString();
                        netWorkDataCount.addCount();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        DeviceInfo.this.pingInfo = "";
                        netWorkDataCount.addCount();
                    }
                }
            }

            private Runnable init(String host) {
                this.host = host;
                return this;
            }
        }.init(host)).start();
    }

    /**
     * 屏幕分辨率
     */
    private String resolution;

    private String getResolution() {
        if (null == resolution) {
            resolution = Tools.getResolution(mContext);
        }

        return resolution;
    }

    /**
     * 存储空间总大小
     */
    private String totalRomSize;

    /**
     * Cached like the device name; a null size becomes "" and is kept.
     */
    private String getTotalRomSize() {
        if (null == totalRomSize) {
            totalRomSize = Tools.getRomTotalSize(mContext);
            if (null == totalRomSize) {
                totalRomSize = "";
            }
        }

        return totalRomSize;
    }

    /**
     * 内存总大小
     */
    private String totalMemSize;

    private String getTotalMemSize() {
        if (null == totalMemSize) {
            totalMemSize = Tools.getMemTotalSize(mContext);
            if (null == totalMemSize) {
                totalMemSize = "";
            }
        }

        return totalMemSize;
    }

    /**
     * 设备id
     */
    private String getDeviceId() {
        // Not cached: Tools is asked on every call, and a null answer is reported as "0_0_0".
        String deviceId = Tools.getDeviceId(mContext);
        if (null == deviceId) {
            deviceId = "0_0_0";
        }

        return deviceId;
    }

    /**
     * 新设备id，海外用android_id，国内优先用imei
     */
    private String getNewDeviceId() {
        // Starts from ANDROID_ID, using "0" when it is empty. Abroad, that value is final.
        // Otherwise it tries the IMEI: with no telephony service or no IMEI ANDROID_ID stays, and
        // an IMEI replaces it.
        String deviceId = "0";
        deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "0";
        }
        if (AnalysisSDK.getInstance().isForeign) {
            return deviceId;
        }
        TelephonyManager phoneManager = (TelephonyManager) (mContext.getSystemService(Context.TELEPHONY_SERVICE));
        if (phoneManager == null) {
            return deviceId;
        }

        // Any exception keeps the ANDROID_ID value; a SecurityException logs a warning, and any
        // other exception logs a debug stack trace.
        try {
            String imei = phoneManager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                deviceId = imei;
            }
        } catch (SecurityException e) {
            AnalysisLog.w("Tools", "获取imei失败，可能是权限问题");
        } catch (Exception e) {
            AnalysisLog.d("getDeviceId", Log.getStackTraceString(e));
        }

        return deviceId;
    }

    /**
     * 电话号码
     */
    private String getPhone() {
        // Not cached; a null number is reported as "-1".
        String phone = Tools.getPhoneNumber(mContext);
        if (null == phone) {
            phone = "-1";
        }

        return phone;
    }

    /**
     * 当前语言
     */
    private String getLanguage() {
        return Tools.getLanguage();
    }

    /**
     * 网络类型
     */
    private String getNetType() {
        // Read on every call; null becomes "".
        String netType = Tools.getNetworkType(mContext);
        if (null == netType) {
            netType = "";
        }

        return netType;
    }

    /**
     * 网络信号
     */
    private String netDbm = "0";

    /**
     * 网络信号
     */
    private String getNetDbm() {
        // Returns whatever netDbm holds once Tools returns: this call's reading only if the
        // callback has already run, otherwise an earlier reading, and "0" until the first one
        // arrives.
        Tools.getNetworkDbm(mContext, new DbmCallback() {
            @Override
            public void onNetDbm(String str) {
                netDbm = str;
            }
        });
        return netDbm;
    }

    /**
     * 网络运营商
     */
    private String getNetOperator() {
        String netOperator = Tools.getNetOperator(mContext);
        if (null == netOperator) {
            netOperator = "";
        }

        return netOperator;
    }

    /**
     * 消息推送是否开启
     */
    private String getIsNotify() {
        // Read fresh on every call and reported as "1" or "0".
        return Tools.isNotificationEnabled(mContext) ? "1" : "0";
    }

    /**
     * 是否使用了vpn
     */
    private String getIsVpn() {
        return Tools.isVpnUsed() ? "1" : "0";
    }

    /**
     * 存储可用空间
     */
    private String getAvailableRomSize() {
        String availableDiskSize = Tools.getRomAvailableSize(mContext);
        if (null == availableDiskSize) {
            availableDiskSize = "";
        }
        return availableDiskSize;
    }

    /**
     * 可用内存空间
     */
    private String getAvailableMemSize() {
        String availableMemSize = Tools.getMemAvailableSize(mContext);
        if (null == availableMemSize) {
            availableMemSize = "";
        }
        return availableMemSize;
    }

    /**
     * 设备剩余电量
     */
    private String getBatteryRemain() {
        return Tools.getBattery();
    }

    /**
     * 网络信息获取计数
     */
    private NetWorkPropertyChange netWorkDataCount;

    /**
     * 网络延迟，ping结果
     */
    private String pingInfo;

    /**
     * 出口IP与Local DNS地址
     */
    private String ipOut;

    /**
     * 路由信息
     */
    private String routings;

    /**
     * IP信息
     */
    private String ipInfo;

    /**
     * 网络强度
     */
    private String signalLevel;

    /**
     * 生成需上报的json
     */
    public String toJson(Context context) {
        com.elvano.android.framework.json.JSONObject json = new com.elvano.android.framework.json.JSONObject();

        if (context == null) {
            return json.toJSONString();
        }

        mContext = context;

        // 设备id
        json.put("new_device_id", getNewDeviceId());
        json.put("device_id", getDeviceId());
        json.put("device_name", getDeviceName());
        json.put("device_cookie", getDeviceCookie());
        json.put("os", getOs());
        json.put("package_name", getPackageName());
        json.put("version", getVersion());
        json.put("model", getModel());
        json.put("factory", getFactory());
        json.put("resolution", getResolution());
        json.put("total_disk_size", getTotalRomSize());
        json.put("total_mem_size", getTotalMemSize());
        json.put("phone_number", getPhone());
        json.put("jailbreak", getRoot());
        json.put("idfv", getCpsid());
        json.put("net_type", getNetType());
        json.put("net_operator", getNetOperator());
        json.put("language", getLanguage());
        json.put("is_notify", getIsNotify());
        json.put("is_vpn", getIsVpn());
        json.put("battery_remain", getBatteryRemain());
        json.put("available_disk_size", getAvailableRomSize());
        json.put("available_mem_size", getAvailableMemSize());

        return json.toJSONString();
    }

    /**
     * 生成需上报的json,数据格式对齐
     */
    public String toJson2(Context context) {
        // Uses the same first 23 fields and getters as toJson, then appends the extra fields and a
        // fixed tag.
        com.elvano.android.framework.json.JSONObject json = new com.elvano.android.framework.json.JSONObject();

        if (context == null) {
            return json.toJSONString();
        }

        mContext = context;

        // 设备id
        json.put("new_device_id", getNewDeviceId());
        json.put("device_id", getDeviceId());
        json.put("device_name", getDeviceName());
        json.put("device_cookie", getDeviceCookie());
        json.put("os", getOs());
        json.put("package_name", getPackageName());
        json.put("version", getVersion());
        json.put("model", getModel());
        json.put("factory", getFactory());
        json.put("resolution", getResolution());
        json.put("total_disk_size", getTotalRomSize());
        json.put("total_mem_size", getTotalMemSize());
        json.put("phone_number", getPhone());
        json.put("jailbreak", getRoot());
        json.put("idfv", getCpsid());
        json.put("net_type", getNetType());
        json.put("net_operator", getNetOperator());
        json.put("language", getLanguage());
        json.put("is_notify", getIsNotify());
        json.put("is_vpn", getIsVpn());
        json.put("battery_remain", getBatteryRemain());
        json.put("available_disk_size", getAvailableRomSize());
        json.put("available_mem_size", getAvailableMemSize());
        // Seconds since the epoch as text, using integer division: 12,345 ms gives "12".
        json.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        // These keys are written as empty strings on every call; language_device and game_version
        // repeat the language and version values.
        json.put("country", "");
        json.put("city", "");
        json.put("language_device", getLanguage());
        json.put("game_version", getVersion());
        json.put("language_sys", "");
        json.put("client_ip", "");
        json.put("ad_id", "");
        json.put("ad_agent", "");
        json.put("ad_source", "");

        json.put("tag", "collect_sdk_behavior_data");

        return json.toJSONString();
    }

    /**
     * 开始获取网络信息，五项都取到后回调
     */
    public void getNetWorkConfig(Context context, String pingDomain, final OnNetConfigCallback configCallback) {
        // Reports the device fields plus the network snapshot; call it after getNetWorkConfig's
        // callback so the network values are filled.
        if (context == null) {
            return;
        }
        mContext = context;
        // Resets the count to zero before the collectors start, so the threshold counts only this
        // run's results.
        netWorkDataCount.init();

        netWorkDataCount.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent arg0) {
                // Runs on whichever thread made the increment; because the check is >= 5, the
                // callback fires on the fifth increment and again on any later one.
                if (netWorkDataCount.getCount() >= 5) {
                    configCallback.onResult();
                }
            }
        });

        // getIpInfo and getRoutings finish before returning, while the ping thread and the two
        // Tools-based collectors may finish later on other threads, so the callback can come after
        // this method returns.
        getPingInfo(pingDomain);
        getIpInfo();
        getRoutings();
        getIPAndLocalDNS();
        getSignalLevel();
    }

    /**
     * 生成需上报的网络信息json
     */
    public String toJsonNetData(Context context) {
        // Reports the device fields plus the network snapshot; call it after getNetWorkConfig's
        // callback so the network values are filled.
        com.elvano.android.framework.json.JSONObject json = new com.elvano.android.framework.json.JSONObject();

        if (context == null) {
            return json.toJSONString();
        }

        mContext = context;

        // 设备id
        json.put("new_device_id", getNewDeviceId());
        json.put("device_id", getDeviceId());
        json.put("device_name", getDeviceName());
        json.put("device_cookie", getDeviceCookie());
        json.put("os", getOs());
        json.put("package_name", getPackageName());
        json.put("version", getVersion());
        json.put("model", getModel());
        json.put("factory", getFactory());
        json.put("resolution", getResolution());
        json.put("total_disk_size", getTotalRomSize());
        json.put("total_mem_size", getTotalMemSize());
        json.put("phone_number", getPhone());
        json.put("jailbreak", getRoot());
        json.put("idfv", getCpsid());
        json.put("net_type", getNetType());
        json.put("net_operator", getNetOperator());
        json.put("language", getLanguage());
        json.put("is_notify", getIsNotify());
        json.put("is_vpn", getIsVpn());
        json.put("battery_remain", getBatteryRemain());
        json.put("available_disk_size", getAvailableRomSize());
        json.put("available_mem_size", getAvailableMemSize());

        json.put("tag", "collect_sdk_network_info");
        // These five values come from the latest getNetWorkConfig run and stay null until their
        // collector has reported.
        json.put("signal_level", signalLevel);// 网络强度
        json.put("ip_out", ipOut);// 出口IP与Local DNS地址
        json.put("routings", routings);// 路由信息
        json.put("ip_info", ipInfo);// IP信息
        json.put("ping_info", pingInfo);// ping域名（海外另ping 8.8.8.8），各ping10个包

        return json.toJSONString();
    }

}
