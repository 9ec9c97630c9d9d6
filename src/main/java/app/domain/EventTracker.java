/*
 * Reports errors and logs to the server by POSTing to errorLogUrl, which is inherited from
 * DomainManager and so follows its current host. reportError blocks for the response and returns
 * its HTTP status, or -1 when no response comes back or the request throws. reportLog adds a
 * device report and starts the request without waiting for a result.
 */
package app.domain;

import okhttp3.Response;
import sdk.core.CrashHandler;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;

import java.util.Map;

public class EventTracker extends DomainManager {
    private Map<String, String> deviceInfo;
    /**
     * Separate from DomainManager's instance; getTracker creates it lazily with the same double
     * check.
     */
    private static EventTracker instance;

    public static EventTracker getTracker() {
        if (instance == null) { // 第一次判断防止不必要的同步过程
            synchronized (EventTracker.class) {   // 某一瞬间，所有线程走到这里，但只有一个线程能够获得锁
                if (instance == null) { // 第二次判断防止不必要的创建对象
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    public int reportError(String errorInfo, String errorStack) {
        return postErrorMessage(errorInfo, errorStack);
    }

    public void reportLog(int type, String msg) {
        postLog(type, msg);
    }

    /**
     * The body is empty, so calls have no effect.
     */
    @Deprecated
    public void recordEvent(String label, String eventId, String value) {
    }

    /**
     * 同步上报错误信息，返回响应码，失败返回 -1
     */
    private int postErrorMessage(String tag, String error) {
        int code = -1;
        try {
            RequestBuilder request = RequestManager.getInstance().newRequestBuilder();
            request.setUrl(errorLogUrl);
            request.addParam("msg", error);
            request.addParam("type", "3");
            request.addParam("error_time", String.valueOf(System.currentTimeMillis()));
            Response response = request.build().postRequest();
            // A null response keeps code at -1; otherwise the status is read and the response
            // closed before returning.
            if (response == null) {
                return code;
            }
            code = response.code();
            response.close();
            return code;
        } catch (Exception e) {
            e.printStackTrace();
            return code;
        }
    }

    /**
     * 上报日志，附带设备信息
     */
    private void postLog(int type, String msg) {
        try {
            // Device info is collected on the first log and reused for every later one.
            if (deviceInfo == null) {
                deviceInfo = CrashHandler.collectDeviceInfo(AppConfig.context);
            }
            // The device report follows the message after a newline, and type is sent as its
            // decimal string.
            String content = msg + "\n" + CrashHandler.buildErrorReport(deviceInfo, null);
            RequestBuilder request = RequestManager.getInstance().newRequestBuilder();
            request.setUrl(errorLogUrl);
            request.addParam("msg", content);
            request.addParam("type", "" + type);
            request.addParam("error_time", String.valueOf(System.currentTimeMillis()));
            // start() without a callback is used here, and no result is returned to the caller.
            request.build().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
