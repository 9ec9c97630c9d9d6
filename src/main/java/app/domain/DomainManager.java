/*
 * Keeps the server hosts and the endpoint URLs built from them in static fields, and moves them to
 * fallback hosts when the primary host cannot be resolved. init applies an optional manifest host
 * override, clears saved state, then calls requestBackupDomains. That method fetches a domain
 * list, merges it into the JSON cached under BACKUPDOMAIN and reports to the BindResultCallback.
 * On a DNS failure the request is retried against each cached entry in turn, chosen by
 * BACKUPDOMAININDEX through switchBackupDomain. Any change to a host field must be followed by
 * refreshUrls, because the URL fields are concatenated once and do not track their hosts.
 */
package app.domain;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.callback.BindResultCallback;
import app.support.LogUtils;
import app.model.BindResult;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import com.eltator.gamesdk.utils.JsonUtils;
import app.support.PrefsUtils;
import com.eltator.gamesdk.utils.FromMateDataUtils;

/**
 * Hosts and URLs are static, so a switch made through the single getInstance object is seen at
 * once by every class that reads these fields, EventTracker included.
 */
public class DomainManager {
    /*========== 二级域名：api ===========*/
    private static String apiSdkHost = "https://apisdk.gamesdk.example";
    public static String payHost = "https://pay.gamesdk.example";
    private static String apiSdkAltHost = "https://apisdk.gamesdk.example";
    private static String gdtHost = "http://gdtapi.gamesdk.example";
    public static String msdkHost = "http://msdk.gamesdk.example";

    /*========== 二级域名：网页 ===========*/
    public static String wwwHost = "https://www.gamesdk.example";

    /*========== 备用URL空间 ===========*/
    private static String apiSdkBackupHost = "https://apisdk.gamesdk.example";
    private static String payBackupHost = "https://pay.gamesdk.example";

    /* =========== 日志空间 ============ */
    private static String logHost = "https://log.gamesdk.example";

    /*======== 详细URL参数 ========*/
    public static String passportUrl = apiSdkHost + "/passport.php";

    public static String sdkPassportUrl = wwwHost + "/api/mobile/sdk_passport.php";

    public static String tokenUrl = apiSdkAltHost + "/user/getToken/";
    public static String payApiUrl = payHost + "/api/sdk_v4/index.php";
    public static String payQueryUrl = payBackupHost + "/api/pay_query.php";
    public static String bindPhoneUrl = apiSdkBackupHost + "/bindPhoneSwitch.php";
    public static String stateUrl = apiSdkAltHost + "/state.php";
    public static String errorLogUrl = apiSdkAltHost + "/log/sdkErrorLog.php";
    /**
     * A full literal rather than built from wwwHost, so refreshUrls leaves it alone and only
     * applyServerUrl rewrites it.
     */
    public static String agreementUrl = "http://www.gamesdk.example/app/xieyi.html";
    public static String updateUrl = apiSdkAltHost + "/update.php";
    public static String androidLogUrl = msdkHost + "/androidLog.php";

    /* =========== 日志URL ============ */
    public static String simulatorUrl = logHost + "/sdk/simulator";

    static {
        // 以下地址只计算，未被使用
        String userInfoUrl = apiSdkHost + "/user/getUserInfo/";
        String payOrderUrl = payHost + "/pay/getOrderID/";
        String passportChangeUrl = apiSdkAltHost + "/p_change.php";
        String toutiaoOrderUrl = gdtHost + "/api/sy_toutiao_get_order.php";
        String upDataUrl = gdtHost + "/api/sdk_up_data.php";
        String heartUrl = logHost + "/sdk/heart";
        String eventTraceUrl = logHost + "/sdk/event_trace";
    }

    private static DomainManager instance;

    /** manifest meta-data：服务器地址（见 applyServerUrl） */
    public static final String SERVER_URL_KEY = "ELTATOR_SERVER_URL";

    /**
     * Fallback domain list, in the JSON form parsed into BindResult, used when nothing is cached
     * under BACKUPDOMAIN: onSuccess merges new entries into it and onFailure stores it before the
     * first switch.
     */
    String defaultDomainJson = " {\n" +
            "    \"ret\": 1,\n" +
            "    \"msg\": \"成功\",\n" +
            "    \"lists\": [\n" +
            "        {\n" +
            "            \"apisdk\": \"https://apisdk.mirrorsdk.example\",\n" +
            "            \"pay\": \"https://psdk.mirrorsdk.example\",\n" +
            "            \"gdtapi\": \"https://gdtapi.mirrorsdk.example\",\n" +
            "            \"www\": \"https://wsdk.mirrorsdk.example\",\n" +
            "            \"msdk\": \"https://msdk.mirrorsdk.example\",\n" +
            "            \"api_sdk\": \"https://apisdk.mirrorsdk.example\",\n" +
            "            \"payapi\": \"https://psdk.mirrorsdk.example\",\n" +
            "            \"userlg\": \"http://log.mirrorlog.example\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    /**
     * Set by init and read by the asynchronous callbacks; requestBackupDomains reads preferences
     * through activity, so init must run first.
     */
    private Activity activity;
    private BindResultCallback callback;
    // 备用域名 url 地址，基于当前主域名
    public static String getBackupDomainUrl() {
        // Built from the current wwwHost on each call, so after applyServerUrl or a switch it
        // points at the new host.
        return DomainManager.wwwHost + "/api/backup_domain.php";
    }

    /**
     * Set by switchBackupDomain, true when the saved index named a real entry, and read by
     * onFailure to choose between retrying and reporting the failure.
     */
    private boolean usingBackupDomain = false;

    public static DomainManager getInstance() {
        if (instance == null) { // 第一次判断防止不必要的同步过程
            synchronized (DomainManager.class) {   // 某一瞬间，所有线程走到这里，但只有一个线程能够获得锁
                if (instance == null) { // 第二次判断防止不必要的创建对象
                    instance = new DomainManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求备用域名列表，并切换到备用域名
     */
    private void requestBackupDomains() {
        String url = DomainManager.getInstance().getBackupDomainUrl();
        // BACKUPDOMAINURL holds the www host of the active backup, written by switchBackupDomain;
        // when present the list is fetched from that host, so a saved host H gives H +
        // "/api/backup_domain.php".
        if (!TextUtils.isEmpty((String) PrefsUtils.getPref(activity, "BACKUPDOMAINURL", ""))) {

            url = (String) PrefsUtils.getPref(activity, "BACKUPDOMAINURL", "") + "/api/backup_domain.php";
        }

        // Captured for the callbacks, which compare it with the primary www host to keep the
        // backupDomainNum counter.
        final String requestUrl = url;
        RequestBuilder request = RequestManager.getInstance().newRequestBuilder();
        request.setUrl(url);
        request.setTag("login", true);
        request.addParam("json", "1");
        request.build().start(
                new JsonCallback<BindResult>(BindResult.class) {

                    @Override
                    protected void onSuccess(BindResult result) {
                        // 读取已保存的备用域名
                        String savedDomains = (String) PrefsUtils.getPref(activity, "BACKUPDOMAIN", "");

                        // 没有保存过备用域名，则使用默认域名
                        if (TextUtils.isEmpty(savedDomains)) {
                            savedDomains = defaultDomainJson;
                        }

                        // An empty or missing server list leaves the cache as it is. Otherwise
                        // entries not already cached, judged by List.contains and the entry type's
                        // equals, are appended after the cached ones; cached [A, B] and received
                        // [B, C] become [A, B, C].
                        if (result.getDomains() != null && result.getDomains().size() > 0) {
                            BindResult oldBindResult = JsonUtils.fromJson(savedDomains, BindResult.class);

                            for (int i = 0; i < result.getDomains().size(); i++) {
                                if (!oldBindResult.getDomains().contains(result.getDomains().get(i))) {
                                    oldBindResult.getDomains().add(result.getDomains().get(i));
                                }
                            }

                            PrefsUtils.putPref(activity, "BACKUPDOMAIN", JsonUtils.toJson(oldBindResult));
                        }

                        // 已在使用备用域名
                        if (!TextUtils.isEmpty((String) PrefsUtils.getPref(activity, "BACKUPDOMAINURL", ""))) {
                            switchBackupDomain();
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                        // A success on the primary www host resets the failure counter that init
                        // compares with 10.
                        if (requestUrl.contains("https://www.gamesdk.example")) {
                            PrefsUtils.putPref(activity, PrefsUtils.backupDomainNum, 0);
                        }
                    }

                    @Override
                    protected void onFailure(int code, String webmsg) {
                        // Only a DNS failure, recognised by both message fragments, starts
                        // rotation; any other failure goes straight to the callback.
                        if (!TextUtils.isEmpty(webmsg) && webmsg.contains("Unable to resolve host") && webmsg.contains("No address associated with hostname")) {
                            Log.i("gamesdk", webmsg + "--------" + code);
                            // 域名无法解析：首次失败使用默认备用域名，之后依次切换到下一个备用域名
                            if (TextUtils.isEmpty((String) PrefsUtils.getPref(activity, "BACKUPDOMAINURL", ""))) {

                                // First failure without an active backup: seed the cache with the
                                // default list when it is empty, then start from entry 0.
                                if (TextUtils.isEmpty((String) PrefsUtils.getPref(activity, "BACKUPDOMAIN", ""))) {
                                    PrefsUtils.putPref(activity, "BACKUPDOMAIN", defaultDomainJson);
                                }

                                PrefsUtils.putPref(activity, "BACKUPDOMAININDEX", 0);
                            } else {
                                // Already on a backup, so move to the next entry; with two cached
                                // entries, successive failures give index 0, 1, then 2.
                                int index = (Integer) PrefsUtils.getPref(activity, "BACKUPDOMAININDEX", 0) + 1;

                                PrefsUtils.putPref(activity, "BACKUPDOMAININDEX", index);
                            }
                            switchBackupDomain();

                            // When the index runs past the end, switchBackupDomain wraps it to 0
                            // and clears usingBackupDomain, which stops this recursion after one
                            // full pass over the list; the callback then hears of the failure.
                            if (usingBackupDomain) {
                                requestBackupDomains();
                            } else if (callback != null) {
                                callback.onFail(code, webmsg);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(code, webmsg);
                            }
                        }
                        // Every failed request to the primary www host, of any kind, adds one to
                        // backupDomainNum; init keeps a saved backup only once the counter reaches
                        // 10.
                        if (requestUrl.contains("https://www.gamesdk.example")) {
                            int count = (int) PrefsUtils.getPref(activity, PrefsUtils.backupDomainNum, 0) + 1;
                            PrefsUtils.putPref(activity, PrefsUtils.backupDomainNum, count);
                        }
                    }
                });
    }

    // 刷新地址
    private void refreshUrls() {
        // Rebuilds each public URL field from the current host fields with the same paths used at
        // class load, so callers reading them see the new hosts.
        payApiUrl = payHost + "/api/sdk_v4/index.php";
        sdkPassportUrl = wwwHost + "/api/mobile/sdk_passport.php";

        passportUrl = apiSdkHost + "/passport.php";
        String userInfoUrl = apiSdkHost + "/user/getUserInfo/";
        tokenUrl = apiSdkAltHost + "/user/getToken/";
        String payOrderUrl = payHost + "/pay/getOrderID/" + (payHost.equals("https://pay.gamesdk.example") ? "" : "index.php");
        String passportChangeUrl = apiSdkAltHost + "/p_change.php";
        stateUrl = apiSdkAltHost + "/state.php";
        errorLogUrl = apiSdkAltHost + "/log/sdkErrorLog.php";
        String toutiaoOrderUrl = gdtHost + "/api/sy_toutiao_get_order.php";
        updateUrl = apiSdkAltHost + "/update.php";
        String upDataUrl = gdtHost + "/api/sdk_up_data.php";
        androidLogUrl = msdkHost + "/androidLog.php";

        bindPhoneUrl = apiSdkBackupHost + "/bindPhoneSwitch.php";
        payQueryUrl = payBackupHost + "/api/pay_query.php";

        String heartUrl = logHost + "/sdk/heart";
        String eventTraceUrl = logHost + "/sdk/event_trace";
        simulatorUrl = logHost + "/sdk/simulator";
    }

    /**
     * 服务器地址：manifest meta-data ELTATOR_SERVER_URL（默认为空）。非空时所有服务域名都指向该地址，
     * 例如 "http://127.0.0.1:8080"，各接口路径不变。
     */
    private void applyServerUrl(Activity activity) {
        // The value comes from the manifest meta-data under SERVER_URL_KEY; null or blank leaves
        // every default in place.
        Object serverUrl = FromMateDataUtils.getObjectFromMateData(activity, SERVER_URL_KEY);
        if (serverUrl == null || TextUtils.isEmpty(serverUrl.toString().trim())) {
            return;
        }
        String host = serverUrl.toString().trim();
        // Trailing slashes are stripped so paths appended later do not double them, e.g. "host//"
        // becomes "host".
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        // Every host field takes the same value; a later switchBackupDomain can still replace them
        // with cached backup entries.
        apiSdkHost = host;
        payHost = host;
        apiSdkAltHost = host;
        gdtHost = host;
        msdkHost = host;
        wwwHost = host;
        apiSdkBackupHost = host;
        payBackupHost = host;
        logHost = host;
        agreementUrl = host + "/app/xieyi.html";
        refreshUrls();
    }

    /**
     * Applies the cached entry at BACKUPDOMAININDEX to all host fields, records its www host in
     * BACKUPDOMAINURL and rebuilds the URLs. Parsing happens before any field is assigned, so a
     * parse exception leaves the hosts unchanged and clears usingBackupDomain.
     */
    private void switchBackupDomain() {

        try {
            // 读取保存的备用域名
            String savedDomains = (String) PrefsUtils.getPref(activity, "BACKUPDOMAIN", "");
            BindResult bindResult;
            bindResult = JsonUtils.fromJson(savedDomains, BindResult.class);
            int backupIndex = (Integer) PrefsUtils.getPref(activity, "BACKUPDOMAININDEX", 0);
            // A null result or an empty list changes nothing, and usingBackupDomain keeps its
            // previous value.
            if (bindResult != null && bindResult.getDomains() != null && bindResult.getDomains()
                    .size() > 0) {
                // An index past the end wraps to 0 and marks rotation finished, yet entry 0 is
                // still applied below; index 3 with three entries applies entry 0.
                if (backupIndex >= bindResult.getDomains()
                        .size()) {
                    usingBackupDomain = false;
                    backupIndex = 0;
                    PrefsUtils.putPref(activity, "BACKUPDOMAININDEX", backupIndex);
                } else {
                    usingBackupDomain = true;
                }

                apiSdkHost = bindResult.getDomains()
                        .get(backupIndex)
                        .getApiSdk();

                payHost = bindResult.getDomains()
                        .get(backupIndex)
                        .getPay();
                // Both API host fields take the same getApiSdk value.
                apiSdkAltHost = bindResult.getDomains()
                        .get(backupIndex)
                        .getApiSdk();
                gdtHost = bindResult.getDomains()
                        .get(backupIndex)
                        .getGdt();
                wwwHost = bindResult.getDomains()
                        .get(backupIndex)
                        .getWww();

                apiSdkBackupHost = bindResult.getDomains()
                        .get(backupIndex)
                        .getApiSdkBackup();
                msdkHost = bindResult.getDomains()
                        .get(backupIndex)
                        .getMsdk();
                payBackupHost = bindResult.getDomains()
                        .get(backupIndex)
                        .getPayBackup();

                logHost = bindResult.getDomains()
                        .get(backupIndex)
                        .getLog();

                // This marker is what requestBackupDomains, onSuccess and init test to tell
                // whether a backup is active.
                PrefsUtils.putPref(activity, "BACKUPDOMAINURL", wwwHost);

                // 刷新地址
                refreshUrls();
            }
        } catch (Exception e) {
            e.printStackTrace();
            usingBackupDomain = false;
            LogUtils.log("gamesdk", "initBackupDomain::::" + e.getMessage());
        }
    }

    public void init(Activity activity, BindResultCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // Applied first so that getBackupDomainUrl, used by the request below, sees the overridden
        // wwwHost.
        applyServerUrl(activity);

        // Counts failed requests to the primary www host; below 10 the saved backup is forgotten
        // so this run starts on the primary again, e.g. 3 clears it and 12 keeps it.
        int backupCount = (int) PrefsUtils.getPref(activity, PrefsUtils.backupDomainNum, 0);

        if (backupCount < 10) {
            PrefsUtils.removePref(activity, "BACKUPDOMAINURL");
        }

        // 备用域名缓存代码不是1时，清除默认域名缓存，并更新代码
        int backcode = (int) PrefsUtils.getPref(activity, "backupdoMaincode", 0);

        // Any stored marker other than 1, including none, drops the cached list once and stores 1,
        // so later runs keep the cache.
        if (backcode != 1) {
            PrefsUtils.removePref(activity, "BACKUPDOMAIN");

            PrefsUtils.putPref(activity, "backupdoMaincode", 1);
        }
        // 获取备用URL
        requestBackupDomains();
    }
}
