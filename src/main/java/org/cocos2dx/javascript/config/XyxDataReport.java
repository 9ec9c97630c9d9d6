package org.cocos2dx.javascript.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.game.base.util.DeviceIdUtil;

/**
 * The game's own data reports to the game's report server: start (init), play sessions (login
 * time on start and foreground, logout with that time on background), the ad funnel, custom
 * events from the script, activation, and the game's remote config. Each report is a form POST
 * to {server}/report with an "event" field; the config is a POST to {server}/config whose answer
 * is {"ret":1,"data":[...]}. The server is the app's meta-data XYX_REPORT_URL when set, else
 * the compiled host. Reports are sent one after another on a worker thread.
 */
public class XyxDataReport {
    private static final String TAG = "XyxDataReport";
    private static final String DEFAULT_SERVER = "https://report.xyxgame.example";
    private static final String SERVER_META_KEY = "XYX_REPORT_URL";
    /**
     * One thread, so reports and config fetches go out in submission order. A slow server (up to
     * 10 s connect plus 10 s read each) holds back every later one.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public interface CallBack {
        void OnResultBack(String data);
    }

    public static void init(Context context) {
        report(context, "init", new LinkedHashMap<String, String>());
    }

    /**
     * Starts a play session; returns its login time (seconds since the epoch), which the matching
     * logout passes back.
     */
    public static int login(Context context) {
        // Seconds since the epoch, cast to int; logout subtracts it from its own time.
        int loginTime = (int) (System.currentTimeMillis() / 1000L);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("login_time", String.valueOf(loginTime));
        report(context, "login", params);
        return loginTime;
    }

    public static void logout(int loginTime, Context context) {
        int logoutTime = (int) (System.currentTimeMillis() / 1000L);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("login_time", String.valueOf(loginTime));
        params.put("logout_time", String.valueOf(logoutTime));
        // Seconds between the two times, e.g. login 1000 and logout 1600 give 600. loginTime is
        // not checked, so passing 0 yields the whole epoch time.
        params.put("duration", String.valueOf(logoutTime - loginTime));
        report(context, "logout", params);
    }

    /**
     * type: 1 show, 2 click, 3 dislike or skip, 4 complete.
     */
    public static void adProcess(int positionId, int type, Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("position_id", String.valueOf(positionId));
        params.put("type", String.valueOf(type));
        report(context, "ad", params);
    }

    public static void customEvent(String eventId, Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event_id", eventId);
        report(context, "custom", params);
    }

    public static void active(Context context) {
        report(context, "active", new LinkedHashMap<String, String>());
    }

    /**
     * Fetches the game's config; the callback gets the "data" array as JSON text, or null when
     * the server cannot be reached or answers no array. It runs on the worker thread.
     */
    public static void getConfig(final CallBack callBack, Context context) {
        // URL and body are built on the calling thread; only the network call runs on the worker.
        final String url = serverUrl(context) + "/config";
        final String body = encode(commonParams(context, "config"));
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String data = null;
                try {
                    // post throws on network errors and on HTTP 400 and above, and a non-JSON body
                    // throws in the parser; all of these end in a null result.
                    JSONObject answer = new JSONObject(post(url, body));
                    JSONArray array = answer.optJSONArray("data");
                    if (answer.optInt("ret") == 1 && array != null) {
                        data = array.toString();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getConfig failed: " + e);
                }
                // Called exactly once per fetch, success or not, on the worker thread.
                callBack.OnResultBack(data);
            }
        });
    }

    private static void report(Context context, String event, Map<String, String> params) {
        // Common fields come first. An event parameter with a common key ("event", "package",
        // "device_id", "time") replaces that value but keeps its place in the order.
        Map<String, String> all = commonParams(context, event);
        all.putAll(params);
        final String url = serverUrl(context) + "/report";
        final String body = encode(all);
        Log.i(TAG, "report " + body);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are only logged; a report is never retried.
                    post(url, body);
                } catch (Exception e) {
                    Log.e(TAG, "report failed: " + e);
                }
            }
        });
    }

    private static Map<String, String> commonParams(Context context, String event) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event", event);
        params.put("package", context.getPackageName());
        params.put("device_id", DeviceIdUtil.getDeviceId(context));
        // The time the report was queued, not when it is sent.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        return params;
    }

    private static String serverUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String url = meta == null ? null : meta.getString(SERVER_META_KEY);
            if (!TextUtils.isEmpty(url)) {
                return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info: " + e);
        }
        return DEFAULT_SERVER;
    }

    /**
     * Form-encodes in map order; a null value is sent empty and spaces become "+", e.g.
     * {event=init, id=null} gives "event=init&id=".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
            // UTF-8 is always supported.
        }
        return sb.toString();
    }

    /**
     * Returns the body as UTF-8 text for codes below 400. For 400 and above the error body is read
     * and discarded, and an IOException carries the code.
     */
    private static String post(String url, String body) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // getInputStream throws for error codes, so getErrorStream is used instead; it can be
            // null when there is no body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            if (code >= 400) {
                throw new java.io.IOException("HTTP " + code);
            }
            return buf.toString("UTF-8");
        } finally {
            // Runs on every path, including when an exception is thrown.
            conn.disconnect();
        }
    }
}
