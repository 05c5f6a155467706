/*
 * Checks that the SDK gathers network facts and resolves hosts over HTTP DNS, with every request
 * kept on loopback. setUp gives each test the singletons of a new process through
 * SdkHost.newProcess. The DNS tests point the JVM's HTTP and HTTPS proxy settings at a loopback
 * server with proxyTo. tearDown clears those JVM-wide properties and stops the servers, so no
 * later test inherits them. Results come back through callbacks that add to the answers queue,
 * which the test polls for up to 10 s.
 */
package com.elvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.analysis.internal.HttpDnsHelper;
import com.elvano.stubs.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Taken when the test object is built, before setUp runs; newProcess resets the singleton's
     * fields in place, so this reference still points at the live instance.
     */
    private final DeviceInfo deviceInfo = DeviceInfo.getInstance();
    /**
     * Holds callback results until they are polled; with room for four, add throws if a fifth
     * arrives unread.
     */
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(4);
    private StandInServer server;
    private HttpServer emptyDns;

    @Before
    public void setUp() throws Exception {
        SdkHost.newProcess();
    }

    @After
    public void tearDown() {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        if (server != null) {
            server.stop();
        }
        if (emptyDns != null) {
            emptyDns.stop(0);
        }
    }

    @Test
    public void theNetworkConfigFillsTheNetworkPayload() throws Exception {
        // Consent given, as SdkHost.start(true) would set it.
        AnalysisSDK.getInstance().isHttpReport = true;
        // The test expects this RSSI back as the string "-55" in signal_level.
        SdkHost.putWifi(-55);

        deviceInfo.getNewNetWorkConfig(SdkHost.app(), "localhost", answers::add);
        // The ping list comes as a JSON array string: first the host asked for, then 8.8.8.8.
        JSONArray pings = JSONArray.parseArray(answers.poll(10, TimeUnit.SECONDS));
        assertEquals("localhost", pings.getJSONObject(0).get("host"));
        assertEquals("8.8.8.8", pings.getJSONObject(1).get("host"));
        JSONObject network = JSONObject.parseObject(deviceInfo.toJsonNetData(SdkHost.app()));
        assertEquals("collect_sdk_network_info", network.get("tag"));
        assertEquals("-55", network.get("signal_level"));
        JSONObject ipOut = JSONObject.parseObject(network.getString("ip_out"));
        assertTrue(ipOut.containsKey("local_ip") && ipOut.containsKey("dns"));
        // Parsed only so that an ip_info which is not a JSON object fails the test.
        JSONObject.parseObject(network.getString("ip_info"));
        assertTrue(network.containsKey("routings"));
        assertFalse("kept by getNetWorkConfig only", network.containsKey("ping_info"));

        CountDownLatch done = new CountDownLatch(1);
        // The older call keeps the ping list in the network data; its callback takes no argument.
        deviceInfo.getNetWorkConfig(SdkHost.app(), "localhost", done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        network = JSONObject.parseObject(deviceInfo.toJsonNetData(SdkHost.app()));
        // The stored ping list must equal the one the first call handed back.
        assertEquals(pings, JSONArray.parseArray(network.getString("ping_info")));
    }

    @Test
    public void httpDnsResolvesAHostThroughTheDnsService() throws Exception {
        server = new StandInServer(SdkHost.PORT);
        proxyTo(SdkHost.PORT);

        HttpDnsHelper.getInstance().getHttpDNSV4("localhost", answers::add);
        JSONObject result = JSONObject.parseObject(answers.poll(10, TimeUnit.SECONDS));
        assertEquals("localhost", result.get("host"));
        assertEquals(JSONArray.parseArray("[\"127.0.0.1\"]"), result.get("ipv4"));
        assertEquals(new JSONArray(), result.get("ipv6"));
    }

    @Test
    public void anEmptyAnswerGivesTheHostAloneAndAFailureAbroadGivesNothing() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for proxyTo.
        emptyDns = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        emptyDns.createContext("/", exchange -> {
            // A length of -1 sends status 200 with no body, which makes the DNS answer empty.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        emptyDns.start();
        proxyTo(emptyDns.getAddress().getPort());

        HttpDnsHelper.getInstance().getHttpDNSV4("example.com", answers::add);
        assertEquals("{\"host\":\"example.com\"}", answers.poll(10, TimeUnit.SECONDS));

        AnalysisSDK.getInstance().isForeign = true;
        HttpDnsHelper.getInstance().getHttpDNSV4("example.com", answers::add);
        assertEquals("", answers.poll(10, TimeUnit.SECONDS));
    }

    /** The JVM's HTTP and HTTPS requests go to this port on loopback, so none leaves the machine. */
    private static void proxyTo(int port) {
        // http.proxyHost covers only plain HTTP, so the https pair is set as well.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }
}
