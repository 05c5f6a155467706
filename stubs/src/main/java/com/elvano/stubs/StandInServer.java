package com.elvano.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in, on loopback, for the report collector and the HTTP DNS services that the SDK calls.
 * POST: the collector. A body that starts with "[" is the plain duration report; any other body
 * is undone from ReportHandler.encodeAndPost's character table and Base64, and each event's tag and
 * event_id are printed. The answer is {"code":0,"msg":"ok"}, or code 2 for a body that does not
 * decode. GET /d?dn=HOST: HOST's IPv4 addresses joined by ';'. GET /resolve?name=HOST&type=A (or
 * AAAA): {"Answer":[{"type":1,"data":IP},...]}. Hosts are resolved by this JVM. The SDK reaches
 * the DNS paths through the JVM settings http.proxyHost and http.proxyPort pointed at this server.
 * Start: java -cp ... com.elvano.stubs.StandInServer PORT
 */
public class StandInServer {

    private static final String CODE = "N8CQ4ORS=TUZVA3WMYXG/a67HIPJKLbcdBef+Fghi1jkl0nmDopq5rstuvEw9x2yz";
    private static final String BASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    private final HttpServer server;
    private final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new StandInServer(port);
        System.out.println("stand-in server listening on 127.0.0.1:" + port);
    }

    /**
     * Every event and duration report received so far, in order.
     */
    public List<JSONObject> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        if ("POST".equals(exchange.getRequestMethod())) {
            answer = collect(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestURI().getPath().endsWith("/resolve")) {
                boolean v6 = "AAAA".equals(query.get("type"));
                JSONArray answers = new JSONArray();
                for (String ip : resolve(query.get("name"), v6)) {
                    JSONObject record = new JSONObject();
                    record.put("type", v6 ? 28 : 1);
                    record.put("data", ip);
                    answers.add(record);
                }
                JSONObject result = new JSONObject();
                result.put("Answer", answers);
                answer = result.toJSONString();
            } else {
                answer = String.join(";", resolve(query.get("dn"), false));
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String collect(String body) {
        JSONObject result = new JSONObject();
        try {
            if (body.startsWith("[")) {
                for (Object report : JSON.parseArray(body)) {
                    received.add((JSONObject) report);
                    System.out.println("duration report: " + report);
                }
            } else {
                StringBuilder base64 = new StringBuilder();
                for (char c : body.toCharArray()) {
                    base64.append(BASE.charAt(CODE.indexOf(c)));
                }
                String json = new String(Base64.getDecoder().decode(base64.toString()), StandardCharsets.UTF_8);
                for (Object event : JSON.parseArray(json)) {
                    JSONObject object = (JSONObject) event;
                    received.add(object);
                    System.out.println("event: tag=" + object.get("tag") + " event_id=" + object.get("event_id"));
                }
            }
            result.put("code", 0);
            result.put("msg", "ok");
        } catch (RuntimeException e) {
            result.put("code", 2);
            result.put("msg", "undecodable body: " + e.getMessage());
        }
        return result.toJSONString();
    }

    private static List<String> resolve(String host, boolean v6) {
        List<String> ips = new ArrayList<String>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if ((address instanceof Inet4Address) != v6) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            System.out.println("cannot resolve " + host);
        }
        return ips;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
