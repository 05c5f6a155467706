/*
 * Tests the open-id ids and the daily device report. Before each test, SdkHost.newProcess resets
 * the process state and a server on SdkHost.PORT collects the reports; the server is stopped after
 * each test. The tests cover the elvano id surviving a restart and cleared preferences through its
 * external file, one device report a day, an id built from the device ids and saved to both
 * places, a shumei id kept only when the service gives one, and an OAID only when not foreign.
 */
package com.elvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.elvano.analysis.internal.DataHandler;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.analysis.internal.Tools;
import com.elvano.analysis.yzid.YZIDUtils;
import com.elvano.openid.base.OpenIdSDK;
import com.elvano.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    private final OpenIdSDK openId = OpenIdSDK.getInstance();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The process is reset before the server starts, so every test begins with no ids, no
        // preferences and an empty store.
        SdkHost.newProcess();
        server = new StandInServer(SdkHost.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theElvanoIdOutlivesARestartAndClearedPrefsWhileItsFileStays() throws Exception {
        openId.initElvanoId(SdkHost.app(), false);
        SdkHost.start(true);
        String elvanoId = SdkHost.awaitDeviceReport();
        // 32 characters, the length of md5Decode32's hex output.
        assertEquals(32, elvanoId.length());

        // A restart that keeps the preferences and the file must give the same id.
        SdkHost.newProcess();
        openId.initElvanoId(SdkHost.app(), false);
        SdkHost.start(true);
        assertEquals(elvanoId, openId.getElvanoId(SdkHost.app()));

        // Only the preferences are cleared; the file in external storage stays, so the id has to
        // come back from it.
        SdkHost.app().getSharedPreferences("yzid_sp_name", 0).edit().clear().commit();
        SdkHost.newProcess();
        openId.initElvanoId(SdkHost.app(), false);
        SdkHost.start(true);
        // The id is compared only after the store holds two rows.
        SdkHost.await(() -> DataHandler.getInstance().queryDatas().size() == 2);
        assertEquals(elvanoId, openId.getElvanoId(SdkHost.app()));
    }

    @Test
    public void theDeviceReportIsSentOnceADay() throws Exception {
        SdkHost.start(true);
        String elvanoId = SdkHost.awaitDeviceReport();
        // Ten more simulated seconds give the upload time to finish, after which the server holds
        // exactly one report.
        SdkHost.advance(Duration.ofSeconds(10));
        assertEquals(1, server.received().size());
        JSONObject report = server.received().get(0);
        assertEquals("collect_sdk_device_info", report.get("tag"));
        assertEquals(elvanoId, report.get("elvano_id"));
        assertEquals(openId.getOaid(SdkHost.app(), false), report.get("oaid"));
        assertEquals(SdkHost.ANDROID_ID, report.get("android_id"));

        // A second process on the same simulated day: after 30 more seconds no second report has
        // arrived and the store is empty.
        SdkHost.newProcess();
        SdkHost.start(true);
        SdkHost.advance(Duration.ofSeconds(30));
        assertEquals(1, server.received().size());
        assertFalse(DataHandler.getInstance().hasData());
    }

    @Test
    public void withNeitherPrefsNorFileTheIdIsBuiltFromTheDeviceIdsAndSavedToBoth() throws Exception {
        openId.initElvanoId(SdkHost.app(), false);
        SharedPreferences prefs = SdkHost.app().getSharedPreferences("yzid_sp_name", 0);
        // The id is built in the background, so the test polls until the preference holds its
        // JSON.
        SdkHost.await(() -> !prefs.getString("yzid", "").isEmpty());

        JSONObject saved = JSONObject.parseObject(prefs.getString("yzid", ""));
        assertEquals(openId.getOaid(SdkHost.app(), false), saved.get("odid"));
        assertEquals(SdkHost.ANDROID_ID, saved.get("android_id"));
        // For example, "imei_odid_mac_ANDROIDID_serial_pseudo", which md5Decode32 then turns into
        // the 32-character yzid.
        String ids = saved.get("imei") + "_" + saved.get("odid") + "_" + saved.get("mac_address") + "_"
                + SdkHost.ANDROID_ID + "_" + Build.SERIAL + "_" + YZIDUtils.getPesudoUniqueID();
        assertEquals(DeviceInfo.getInstance().md5Decode32(ids), saved.get("yzid"));
        // The file's name is md5Decode32 of a fixed string, inside an elvano folder at the
        // external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), "elvano/" + DeviceInfo.getInstance().md5Decode32("elvano_yzid"));
        SdkHost.await(file::exists);
        // The file holds exactly the JSON saved in the preferences, which is what lets the id
        // survive cleared preferences.
        assertEquals(prefs.getString("yzid", ""), new String(Files.readAllBytes(file.toPath())));
        // YZIDUtils.getOAID also saved the same OAID under analysis_sp_name.
        assertEquals(saved.get("odid"), Tools.getSaveString(SdkHost.app(), "analysis_sp_name", "oaid"));
    }

    @Test
    public void theShumeiIdIsKeptOnlyWhenTheServiceGivesOne() {
        // An empty game id gives no shumei id, so getShumeiId returns "".
        openId.initShumeiId(SdkHost.app(), "");
        assertEquals("", openId.getShumeiId(SdkHost.app()));

        openId.initShumeiId(SdkHost.app(), "game-1");
        String shumeiId = openId.getShumeiId(SdkHost.app());
        // A 64-character id; a second init with another game id keeps the first one.
        assertEquals(64, shumeiId.length());
        openId.initShumeiId(SdkHost.app(), "game-2");
        assertEquals(shumeiId, openId.getShumeiId(SdkHost.app()));
    }

    @Test
    public void theOaidComesFromTheMsaModuleAtHomeOnly() {
        openId.initOAID(SdkHost.app(), false);
        String oaid = openId.getOaid(SdkHost.app(), false);
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, openId.getOaid(SdkHost.app(), false));
        // With the foreign flag true the OAID is always empty.
        assertTrue(openId.getOaid(SdkHost.app(), true).isEmpty());
    }
}
