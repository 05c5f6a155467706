/*
 * Drives the SDK's upload path end to end. Events stored with reportEvent go out in batches on the
 * report thread, whose Robolectric clock SdkHost.advance moves, to a collector on SdkHost.PORT.
 * That collector is either the StandInServer, which decodes and records what it gets, or the
 * server from collectorAnswering, which counts posts and answers each one with a scripted code.
 * Each test uses one of the two, and tearDown stops both to free the port. Every test starts from
 * new singletons, and most wait for the daily device report before reporting anything.
 */
package com.elvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.DataHandler;
import com.elvano.analysis.internal.GameStatConstants;
import com.elvano.analysis.internal.ReportHandler;
import com.elvano.stubs.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    /**
     * Captured before setUp runs; newProcess resets this same object in place.
     */
    private final AnalysisSDK sdk = AnalysisSDK.getInstance();
    private StandInServer server;
    private HttpServer ownCollector;
    private final AtomicInteger posts = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        SdkHost.newProcess();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        if (ownCollector != null) {
            ownCollector.stop(0);
        }
    }

    @Test
    public void storedEventsReachTheCollectorShapedByTopicAndAreDeleted() throws Exception {
        server = new StandInServer(SdkHost.PORT);
        SdkHost.start(true);
        String elvanoId = SdkHost.awaitDeviceReport();
        sdk.reportEvent("open_login", "supersdk_funnel", "{\"step\":\"3\"}");
        sdk.reportEvent("pay", "shop", "{\"amount\":6}");
        // The game-state topic is kept Base64-encoded; the event is reported under its decoded
        // text.
        String gameState = new String(Base64.decode(GameStatConstants.TOPIC_GAME_STATE, Base64.DEFAULT));
        sdk.reportEvent("level_up", gameState, "{\"level\":\"12\"}");

        SdkHost.advance(Duration.ofSeconds(10));

        Map<String, JSONObject> sent = new HashMap<String, JSONObject>();
        for (JSONObject event : server.received()) {
            sent.put(event.getString("event_id"), event);
        }
        // Four: the three events plus the deviceClient event of the daily device report.
        assertEquals(4, sent.size());
        JSONObject funnel = sent.get("open_login");
        assertEquals("collect_sdk_event_log", funnel.get("tag"));
        assertEquals("3", funnel.get("step"));
        assertEquals("Android", funnel.get("os_type"));
        assertEquals(sdk.getVersion(), funnel.get("client_version"));
        // device_id is itself a JSON string that holds the elvano_id.
        assertEquals(elvanoId, JSONObject.parseObject(funnel.getString("device_id")).get("elvano_id"));
        JSONObject device = sent.get("deviceClient");
        assertEquals("collect_sdk_device_info", device.get("tag"));
        assertEquals(elvanoId, device.get("elvano_id"));
        assertEquals(SdkHost.ANDROID_ID, device.get("android_id"));
        JSONObject pay = sent.get("pay");
        assertEquals("collect_sdk_client_report", pay.get("tag"));
        // Values keep their JSON types from the extra: the amount stays the number 6 and the step
        // stays the string "3".
        assertEquals(6, pay.get("amount"));
        assertEquals(elvanoId, pay.get("client_id"));
        JSONObject level = sent.get("level_up");
        assertEquals("collect_sdk_log", level.get("tag"));
        assertEquals("12", level.get("level"));
        // StandInServer answers with code 0, after which the sent rows are expected to be gone.
        assertFalse(DataHandler.getInstance().hasData());
    }

    @Test
    public void withoutConsentNothingIsSentAndTheEventsStay() throws Exception {
        server = new StandInServer(SdkHost.PORT);
        SdkHost.start(false);
        SdkHost.awaitDeviceReport();
        sdk.reportEvent("pay", "shop", "{}");

        // Forty seconds span several ticks, yet both rows, the device report and pay, stay stored.
        SdkHost.advance(Duration.ofSeconds(40));
        assertTrue(server.received().isEmpty());
        assertEquals(2, DataHandler.getInstance().queryDatas().size());

        // Consent given to the running SDK takes effect at the next tick, which sends both rows
        // and deletes them.
        sdk.isHttpReport = true;
        SdkHost.advance(Duration.ofSeconds(10));
        assertEquals(2, server.received().size());
        assertFalse(DataHandler.getInstance().hasData());
    }

    @Test
    public void onlyTheFirstTickWaitsForTheElvanoId() throws Exception {
        server = new StandInServer(SdkHost.PORT);
        // The device report ran today already, so nothing builds the id in this process.
        SdkHost.app().getSharedPreferences("yzid_sp_name", 0).edit().putLong("report_time", System.currentTimeMillis()).commit();
        SdkHost.start(true);
        sdk.reportEvent("pay", "shop", "{}");

        // Nothing is sent by 9 s because the first tick waits for an id that never comes; by 19 s
        // a later tick has sent the event with an empty elvano_id.
        SdkHost.advance(Duration.ofSeconds(9));
        assertTrue(server.received().isEmpty());
        SdkHost.advance(Duration.ofSeconds(10));
        assertEquals(1, server.received().size());
        assertEquals("", server.received().get(0).get("elvano_id"));
    }

    @Test
    public void failuresRaiseTheIntervalAndTwoSuccessesLowerIt() throws Exception {
        // 999 and HTTP 500 fail; code 1 is an HTTP success that keeps the events.
        collectorAnswering(999, 500, 999, 1, 1, 1);
        SdkHost.start(true);
        SdkHost.awaitDeviceReport();

        // Posts are expected at about 9, 19, 29 and 39 s: three failures, then a success still at
        // the 10 s gap. The fifth post comes 60 s later, at 99 s, and the sixth at 159 s. After
        // that second success the gap is 10 s again, so the seventh post comes at 169 s.
        SdkHost.advance(Duration.ofSeconds(9));
        SdkHost.advance(Duration.ofSeconds(10));
        SdkHost.advance(Duration.ofSeconds(10));
        assertEquals(3, posts.get());
        SdkHost.advance(Duration.ofSeconds(10));
        assertEquals("three failures: level 2", 4, posts.get());
        SdkHost.advance(Duration.ofSeconds(50));
        assertEquals("every 60 s", 4, posts.get());
        SdkHost.advance(Duration.ofSeconds(10));
        assertEquals(5, posts.get());
        SdkHost.advance(Duration.ofSeconds(60));
        assertEquals("two successes: level 1", 6, posts.get());
        SdkHost.advance(Duration.ofSeconds(10));
        assertEquals("every 10 s", 7, posts.get());
        assertTrue(DataHandler.getInstance().hasData());
    }

    @Test
    public void theThirdLevelWaitsTenMinutesFromTheSavedTime() throws Exception {
        // Six failures, then code 0 for every post after them.
        collectorAnswering(999, 999, 999, 999, 999, 999, 0);
        SdkHost.start(true);
        SdkHost.awaitDeviceReport();
        // By 219 s six posts have failed, and the start of the ten-minute wait has been saved in
        // local_time.
        SdkHost.advance(Duration.ofSeconds(29));
        SdkHost.advance(Duration.ofSeconds(190));
        assertEquals(6, posts.get());
        long waitStart = SdkHost.app().getSharedPreferences("analysis_report", 0).getLong("local_time", -1);
        assertNotEquals(-1, waitStart);

        SdkHost.advance(Duration.ofMinutes(15));
        assertEquals("the wait counts in wall-clock time", 6, posts.get());

        // Moving the saved start back by 600001 ms, ten minutes and one millisecond, ends the
        // wait. The next tick posts, gets code 0 and deletes the rows.
        SdkHost.app().getSharedPreferences("analysis_report", 0).edit().putLong("local_time", waitStart - 600001).commit();
        SdkHost.advance(Duration.ofSeconds(20));
        assertEquals(7, posts.get());
        assertFalse(DataHandler.getInstance().hasData());
    }

    @Test
    public void codeFiveDeletesWhatOtherCodesKeep() throws Exception {
        // Code 1 for the first post and code 5 for every later one.
        collectorAnswering(1, 5);
        SdkHost.start(true);
        SdkHost.awaitDeviceReport();

        // After the first post, at 9 s, the rows are kept; the second post, at 19 s, gets code 5
        // and they are deleted.
        SdkHost.advance(Duration.ofSeconds(9));
        assertEquals(1, posts.get());
        assertTrue(DataHandler.getInstance().hasData());
        SdkHost.advance(Duration.ofSeconds(10));
        assertEquals(2, posts.get());
        assertFalse(DataHandler.getInstance().hasData());
    }

    @Test
    public void anEventWithAMalformedExtraIsLeftOutAndDeletedWithItsBatch() throws Exception {
        server = new StandInServer(SdkHost.PORT);
        SdkHost.start(true);
        SdkHost.awaitDeviceReport();
        sdk.reportEvent("broken", "shop", "not json");

        SdkHost.advance(Duration.ofSeconds(10));
        assertEquals(1, server.received().size());
        assertEquals("deviceClient", server.received().get(0).get("event_id"));
        assertFalse(DataHandler.getInstance().hasData());
    }

    @Test
    public void theDurationReportIsPostedAtOnceUntilPausedOrStopped() throws Exception {
        server = new StandInServer(SdkHost.PORT);
        SdkHost.start(true);
        ReportHandler handler = ReportHandler.getInstance();

        // Posted without any clock advance, so waiting in real time with SdkHost.await is enough.
        handler.startTimeReport("{\"online_time\":\"30\"}");
        SdkHost.await(() -> server.received().size() == 1);
        assertEquals("30", server.received().get(0).get("online_time"));
        handler.pauseTimer();
        // After a pause, a restart posts again.
        handler.reStartTimeReport();
        SdkHost.await(() -> server.received().size() == 2);
        handler.stopTimer();
        // After a stop, a restart posts nothing; the 300 ms wait gives a stray post time to show.
        handler.reStartTimeReport();
        Thread.sleep(300);
        assertEquals(2, server.received().size());
    }

    @Test
    public void theDurationReportIsPostedWhileABatchIsUploading() throws Exception {
        // Each upload is answered only once two are in flight, or after 5 s.
        CountDownLatch inFlight = new CountDownLatch(2);
        ownCollector = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), SdkHost.PORT), 0);
        // The default executor handles one exchange at a time; a pool lets the second upload
        // arrive while the first is blocked on the latch.
        ownCollector.setExecutor(Executors.newCachedThreadPool());
        ownCollector.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            inFlight.countDown();
            try {
                inFlight.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = "{\"code\":0,\"msg\":\"test\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        ownCollector.start();
        SdkHost.start(true);
        SdkHost.awaitDeviceReport();

        ReportHandler.getInstance().startTimeReport("{\"online_time\":\"30\"}");
        // The duration report has arrived and is being held open.
        SdkHost.await(() -> inFlight.getCount() == 1);
        // The tick's batch upload must get through while the duration report is still held, and
        // that brings the latch to zero.
        SdkHost.advance(Duration.ofSeconds(10));
        assertEquals(0, inFlight.getCount());
        assertFalse(DataHandler.getInstance().hasData());
    }

    @Test
    public void aStartFromAnActivityKeepsOnlyTheApplication() {
        // The activity here is a ContextWrapper around the application.
        Context activity = new ContextWrapper(SdkHost.app());
        ReportHandler.getInstance().start(activity, false);
        sdk.init(activity, false);
        SdkHost.awaitDeviceReport();
        WeakReference<Context> started = new WeakReference<Context>(activity);
        // Drops the test's only strong reference. If the SDK kept the wrapper, the weak reference
        // would never clear and await would time out after 10 s.
        activity = null;
        SdkHost.await(() -> {
            System.gc();
            return started.get() == null;
        });
    }

    /**
     * A collector of the test's own in the stand-in's place: each upload gets the next answer (the
     * last one repeats), an HTTP 500 for 500, else HTTP 200 with that code.
     */
    private void collectorAnswering(Integer... answers) throws IOException {
        // A copy of the answers, used up by the server thread.
        Deque<Integer> queue = new ArrayDeque<Integer>(Arrays.asList(answers));
        // Binds SdkHost.PORT, the port StandInServer uses, so a test uses one or the other. With
        // no executor set, this server handles one upload at a time.
        ownCollector = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), SdkHost.PORT), 0);
        ownCollector.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            posts.incrementAndGet();
            // With answers (1, 5), the first post gets 1 and every later one gets 5.
            int answer = queue.size() > 1 ? queue.poll() : queue.peek();
            byte[] body = ("{\"code\":" + answer + ",\"msg\":\"test\"}").getBytes();
            // Only 500 becomes an HTTP error; every other answer, 999 included, is HTTP 200 with
            // that code in the body.
            exchange.sendResponseHeaders(answer == 500 ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        ownCollector.start();
    }
}
