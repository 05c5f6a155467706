/*
 * Uploads locally stored analytics records to a report server from a background HandlerThread,
 * adjusting how often it sends by how recent uploads went. start hands off to realStart, which
 * picks the upload URL, creates the thread and sends WAITTING. From there, messages loop as
 * WAITTING, then START, then repeated MESSAGE_REPORT ticks, each of which calls report(),
 * reportData, encodeAndPost and post() in turn. post() updates the success and failure counters,
 * and the next tick reads them to move a level between 1 and 3 that sets the delay or a pause.
 * Separately, a java.util.Timer posts a duration payload every minute to the same mUrlNew, and two
 * httpRequest overloads run one-off GET requests on their own threads.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnHttpRequestCallback;
import com.elvano.android.framework.CryptUtils;
import com.elvano.android.framework.HttpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance(), so every caller shares one set of counters, one upload URL,
 * one HandlerThread and one duration timer.
 */
public class ReportHandler {
    private final String TAG = ReportHandler.class.getSimpleName();

    /**
     * Created lazily by post() on the report HandlerThread and reused for every later upload from
     * that thread.
     */
    private HttpClient client;
    // The duration timer's own client: a client is not to be used from two threads at once.
    private HttpClient timeClient;

    /**
     * Private so the only instance is the one the holder class builds.
     */
    private ReportHandler() {
    }

    /**
     * Holder class gives a lazily created single instance, relying on the JVM's thread-safe class
     * initialisation.
     */
    private static class InstanceImpl {
        private static final ReportHandler mInstance = new ReportHandler();
    }

    /**
     * Returns the same object on every call; the first access to InstanceImpl.mInstance is what
     * creates it.
     */
    public static final ReportHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    // 上报间隔（秒）
    private int INTERVAL_TIME = 10;
    // 消息记录上传
    private final int MESSAGE_REPORT = 1;

    /**
     * Message code for the pause check; handleMessage acts on only the three codes 1, 2 and 3 and
     * logs any other value.
     */
    private final int WAITTING = 2;
    // 引擎启动
    private final int START = 3;


    /**
     * Set once by realStart; together with mHttpUtils and mReportHandler a non-null value is what
     * start treats as already started.
     */
    private Context mContext;
    /**
     * Bound to the Looper of the ReportHandler thread, so every message in the report loop is
     * handled there one at a time, in order.
     */
    private Handler mReportHandler;
    /**
     * Created in realStart and checked by start as one of the three started markers.
     */
    private HttpUtils mHttpUtils;

    /**
     * Read by post() and by the duration timer; realStart may replace it from config, and post()
     * returns without sending when it is empty.
     */
    private String mUrlNew = "https://analytics.example?v=3";// 默认上报地址
    // 国内外
    private boolean isForeign = false;
    // 失败个数
    private int failCount = 0;
    // 成功个数
    private int successCount = 0;

    /**
     * Back-off level read on each MESSAGE_REPORT: 1 means a 10 s interval, 2 means 60 s, and 3
     * means a pause of at least 10 minutes before reporting restarts from 1.
     */
    private int level = 1;

    /**
     * Returns false only for a null context, and true otherwise, whether this call did the setup
     * or found it already done. isForeign is assigned before the null check, and realStart uses it
     * to choose the config key.
     */
    public boolean start(Context context, boolean isForeign) {
        this.isForeign = isForeign;
        AnalysisLog.i(TAG, "ReportHandler start");
        if (context == null) {
            AnalysisLog.e(TAG, "context is null, ReportHandler init failed");
            return false;
        }
        // On a repeated start, only isForeign is updated. The upload URL and handler thread from
        // the first start are kept, and no second thread is created.
        if (mContext != null && mHttpUtils != null && mReportHandler != null) {
            AnalysisLog.w(TAG, "reportHandler has been repeated start!");
            return true;
        }
        AnalysisLog.i(TAG, "----------------------");
        AnalysisLog.i(TAG, "|数据上报辅助诊断工具|");
        AnalysisLog.i(TAG, "|        v1.0        |");
        AnalysisLog.i(TAG, "|    isForeign:" + isForeign + "  |");
        AnalysisLog.i(TAG, "----------------------");
        // realStart runs on the caller's thread. Only the message handling that follows moves to
        // the new HandlerThread.
        realStart(context);
        return true;
    }

    /**
     * 初始化上报
     */
    private void realStart(Context context) {

        // A config entry for "Analysis" replaces the default URL with its "foreign" or "china"
        // value. If the object or the key is missing, mUrlNew keeps its previous value.
        JSONObject analysisObject = BaseUrls.getInstance().getUrlConfig(context, "Analysis");
        try {
            if (analysisObject != null) {
                mUrlNew = analysisObject.getString(isForeign ? "foreign" : "china");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold on to an Activity.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mHttpUtils = new HttpUtils();
        // The thread is started before its Looper is requested. HandlerThread.getLooper waits
        // until the thread has prepared that Looper.
        HandlerThread thread = new HandlerThread("ReportHandler");
        thread.start();
        // handleMessage, report() and post() all run on this single HandlerThread. The counters,
        // level and INTERVAL_TIME are therefore only changed from one thread on this path.
        mReportHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AnalysisLog.i(TAG, "prepare to report log");
                // Every case schedules its successor or returns after sending one. WAITTING leads
                // to itself or START, START leads to MESSAGE_REPORT, and MESSAGE_REPORT leads to
                // itself or WAITTING, so a single chain of pending messages drives reporting.
                switch (msg.what) {
                    case MESSAGE_REPORT:
                        //前进后退逻辑处理
                        if (failCount >= 3 && level < 3) {
                            AnalysisLog.i(TAG, "--------------------");
                            AnalysisLog.i(TAG, "|    failCount " + failCount + "  |");
                            AnalysisLog.i(TAG, "--------------------");
                            failCount = 0;
                            level++;
                        }
                        // Two successes in a row move down one level. post() resets successCount
                        // on every failure, so successes must also be consecutive. Both checks can
                        // fire on the same tick, and the level never leaves 1..3.
                        if (successCount >= 2 && level > 1) {
                            AnalysisLog.i(TAG, "--------------------");
                            AnalysisLog.i(TAG, "|  successCount " + successCount + "   |");
                            AnalysisLog.i(TAG, "--------------------");
                            successCount = 0;
                            level--;
                        }
                        AnalysisLog.i(TAG, "--------------------");
                        AnalysisLog.i(TAG, "|        前进" + level + "     |");
                        AnalysisLog.i(TAG, "--------------------");
                        // level only changes through the two checks above and the reset in
                        // WAITTING, so it is always 1, 2 or 3 here.
                        switch (level) {
                            case 1:
                                INTERVAL_TIME = 10;
                                break;
                            case 2:
                                INTERVAL_TIME = 60;
                                break;
                            // Level 3 returns without calling report() or scheduling
                            // MESSAGE_REPORT. Reporting only resumes through WAITTING and then
                            // START. The saved timestamp is the start of the 10-minute pause.
                            case 3://如果执行第三档，记录时间后进入等待
                                // Resets INTERVAL_TIME to 10 so the WAITTING re-checks that follow
                                // come every 10 s.
                                INTERVAL_TIME = 10;
                                long now = System.currentTimeMillis();
                                // This is the value WAITTING reads back, both here and when
                                // realStart sends WAITTING at startup.
                                Tools.createSaveLong(mContext, "analysis_report", "local_time", now);
                                mReportHandler.sendEmptyMessage(WAITTING);
                                return;
                        }
                        // report() runs synchronously on this thread, HTTP call included. The next
                        // tick is queued only after the upload and the counter updates are done.
                        report();
                        AnalysisLog.d(TAG, "delay " + INTERVAL_TIME + "s send next info");
                        // The delay is in milliseconds, for example level 2 gives 60 * 1000 =
                        // 60000 ms. Only one MESSAGE_REPORT is queued at a time, because each tick
                        // queues the next one.
                        mReportHandler.sendEmptyMessageDelayed(MESSAGE_REPORT, INTERVAL_TIME * 1000);
                        break;
                    case WAITTING:
                        Long savedTime = Tools.getSaveLong(mContext, "analysis_report", "local_time");
                        long now = System.currentTimeMillis();
                        // A stored value of -1 means no timestamp was saved. While the saved time
                        // is at most 600000 ms (10 minutes) old, WAITTING checks again every
                        // INTERVAL_TIME seconds, which is 10 s here.
                        if (savedTime != -1 && (now - savedTime) <= 600000) {
                            AnalysisLog.i(TAG, "--------------------");
                            AnalysisLog.i(TAG, "|    进入保护模式  |");
                            AnalysisLog.i(TAG, "--------------------");

                            // For example, a time saved at 1,000,000 ms with now at 1,300,000 ms
                            // gives 300,000 ms, within 600,000, so this check repeats in 10 s. At
                            // now = 1,700,000 the gap is 700,000, and the else branch resets.
                            mReportHandler.sendEmptyMessageDelayed(WAITTING, INTERVAL_TIME * 1000);
                            AnalysisLog.i(TAG, "--------------------");
                            AnalysisLog.i(TAG, "|    waitting..    |");
                            AnalysisLog.i(TAG, "--------------------");
                            return;
                        } else {
                            AnalysisLog.i(TAG, "---------------------");
                            AnalysisLog.i(TAG, "| 大于10分钟，初始化|");
                            AnalysisLog.i(TAG, "---------------------");
                            // Both counters and the level are reset, so the first report after a
                            // pause starts at level 1 with nothing carried over.
                            INTERVAL_TIME = 10;
                            level = 1;

                            successCount = 0;
                            failCount = 0;
                            // START is sent without delay. Its own random delay then spaces out
                            // the first report.
                            mReportHandler.sendEmptyMessage(START);
                            return;
                        }
                    case START:
                        Random random = new Random();
                        // nextInt(5) returns 0..4, so the first report comes 5 to 9 s later. For
                        // example, times = 7 gives a 7000 ms delay.
                        int times = random.nextInt(5) + 5;
                        AnalysisLog.i(TAG, "--------------------");
                        AnalysisLog.i(TAG, "|        引擎" + times + "     |");
                        AnalysisLog.i(TAG, "--------------------");
                        mReportHandler.sendEmptyMessageDelayed(MESSAGE_REPORT, times * 1000);
                        AnalysisLog.i(TAG, "ReportHandler init finish");
                        break;
                    // An unknown code is logged and dropped, and nothing is scheduled from it.
                    default:
                        AnalysisLog.w(TAG, "handler what is error: " + msg.what);
                        break;
                }
            }
        };
        // Startup goes through WAITTING rather than START. If a timestamp under
        // analysis_report/local_time is under 10 minutes old, reporting is held back. Otherwise
        // the state resets and START runs.
        mReportHandler.sendEmptyMessage(WAITTING);
    }

    /**
     * Builds one JSON object per stored record, picks its shape from the record's event label,
     * then passes the array and the original record list to reportData. A record whose conversion
     * throws is logged and left out of paramsArray but stays in the list handed on.
     */
    private void report() {
        AnalysisLog.i(TAG, "report start");
        // allowReport is checked here and again in reportData, both times on the report thread.
        if (!allowReport()) {
            AnalysisLog.i(TAG, "report events was refused");
            return;
        }
        // The record list is queried once. The same list goes on to reportData, and that list, not
        // paramsArray, decides what gets deleted.
        List<InternalInfo> datas = DataHandler.getInstance().queryDatas();
        JSONArray paramsArray = new JSONArray();

        // A null list ends this tick without touching the counters; the next MESSAGE_REPORT is
        // still queued by handleMessage.
        if (datas == null) {
            AnalysisLog.w(TAG, "report data query failed, data is null");
            return;
        }
        AnalysisLog.v(TAG, "report count: " + datas.size());

        for (int i = 0; i < datas.size(); i++) {
            String topic = datas.get(i).getEventLabel();
            // Base64.DEFAULT inserts line breaks, so whitespace is stripped to make topicBase
            // comparable with TOPIC_ARRAY and the single-line case labels below.
            String topicBase = Base64.encodeToString(topic.getBytes(), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");

            AnalysisLog.i(TAG, "report Topic:" + topic);
            AnalysisLog.i(TAG, "report Topic base64:" + topicBase);
            if (datas.get(i) != null) {
                //漏斗上报
                if ("supersdk_funnel".equals(topic)) {
                    AnalysisLog.v(TAG, "添加 collect_sdk_event_log，topic为：" + topic + "日志");
                    JSONObject params = null;
                    // time_zone carries the device's default zone id, read once per record.
                    TimeZone timeZone = TimeZone.getDefault();
                    try {
                        com.elvano.android.framework.json.JSONObject jsonObject = datas.get(i).toJson();
                        params = new JSONObject(jsonObject.get("extra").toString());
                        params.put("tag", "collect_sdk_event_log");
                        //上报公用参数 扩展字段
                        params.put("log_type", "sdk_event");//上报类型
                        // server_time is the local clock when the record is built, formatted
                        // yyyy-MM-dd HH:mm:ss, separate from the record's own create_time.
                        params.put("server_time", Tools.time2Date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));//上报时间
                        if (jsonObject.get("description") != null) {
                            params.put("description", jsonObject.get("description").toString());
                        }
                        if (jsonObject.get("stack") != null) {
                            // In this branch and in the clientreport branch, the stack value goes
                            // out under trace_id. The switch cases below keep the key stack.
                            params.put("trace_id", jsonObject.get("stack").toString());
                        }
                        if (jsonObject.get("create_time") != null) {
                            params.put("create_time", jsonObject.get("create_time").toString());//产生时间
                        }
                        params.put("event_id", datas.get(i).getEventId());
                        params.put("event_type", "");
                        params.put("time_zone", timeZone.getID());//时区

                        AnalysisLog.v(TAG, "第" + i + "条:" + params.toString());
                    } catch (Exception e) {
                        AnalysisLog.v(TAG, "extra JSONException:" + e);
                        e.printStackTrace();
                    }
                    if (params != null) {
                        // Whatever toJsonFunnel returns for the context and these params is what
                        // goes into the upload array.
                        paramsArray.put(DeviceInfo.getInstance().toJsonFunnel(mContext,params));
                    }
                } else if ("9527".equals(topic)) {
                    AnalysisLog.v(TAG, "添加 一个新版的，topic为：" + topic + "日志");
                    JSONObject params = null;
                    try {

                        com.elvano.android.framework.json.JSONObject jsonObject = datas.get(i).toJson();
                        params = new JSONObject(jsonObject.get("extra").toString());

                        if (jsonObject.get("create_time") != null) {
                            params.put("create_time", jsonObject.get("create_time").toString());//产生时间
                        }
                        if (jsonObject.get("description") != null) {
                            params.put("description", jsonObject.get("description").toString());
                        }
                        params.put("event_id", datas.get(i).getEventId());
                        params.put("elvano_id", OpenIdUtils.getInstance().getElvanoId(mContext));
                        params.put("yz_ad_id", Tools.getYZADId(mContext, AnalysisSDK.getInstance().isForeign));
                        params.put("shumei_id", OpenIdUtils.getInstance().getShumeiId(mContext));

                        params.put("is_harmony_os", DeviceInfo.getInstance().isHarmonyOS());//是否鸿蒙
                        params.put("fingerprint_id", Tools.getFingerprintId(mContext));
                        // client_id repeats the elvano_id value.
                        params.put("client_id", OpenIdUtils.getInstance().getElvanoId(mContext));
                        AnalysisLog.v(TAG, "第" + i + "条:" + params.toString());
                        paramsArray.put(params);
                    } catch (Exception e) {
                        AnalysisLog.v(TAG, "extra JSONException:" + e);
                        e.printStackTrace();
                    }
                } else if (!Arrays.asList(Constants.TOPIC_ARRAY).contains(topicBase)) {
                    AnalysisLog.v(TAG, "添加 collect_sdk_client_report，topic为：" + topic + "日志");
                    JSONObject params;
                    try {
                        //普通上报下，处理extra里的json
                        com.elvano.android.framework.json.JSONObject jsonObject = datas.get(i).toJson();
                        // If extra is absent or not JSON, the exception is caught and this record
                        // adds nothing to paramsArray.
                        params = new JSONObject(jsonObject.get("extra").toString());
                        params.put("tag", "collect_sdk_client_report");
                        //上报公用参数 扩展字段
                        params.put("log_type", "clientreport");//上报类型
                        params.put("server_time", Tools.time2Date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));//上报时间
                        if (jsonObject.get("description") != null) {
                            params.put("description", jsonObject.get("description").toString());
                        }
                        if (jsonObject.get("stack") != null) {
                            params.put("trace_id", jsonObject.get("stack").toString());
                        }
                        if (jsonObject.get("create_time") != null) {
                            params.put("create_time", jsonObject.get("create_time").toString());//产生时间
                        }
                        params.put("elvano_id", OpenIdUtils.getInstance().getElvanoId(mContext));
                        params.put("yz_ad_id", Tools.getYZADId(mContext, AnalysisSDK.getInstance().isForeign));
                        params.put("shumei_id", OpenIdUtils.getInstance().getShumeiId(mContext));

                        params.put("is_harmony_os", DeviceInfo.getInstance().isHarmonyOS());//是否鸿蒙
                        params.put("fingerprint_id", Tools.getFingerprintId(mContext));
                        params.put("client_id", OpenIdUtils.getInstance().getElvanoId(mContext));
                        params.put("event_id", datas.get(i).getEventId());
                        params.put("event_type", "");

                        paramsArray.put(params);
                        AnalysisLog.v(TAG, "第" + i + "条:" + params.toString());
                    } catch (Exception e) {
                        AnalysisLog.v(TAG, "extra JSONException:" + e);
                        e.printStackTrace();
                    }
                } else {
                    //其他埋点上报
                    AnalysisLog.v(TAG, "添加一个普通的，topic为：" + topic + "日志");
                    JSONObject params = null;
                    try {
                        //普通上报下，处理extra里的json


                        com.elvano.android.framework.json.JSONObject jsonObject = datas.get(i).toJson();
                        // Matches the whitespace-free Base64 form of the label against fixed
                        // encoded labels, and each case sets its own tag. default handles any
                        // label listed in TOPIC_ARRAY that has no case of its own.
                        switch (topicBase) {
                            case "U3VwZXJTREtfTXViYW8=":
                                // toJson() is called again here rather than reusing jsonObject.
                                // Both come from the same record, and jsonObject is still used for
                                // the optional fields.
                                params = new JSONObject(datas.get(i).toJson().get("extra").toString());
                                params.put("tag", "collect_supersdk_mubao");
                                if (jsonObject.get("description") != null) {
                                    params.put("description", jsonObject.get("description").toString());
                                }
                                if (jsonObject.get("stack") != null) {
                                    params.put("stack", jsonObject.get("stack").toString());
                                }
                                if (jsonObject.get("event_label") != null) {
                                    params.put("event_label", jsonObject.get("event_label").toString());//行为
                                }
                                if (jsonObject.get("create_time") != null) {
                                    params.put("create_time", jsonObject.get("create_time").toString());//产生时间
                                }
                                break;
                            case "Y29sbGVjdF9zZGtfbmV0d29ya19pbmZv":
                                // These cases send the whole record as JSON, not just its extra
                                // field.
                                params = new JSONObject(datas.get(i).toJson());
                                params.put("tag", "collect_sdk_network_info");
                                break;
                            case "Y29sbGVjdF9zZGtfY2xpZW50X21vbml0b3I=":
                                // The monitor case keeps only extra and the tag, plus server_time
                                // and event_id added after the switch.
                                params = new JSONObject(jsonObject.get("extra").toString());
                                params.put("tag", "collect_sdk_client_monitor");
                                break;
                            case "Q1BTXzE3OA==":
                                params = new JSONObject(datas.get(i).toJson());
                                params.put("tag", "CPS_178");
                                break;
                            case "Y29sbGVjdF9zZGtsb2dfaHVhd2Vp":
                                params = new JSONObject(datas.get(i).toJson());
                                params.put("tag", "collect_sdklog_huawei");
                                break;
                            default:
                                // default adds the same identifier set as the clientreport branch,
                                // but keeps stack under its own key and also copies event_label.
                                params = new JSONObject(datas.get(i).toJson().get("extra").toString());
                                params.put("tag", "collect_sdk_log");
                                //上报公用参数 扩展字段
                                params.put("elvano_id", OpenIdUtils.getInstance().getElvanoId(mContext));
                                params.put("yz_ad_id", Tools.getYZADId(mContext, AnalysisSDK.getInstance().isForeign));
                                params.put("shumei_id", OpenIdUtils.getInstance().getShumeiId(mContext));

                                params.put("is_harmony_os", DeviceInfo.getInstance().isHarmonyOS());//是否鸿蒙
                                params.put("fingerprint_id", Tools.getFingerprintId(mContext));
                                params.put("client_id", OpenIdUtils.getInstance().getElvanoId(mContext));

                                if (jsonObject.get("description") != null) {
                                    params.put("description", jsonObject.get("description").toString());
                                }
                                if (jsonObject.get("stack") != null) {
                                    params.put("stack", jsonObject.get("stack").toString());
                                }
                                if (jsonObject.get("event_label") != null) {
                                    params.put("event_label", jsonObject.get("event_label").toString());//行为
                                }
                                if (jsonObject.get("create_time") != null) {
                                    params.put("create_time", jsonObject.get("create_time").toString());//产生时间
                                }
                                break;
                        }

                        // server_time and event_id are added after the switch, so every branch of
                        // the switch carries them.
                        params.put("server_time", Tools.time2Date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));//上报时间
                        params.put("event_id", datas.get(i).getEventId());

                        AnalysisLog.v(TAG, "第" + i + "条:" + params.toString());
                        // Reached only if every put for this record succeeded; otherwise the catch
                        // below logs and the record is skipped.
                        paramsArray.put(params);
                    } catch (Exception e) {
                        AnalysisLog.v(TAG, "extra JSONException:" + e);
                        e.printStackTrace();
                    }

                }
            }
        }
        // Called even when paramsArray is empty, for example when every record failed conversion.
        // reportData decides by the size of the record list, not the array.
        reportData(paramsArray, datas);
    }

    /**
     * Guards the upload once more, then passes the built array and the source records to
     * encodeAndPost. The records are needed only for deletion after a reply with a matching code.
     */
    private void reportData(final JSONArray paramsArray, final List<InternalInfo> data) {

        // An empty result sends nothing and leaves the counters unchanged. The next tick still
        // comes at the current interval.
        if (data.size() == 0) {
            AnalysisLog.v(TAG, "reportData上报size为0，返回");
            return;
        }

        AnalysisLog.i(TAG, "report start");
        // Same checks as at the start of report(). A refusal here also leaves the counters and the
        // schedule unchanged.
        if (!allowReport()) {
            AnalysisLog.i(TAG, "report events was refused");
            return;
        }
        AnalysisLog.v(TAG, "report count: " + data.size());
        encodeAndPost(paramsArray, data);
    }

    /**
     * Base64-encodes the array's JSON text, then replaces each character through a table built
     * from two strings of equal length: the character at position i of base maps to the one at
     * position i of code. The replaced text is the body that post() sends.
     */
    private void encodeAndPost(JSONArray paramsArray, final List<InternalInfo> dataNormal) {
        // Base64 编码后按字符表逐字替换，再发送
        String cryptData = CryptUtils.base64Encode(paramsArray.toString().getBytes());
        AnalysisLog.e(TAG, "长度: " + cryptData.length());
        // The map is rebuilt on each call from the two fixed strings.
        Map<Character, Character> map = new HashMap<Character, Character>();
        String code = "N8CQ4ORS=TUZVA3WMYXG/a67HIPJKLbcdBef+Fghi1jkl0nmDopq5rstuvEw9x2yz";
        String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
        StringBuilder data = new StringBuilder();
        // base lists 65 distinct characters, so each position adds its own entry and none is
        // overwritten.
        for (int i = 0; i < base.length(); i++) {
            map.put(base.charAt(i), code.charAt(i));
        }
        for (int i = 0; i < cryptData.length(); i++) {
            Character value = map.get(cryptData.charAt(i));
            data.append(value);
        }
        AnalysisLog.e(TAG, "magic: " + data);
        // The replaced text and the record list go on to post(), still on the report thread.
        post(data.toString(), dataNormal);

    }

    /**
     * Sends the body synchronously and turns the outcome into the counters the next tick reads. A
     * 200 adds a success and clears failures, while a non-200 or a transport exception clears
     * successes and adds a failure. Records are deleted only when the body's code is 0, 2 or 5.
     */
    private void post(String data, final List<InternalInfo> dataNormal) {
        // Only the report thread reaches this method, so creating the client once and reusing it
        // keeps it on one thread.
        if (client == null) {
            client = new DefaultHttpClient();
        }
        // An empty URL returns before any counter changes, so the level stays where it was.
        if (TextUtils.isEmpty(mUrlNew)) {
            return;
        }
        final HttpPost post = new HttpPost(mUrlNew);
        try {
            post.setEntity(new StringEntity(data, "UTF-8"));
            HttpResponse httpResponse = client.execute(post);
            AnalysisLog.v(TAG, "http url: " + post.getURI());
            // HTTP 200 counts as a success before the body is read. If the body is not valid JSON,
            // or code is not a number, the catch blocks below leave that success in place, and the
            // data is not deleted.
            if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                // failedBefore keeps the count so code 999 can restore it plus one after the reset
                // below. For example, failCount 2, then a 200 with code 999 leaves failCount 3 and
                // successCount 0, and the next tick moves the level up.
                int failedBefore = failCount;
                successCount++;
                failCount = 0;
                JSONObject result = new JSONObject(inStream2String(httpResponse.getEntity().getContent()));
                // An empty object keeps the success and deletes nothing.
                if (result.length() > 0) {
                    //1.code为0，表示直接验证通过，立刻删除内存数据
                    //2.code为2，表示验证数据内有数据格式错误，立刻删除内存数据
                    //3.code为5，表示验证数据内有数据格式错误，立刻删除内存数据
                    //4.code为999，表示启动减压阀
                    int code = Integer.parseInt(result.get("code").toString());
                    if (code == 0) {
                        DataHandler.getInstance().delete(dataNormal);
                        AnalysisLog.v(TAG, "http success, code: " + result.get("code").toString());
                        AnalysisLog.v(TAG, "http success, msg: " + result.get("msg").toString());
                    } else if (code == 999) {
                        //触发减压阀
                        successCount = 0;
                        failCount = failedBefore + 1;
                        AnalysisLog.v(TAG, "http success, msg: 启动减压阀");
                    } else if (code == 2 || code == 5) {
                        //错误格式的 直接删除 不再重传
                        AnalysisLog.v(TAG, "http error, msg: 错误格式删除");
                        // Codes 2 and 5 delete the sent records just as code 0 does, and the 200
                        // still counts as a success.
                        DataHandler.getInstance().delete(dataNormal);
                    } else {
                        // Any other code keeps the records for a later tick, and the 200 still
                        // counts as a success.
                        AnalysisLog.v(TAG, "http error, code: " + result.get("code").toString());
                        AnalysisLog.v(TAG, "http error, msg: " + result.get("msg").toString());
                    }
                }
            } else {
                successCount = 0;
                failCount++;
            }
            // The entity is consumed so the reused client can send its next request over the
            // connection.
            EntityUtils.consume(httpResponse.getEntity());
            AnalysisLog.v(TAG, "http code: " + httpResponse.getStatusLine().getStatusCode());

        } catch (JSONException e) {
            e.printStackTrace();
            AnalysisLog.v(TAG, "JSONException = " + e);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            AnalysisLog.v(TAG, "NumberFormatException = " + e);
        } catch (Exception e) {
            // Any other exception, such as an IOException from execute, counts as a failure in the
            // same way as a non-200 status.
            AnalysisLog.v(TAG, "Exception = " + e);
            successCount = 0;
            failCount++;
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread and calls callback once, with the body, or with "" after any
     * IOException or other Throwable. Lines of the response are joined without separators.
     */
    public void httpRequest(final String mUrl, final OnHttpRequestCallback callback) {
        // Starts a new thread for each call, so the callback runs on that thread and not on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalysisLog.i(TAG, "httpRequest:request start");
                AnalysisLog.i(TAG, "httpRequest:request mUrl：" + mUrl);
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(mUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Allows 10 s to connect and 10 s per read. Either timeout raises an
                    // IOException, and the callback then gets "".
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    // For an error status, getInputStream throws an IOException, so such responses
                    // also end in the "" callback.
                    InputStream in = connection.getInputStream();
                    // Without an explicit charset, InputStreamReader decodes with the platform
                    // default.
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while (null != (line = reader.readLine())) {
                        result.append(line);
                    }
                    AnalysisLog.i(TAG, "httpRequest:onResult :" + result.toString());
                    callback.onResult(result.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onResult("");
                } catch (Throwable e) {
                    callback.onResult("");
                } finally {
                    // The reader is closed before the connection is disconnected, and a failure to
                    // close is only printed.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    AnalysisLog.i(TAG, "httpRequest:request emd");

                }
            }
        }).start();
    }

    /**
     * Same flow as the two-argument overload, except that each header entry is set as a request
     * property. A null header map throws inside run and is reported through onResult("").
     */
    public void httpRequest(final String mUrl, final Map<String, String> header, final OnHttpRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalysisLog.i(TAG, "httpRequest:request start");
                AnalysisLog.i(TAG, "httpRequest:request mUrl：" + mUrl);
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(mUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    // Headers are set before getInputStream() because that call sends the request.
                    for (Map.Entry<String, String> m : header.entrySet()) {
                        connection.setRequestProperty(m.getKey(), m.getValue());
                    }

                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while (null != (line = reader.readLine())) {
                        result.append(line);
                    }
                    AnalysisLog.i(TAG, "httpRequest:onResult :" + result.toString());
                    callback.onResult(result.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onResult("");
                } catch (Throwable e) {
                    callback.onResult("");
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    AnalysisLog.i(TAG, "httpRequest:request end");
                }
            }
        }).start();
    }

    /**
     * Called from report() and reportData() on the report thread. A false result skips the upload
     * and leaves the counters alone.
     */
    private boolean allowReport() {
        if (!Tools.isNetworkConnected(mContext)) {
            AnalysisLog.w(TAG, "network connection failure, please check!");
            return false;
        }
        // Checking hasData first means an empty store never leads to queryDatas.
        if (!DataHandler.getInstance().hasData()) {
            AnalysisLog.i(TAG, "there is no data");
            return false;
        }
        // The id check applies only to the first call. An empty id refuses that one report and
        // clears flag_is_sync, and later calls skip the check.
        if (flag_is_sync && OpenIdUtils.getInstance().getElvanoId(mContext).equals("")) {
            AnalysisLog.i(TAG, "elvano_id is empty");
            flag_is_sync = false;
            return false;
        }
        // The final decision comes from AnalysisSDK.isHttpReport, once network and stored data are
        // both present.
        return AnalysisSDK.getInstance().isHttpReport;
    }

    /**
     * Reads until read returns -1, up to 1024 bytes at a time. The stream is not closed here;
     * post() and the timer call EntityUtils.consume afterwards.
     */
    private String inStream2String(InputStream is) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = -1;
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        // The body is decoded with the platform default charset.
        return new String(baos.toByteArray());
    }


    /**
     * mTimer and mTimerTask are created together in startTimer and both set to null by pauseTimer
     * and stopTimer, so each later start builds a new pair.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private final int delay = 0;
    /**
     * 60 * 1000 = 60000 ms. Timer.schedule with a period uses fixed-delay timing, so a slow
     * request pushes later ticks back.
     */
    private final int period = 60 * 1000;
    /**
     * Payload the timer sends. stopTimer clears it and pauseTimer keeps it, which is what lets
     * reStartTimeReport resume.
     */
    private String timeInfo = "";

    /**
     * 开启时长定时器并上报
     */
    public void startTimeReport(String timeInfo) {
        // stopTimer clears this.timeInfo, so the new value has to be assigned after it. An empty
        // argument leaves the timer stopped with no payload.
        stopTimer();//先停止上报时长定时器
        if (!TextUtils.isEmpty(timeInfo)) {
            this.timeInfo = timeInfo;
            startTimer();
            AnalysisLog.i(TAG, "time report start success");
        } else {
            AnalysisLog.i(TAG, "timeInfo is null,time report start fail");
        }
    }

    /**
     * 重新开启时长定时器并上报
     */
    public void reStartTimeReport() {
        // pauseTimer keeps timeInfo, so the payload from the last startTimeReport is sent again.
        // After stopTimer, the check below refuses.
        pauseTimer();//先暂停上报时长定时器
        if (!TextUtils.isEmpty(timeInfo)) {
            startTimer();
            AnalysisLog.i(TAG, "time report restart success");
        } else {
            AnalysisLog.i(TAG, "timeInfo is null,time report restart fail");
        }
    }

    /**
     * 开启定时器
     */
    private void startTimer() {
        // After a pause or stop, both fields are null, so a fresh Timer, with its own thread, and
        // a fresh task are created here.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    AnalysisLog.i(TAG, "time was refused");
                    // Created once and kept across Timer instances, because pauseTimer and
                    // stopTimer do not clear it.
                    if (timeClient == null) {
                        timeClient = new DefaultHttpClient();
                    }
                    // mUrlNew is read on each tick, so a URL set by realStart after the timer
                    // started applies from the next tick.
                    HttpPost post = new HttpPost(mUrlNew);
                    try {
                        AnalysisLog.v(TAG, "time report Json:" + timeInfo);
                        // Each tick POSTs timeInfo wrapped as a one-element JSON array, without
                        // the character substitution used for normal reports. It runs first with
                        // no delay and then every 60000 ms.
                        post.setEntity(new StringEntity("[" + timeInfo + "]", "UTF-8"));
                        HttpResponse httpResponse = timeClient.execute(post);
                        AnalysisLog.v(TAG, "time report url: " + post.getURI());
                        // A non-200 status and the body's code are only logged. The timer keeps
                        // its schedule and changes none of the report counters.
                        if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                            JSONObject result = new JSONObject(inStream2String(httpResponse.getEntity().getContent()));
                            if (result.length() > 0) {

                                AnalysisLog.v(TAG, "time report code: " + result.get("code").toString());

                                AnalysisLog.v(TAG, "time msg: " + result.get("msg").toString());

                            }

                        }
                        EntityUtils.consume(httpResponse.getEntity());
                        AnalysisLog.v(TAG, "http code: " + httpResponse.getStatusLine().getStatusCode());

                    } catch (UnsupportedEncodingException e) {
                        AnalysisLog.v(TAG, "UnsupportedEncodingException = " + e);
                        e.printStackTrace();
                    } catch (IOException e) {
                        AnalysisLog.v(TAG, "IOException = " + e);
                        e.printStackTrace();
                    } catch (Exception e) {
                        AnalysisLog.v(TAG, "Exception = " + e);
                        e.printStackTrace();
                    }

                }
            };
        }
        if (mTimer != null) {
            // Runs on the Timer's own thread, not the report HandlerThread, with its own client; it
            // shares mUrlNew with post().
            mTimer.schedule(mTimerTask, delay, period);
        }
    }

    /**
     * 暂停定时器
     */
    public void pauseTimer() {
        // Cancels without clearing timeInfo. A cancelled Timer cannot be scheduled again, so the
        // references are set to null.
        AnalysisLog.i(TAG, "time report pause");
        if (mTimer != null) {
            mTimer.cancel(); // 代表重来，不延续原来的TimerTask
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel(); // 代表重来，不延续原来的TimerTask
            mTimerTask = null;
        }
    }

    /**
     * 关闭定时器
     */
    public void stopTimer() {
        // Clearing timeInfo first means reStartTimeReport refuses until startTimeReport supplies a
        // new payload.
        timeInfo = "";
        AnalysisLog.i(TAG, "time report stop");
        if (mTimer != null) {
            mTimer.cancel(); // 代表重来，不延续原来的TimerTask
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel(); // 代表重来，不延续原来的TimerTask
            mTimerTask = null;
        }
    }


    /**
     * Starts true and only allowReport sets it false, which makes the elvano_id check run at most
     * once.
     */
    private boolean flag_is_sync = true;

    /**
     * 为 extra 补充公用参数
     * 游戏状态下 extra 为 "|" 分隔的字符串时，直接在末尾拼接参数；否则按 json 解析后添加
     *
     * @param jsonObject
     * @param isGameState
     * @return
     */
    private com.elvano.android.framework.json.JSONObject addCommonParams(com.elvano.android.framework.json.JSONObject jsonObject, boolean isGameState) {
        try {
            // Without an extra key, the object is returned unchanged.
            if (jsonObject.containsKey("extra")) {
                String extra = jsonObject.getString("extra");
                if (isGameState) {
                    // split takes a regex, so the pipe is escaped. For example, "a|b" gives two
                    // parts and takes the pipe path, while "a" gives one part and falls through to
                    // JSON parsing.
                    String[] arr = extra.split("\\|");
                    if (arr.length > 1) {
                        // Appends six values, each after a pipe, then a trailing pipe. elvano_id
                        // appears first and last, matching the elvano_id and client_id keys in the
                        // JSON path below.
                        extra += "|" + OpenIdUtils.getInstance().getElvanoId(mContext);
                        extra += "|" + Tools.getYZADId(mContext, AnalysisSDK.getInstance().isForeign);
                        extra += "|" + DeviceInfo.getInstance().isHarmonyOS();
                        extra += "|" + OpenIdUtils.getInstance().getShumeiId(mContext);
                        extra += "|" + Tools.getFingerprintId(mContext);
                        extra += "|" + OpenIdUtils.getInstance().getElvanoId(mContext);
                        extra += "|";
                        jsonObject.put("extra", extra);
                        return jsonObject;
                    }
                }
                // If parsing fails, including non-JSON extra outside game state, the error is
                // caught below and the object is returned without a new extra.
                com.elvano.android.framework.json.JSONObject extraJson = com.elvano.android.framework.json.JSONObject.parseObject(extra);
                extraJson.put("elvano_id", OpenIdUtils.getInstance().getElvanoId(mContext));
                extraJson.put("shumei_id", OpenIdUtils.getInstance().getShumeiId(mContext));
                extraJson.put("is_harmony_os", DeviceInfo.getInstance().isHarmonyOS());
                extraJson.put("fingerprint_id", Tools.getFingerprintId(mContext));
                extraJson.put("client_id", OpenIdUtils.getInstance().getElvanoId(mContext));
                //yz_ad_id
                extraJson.put("yz_ad_id", Tools.getYZADId(mContext, AnalysisSDK.getInstance().isForeign));
                // Outside the foreign mode, imei comes from Tools.getPhoneImei. In foreign mode it
                // is sent as "".
                if(!AnalysisSDK.getInstance().isForeign){
                    extraJson.put("imei", Tools.getPhoneImei(mContext));
                }else{
                    extraJson.put("imei","");
                }


                // The remaining fields come from device lookups or are fixed: install_list, idfa,
                // cpu_abi and sim_code are always "", and os_type is always "2".
                extraJson.put("mac_address", Tools.getMacAddress(mContext));
                extraJson.put("android_id", DeviceInfo.getInstance().getAndroidId());
                extraJson.put("serial_number", Build.SERIAL);
                extraJson.put("abi", Tools.getCpuAbi());
                extraJson.put("install_list", "");
                extraJson.put("fingerprint", Build.FINGERPRINT);
                extraJson.put("os_type", "2");
                extraJson.put("idfa", "");
                extraJson.put("cpu_abi", "");
                extraJson.put("sim_code", "");
                // extra is written back as a JSON string, not a nested object, in the same form it
                // was read from.
                jsonObject.put("extra", extraJson.toString());
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }
}
