/*
 * Wraps one static OkHttpClient and a set of default headers for form-encoded requests, with a
 * lazily created singleton from getInstance. The constructor builds the client and headers;
 * postAsynBackString then enqueues a request and hands the result to the caller's Callback,
 * execute blocks and returns the Response, and syncExecute returns that response's body text. A
 * network interceptor stamps the peer address into a HostAddress response header, which
 * EltatorCallBack puts into its error text.
 */
package com.eltator.gamesdk.okhttp3;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sdk.game.entry.net.config.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpManger {
    /**
     * MethodType equal to PostMethod selects POST; any other value, not only GetMethod, selects
     * GET.
     */
    public static int PostMethod = 1, GetMethod = 2;
    private String url = "";
    /**
     * Used only as the value of three request headers built in the constructor, not to encode
     * bodies.
     */
    private String encode = "utf-8";
    /**
     * Each request picks its method in a local of the same name, so concurrent calls from
     * different threads no longer race on this field.
     */
    private String method = "POST";
    /**
     * All three timeouts are 10,000 ms, i.e. 10 seconds each.
     */
    private int readTimeout = 10 * 1000,
            connectTimeout = 10 * 1000, writeTimeout = 10 * 1000;
    private Headers.Builder headers;
    /**
     * Static, so each new OkHttpManger replaces the client used by every instance.
     */
    private static OkHttpClient okHttpClient;
    private static volatile OkHttpManger instance;

    /**
     * Double-checked locking: volatile on instance ensures a thread that sees it non-null also
     * sees it fully constructed.
     */
    public static OkHttpManger getInstance() {
        if (instance == null) {
            synchronized (OkHttpManger.class) {
                if (instance == null) {
                    instance = new OkHttpManger();
                }
            }
        }
        return instance;
    }

    public OkHttpManger() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(connectTimeout, TimeUnit.MILLISECONDS).writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10, 10, TimeUnit.SECONDS));
        OkHttpClient.Builder okBuilder = builder
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        // 把实际连接的服务器地址写入响应头，便于排查网络问题
                        try {
                            // Each link is checked because the connection or its socket address
                            // may be missing; any exception is swallowed and the response goes on
                            // without the header.
                            if (chain != null && chain.connection() != null &&
                                    chain.connection().socket() != null &&
                                    chain.connection().socket().getInetAddress() != null &&
                                    !TextUtils.isEmpty(chain.connection().socket().getInetAddress().getHostAddress())) {
                                response = response.newBuilder()
                                        .addHeader("HostAddress", chain.connection().socket().getInetAddress().getHostAddress())
                                        .build();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return response;
                    }
                }).followRedirects(true);

        okHttpClient = okBuilder.build();
        // Accept-Charset, Accept-Encoding and Accept all get the encode value; Content-Type is
        // form-encoded and both cache headers disable caching.
        headers = new Headers.Builder().add("Accept-Charset", encode).add("Accept-Encoding", encode)
                .add("Accept", encode).add("Content-Type", "application/x-www-form-urlencoded")
                .add("Cache-Control", "no-cache").add("Pragma", "no-cache");
        // WebSettings.getDefaultUserAgent exists from API 17 onward and needs AppConfig.context
        // to be set before the first getInstance call. OkHttp rejects non-ASCII header values, so
        // the UA is added with addUnsafeNonAscii.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            headers.addUnsafeNonAscii("User-Agent", WebSettings.getDefaultUserAgent(AppConfig.context) + "; JXTW");
        } else {
            headers.add("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17; JXTW");
        }
    }

    public String postAsynBackString(String url, int MethodType, String parameters, Callback callback) {
        String method;
        if (PostMethod == MethodType) {
            method = "POST";//提交模式 POST
        } else {
            method = "GET";//提交模式 Get
        }
        // For GET the parameters join the URL: with url /p?a=1 and parameters b=2 the result is
        // /p?a=1&b=2, and with url /p it is /p?b=2; POST or empty parameters keep url unchanged.
        Request.Builder requestBuild = new Request.Builder().url(PostMethod == MethodType || TextUtils.isEmpty(parameters) ? url : url + (url.contains("?") ? "&" : "?") + parameters);
        requestBuild.headers(headers.build());
        // Only a POST carries the form body; a GET sends the parameters in its URL, as OkHttp
        // rejects a GET with a body (and with no body the builder stays GET).
        RequestBody requestBody = PostMethod == MethodType ? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), parameters) : null;
        if (requestBody != null) {
            requestBuild.method(method, requestBody);
        }
        okHttpClient.newCall(requestBuild.build()).enqueue(callback);
        // Always returns null; the result arrives only through callback.
        return null;
    }

    public Response execute(String url, int MethodType, String parameters) throws IOException {
        String method;
        if (PostMethod == MethodType) {
            method = "POST";//提交模式 POST
        } else {
            method = "GET";//提交模式 Get
        }
        Request.Builder requestBuild = new Request.Builder().url(PostMethod == MethodType || TextUtils.isEmpty(parameters) ? url : url + (url.contains("?") ? "&" : "?") + parameters);
        requestBuild.headers(headers.build());
        RequestBody requestBody = PostMethod == MethodType ? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), parameters) : null;
        // For GET requestBody is null, which OkHttp accepts for GET.
        requestBuild.method(method, requestBody);

        // Blocks the calling thread until the response arrives, and Android forbids network calls
        // like this on the main thread.
        return okHttpClient.newCall(requestBuild.build()).execute();
    }

    public String syncExecute(String url, int MethodType, String parameters) throws IOException {
        Response response = execute(url, MethodType, parameters);
        // No status check is made, so a non-200 error page is returned as text too; string() also
        // closes the body.
        return response.body().string();
    }
}
