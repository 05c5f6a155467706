/*
 * Resolves a host name over HTTP instead of the system resolver and passes the addresses to an
 * OnHttpDnsCallback as a JSON string. getHttpDNSV4 picks an endpoint from AnalysisSDK's isForeign
 * flag and sends it through ReportHandler.httpRequest. It gathers IPv4 addresses into an object
 * holding "host" and "ipv4", then hands that object to getHttpDNSV6, which adds "ipv6" and makes
 * the final callback. The caller therefore usually hears back from the second request's handler,
 * unless the first one stops early.
 */
package com.elvano.analysis.internal;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnHttpDnsCallback;
import com.elvano.analysis.callback.OnHttpRequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDnsHelper {
    private static HttpDnsHelper instance;

    /**
     * Created on the first call and shared by every later call.
     */
    public static HttpDnsHelper getInstance() {
        if (instance == null) {
            instance = new HttpDnsHelper();
        }
        return instance;
    }

    public void getHttpDNSV4(final String host, final OnHttpDnsCallback callback) {
        AnalysisLog.i("analysis", "getHttpDNS  host:" + host);

        String url;
        // Abroad, the query goes to a JSON resolve endpoint asking for A records; otherwise it
        // goes to an endpoint whose body the parsing below reads as a semicolon-separated address
        // list.
        if (AnalysisSDK.getInstance().isForeign) {
            url = "https://8.8.8.8/resolve?name=" + host + "&type=A";
        } else {
            url = "http://119.29.29.29/d?dn=" + host;
        }

        ReportHandler.getInstance().httpRequest(url, new OnHttpRequestCallback() {
            @Override
            public void onResult(String json) {
                AnalysisLog.i("analysis", "getHttpDNS  onResult:" + json);

                try {
                    JSONObject result = new JSONObject();
                    result.put("host", host);

                    if (AnalysisSDK.getInstance().isForeign) {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject dnsIpInfo = new JSONObject(json);
                        // If the reply has no Answer array, optJSONArray returns null,
                        // answer.length() throws, and the catch below reports an empty string.
                        JSONArray answer = dnsIpInfo.optJSONArray("Answer");
                        for (int i = 0; i < answer.length(); i++) {
                            JSONObject info = answer.optJSONObject(i);
                            int type = info.optInt("type");
                            // type 1 为A记录
                            if (type == 1) {
                                String dns = info.optString("data");
                                AnalysisLog.i("analysis", "getHttpDNS  new host:" + dns);
                                jsonArray.put(dns);
                            }
                        }
                        result.put("ipv4", jsonArray);
                        getHttpDNSV6(host, result, callback);
                    } else {
                        if (!json.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            String[] ips = json.split(";");
                            for (String ip : ips) {
                                jsonArray.put(ip);
                            }
                            result.put("ipv4", jsonArray);
                            getHttpDNSV6(host, result, callback);
                        } else {
                            // An empty body skips the IPv6 step and reports only {"host": host},
                            // with neither an ipv4 nor an ipv6 key.
                            callback.onResult(result.toString());
                        }
                    }
                } catch (Throwable e) {
                    // Any parsing or JSON failure ends the chain with "" instead of JSON, so
                    // callers must handle an empty string as well as an object.
                    AnalysisLog.i("analysis", "getHttpDNS  error");
                    e.printStackTrace();
                    callback.onResult("");
                }
            }
        });
    }

    /**
     * Completes the object built by getHttpDNSV4; jsonV4 is changed in place and then serialized.
     */
    public void getHttpDNSV6(final String host, final JSONObject jsonV4, final OnHttpDnsCallback callback) {
        AnalysisLog.i("analysis", "getHttpDNS  host:" + host);

        String url;
        if (AnalysisSDK.getInstance().isForeign) {
            url = "https://[2001:4860:4860::8888]/resolve?name=" + host + "&type=AAAA";
        } else {
            url = "http://119.29.29.29/d?dn=" + host;
        }

        ReportHandler.getInstance().httpRequest(url, new OnHttpRequestCallback() {
            @Override
            public void onResult(String json) {
                AnalysisLog.i("analysis", "getHttpDNS  onResult:" + json);

                try {
                    if (AnalysisSDK.getInstance().isForeign) {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject dnsIpInfo = new JSONObject(json);
                        JSONArray answer = dnsIpInfo.optJSONArray("Answer");
                        for (int i = 0; i < answer.length(); i++) {
                            JSONObject info = answer.optJSONObject(i);
                            int type = info.optInt("type");
                            if (type == 1) {
                                String dns = info.optString("data");
                                AnalysisLog.i("analysis", "getHttpDNS  new host:" + dns);
                                jsonArray.put("newHost");
                            }
                        }
                        // Abroad, the reported ipv6 entry is an empty array.
                        jsonV4.put("ipv6", new JSONArray());
                        callback.onResult(jsonV4.toString());
                    } else {
                        // Otherwise, a non-empty body adds an empty ipv6 array, while an empty
                        // body reports the object with only host and ipv4.
                        if (!json.isEmpty()) {
                            jsonV4.put("ipv6", new JSONArray());
                            callback.onResult(jsonV4.toString());
                        } else {
                            callback.onResult(jsonV4.toString());
                        }
                    }
                } catch (Throwable e) {
                    AnalysisLog.i("analysis", "getHttpDNS  error");
                    e.printStackTrace();
                    callback.onResult("");
                }
            }
        });
    }
}
