package app.http;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import c.d.a.a.a0;
import c.d.a.a.e;
import c.d.a.a.f;
import c.d.a.a.j;
import c.d.a.a.r;
import c.d.a.a.t;
import c.d.a.a.u;
import c.d.a.a.v;
import c.d.a.a.y;
import c.d.a.a.z;
import com.game.sdk.net.config.AppConfig;

import java.util.concurrent.TimeUnit;

/**
 * Every instance rebuilds the static sharedClient, so creating a new HttpClient replaces the
 * client that all later requests use.
 */
public class HttpClient {
    public static int postType = 1;
    private static v sharedClient;
    private String charset = "utf-8";
    private String method = "POST";
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private int writeTimeout = 10 * 1000;
    private r.a_2 headers;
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
        return (HttpClient) instance;
    }

    //请求构建者，获得配置信息
    public HttpClient() {
        v.b_2 builder = new v.b_2();
        builder.a(this.connectTimeout, TimeUnit.MILLISECONDS);
        builder.b(this.readTimeout, TimeUnit.MILLISECONDS);
        builder.c(this.writeTimeout, TimeUnit.MILLISECONDS);
        builder.a(new j(10, 10L, TimeUnit.SECONDS));
        builder.a(new SslUtils().createSocketFactory());
        builder.a(new SslUtils().createHostnameVerifier());
        // Adds the server's IP address to each response as a "HostAddress" header, which
        // HttpCallback puts in error messages. Failing to read it is ignored and the response is
        // returned unchanged.
        builder.a(new t() {
            @Override
            public a0 a(t.a_2 chain) {
                a0 proceed = chain.a(chain.request());
                if (chain != null) {
                    try {
                        if (chain.connection() != null && chain.connection().socket() != null
                                && chain.connection().socket().getInetAddress() != null
                                && !TextUtils.isEmpty(chain.connection().socket().getInetAddress().getHostAddress())) {
                            // 在响应头中附加服务器地址
                            a0.a_2 responseBuilder = proceed.s();
                            responseBuilder.a("HostAddress", chain.connection()
                                    .socket()
                                    .getInetAddress()
                                    .getHostAddress());

                            proceed = responseBuilder.a();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return proceed;
            }
        });
        builder.a(true);
        sharedClient = builder.a();
        r.a_2 builder2 = new r.a_2();
        builder2.a("Accept-Charset", this.charset);
        builder2.a("Accept-Encoding", this.charset);
        builder2.a("Accept", this.charset);
        builder2.a("Content-Type", "application/x-www-form-urlencoded");

        builder2.a("Cache-Control", "no-cache");
        builder2.a("Pragma", "no-cache");
        this.headers = builder2;
        // On API 17 and above the system WebView user agent is used. Older versions get a fixed
        // string. Both end in "; JXTW".
        this.headers.a("User-Agent", Build.VERSION.SDK_INT >= 17 ? WebSettings.getDefaultUserAgent(AppConfig.context) + "; JXTW" : "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17; JXTW");
    }

    //同步请求的函数
    public a0 post(String url, int type, String parmas) {
        // 构建请求对象
        y.a_2 builder = new y.a_2();
        builder.b(HttpClient.postType == type || TextUtils.isEmpty(parmas) ? url : url + (url.contains("?") ? "&" : "?") + parmas);
        builder.a(this.headers.a());

        // A local, not the instance field, so concurrent calls on the singleton keep their own method.
        String method = HttpClient.postType == type ? "POST" : "GET";
        z requestBody = null;
        requestBody = HttpClient.postType == type ? z.a(u.b("application/x-www-form-urlencoded"), parmas) : null;

        // Only a POST carries a body; a GET has its parameters in the URL.
        builder.a(method, requestBody);
        // 创建请求任务
        e newCall = sharedClient.a(builder.a());

        //返回响应数据
        return newCall.execute();
    }

    //异步请求，并获得回调数据
    public String requestAsync(String url, int type, String parmas, final f callback) {
        // 构建请求对象
        y.a_2 builder = new y.a_2();
        builder.b(HttpClient.postType == type || TextUtils.isEmpty(parmas) ? url : url + (url.contains("?") ? "&" : "?") + parmas);
        builder.a(this.headers.a());
        //对POST请求的不同提交处理
        String method = HttpClient.postType == type ? "POST" : "GET";
        z requestBody = null;
        requestBody = HttpClient.postType == type ? z.a(u.b("application/x-www-form-urlencoded"), parmas) : null;
        if (requestBody != null) {
            builder.a(method, requestBody);
        }
        // 创建请求任务
        e newCall = sharedClient.a(builder.a());
        //回调
        newCall.a(callback);

        // Results go only through the callback. The return value is always null.
        return null;
    }
}
