/*
 * Tests DeviceInfo's payload builders under a zh-CN configuration with Wi-Fi set up, starting from
 * a fresh process each time. With consent every payload carries the device reads; without it only
 * the ungated keys remain. Simulator detection is computed once per process, and md5Decode32 keeps
 * every byte at two digits.
 */
package com.elvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.stubs.AdvertisingIdService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DeviceInfoTest {
    private final DeviceInfo deviceInfo = DeviceInfo.getInstance();

    @Before
    public void setUp() throws Exception {
        SdkHost.newProcess();
        // Puts a Wi-Fi state built by SdkHost from -55, so that net_type reads WIFI.
        SdkHost.putWifi(-55);
    }

    @Test
    public void thePayloadsCarryTheDeviceReadsOnceTheUserConsents() throws Exception {
        // Consent is turned on before any payload is built, because device reads are gated on it.
        AnalysisSDK.getInstance().isHttpReport = true;

        JSONObject device = JSONObject.parseObject(deviceInfo.toJson(SdkHost.app()));
        assertEquals(SdkHost.ANDROID_ID, device.get("new_device_id"));
        // device_id carries the ANDROID_ID between two "0" parts.
        assertEquals("0_" + SdkHost.ANDROID_ID + "_0", device.get("device_id"));
        assertEquals("com.elvano.sdk.test", device.get("package_name"));
        assertEquals("2.3.1", device.get("version"));
        assertEquals(Build.VERSION.RELEASE, device.get("os"));
        assertEquals("cps-test-178", device.get("idfv"));
        assertEquals("WIFI", device.get("net_type"));
        assertEquals("zh", device.get("language"));
        assertTrue(device.getString("resolution").matches("\\d+\\*\\d+"));
        assertEquals(36, device.getString("device_cookie").length());
        // Both spellings of the key carry the same value.
        assertEquals(device.get("available_mem_size"), device.get("availabel_mem_size"));

        JSONObject behavior = JSONObject.parseObject(deviceInfo.toJson2(SdkHost.app()));
        assertEquals("collect_sdk_behavior_data", behavior.get("tag"));
        assertEquals("2.3.1", behavior.get("game_version"));
        // The behaviour payload and the device payload share device_cookie.
        assertEquals(device.get("device_cookie"), behavior.get("device_cookie"));

        JSONObject monitor = JSONObject.parseObject(deviceInfo.toMonitorJson(SdkHost.app()));
        assertEquals("SDK Test Host", monitor.get("app_name"));
        assertEquals("CN", monitor.get("country"));
        assertEquals(Build.MODEL, monitor.get("machine"));

        // The funnel payload keeps the keys passed in, such as step, and adds its own.
        org.json.JSONObject funnel = deviceInfo.toJsonFunnel(SdkHost.app(), new org.json.JSONObject("{\"step\":\"1\"}"));
        assertEquals("1", funnel.get("step"));
        assertEquals("Android", funnel.get("os_type"));
        JSONObject ids = JSONObject.parseObject(funnel.getString("device_id"));
        assertEquals(SdkHost.ANDROID_ID, ids.get("android_id"));
        assertEquals(AdvertisingIdService.getId(SdkHost.app(), AdvertisingIdService.GOOGLE_AD_ID), ids.get("google_id"));
        // fingerprint_id has the 32-character length of md5Decode32's output.
        assertEquals(32, ids.getString("fingerprint_id").length());
    }

    @Test
    public void withoutConsentOnlyTheGatedKeysAreSent() {
        AnalysisSDK.getInstance().isHttpReport = false;
        HashSet<String> behaviorKeys = new HashSet<String>(Arrays.asList("idfv", "timestamp", "country", "city",
                "language_device", "game_version", "language_sys", "client_ip", "ad_id", "ad_agent", "ad_source", "tag"));

        // Without consent, toJson keeps only idfv.
        assertEquals(new HashSet<String>(Arrays.asList("idfv")), JSONObject.parseObject(deviceInfo.toJson(SdkHost.app())).keySet());
        JSONObject behavior = JSONObject.parseObject(deviceInfo.toJson2(SdkHost.app()));
        assertEquals(behaviorKeys, behavior.keySet());
        assertEquals("collect_sdk_behavior_data", behavior.get("tag"));
        // The network payload has the same key set as the behaviour payload and differs only in
        // its tag.
        JSONObject network = JSONObject.parseObject(deviceInfo.toJsonNetData(SdkHost.app()));
        assertEquals(behaviorKeys, network.keySet());
        assertEquals("collect_sdk_network_info", network.get("tag"));
        // Without consent, the monitor payload keeps only create_time.
        assertEquals(new HashSet<String>(Arrays.asList("create_time")), JSONObject.parseObject(deviceInfo.toMonitorJson(SdkHost.app())).keySet());
    }

    @Test
    public void anEmulatorBuildOrAnX86AbiMarksASimulatorOnceAndForAll() throws Exception {
        // A release fingerprint, a phone model, a serial and an ARM ABI together give "0".
        ShadowBuild.setFingerprint("google/husky/husky:15/AP4A.250205.002/12821496:user/release-keys");
        ShadowBuild.setModel("Pixel 8 Pro");
        ShadowBuild.setSerial("38011FDJH00A7X");
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        deviceInfo.setContext(SdkHost.app());
        assertEquals("0", deviceInfo.isSimulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A.240806.005/12228598:userdebug/dev-keys");
        // Changing the fingerprint within the same process leaves the cached "0" in place.
        assertEquals("computed once", "0", deviceInfo.isSimulator());

        // In a new process the emulator fingerprint set above is still in place, so the result is
        // "1".
        SdkHost.newProcess();
        deviceInfo.setContext(SdkHost.app());
        assertEquals("1", deviceInfo.isSimulator());

        SdkHost.newProcess();
        // With a release fingerprint, an x86_64 ABI alone is enough to give "1".
        ShadowBuild.setFingerprint("google/husky/husky:15/AP4A.250205.002/12821496:user/release-keys");
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        deviceInfo.setContext(SdkHost.app());
        assertEquals("1", deviceInfo.isSimulator());
    }

    @Test
    public void md5Decode32PadsEveryByteToTwoDigits() {
        // The first byte 0x0c keeps its leading zero, giving "0c" rather than "c".
        assertEquals("0cc175b9c0f1b6a831c399e269772661", deviceInfo.md5Decode32("a"));
        assertFalse(deviceInfo.md5Decode32("a").isEmpty());
        // Empty input gives "" rather than the MD5 of an empty string.
        assertEquals("", deviceInfo.md5Decode32(""));
    }
}
