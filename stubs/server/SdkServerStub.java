// Stand-in for the SDK's game server (the hosts in app.domain.DomainManager). A small HTTP server
// on 127.0.0.1 (port chosen by the system) that answers the form POSTs the SDK sends, each with
// its action under "do", in the JSON shapes the SDK's beans read ({"ret":1,"msg":...,...}).
// It keeps accounts, phone codes, orders and uploaded error logs in memory and logs every request
// to stdout. It also serves an offered update's file on GET /files/<name> (offerUpdateFile) and the
// plain pages its answers name (agreements, website, forum, live chat) on GET /app/<name>.
// Point the SDK at it with the manifest meta-data ELTATOR_SERVER_URL = getUrl().
// Orders stay unpaid unless a test calls markPaid.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServerStub {

    /** One registered account. */
    public static class Account {
        public final String uid;
        public final String uname;
        public String pwd;
        public String uuid;
        public String phone;
        public String sessionid;
        public String token;
        public String realname;
        public String idcard;

        Account(String uid, String uname, String pwd) {
            this.uid = uid;
            this.uname = uname;
            this.pwd = pwd;
        }
    }

    /** One order created by a pay action. */
    public static class Order {
        public final String orderid;
        public final String action;
        public final Map<String, String> params;
        public boolean paid;
        /** when it was paid, "yyyy-MM-dd HH:mm:ss" */
        public String paidAt;

        Order(String orderid, String action, Map<String, String> params) {
            this.orderid = orderid;
            this.action = action;
            this.params = params;
        }
    }

    /** One received request. */
    public static class Received {
        public final String path;
        public final String action;
        public final Map<String, String> params;

        Received(String path, String action, Map<String, String> params) {
            this.path = path;
            this.action = action;
            this.params = params;
        }
    }

    private final HttpServer httpServer;
    private final String url;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final AtomicInteger nextUid = new AtomicInteger(10001);
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    /** phone code session id -> {phone, code} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** forgot password: checked code session id -> uname whose password it may reset */
    private final Map<String, String> resets = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final List<Map<String, String>> errorLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    /** action -> msg: these actions are answered {"ret":0,"msg":msg} (see failAction) */
    private final Map<String, String> failing = new ConcurrentHashMap<>();

    /** user centre: uname -> gift codes {name, endTime, content, code} */
    private final Map<String, List<String[]>> giftCodes = new ConcurrentHashMap<>();
    /** user centre: notices {id, title, time, url}, the same for every account */
    private final List<String[]> notices = Collections.synchronizedList(new ArrayList<String[]>());
    /** user centre: uname -> ids of the notices that account read */
    private final Map<String, List<String>> readNotices = new ConcurrentHashMap<>();
    /** QR login: tokens issued for a screen to log into -> "" while waiting, then the uname that confirmed it */
    private final Map<String, String> qrTokens = new ConcurrentHashMap<>();
    /** QR login: tokens whose login went through -> the uname logged in with */
    private final Map<String, String> qrLogins = new ConcurrentHashMap<>();

    /** getGameCss answer: the service's phone, QQ, QQ group key, WeChat account; the new-message flag */
    private volatile String cssPhone = "400-800-1001";
    private volatile String cssQq = "800001001";
    private volatile String cssQqGroup = "grp1001";
    private volatile String cssWxgzh = "talvaro_kf";
    private volatile int cssNewMessage = 0;
    /** pages the stand-in serves on GET /app/<name> (agreements, website, forum, chat): name -> title */
    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("xieyi.html", "用户协议");
        PAGES.put("yinsi.html", "隐私政策");
        PAGES.put("website.html", "官网");
        PAGES.put("forum.html", "论坛");
        PAGES.put("chat.html", "在线客服");
    }

    /** bind-phone prompt kinds (0 none) for accounts without a phone: after login check, change, after pay */
    private volatile int bindNormalMode = 0;
    private volatile int bindChangeMode = 0;
    private volatile int bindForceMode = 0;
    /** login answer "bindMode": 1 = the login check asks the bind-phone switch */
    private volatile int loginBindMode = 0;

    /** retPayType answer: 1 = the pay type is offered (WeChat, Alipay) */
    private volatile int payTypeWx = 1;
    private volatile int payTypeAli = 1;
    /** zhipay_wx_wap answer: the WeChat route ("0" Heepay, "1" SwiftPass, "2" web page, "3" ZFT) */
    private volatile String wxPlatform = "2";

    /** gameEvent answer: the running event's icon and page (null: no event) */
    private volatile String eventIcon;
    private volatile String eventAddress;

    /** news answer: status 1 shows a notice of the given type (1 web, 2 image) */
    private volatile int newsStatus = 0;
    private volatile int newsType = 0;
    private volatile String newsTag = "";

    /** update answer: code 1 offers an update of the given type ("1" download, "2"/"3" dialog) */
    private volatile int updateCode = 0;
    private volatile String updateType = "";
    private volatile String updateTip = "";
    private volatile String updateUrl = "";
    private volatile String updateVersion = "";
    /** "1" opens downloadPath in the browser, any other value downloads it in the app */
    private volatile String updateDownloadType = "";
    /** files the stand-in serves on GET /files/<name> (the update's download) */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** init_before answer: initBeforeResult 1 asks the user agreement first; initStatus 0 stops init while storage is missing */
    private volatile int initBeforeResult = 0;
    private volatile int initStatus = 1;
    /** init answer: protocolFlag 1 asks the install agreement; treatyFlag 1 shows the login views' agreement row */
    private volatile int protocolFlag = 0;
    private volatile int treatyFlag = 0;
    /** init answer: realNameFlag 1 gates login on the real-name check; passportCheck 1 asks the tap captcha from passportCheckStr */
    private volatile int realNameFlag = 0;
    private volatile int passportCheck = 0;
    private volatile String passportCheckStr = "";

    private SdkServerStub() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                SdkServerStub.this.handle(exchange);
            }
        });
        httpServer.start();
        url = "http://127.0.0.1:" + httpServer.getAddress().getPort();
        log("listening on " + url);
    }

    public static SdkServerStub start() throws IOException {
        return new SdkServerStub();
    }

    /** Base URL for ELTATOR_SERVER_URL, e.g. http://127.0.0.1:41234 */
    public String getUrl() {
        return url;
    }

    public void stop() {
        httpServer.stop(0);
        log("stopped");
    }

    // ---------------------------------------------------------------- state for tests

    public Account getAccount(String uname) {
        return accounts.get(uname);
    }

    /** The code last sent to this phone, or null. */
    public String getCode(String phone) {
        String code = null;
        for (String[] entry : codes.values()) {
            if (entry[0].equals(phone)) {
                code = entry[1];
            }
        }
        return code;
    }

    public Order getOrder(String orderid) {
        return orders.get(orderid);
    }

    public List<Order> getOrders() {
        return new ArrayList<>(orders.values());
    }

    /** Marks an order paid now; only a test calls this. */
    public void markPaid(String orderid) {
        Order order = orders.get(orderid);
        if (order != null) {
            order.paid = true;
            order.paidAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        }
    }

    public List<Map<String, String>> getErrorLogs() {
        return new ArrayList<>(errorLogs);
    }

    public List<Received> getReceived() {
        return new ArrayList<>(received);
    }

    /**
     * From now on answers the action (its "do", e.g. "init_before") with ret 0 and this msg; a
     * request without an action (the error log upload) is named by its path, "/log/sdkErrorLog.php".
     */
    public void failAction(String action, String msg) {
        failing.put(action, msg);
    }

    /** Answers the action normally again. */
    public void clearFailure(String action) {
        failing.remove(action);
    }

    public void setNews(int status, int type, String tag) {
        newsStatus = status;
        newsType = type;
        newsTag = tag;
    }

    /** The pay types retPayType offers: 1 offered, 0 not. */
    public void setPayTypes(int wx, int ali) {
        payTypeWx = wx;
        payTypeAli = ali;
    }

    /** The WeChat route zhipay_wx_wap answers. */
    public void setWxPlatform(String platform) {
        wxPlatform = platform;
    }

    /** The init_before answer's statusInfo; initBeforeResult 1 also switches the agreement text on. */
    public void setInitBefore(int initBeforeResult, int initStatus) {
        this.initBeforeResult = initBeforeResult;
        this.initStatus = initStatus;
    }

    /** The init answer's protocolFlag (install agreement) and treatyFlag (agreement row at login). */
    public void setInitAgreement(int protocolFlag, int treatyFlag) {
        this.protocolFlag = protocolFlag;
        this.treatyFlag = treatyFlag;
    }

    /** The init answer's real-name flag and tap captcha (passportCheck 1, characters drawn from chars). */
    public void setLoginChecks(int realNameFlag, int passportCheck, String chars) {
        this.realNameFlag = realNameFlag;
        this.passportCheck = passportCheck;
        this.passportCheckStr = chars;
    }

    /** Binds a phone to the account, as its owner did earlier (bind_phone). */
    public void setPhone(String uname, String phone) {
        accounts.get(uname).phone = phone;
    }

    public void setUpdate(int code, String type, String tip, String downloadPath, String versionName, String downloadType) {
        updateDownloadType = downloadType;
        updateCode = code;
        updateType = type;
        updateTip = tip;
        updateUrl = downloadPath;
        updateVersion = versionName;
    }

    /** Offers the file as the update of the given type: served on GET /files/name, which the update answer points to. */
    public void offerUpdateFile(String type, String tip, String name, byte[] apk, String versionName) {
        files.put(name, apk);
        setUpdate(1, type, tip, url + "/files/" + name, versionName, "0");
    }

    /** A QR login token, as the screen being logged into shows it in its code. */
    public String issueQrToken() {
        String token = newId("qr");
        qrTokens.put(token, "");
        return token;
    }

    /** The account a QR token logged in with, or null. */
    public String getQrLogin(String token) {
        return qrLogins.get(token);
    }

    /** The contacts and new-message flag getGameCss answers. */
    public void setGameCss(String phone, String qq, String qqGroup, String wxgzh, int newMessage) {
        cssPhone = phone;
        cssQq = qq;
        cssQqGroup = qqGroup;
        cssWxgzh = wxgzh;
        cssNewMessage = newMessage;
    }

    /** Gives the account a gift code (action "gamecode" lists them). */
    public void addGiftCode(String uname, String name, String endTime, String content, String code) {
        listOf(giftCodes, uname).add(new String[]{name, endTime, content, code});
    }

    /** Publishes a notice to every account (action "get_gg"), unread until "notice_read". */
    public void addNotice(String id, String title, String time, String url) {
        notices.add(new String[]{id, title, time, url});
    }

    public boolean isNoticeRead(String uname, String id) {
        List<String> read = readNotices.get(uname);
        return read != null && read.contains(id);
    }

    /** Prompt kinds bindPhoneSwitch gives an account without a phone (0 none, 1 closable, 2 forced). */
    public void setBindPhoneModes(int normalMode, int changeMode, int forceMode) {
        bindNormalMode = normalMode;
        bindChangeMode = changeMode;
        bindForceMode = forceMode;
    }

    /** The "bindMode" logins answer; 1 makes the login check ask for the bind-phone switch. */
    public void setLoginBindMode(int bindMode) {
        loginBindMode = bindMode;
    }

    /** Starts the game event gameEvent advertises (its icon and its page); none runs at first. */
    public void startGameEvent(String icon, String address) {
        eventIcon = icon;
        eventAddress = address;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/app/")) {
            servePage(exchange, path.substring("/app/".length()));
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String body = readBody(exchange.getRequestBody());
        Map<String, String> params = parseForm(query);
        params.putAll(parseForm(body));
        String action = params.get("do");
        received.add(new Received(path, action, params));
        log(exchange.getRequestMethod() + " " + path + " do=" + action + " " + params);

        JsonObject answer;
        try {
            answer = answer(path, action, params);
        } catch (Exception e) {
            answer = fail("server error: " + e);
        }
        String json = gson.toJson(answer);
        log("  -> " + json);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = files.get(name);
        log("GET /files/" + name + (bytes == null ? " -> 404" : " -> " + bytes.length + " bytes"));
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A plain page; the chat page takes messages and its back button closes the chat (LiveChatView). */
    private void servePage(HttpExchange exchange, String name) throws IOException {
        String title = PAGES.get(name);
        log("GET /app/" + name + (title == null ? " -> 404" : " -> " + title));
        if (title == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String body = "<h1>" + title + "</h1>";
        if ("chat.html".equals(name)) {
            body = "<button class=\"back\">返回</button>" + body + "<ul id=\"msgs\"></ul><input id=\"text\">"
                    + "<button onclick=\"var li=document.createElement('li');li.textContent="
                    + "document.getElementById('text').value;document.getElementById('msgs').appendChild(li);\">发送</button>";
        }
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject answer(String path, String action, Map<String, String> params) {
        // the log endpoint takes no action: a "do" in its form comes from the logged text
        String failKey = action != null && !path.endsWith("/log/sdkErrorLog.php") ? action : path;
        if (failing.containsKey(failKey)) {
            return fail(failing.get(failKey));
        }
        if (path.endsWith("/api/backup_domain.php")) {
            return backupDomains();
        }
        if (path.endsWith("/log/sdkErrorLog.php")) {
            errorLogs.add(params);
            return ok("上传成功");
        }
        if (path.endsWith("/androidLog.php") || path.endsWith("/sdk/simulator")) {
            return ok("成功");
        }
        if (path.endsWith("/update.php")) {
            return update();
        }
        if (path.endsWith("/state.php")) {
            return platform();
        }
        if (path.endsWith("/user/getToken/")) {
            return verifyLogin(params);
        }
        if (path.endsWith("/api/pay_query.php") || "Payquery".equals(action)) {
            return payQuery(params);
        }
        if (path.endsWith("/api/sdk_v4/index.php")) {
            if ("zhipay_wx_wap".equals(action)) {
                return wxPlatform();
            }
            return createOrder(action, params);
        }
        if (action == null) {
            return fail("missing do");
        }
        switch (action) {
            case "init_before":
                return initBefore();
            case "init":
                return init();
            case "news":
                return news();
            case "retPayType":
                return payTypes();
            case "reg":
                return register(params.get("uname"), params.get("pwd"), params.get("uuid"));
            case "fastreg":
                return proposeAccount();
            case "login":
                return login(params);
            case "getuuid":
                return accountsOfDevice(params.get("uuid"));
            case "get_login_phone_code":
                return sendCode(params.get("phone"));
            case "check_login_phone_code":
                return checkCode(params.get("phpsessid"), params.get("code"), params.get("uuid"));
            case "searchUserByGame":
                return knownAccounts(params.get("userList"));
            case "getpwd_mobile_code":
                return resetCode(params.get("uname"), params.get("phone"));
            case "getpwd_mobile_check":
                return resetCheck(params.get("uname"), params.get("phone"), params.get("code"), params.get("phpsessid"));
            case "getpwd_mobile_reset":
                return resetPassword(params.get("uname"), params.get("pwd"), params.get("phpsessid"));
            case "setFcm":
                return setRealName(params.get("uname"), params.get("realname"), params.get("idcard"));
            case "gameEvent":
                return gameEvent();
            case "unlogin":
                return ok("退出成功");
            case "password":
                return changePassword(params.get("uname"), params.get("pwd"), params.get("newpwd"));
            case "bind_phone_code":
                return bindPhoneCode(params.get("uname"), params.get("phone"));
            case "bind_phone":
                return bindPhone(params.get("uname"), params.get("phone"), params.get("code"));
            case "checkBindPhones":
                return checkBindPhones(params.get("uname"));
            case "bindPhoneSwitch":
                return bindPhoneSwitch(params.get("phpsessid"));
            case "scanQrOpt":
                return scanQr(params.get("token"), params.get("step"), params.get("uname"), params.get("phpsessid"));
            case "getGameCss":
                return gameCss();
            case "gamecode":
                return giftCodesOf(params.get("uname"));
            case "get_yb_list":
                return payRecordsOf(params.get("uname"), params.get("type"));
            case "get_gg":
                return noticesOf(params.get("uname"));
            case "notice_read":
                return noticeRead(params.get("uname"), params.get("notice_id"));
            default:
                return fail("unknown action: " + action);
        }
    }

    // ---------------------------------------------------------------- init path

    private JsonObject backupDomains() {
        JsonObject domain = new JsonObject();
        for (String key : new String[]{"apisdk", "pay", "gdtapi", "www", "msdk", "api_sdk", "payapi", "userlg"}) {
            domain.addProperty(key, url);
        }
        JsonArray lists = new JsonArray();
        lists.add(domain);
        JsonObject json = ok("成功");
        json.add("lists", lists);
        return json;
    }

    private JsonObject initBefore() {
        JsonObject statusInfo = new JsonObject();
        statusInfo.addProperty("initBeforeResult", initBeforeResult);
        statusInfo.addProperty("initStatus", initStatus);

        JsonObject userOnce = new JsonObject();
        userOnce.addProperty("winSwitch", initBeforeResult == 1 ? 1 : 0);
        if (initBeforeResult == 1) {
            userOnce.addProperty("gameTitle", "用户协议及隐私政策");
            userOnce.addProperty("gameText", "请阅读《用户协议》和《隐私政策》，同意后开始游戏。");
            userOnce.addProperty("gameText2", "您已同意《用户协议》和《隐私政策》。");
        }
        // the two agreements, also linked from the user centre's account page
        JsonObject service = new JsonObject();
        service.addProperty("keyWord", "《用户协议》");
        service.addProperty("url", url + "/app/xieyi.html");
        JsonObject secret = new JsonObject();
        secret.addProperty("keyWord", "《隐私政策》");
        secret.addProperty("url", url + "/app/yinsi.html");
        userOnce.add("gameService", service);
        userOnce.add("gameSecret", secret);
        JsonObject logDetail = new JsonObject();
        logDetail.addProperty("winSwitch", 0);
        logDetail.addProperty("isMust", 0);
        JsonObject deviceDetail = new JsonObject();
        deviceDetail.addProperty("winSwitch", 0);
        deviceDetail.addProperty("isMust", 0);
        JsonObject saveDetail = new JsonObject();
        saveDetail.addProperty("winSwitch", 0);
        saveDetail.addProperty("isMust", 0);

        JsonObject data = new JsonObject();
        data.add("userOnceDetail", userOnce);
        data.add("logDetail", logDetail);
        data.add("deviceDetail", deviceDetail);
        data.add("saveDetail", saveDetail);

        JsonObject json = ok("成功");
        json.add("statusInfo", statusInfo);
        json.add("data", data);
        return json;
    }

    private JsonObject init() {
        JsonObject json = ok("成功");
        json.addProperty("protocolFlag", protocolFlag);
        json.addProperty("agreementUrl", url + "/app/xieyi.html");
        json.addProperty("treatyFlag", treatyFlag);
        json.addProperty("realNameFlag", realNameFlag);
        json.addProperty("passportCheck", passportCheck);
        json.addProperty("passportCheckStr", passportCheckStr);
        json.addProperty("use_mix_sdk", 0);
        json.addProperty("mix_sdk_url", "");
        return json;
    }

    private JsonObject platform() {
        JsonObject json = ok("成功");
        json.addProperty("platformFlag", "1");
        return json;
    }

    private JsonObject gameEvent() {
        JsonObject eventInfo = new JsonObject();
        eventInfo.addProperty("status", eventIcon != null);
        eventInfo.addProperty("icon", eventIcon != null ? eventIcon : "");
        eventInfo.addProperty("address", eventAddress != null ? eventAddress : "");
        JsonObject data = new JsonObject();
        data.add("eventInfo", eventInfo);
        JsonObject json = ok("成功");
        json.add("data", data);
        return json;
    }

    private JsonObject news() {
        JsonObject json = ok("成功");
        json.addProperty("status", newsStatus);
        json.addProperty("type", newsType);
        json.addProperty("tag", newsTag);
        json.addProperty("aspectRatio", 0);
        return json;
    }

    private JsonObject update() {
        JsonObject json = ok(updateCode == 1 ? "有新版本" : "已是最新版本");
        json.addProperty("code", updateCode);
        json.addProperty("updateType", updateType);
        json.addProperty("updateTip", updateTip);
        json.addProperty("downloadPath", updateUrl);
        json.addProperty("versionName", updateVersion);
        json.addProperty("downloadType", updateDownloadType);
        return json;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject register(String uname, String pwd, String uuid) {
        if (uname == null || uname.isEmpty()) {
            return fail("账号不能为空");
        }
        if (pwd == null || pwd.isEmpty()) {
            return fail("密码不能为空");
        }
        if (accounts.containsKey(uname)) {
            return fail("账号已存在");
        }
        Account account = new Account(String.valueOf(nextUid.getAndIncrement()), uname, pwd);
        account.uuid = uuid;
        accounts.put(uname, account);
        newSession(account);
        JsonObject json = ok("注册成功");
        putAccount(json, account);
        return json;
    }

    /** A free generated account name and password for the quick register to send with "reg". */
    private JsonObject proposeAccount() {
        String uname;
        do {
            uname = "tw" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(uname));
        JsonObject json = ok("成功");
        json.addProperty("uname", uname);
        json.addProperty("pwd", String.valueOf(100000 + random.nextInt(900000)));
        return json;
    }

    private JsonObject login(Map<String, String> params) {
        String uname = params.get("uname");
        String pwd = params.get("pwd");
        Account account = uname != null ? accounts.get(uname) : null;
        if (account == null) {
            return fail("账号不存在");
        }
        String phpsessid = params.get("phpsessid");
        boolean bySession = phpsessid != null && phpsessid.equals(account.sessionid);
        if (!bySession && (pwd == null || !pwd.equals(account.pwd))) {
            return fail("密码错误");
        }
        if (params.get("uuid") != null) {
            account.uuid = params.get("uuid");
        }
        newSession(account);
        JsonObject json = ok("登录成功");
        putAccount(json, account);
        json.addProperty("reg", 0);
        return json;
    }

    private JsonObject accountsOfDevice(String uuid) {
        JsonArray data = new JsonArray();
        for (Account account : accounts.values()) {
            if (uuid != null && uuid.equals(account.uuid)) {
                JsonObject item = new JsonObject();
                item.addProperty("uname", account.uname);
                data.add(item);
            }
        }
        JsonObject json = ok("成功");
        json.add("data", data);
        return json;
    }

    /** Forgot password: a code goes only to the phone bound to the account. */
    private JsonObject resetCode(String uname, String phone) {
        Account account = uname != null ? accounts.get(uname) : null;
        if (account == null) {
            return fail("账号不存在");
        }
        if (account.phone == null || !account.phone.equals(phone)) {
            return fail("该账号未绑定此手机号");
        }
        return sendCode(phone);
    }

    /** The code sent under phpsessid checks out: that session may now reset the account's password. */
    private JsonObject resetCheck(String uname, String phone, String code, String sessionid) {
        String[] entry = sessionid != null ? codes.get(sessionid) : null;
        Account account = uname != null ? accounts.get(uname) : null;
        if (entry == null || account == null || !entry[0].equals(phone) || !phone.equals(account.phone)
                || code == null || !code.equals(entry[1])) {
            return fail("验证码错误");
        }
        codes.remove(sessionid);
        resets.put(sessionid, uname);
        return ok("验证成功");
    }

    private JsonObject resetPassword(String uname, String pwd, String sessionid) {
        if (sessionid == null || uname == null || !uname.equals(resets.get(sessionid))) {
            return fail("验证已失效，请重新获取验证码");
        }
        if (pwd == null || pwd.isEmpty()) {
            return fail("密码不能为空");
        }
        resets.remove(sessionid);
        accounts.get(uname).pwd = pwd;
        return ok("密码重置成功");
    }

    private JsonObject setRealName(String uname, String realname, String idcard) {
        Account account = uname != null ? accounts.get(uname) : null;
        if (account == null) {
            return fail("账号不存在");
        }
        if (realname == null || realname.isEmpty() || idcard == null || idcard.length() != 18) {
            return fail("身份信息有误");
        }
        account.realname = realname;
        account.idcard = idcard;
        return ok("认证成功");
    }

    private JsonObject sendCode(String phone) {
        if (phone == null || phone.isEmpty()) {
            return fail("手机号不能为空");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        // a new code replaces the ones sent to this phone before
        for (Map.Entry<String, String[]> entry : codes.entrySet()) {
            if (entry.getValue()[0].equals(phone)) {
                codes.remove(entry.getKey());
            }
        }
        String sessionid = newId("code");
        codes.put(sessionid, new String[]{phone, code});
        log("  code for " + phone + " = " + code);
        JsonObject json = ok("验证码已发送");
        json.addProperty("sessionid", sessionid);
        return json;
    }

    private JsonObject checkCode(String sessionid, String code, String uuid) {
        String[] entry = sessionid != null ? codes.get(sessionid) : null;
        if (entry == null || code == null || !code.equals(entry[1])) {
            return fail("验证码错误");
        }
        codes.remove(sessionid);
        String phone = entry[0];
        Account account = null;
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) {
                account = a;
            }
        }
        int reg = 0;
        if (account == null) {
            account = new Account(String.valueOf(nextUid.getAndIncrement()), phone,
                    String.valueOf(100000 + random.nextInt(900000)));
            account.phone = phone;
            account.uuid = uuid;
            accounts.put(account.uname, account);
            reg = 1;
        }
        newSession(account);
        JsonObject json = ok("登录成功");
        putAccount(json, account);
        json.addProperty("reg", reg);
        return json;
    }

    /** The login verify (appID, channelID, extension {sessionid,...}, sign). */
    private JsonObject verifyLogin(Map<String, String> params) {
        String extension = params.get("extension");
        String sessionid = null;
        String openid = null;
        if (extension != null) {
            try {
                JsonObject ext = JsonParser.parseString(extension).getAsJsonObject();
                if (ext.has("sessionid")) {
                    sessionid = ext.get("sessionid").getAsString();
                }
                // a QQ / WeChat sign-in: openid of the signed-in user, sessionid its access token
                if (ext.has("openid") && !ext.has("uuid")) {
                    openid = ext.get("openid").getAsString();
                }
            } catch (Exception e) {
                sessionid = null;
            }
        }
        Account account = sessionid != null ? sessions.get(sessionid) : null;
        if (account == null && openid != null && sessionid != null && !sessionid.isEmpty()) {
            account = socialAccount(openid);
        }
        if (account == null) {
            return fail("登录已失效");
        }
        JsonObject info = new JsonObject();
        info.addProperty("account", account.uname);
        info.addProperty("status", 1);
        info.addProperty("token", account.token);
        JsonObject json = ok("成功");
        json.add("info", info);
        return json;
    }

    /** The account a QQ / WeChat user (openid) plays under, made at the first sign-in. */
    private synchronized Account socialAccount(String openid) {
        Account account = accounts.get(openid);
        if (account == null) {
            account = new Account(String.valueOf(nextUid.getAndIncrement()), openid, "");
            accounts.put(openid, account);
        }
        newSession(account);
        return account;
    }

    /** userList [{"uname":..},..]: those of them that are accounts here. */
    private JsonObject knownAccounts(String userList) {
        JsonArray data = new JsonArray();
        if (userList != null && !userList.isEmpty()) {
            for (com.google.gson.JsonElement item : JsonParser.parseString(userList).getAsJsonArray()) {
                String uname = item.getAsJsonObject().get("uname").getAsString();
                if (accounts.containsKey(uname)) {
                    JsonObject known = new JsonObject();
                    known.addProperty("uname", uname);
                    data.add(known);
                }
            }
        }
        JsonObject json = ok("成功");
        json.add("data", data);
        return json;
    }

    // ---------------------------------------------------------------- user centre

    private JsonObject changePassword(String uname, String pwd, String newpwd) {
        Account account = uname != null ? accounts.get(uname) : null;
        if (account == null) {
            return fail("账号不存在");
        }
        if (pwd == null || !pwd.equals(account.pwd)) {
            return fail("原密码错误");
        }
        if (newpwd == null || newpwd.isEmpty()) {
            return fail("新密码不能为空");
        }
        account.pwd = newpwd;
        return ok("密码修改成功");
    }

    private JsonObject bindPhoneCode(String uname, String phone) {
        if (uname == null || !accounts.containsKey(uname)) {
            return fail("账号不存在");
        }
        return sendCode(phone);
    }

    /** The code must be the last one sent to this phone. */
    private JsonObject bindPhone(String uname, String phone, String code) {
        Account account = uname != null ? accounts.get(uname) : null;
        if (account == null) {
            return fail("账号不存在");
        }
        String sessionid = null;
        for (Map.Entry<String, String[]> entry : codes.entrySet()) {
            if (entry.getValue()[0].equals(phone) && entry.getValue()[1].equals(code)) {
                sessionid = entry.getKey();
            }
        }
        if (sessionid == null) {
            return fail("验证码错误");
        }
        codes.remove(sessionid);
        account.phone = phone;
        return ok("绑定成功");
    }

    private JsonObject checkBindPhones(String uname) {
        Account account = uname != null ? accounts.get(uname) : null;
        if (account == null) {
            return fail("账号不存在");
        }
        if (account.phone == null) {
            return fail("请先绑定手机");
        }
        return ok("已绑定手机" + account.phone);
    }

    private JsonObject bindPhoneSwitch(String phpsessid) {
        Account account = phpsessid != null ? sessions.get(phpsessid) : null;
        if (account == null) {
            return fail("登录已失效");
        }
        boolean bound = account.phone != null;
        JsonObject config = new JsonObject();
        config.addProperty("switchState", bound ? 0 : 1);
        config.addProperty("normalMode", bound ? 0 : bindNormalMode);
        config.addProperty("changeMode", bound ? 0 : bindChangeMode);
        config.addProperty("forceMode", bound ? 0 : bindForceMode);
        JsonObject json = ok("成功");
        json.add("switchConfig", config);
        return json;
    }

    /**
     * affirm: the account (uname with its login's token) confirms an issued, unused token and waits
     * (scanStatus 101); poll: a token that account confirmed logs in (100) and is used up.
     */
    private JsonObject scanQr(String token, String step, String uname, String phpsessid) {
        // the confirm screen sends the verified login's token as phpsessid
        Account account = uname != null ? accounts.get(uname) : null;
        if (account == null || phpsessid == null || !phpsessid.equals(account.token)) {
            return fail("登录已失效");
        }
        String confirmedBy = token != null ? qrTokens.get(token) : null;
        int status;
        if ("affirm".equals(step) && "".equals(confirmedBy)) {
            qrTokens.put(token, uname);
            status = 101;
        } else if ("poll".equals(step) && uname.equals(confirmedBy)) {
            qrTokens.remove(token);
            qrLogins.put(token, uname);
            log("  qr token " + token + " logged in as " + uname);
            status = 100;
        } else {
            return fail("二维码无效或已使用");
        }
        JsonObject data = new JsonObject();
        data.addProperty("scanStatus", status);
        JsonObject json = ok(status == 100 ? "登录成功" : "已确认");
        json.add("data", data);
        return json;
    }

    private JsonObject gameCss() {
        JsonObject service = new JsonObject();
        service.addProperty("phone", cssPhone);
        service.addProperty("qq", cssQq);
        service.addProperty("qqGroup", cssQqGroup);
        service.addProperty("wxgzh", cssWxgzh);
        service.addProperty("chatUrl", url + "/app/chat.html");
        JsonObject cssStyle = new JsonObject();
        cssStyle.addProperty("websiteUrl", url + "/app/website.html");
        cssStyle.addProperty("forumUrl", url + "/app/forum.html");
        cssStyle.addProperty("newMessage", cssNewMessage);
        JsonObject json = ok("成功");
        json.add("service", service);
        json.add("cssStyle", cssStyle);
        return json;
    }

    private JsonObject giftCodesOf(String uname) {
        if (uname == null || !accounts.containsKey(uname)) {
            return fail("账号不存在");
        }
        JsonArray data = new JsonArray();
        for (String[] gift : listOf(giftCodes, uname)) {
            JsonObject item = new JsonObject();
            item.addProperty("name", gift[0]);
            item.addProperty("endTime", gift[1]);
            item.addProperty("content", gift[2]);
            item.addProperty("code", gift[3]);
            data.add(item);
        }
        JsonObject json = ok("成功");
        json.add("data", data);
        return json;
    }

    /** The account's paid orders (the pay screen's username); type "yyyy-MM" gives that month's, empty all. */
    private JsonObject payRecordsOf(String uname, String type) {
        if (uname == null || !accounts.containsKey(uname)) {
            return fail("账号不存在");
        }
        JsonArray data = new JsonArray();
        for (Order order : orders.values()) {
            if (order.paid && uname.equals(order.params.get("username"))
                    && (type == null || type.isEmpty() || order.paidAt.startsWith(type))) {
                String money = new BigDecimal(order.params.get("paymoney")).stripTrailingZeros().toPlainString();
                JsonObject item = new JsonObject();
                item.addProperty("title", "充值" + money + "元");
                item.addProperty("time", order.paidAt);
                item.addProperty("money", money);
                data.add(item);
            }
        }
        JsonObject json = ok("成功");
        json.add("data", data);
        return json;
    }

    private JsonObject noticesOf(String uname) {
        if (uname == null || !accounts.containsKey(uname)) {
            return fail("账号不存在");
        }
        JsonArray data = new JsonArray();
        synchronized (notices) {
            for (String[] notice : notices) {
                JsonObject item = new JsonObject();
                item.addProperty("id", notice[0]);
                item.addProperty("title", notice[1]);
                item.addProperty("time", notice[2]);
                item.addProperty("url", notice[3]);
                item.addProperty("readState", isNoticeRead(uname, notice[0]) ? 1 : 0);
                data.add(item);
            }
        }
        JsonObject json = ok("成功");
        json.add("data", data);
        return json;
    }

    private JsonObject noticeRead(String uname, String id) {
        if (uname == null || !accounts.containsKey(uname)) {
            return fail("账号不存在");
        }
        boolean known = false;
        synchronized (notices) {
            for (String[] notice : notices) {
                known |= notice[0].equals(id);
            }
        }
        if (!known) {
            return fail("公告不存在");
        }
        List<String> read = listOf(readNotices, uname);
        if (!read.contains(id)) {
            read.add(id);
        }
        return ok("成功");
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String uname) {
        List<T> list = map.get(uname);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<T>());
            map.put(uname, list);
        }
        return list;
    }

    // ---------------------------------------------------------------- orders

    private JsonObject createOrder(String action, Map<String, String> params) {
        String orderid = "TW" + System.currentTimeMillis() + nextOrder.getAndIncrement();
        orders.put(orderid, new Order(orderid, action, params));
        JsonObject json = ok("下单成功");
        json.addProperty("orderid", orderid);
        json.addProperty("token_id", newId("tok"));
        json.addProperty("agent_id", "1001");
        json.addProperty("agent_bill_id", orderid);
        json.addProperty("orderString", "out_trade_no=" + orderid + "&total_amount=" + params.get("paymoney"));
        json.addProperty("pay_url", url + "/pay/h5.php?orderid=" + orderid);
        return json;
    }

    private JsonObject payTypes() {
        JsonObject json = ok("成功");
        json.addProperty("wxpay", payTypeWx);
        json.addProperty("alipay", payTypeAli);
        return json;
    }

    private JsonObject wxPlatform() {
        JsonObject json = ok("成功");
        json.addProperty("platform", wxPlatform);
        return json;
    }

    private JsonObject payQuery(Map<String, String> params) {
        String orderid = params.get("orderid");
        Order order = orderid != null ? orders.get(orderid) : null;
        if (order == null) {
            return fail("订单不存在");
        }
        if (!order.paid) {
            return fail("订单未支付");
        }
        JsonObject json = ok("支付成功");
        json.addProperty("orderid", orderid);
        return json;
    }

    // ---------------------------------------------------------------- helpers

    private void newSession(Account account) {
        if (account.sessionid != null) {
            sessions.remove(account.sessionid);
        }
        account.sessionid = newId("sess");
        account.token = newId("tok");
        sessions.put(account.sessionid, account);
    }

    private void putAccount(JsonObject json, Account account) {
        json.addProperty("uname", account.uname);
        json.addProperty("pwd", account.pwd);
        json.addProperty("uid", account.uid);
        json.addProperty("sessionid", account.sessionid);
        json.addProperty("token", account.token);
        json.addProperty("bindState", account.phone != null ? "1" : "0");
        json.addProperty("bindMode", loginBindMode);
    }

    private String newId(String prefix) {
        return prefix + Long.toHexString(System.nanoTime()) + Integer.toHexString(random.nextInt(0x10000));
    }

    private static JsonObject ok(String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("ret", 1);
        json.addProperty("msg", msg);
        return json;
    }

    private static JsonObject fail(String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("ret", 0);
        json.addProperty("msg", msg);
        return json;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** key=value&... ; values are decoded when they are valid URL encoding, else kept as sent. */
    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void log(String msg) {
        System.out.println("[SdkServerStub] " + msg);
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        SdkServerStub stub = start();
        System.out.println(stub.getUrl());
        Thread.currentThread().join();
    }
}
