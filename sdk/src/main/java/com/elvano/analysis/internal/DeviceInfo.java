package com.elvano.analysis.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnIpAndLocalDnsCallback;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;
import com.elvano.analysis.internal.executor.NetworkExecutor;
import com.elvano.analysis.yzid.YZIDUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of device and network attributes, serialized into several JSON payloads.
 * Most getters read once and cache the result in a field. Which values count as "not yet read"
 * differs per getter: some retry on null only, some also on an empty string.
 */
public class DeviceInfo {

    private String deviceName;// 设备别名
    private String deviceId;// 设备ID
    private String newDeviceId;// 扩展用ID
    private String os;// 设备系统版本
    private String version;// 应用版本
    private String model;// 设备型号
    private String factory;// 设备制造厂商
    private String resolution;// 分辨率
    private String totalRomSize;// 磁盘大小
    private String totalMemSize;// 内存大小
    private String phone;// 服务号码
    private String deviceCookie;// 设备唯一id
    private String cpsid;// 设备唯一标识
    private String root;
    private String packageName;
    private Context mContext;
    private String imei;
    private String androidId;
    private String isHarmonyOS;

    private String netOperator;// 运营商
    private String isNotification;// 通知是否开启
    private String isVpnUsed;// 是否使用VPN
    private String availableRomSize;// 可用磁盘大小
    private String availableMemSize;// 可用内存大小
    private String googleId;// google id
    private String appName;
    private String country;
    private String mnc;
    private String brand;// 品牌
    private String system_version;
    private String ipInfo;
    private String pingInfo;
    private String routings;
    private String signalLevel;
    private String ipOut;

    /**
     * Only one executor is created, so every network-config task submitted by this instance goes
     * through the same NetworkExecutor.
     */
    private DeviceInfo(){
        networkConfigExecutor=new NetworkExecutor();
    }

    /**
     * Holder idiom: the instance is built when InstanceImpl is first loaded, which happens on the
     * first getInstance() call, and class loading makes that one-time build thread-safe.
     */
    private static class InstanceImpl {
        private static final DeviceInfo mInstance = new DeviceInfo();
    }

    public final static DeviceInfo getInstance() {
        return InstanceImpl.mInstance;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public String getDeviceName() {
        // A null lookup is stored as "", so a failed lookup is not retried. Without a context
        // nothing is cached, so a later call can still read it.
        if (deviceName == null && mContext != null) {
            deviceName = Tools.getDeviceUser(mContext);
            if(deviceName == null){
                deviceName = "";
            }
        }
        return deviceName;
    }

    private String getDeviceCookie() {
        if (deviceCookie == null && mContext != null) {
            deviceCookie = Tools.getDeviceCookie(mContext);
            if(deviceCookie == null){
                deviceCookie = "";
            }
        }
        return deviceCookie;
    }

    public String getCpsid() {
        // Unlike most getters, a null result is kept as null here, so the lookup runs again on the
        // next call.
        if (cpsid == null && mContext != null) {
            cpsid = Tools.getYZCpsId(mContext);
        }
        return cpsid;
    }


    public String getImei() {
        // Empty is treated like unread, so an empty result is looked up again on every call.
        if ((imei == null || "".equals(imei)) && mContext != null) {
            imei = Tools.getPhoneImei(mContext);
        }
        return imei;
    }

    public String getRoot() {
        if (root == null) {
            root = Tools.isRootSystem() ? "1" : "0";
        }
        return root;
    }

    public String getOs() {
        if (os == null) {
            os = Tools.getAndroidVerion();
        }
        return os;
    }

    public String isHarmonyOS() {
        if (TextUtils.isEmpty(isHarmonyOS)) {
            isHarmonyOS = Tools.isHarmonyOS() ? "1" : "0";
        }
        return isHarmonyOS;
    }

    public String getPackageName() {
        if (packageName == null && mContext != null) {
            packageName = Tools.getPackageName(mContext);
        }
        return packageName;
    }

    public String getVersion() {
        if (version == null && mContext != null) {
            version = Tools.getVersionName(mContext);
        }
        return version;
    }

    public String getAppName(){
        if(TextUtils.isEmpty(appName)&&mContext!=null){
            appName=Tools.getAppName(mContext);
        }
        return appName;
    }

    public String getCountry(){
        if(TextUtils.isEmpty(country)){
            country=Locale.getDefault().getCountry();
        }
        return country;
    }
    public String getOperator(){
        if (TextUtils.isEmpty(mnc) && mContext != null) {
            mnc = Tools.getOperator(mContext);
        }
        return mnc;
    }

    public String getBrand(){
        if(TextUtils.isEmpty(brand)){
            brand= Build.BRAND;
        }
        return brand;
    }

    /**
     * Built from JVM system properties on every call and never cached. If the host is set but the
     * port is not, string concatenation yields "host:null".
     */
    public String getProxy(){
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(host)) {
            return host + ":" + port;
        } else {
            return  "";
        }
    }
    public String getAndroidVerSion(){
        if(TextUtils.isEmpty(system_version)){
            system_version=Tools.getAndroidVerion();
        }
        return system_version;
    }
    public String getModel() {
        if (model == null) {
            model = Tools.getBrand();
            if(model == null){
                model = "";
            }
        }
        return model;
    }

    public String getFactory() {
        if (factory == null) {
            factory = Tools.getFactory();
            if(factory == null){
                factory = "";
            }
        }
        return factory;
    }
    public interface DbmCallback{
        void onNetDbm(String dbm);
    }

    /**
     * Returns nothing. The value reaches signalLevel only when the callback fires, and
     * toMonitorJson and toJsonNetData read that field directly.
     */
    public void getSignalLevel(){
        if(mContext!=null){
            Tools.getNetSignal(mContext, new DbmCallback() {
                @Override
                public void onNetDbm(String dbm) {
                    signalLevel=dbm;
                }
            });
        }
    }
    /**
     * ipOut is set only from the callback, so toJsonNetData sends whatever it holds at that
     * moment, null if the callback has not fired.
     */
    public void getIPAndLocalDNS(){
        Tools.getIPAndLocalDNS(new OnIpAndLocalDnsCallback() {
            @Override
            public void onResult(String ipOut) {
               DeviceInfo.this.ipOut=ipOut;
            }
        });
    }

    private String getRoutings(){
        return Tools.getEthernetRouteIpAddress();
    }

    public String getAndroidId() {
        if (androidId == null && mContext != null) {
            androidId = Tools.getANDROID_ID(mContext);
        }
        return androidId;
    }

    private String getIpInfo(){
        return Tools.getIpDetail();
    }
    /**
     * The ad id is stored only when the listener fires. This call returns the field as it stands
     * at return time, which is null until some listener call has set it.
     */
    private String getGoogleId(){
        if(googleId==null&&mContext!=null){
            Tools.getGoogleAdId(mContext, new OnGoogleAdIdListener() {
                @Override
                public void onResult(String googleAdId) {
                    googleId=googleAdId;
                }
            });
        }
        return googleId;
    }

    /**
     * Result is a JSON array of two {host, data} entries: the given host, then the fixed address
     * 8.8.8.8. It returns "" if building the JSON throws. Both pings run before the JSON is built,
     * so this call blocks for as long as they take and belongs on the executor thread.
     */
    private String getPingInfo(String host){
        String info="";
        JSONArray jsonArray=new JSONArray();
        String localHost =Tools.getPingInfo(10, host);
        String servHost=Tools.getPingInfo(10,"8.8.8.8");
        if(AnalysisSDK.getInstance().isForeign){
            try {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("host",host);
                jsonObject.put("data",localHost);
                jsonArray.put(jsonObject);
                jsonObject=new JSONObject();
                jsonObject.put("host", "8.8.8.8");
                jsonObject.put("data",servHost);
                jsonArray.put(jsonObject);
                info=jsonArray.toString();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }else{
            try {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("host",host);
                jsonObject.put("data",localHost);
                jsonArray.put(jsonObject);
                jsonObject=new JSONObject();
                jsonObject.put("host", "8.8.8.8");
                jsonObject.put("data",servHost);
                jsonArray.put(jsonObject);
                info=jsonArray.toString();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return info;
    }

    public String getResolution() {
        if (resolution == null && mContext != null) {
            resolution = Tools.getResolution(mContext);
        }
        return resolution;
    }

    public String getTotalRomSize() {
        if (totalRomSize == null && mContext != null) {
            totalRomSize = Tools.getRomTotalSize(mContext);
            if(totalRomSize == null){
                totalRomSize = "";
            }
        }
        return totalRomSize;
    }

    public String getTotalMemSize() {
        if (totalMemSize == null && mContext != null) {
            totalMemSize = Tools.getMemTotalSize(mContext);
            if(totalMemSize == null){
                totalMemSize = "";
            }
        }
        return totalMemSize;
    }

    /**
     * Wraps the id as "0_" + id + "_0", for example "abc" becomes "0_abc_0". A null id gives
     * "0_null_0" through string concatenation.
     */
    private String getDeviceId() {
        if (deviceId == null && mContext != null) {
            deviceId = "0_" + YZIDUtils.getANDROID_ID(mContext) + "_0";
        }
        return deviceId;
    }

    private String getNewDeviceId() {
        if (newDeviceId == null && mContext != null) {
            newDeviceId = YZIDUtils.getANDROID_ID(mContext);
        }
        return newDeviceId;
    }

    /**
     * Always empty, so "phone_number" is sent as "".
     */
    private String getPhone() {
        return "";
    }


    public String getLanguage() {
        return Tools.getLanguage();
    }

    /**
     * Not cached: the network type is read on every call, and a null result or a missing context
     * gives "".
     */
    public String getNetType() {
        if(mContext!=null){
            String net=Tools.getNetworkType(mContext);
            if(net==null){
                net="";
            }
            return net;
        }
        return "";
    }
    /**
     * Keeps its "0" default until a Tools.getNetworkDbm callback replaces it.
     */
    private String netDbm="0";
    private Executor networkConfigExecutor;
    /**
     * Returns the field at return time, which may still be the previous value if the callback has
     * not fired.
     */
    private String getNetDbm(){
        Tools.getNetworkDbm(mContext, new DbmCallback() {
            @Override
            public void onNetDbm(String dbm) {
                netDbm=dbm;
            }
        });
        return netDbm;
    }
    public String getNetOperator() {
        if(TextUtils.isEmpty(netOperator)&&mContext!=null){
            netOperator=Tools.getNetOperator(mContext);
            if(netOperator == null){
                netOperator = "";
            }
        }
        return netOperator;
    }

    public String getIsNotify() {
        if (TextUtils.isEmpty(isNotification) && mContext != null) {
            isNotification = Tools.isNotificationEnabled(mContext) ? "1" : "0";
        }
        return isNotification;
    }

    public String getIsVpn() {
        if (TextUtils.isEmpty(isVpnUsed)) {
            isVpnUsed = Tools.isVpnUsed() ? "1" : "0";
        }
        return isVpnUsed;
    }

    public String getAvailableRomSize() {
        if (TextUtils.isEmpty(availableRomSize) && mContext != null) {
            availableRomSize = Tools.getRomAvailableSize(mContext);
            if(availableRomSize == null){
                availableRomSize = "";
            }
        }
        return availableRomSize;
    }

    public String getAvailableMemSize() {
        if (TextUtils.isEmpty(availableMemSize) && mContext != null) {
            availableMemSize = Tools.getMemAvailableSize(mContext);
            if(availableMemSize == null){
                availableMemSize = "";
            }
        }
        return availableMemSize;
    }

    private String getBatteryRemain() {
        return Tools.getBattery();
    }

    /**
     * Each serializer replaces mContext with the passed context, so the singleton keeps whichever
     * context was passed last. A null context gives an empty JSON object and leaves mContext as it
     * was.
     */
    public String toJson(Context ctx) {

        com.elvano.android.framework.json.JSONObject jsonObject = new com.elvano.android.framework.json.JSONObject();
        if(ctx==null){
            return jsonObject.toJSONString();
        }else{
            mContext=ctx;
        }
        // When isHttpReport is off, only "idfv" is sent and no other device attribute is read.
        if(!AnalysisSDK.getInstance().isHttpReport){
            jsonObject.put("idfv", getCpsid());
            AnalysisLog.e("DeviceInfo","用户未授权，不采集设备相关信息(toJson)!");
            return  jsonObject.toJSONString();
        }
        jsonObject.put("new_device_id", getNewDeviceId());
        jsonObject.put("device_id", getDeviceId());
        jsonObject.put("device_name", getDeviceName());
        jsonObject.put("device_cookie", getDeviceCookie());
        jsonObject.put("os", getOs());
        jsonObject.put("package_name", getPackageName());
        jsonObject.put("version", getVersion());
        jsonObject.put("model", getModel());
        jsonObject.put("factory", getFactory());
        jsonObject.put("resolution", getResolution());
        jsonObject.put("total_disk_size", getTotalRomSize());
        jsonObject.put("total_mem_size", getTotalMemSize());
        jsonObject.put("phone_number", getPhone());
        jsonObject.put("jailbreak", getRoot());
        jsonObject.put("idfv", getCpsid());
        jsonObject.put("net_type", getNetType());
        jsonObject.put("net_operator", getNetOperator());
        jsonObject.put("language", getLanguage());
        jsonObject.put("is_notify", getIsNotify());
        jsonObject.put("is_vpn", getIsVpn());
        jsonObject.put("battery_remain", getBatteryRemain());
        jsonObject.put("available_disk_size", getAvailableRomSize());
        jsonObject.put("available_mem_size", getAvailableMemSize());
        // These two keys repeat the available sizes under a second spelling, so the same value
        // goes out under both names.
        jsonObject.put("availabel_mem_size", getAvailableMemSize());
        jsonObject.put("availabel_disk_size", getAvailableRomSize());

        return jsonObject.toJSONString();
    }

    public String toJson2(Context ctx){

        com.elvano.android.framework.json.JSONObject jsonObject = new com.elvano.android.framework.json.JSONObject();
        if(ctx==null){
            return jsonObject.toJSONString();
        }else{
            mContext=ctx;
        }
        // The gated payload still has the same fixed tag and empty placeholder fields as the full
        // one, so it keeps that shape with only non-device values filled.
        if(!AnalysisSDK.getInstance().isHttpReport){
            jsonObject.put("idfv", getCpsid());
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            jsonObject.put("country", "");
            jsonObject.put("city", "");
            jsonObject.put("language_device",  getLanguage());
            jsonObject.put("game_version", getVersion());
            jsonObject.put("language_sys", "");
            jsonObject.put("client_ip", "");
            jsonObject.put("ad_id", "");
            jsonObject.put("ad_agent", "");
            jsonObject.put("ad_source", "");
            jsonObject.put("tag", "collect_sdk_behavior_data");
            AnalysisLog.e("DeviceInfo","用户未授权，不采集设备相关信息(toJson2)!");
            return  jsonObject.toJSONString();
        }
        jsonObject.put("new_device_id", getNewDeviceId());
        jsonObject.put("device_id", getDeviceId());
        jsonObject.put("device_name", getDeviceName());
        jsonObject.put("device_cookie", getDeviceCookie());
        jsonObject.put("os", getOs());
        jsonObject.put("package_name", getPackageName());
        jsonObject.put("version", getVersion());
        jsonObject.put("model", getModel());
        jsonObject.put("factory", getFactory());
        jsonObject.put("resolution", getResolution());
        jsonObject.put("total_disk_size", getTotalRomSize());
        jsonObject.put("total_mem_size", getTotalMemSize());
        jsonObject.put("phone_number", getPhone());
        jsonObject.put("jailbreak", getRoot());
        jsonObject.put("idfv", getCpsid());
        jsonObject.put("net_type", getNetType());
        jsonObject.put("net_operator", getNetOperator());
        jsonObject.put("language", getLanguage());
        jsonObject.put("is_notify", getIsNotify());
        jsonObject.put("is_vpn", getIsVpn());
        jsonObject.put("battery_remain", getBatteryRemain());
        jsonObject.put("available_disk_size", getAvailableRomSize());
        jsonObject.put("available_mem_size", getAvailableMemSize());
        // Timestamps here are whole seconds, from milliseconds divided by 1000.
        jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        jsonObject.put("country", "");
        jsonObject.put("city", "");
        jsonObject.put("language_device",  getLanguage());
        jsonObject.put("game_version", getVersion());
        jsonObject.put("language_sys", "");
        jsonObject.put("client_ip", "");
        jsonObject.put("ad_id", "");
        jsonObject.put("ad_agent", "");
        jsonObject.put("ad_source", "");
        jsonObject.put("tag", "collect_sdk_behavior_data");
        return jsonObject.toJSONString();
    }

    public String toMonitorJson(Context context){
        com.elvano.android.framework.json.JSONObject jsonObject = new com.elvano.android.framework.json.JSONObject();
        if(context==null){
            return jsonObject.toJSONString();
        }else{
            mContext=context;
        }
        // In this gated branch create_time is in seconds. The full payload below sends it in
        // milliseconds.
        if(!AnalysisSDK.getInstance().isHttpReport){
            jsonObject.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            return jsonObject.toJSONString();
        }
        jsonObject.put("factory", getFactory());
        jsonObject.put("app_name",getAppName());
        jsonObject.put("app_packet_name", getPackageName());
        jsonObject.put("app_ver", getVersion());
        jsonObject.put("country",getCountry());
        jsonObject.put("machine", getModel());
        jsonObject.put("mnc",getOperator() );
        jsonObject.put("mcc", "");
        jsonObject.put("device_name",getDeviceName() );
        // Read directly from the field with no lookup, so the value is null unless
        // getSignalLevel's callback has already run.
        jsonObject.put("signal_level",signalLevel);
        jsonObject.put("network_type",getNetType() );
        jsonObject.put("dns", "");
        jsonObject.put("ssid", "");
        jsonObject.put("bssid", "");
        jsonObject.put("brand", getBrand());
        jsonObject.put("cell_info", "");
        jsonObject.put("wifi_mac","");
        jsonObject.put("os",getOs());
        jsonObject.put("proxy_info", getProxy());
        jsonObject.put("prop_network_type", "");
        jsonObject.put("prop_sim_state", "");
        jsonObject.put("is_simulator", isSimulator());
        jsonObject.put("operator", getOperator());
        jsonObject.put("system_version", getAndroidVerSion());
        // Milliseconds, unlike the seconds used in the gated branch above.
        jsonObject.put("create_time",String.valueOf(System.currentTimeMillis()));
        return jsonObject.toJSONString();
    }

    /**
     * Runs on the executor, and configCallback is invoked on that thread. The ping result goes
     * only to the callback and is not stored in pingInfo, so toJsonNetData will not include it.
     */
    public void getNewNetWorkConfig(Context context,final String host,final OnNewNetConfigCallback configCallback){
        if(context==null){
            return;
        }else{
            mContext=context;
        }
        networkConfigExecutor.execute(new Runnable() {
            @Override
            public void run() {
               final String pingData=DeviceInfo.this.getPingInfo(host);
                ipInfo=DeviceInfo.this.getIpInfo();
                routings=DeviceInfo.this.getRoutings();
                // These two calls only register callbacks. ipOut and signalLevel are set when
                // those callbacks fire, not before this method goes on.
                getIPAndLocalDNS();
                getSignalLevel();
                if(configCallback!=null){
                    configCallback.onResult(pingData);
                }
            }
        });

    }

    /**
     * Same as getNewNetWorkConfig, except that the ping result is kept in pingInfo for
     * toJsonNetData and the callback gets no arguments.
     */
    public void getNetWorkConfig(Context context, final String host, final OnNetConfigCallback configCallback){
        if(context==null){
            return;
        }else{
            mContext=context;
        }
        networkConfigExecutor.execute(new Runnable() {
            @Override
            public void run() {
                pingInfo=DeviceInfo.this.getPingInfo(host);
                ipInfo=DeviceInfo.this.getIpInfo();
                routings=DeviceInfo.this.getRoutings();
                getIPAndLocalDNS();
                getSignalLevel();
                if(configCallback!=null){
                    configCallback.onResult();
                }
            }
        });
    }

    /**
     * The network fields come from the last getNetWorkConfig run. Until one has finished they are
     * sent as whatever the fields hold, which starts as null.
     */
    public String toJsonNetData(Context ctx) {
        com.elvano.android.framework.json.JSONObject jsonObject = new com.elvano.android.framework.json.JSONObject();
        if(ctx==null){
            return jsonObject.toJSONString();
        }else{
            mContext=ctx;
        }
        if(!AnalysisSDK.getInstance().isHttpReport){
            jsonObject.put("idfv", getCpsid());
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            jsonObject.put("country", "");
            jsonObject.put("city", "");
            jsonObject.put("language_device",  getLanguage());
            jsonObject.put("game_version", getVersion());
            jsonObject.put("language_sys", "");
            jsonObject.put("client_ip", "");
            jsonObject.put("ad_id", "");
            jsonObject.put("ad_agent", "");
            jsonObject.put("ad_source", "");
            jsonObject.put("tag", "collect_sdk_network_info");
            AnalysisLog.e("DeviceInfo","用户未授权，不采集设备相关信息(toJsonNetData)!");
            return  jsonObject.toJSONString();
        }
        jsonObject.put("new_device_id", getNewDeviceId());
        jsonObject.put("device_id", getDeviceId());
        jsonObject.put("device_name", getDeviceName());
        jsonObject.put("device_cookie", getDeviceCookie());
        jsonObject.put("os", getOs());
        jsonObject.put("package_name", getPackageName());
        jsonObject.put("version", getVersion());
        jsonObject.put("model", getModel());
        jsonObject.put("factory", getFactory());
        jsonObject.put("resolution", getResolution());
        jsonObject.put("total_disk_size", getTotalRomSize());
        jsonObject.put("total_mem_size", getTotalMemSize());
        jsonObject.put("phone_number", getPhone());
        jsonObject.put("jailbreak", getRoot());
        jsonObject.put("idfv", getCpsid());
        jsonObject.put("net_type", getNetType());
        jsonObject.put("net_operator", getNetOperator());
        jsonObject.put("language", getLanguage());
        jsonObject.put("is_notify", getIsNotify());
        jsonObject.put("is_vpn", getIsVpn());
        jsonObject.put("battery_remain", getBatteryRemain());
        jsonObject.put("available_disk_size", getAvailableRomSize());
        jsonObject.put("available_mem_size", getAvailableMemSize());
        jsonObject.put("tag", "collect_sdk_network_info");

        jsonObject.put("signal_level",signalLevel);
        jsonObject.put("ip_out",ipOut );
        jsonObject.put("routings",routings );
        jsonObject.put("ip_info", ipInfo);

        // "ping_info" is added only when a ping result exists, so the key is absent, not empty,
        // before getNetWorkConfig has run.
        if(pingInfo != null && !pingInfo.isEmpty()){
            jsonObject.put("ping_info", pingInfo);
        }
        return jsonObject.toJSONString();
    }

    /**
     * Writes into the caller's data object and returns that same object. data must not be null. If
     * a put throws JSONException, the fields written so far remain and the rest are missing.
     */
    public JSONObject toJsonFunnel(Context context, JSONObject data) {
        mContext=context;
        try {
            data.put("os_type", "Android");
            data.put("os_version",  Tools.getAndroidVerion());
            data.put("package_name", Tools.getPackageName(mContext));
            data.put("client_version", AnalysisSDK.getInstance().getVersion());

            // The identifiers are grouped in their own object, which is stored under "device_id"
            // as a serialized string, not as a nested object.
            JSONObject deviceInfo = new JSONObject();
            data.put("is_harmony_os", isHarmonyOS());
            data.put("is_simulator", isSimulator());
            data.put("language", getLanguage());
            data.put("country", Locale.getDefault().getCountry());
            data.put("is_vpn", getIsVpn());
            data.put("available_disk_size", getAvailableRomSize());
            data.put("total_disk_size", getTotalRomSize());
            data.put("available_mem_size", getAvailableMemSize());
            data.put("total_mem_size", getTotalMemSize());
            data.put("model", getModel());
            data.put("factory", getFactory());
            data.put("resolution", getResolution());
            data.put("device_name", getDeviceName());
            data.put("net_type", getNetType());
            data.put("net_operator", getNetOperator());
            data.put("package_version", getVersion());

            deviceInfo.put("elvano_id", OpenIdUtils.getInstance().getElvanoId(mContext));
            deviceInfo.put("shumei_id", OpenIdUtils.getInstance().getShumeiId(mContext));
            deviceInfo.put("fingerprint_id", Tools.getFingerprintId(mContext));
            // "client_id" is filled from the same getElvanoId call as "elvano_id".
            deviceInfo.put("client_id", OpenIdUtils.getInstance().getElvanoId(mContext));
            deviceInfo.put("android_id", getAndroidId());
            deviceInfo.put("idfv", getCpsid());
            // Always sent as an empty string. getImei is not used here.
            deviceInfo.put("imei", "");
            deviceInfo.put("google_id", getGoogleId());

            data.put("device_id", deviceInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the 32-character lowercase hex form of the MD5 of the UTF-8 bytes. content must not
     * be null. Empty input returns "", not the digest of an empty string.
     */
    public String md5Decode32(String content) {

        if(content.isEmpty()) return "";

        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads single-digit bytes, so the byte 0x0A becomes "0a" and not "a". Without the
            // padding the output could be shorter than 32 characters.
            if ((b & 0xFF) < 0x10){
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();

    }
    /**
     * "" means not yet computed, and it is also what callers get when no context has been set.
     */
    private String mIsSimulator = "";
    public String isSimulator(){

        if(mContext == null) return mIsSimulator;

        // Computed once: after the first result, "1" or "0" is returned without checking the build
        // fields again.
        if(!TextUtils.isEmpty(mIsSimulator)) return mIsSimulator;

        String abiStr = Tools.getCpuAbi();

        // A match on any single build field or on an x86 CPU ABI marks the device as a simulator
        // ("1").
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk") || Build.FINGERPRINT.toLowerCase().contains("unknown")
                || Build.MODEL.contains("for x86") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("MuMu") || Build.MODEL.contains("virtual")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || (!TextUtils.isEmpty(abiStr) && abiStr.contains("x86"))
        ) {
            mIsSimulator = "1";
        } else {
            mIsSimulator = "0";
        }

        return mIsSimulator;

    }
}
