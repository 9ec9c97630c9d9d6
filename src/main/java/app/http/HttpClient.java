/*
 * Wraps one OkHttpClient with fixed timeouts, TLS settings from SslUtils, a shared header set and
 * a network interceptor that records the server's IP in a HostAddress response header. post runs a
 * request synchronously and returns the Response. requestAsync enqueues it and hands the outcome
 * to an OkHttp Callback such as HttpCallback. type picks the encoding: equal to postType, params
 * are sent as a form body by POST; otherwise they go into the query string of a GET.
 */
package app.http;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import okhttp3.Call;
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

public class HttpClient {
    /**
     * The value of type that selects POST; any other value selects GET.
     */
    public static int postType = 1;
    /**
     * Static and replaced each time the constructor runs, so the most recently built HttpClient
     * supplies the client used by every instance.
     */
    private static OkHttpClient sharedClient;
    private String charset = "utf-8";
    private String method = "POST";
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private int writeTimeout = 10 * 1000;
    private Headers.Builder headers;
    private static volatile HttpClient instance;

    //单例模式，双重锁的实现
    public static HttpClient getInstance() {
        if (instance == null) { // 第一次判断防止不必要的同步过程
            synchronized (HttpClient.class) {   // 某一瞬间，所有线程走到这里，但只有一个线程能够获得锁
                if (instance == null) { // 第二次判断防止不必要的创建对象
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    //请求构建者，获得配置信息
    public HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(this.connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(this.readTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(this.writeTimeout, TimeUnit.MILLISECONDS);
        // Up to 10 idle connections are kept, each for at most 10 seconds.
        builder.connectionPool(new ConnectionPool(10, 10L, TimeUnit.SECONDS));
        builder.sslSocketFactory(new SslUtils().createSocketFactory());
        builder.hostnameVerifier(new SslUtils().createHostnameVerifier());
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // The request proceeds first and the header is added to the response afterwards;
                // any exception while reading the socket returns the response unchanged.
                Response proceed = chain.proceed(chain.request());
                if (chain != null) {
                    try {
                        if (chain.connection() != null && chain.connection().socket() != null
                                && chain.connection().socket().getInetAddress() != null
                                && !TextUtils.isEmpty(chain.connection().socket().getInetAddress().getHostAddress())) {
                            // 在响应头中附加服务器地址
                            Response.Builder responseBuilder = proceed.newBuilder();
                            responseBuilder.addHeader("HostAddress", chain.connection()
                                    .socket()
                                    .getInetAddress()
                                    .getHostAddress());

                            proceed = responseBuilder.build();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return proceed;
            }
        });
        builder.followRedirects(true);
        sharedClient = builder.build();
        Headers.Builder builder2 = new Headers.Builder();
        builder2.add("Accept-Charset", this.charset);
        builder2.add("Accept-Encoding", this.charset);
        builder2.add("Accept", this.charset);
        builder2.add("Content-Type", "application/x-www-form-urlencoded");

        builder2.add("Cache-Control", "no-cache");
        builder2.add("Pragma", "no-cache");
        this.headers = builder2;
        // On API 17 and above the WebView default user agent, read through AppConfig.context, is
        // used with a suffix; older versions get a fixed string.
        this.headers.add("User-Agent", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? WebSettings.getDefaultUserAgent(AppConfig.context) + "; JXTW" : "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17; JXTW");
    }

    //同步请求的函数
    public Response post(String url, int type, String params) throws IOException {
        // 构建请求对象
        Request.Builder builder = new Request.Builder();
        // Params go into the URL only for a GET with non-empty params, joined by & when the URL
        // already has ?; "/a" with "x=1" gives "/a?x=1", and "/a?b=2" gives "/a?b=2&x=1".
        builder.url(HttpClient.postType == type || TextUtils.isEmpty(params) ? url : url + (url.contains("?") ? "&" : "?") + params);
        builder.headers(this.headers.build());

        // A local, not the instance field, so concurrent calls on the singleton keep their own method.
        String method = HttpClient.postType == type ? "POST" : "GET";
        RequestBody requestBody = null;
        // For POST the whole params string is the form body; execute blocks the calling thread,
        // and the caller owns the returned Response and must close it.
        requestBody = HttpClient.postType == type ? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params) : null;

        // Only a POST carries a body; a GET has its parameters in the URL.
        builder.method(method, requestBody);
        // 创建请求任务
        Call newCall = sharedClient.newCall(builder.build());

        //返回响应数据
        return newCall.execute();
    }

    //异步请求，并获得回调数据
    public String requestAsync(String url, int type, String params, final Callback callback) {
        // 构建请求对象
        Request.Builder builder = new Request.Builder();
        builder.url(HttpClient.postType == type || TextUtils.isEmpty(params) ? url : url + (url.contains("?") ? "&" : "?") + params);
        builder.headers(this.headers.build());
        //对POST请求的不同提交处理
        String method = HttpClient.postType == type ? "POST" : "GET";
        RequestBody requestBody = null;
        requestBody = HttpClient.postType == type ? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params) : null;
        // When no body is set the builder keeps its default method, GET.
        if (requestBody != null) {
            builder.method(method, requestBody);
        }
        // 创建请求任务
        Call newCall = sharedClient.newCall(builder.build());
        //回调
        newCall.enqueue(callback);

        // Always returns null; results arrive only through callback, on an OkHttp thread.
        return null;
    }
}
