/*
 * Helpers the tests share: call newProcess in @Before, then start, then usually awaitDeviceReport,
 * and move time forward with advance. newProcess and advance both reach ReportHandler's private
 * mReportHandler by reflection through field. advance therefore needs start to have run first, or
 * the Handler is null and the call throws. await waits in real time, not on Robolectric's clock.
 */
package com.elvano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.ext.MSANewSdk;
import com.elvano.analysis.internal.DataHandler;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.analysis.internal.ReportHandler;
import com.elvano.openid.base.OpenIdSDK;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host app of the tests: its Application, the device stand-in's ANDROID_ID, a new process for
 * the SDK's singletons, and Robolectric's clock on the report thread.
 */
final class SdkHost {
    /** The port that the tests' assets/base_urls.json names. */
    static final int PORT = 19527;
    /**
     * Written into Settings.Secure by newProcess and expected back as android_id in the device
     * report.
     */
    static final String ANDROID_ID = "9774d56d682e549c";

    private SdkHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The SDK's singletons as a new process has them; Robolectric keeps one class loader for all
     * tests. The device gets its ANDROID_ID.
     */
    static void newProcess() throws Exception {
        ReportHandler handler = ReportHandler.getInstance();
        // The old report thread's looper is quit, so nothing queued by the previous test runs in
        // this one.
        handler.stopTimer();
        Handler reportThread = (Handler) field(handler, "mReportHandler");
        if (reportThread != null) {
            reportThread.getLooper().quit();
        }
        // Each singleton keeps its identity, so references held elsewhere, such as test fields,
        // stay live. A fresh instance is built with the private no-arg constructor, and its
        // instance fields are copied into the old one. Static fields and fields inherited from a
        // superclass keep their values.
        for (Object singleton : new Object[]{handler, DeviceInfo.getInstance(), AnalysisSDK.getInstance(), MSANewSdk.getInstance()}) {
            Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            for (Field field : singleton.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(singleton, field.get(fresh));
                }
            }
        }
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /** The device is on Wi-Fi, with that signal. */
    static void putWifi(int rssi) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // mTypeName is what NetworkInfo.getTypeName returns; here it is set to WIFI by hand.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder().setRssi(rssi).build());
    }

    /** Starts the SDK as the host app does, with the user's consent given or not. */
    static void start(boolean consent) {
        // Consent is set before init so that init sees it.
        AnalysisSDK.getInstance().isHttpReport = consent;
        AnalysisSDK.getInstance().init(app(), false);
    }

    /** Waits until the daily device report has stored the device's Elvano id and its event. */
    static String awaitDeviceReport() {
        // Done as soon as any row is stored; the tests that call this have reported nothing yet,
        // so that row is the device report's.
        await(() -> DataHandler.getInstance().hasData());
        return OpenIdSDK.getInstance().getElvanoId(app());
    }

    /** Moves Robolectric's clock on the report thread, running what falls due on the way. */
    static void advance(Duration duration) throws Exception {
        Handler reportThread = (Handler) field(ReportHandler.getInstance(), "mReportHandler");
        // idleFor runs every task on this looper that falls due within the duration.
        shadowOf(reportThread.getLooper()).idleFor(duration);
    }

    static void await(BooleanSupplier condition) {
        // Allows up to 10 s of wall time, checked every 20 ms; on timeout the assertion fails with
        // "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Object field(Object target, String name) throws Exception {
        // getDeclaredField sees only the target's own class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
