/*
 * Runs the SDK end to end inside Robolectric as a host game would. It sets the ANDROID_ID, grants
 * consent and fills in the open-id ids before AnalysisSDK.init. It then waits for a first stored
 * row and reports the events it receives through a system property. Next it advances the shadow
 * clock until the store empties, and finally prints the three device ids and how many rows left
 * the store. ExampleLauncher fills the property before running this class.
 */
package com.elvano.example;

import android.app.Application;
import android.provider.Settings;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.DataHandler;
import com.elvano.openid.base.OpenIdSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The host app, played under Robolectric: it starts the SDK as a game does, reports the events
 * given, lets the SDK's clock run until the store is empty (or five minutes have passed), and
 * prints the device's ids and how many stored events the collector acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {
    /**
     * The key of the system property that ExampleLauncher sets to the command-line arguments,
     * joined by SEPARATOR.
     */
    static final String EVENTS = "example.events";
    /**
     * The ASCII unit separator; splitting on it gives back the original arguments as long as none
     * of them contains it.
     */
    static final String SEPARATOR = "\u001f";
    private static final String GAME_ID = "10086";

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device stand-in's ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2d8c1a9b7e4d30");
        AnalysisSDK sdk = AnalysisSDK.getInstance();
        OpenIdSDK openId = OpenIdSDK.getInstance();
        // Consent has to be set before init, because the SDK reads no device attribute and uploads
        // nothing until it is set.
        sdk.isHttpReport = true;
        // The open-id inits come before AnalysisSDK.init: YZIDFactory answers only its latest
        // caller, and the daily device report, which AnalysisSDK.init starts, must be that one.
        openId.initOAID(app, false);
        openId.initShumeiId(app, GAME_ID);
        openId.initElvanoId(app, false);
        sdk.init(app, false);
        // Waits at most 100 × 100 ms = 10 s for a first row in the store, such as the device
        // report that init starts.
        for (int wait = 0; wait < 100 && !DataHandler.getInstance().hasData(); wait++) {
            Thread.sleep(100);
        }

        // With no property set, splitting "" gives one empty element, so the loop below reports
        // nothing; a final group of fewer than three values is skipped.
        String[] events = System.getProperty(EVENTS, "").split(SEPARATOR);
        for (int i = 0; i + 2 < events.length; i += 3) {
            sdk.reportEvent(events[i], events[i + 1], events[i + 2]);
        }
        int stored = DataHandler.getInstance().queryDatas().size();
        // At most 30 ticks of 10 simulated seconds, which is 5 minutes; the real 200 ms sleep
        // gives the background upload time to run after each tick.
        for (int tick = 0; tick < 30 && DataHandler.getInstance().hasData(); tick++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            Thread.sleep(200);
        }
        // Rows that left the store during the ticks; the class comment counts these as
        // acknowledged by the collector.
        int acknowledged = stored - DataHandler.getInstance().queryDatas().size();

        System.out.println("elvano_id: " + openId.getElvanoId(app));
        System.out.println("shumei_id: " + openId.getShumeiId(app));
        System.out.println("oaid:      " + openId.getOaid(app, false));
        System.out.println("acknowledged " + acknowledged + " of " + stored + " stored events");
    }
}
