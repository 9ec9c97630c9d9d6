package app.domain;

import c.d.a.a.a0;
import com.game.base.util.DeviceInfoUtils;
import com.game.sdk.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;

import java.util.Map;

/**
 * Reports errors and logs to errorLogUrl. The URL is read on each call, so a domain switch applies
 * to later reports.
 */
public class EventTracker extends DomainManager {
    private Map<String, String> deviceInfo;
    private static EventTracker instance2;

    public static EventTracker getTracker() {
        if (instance2 == null) { // 第一次判断防止不必要的同步过程
            synchronized (EventTracker.class) {   // 某一瞬间，所有线程走到这里，但只有一个线程能够获得锁
                if (instance2 == null) { // 第二次判断防止不必要的创建对象
                    instance2 = new EventTracker();
                }
            }
        }
        return instance2;
    }

    public int reportError(String errorInfo, String errorStack) {
        int errorCode = -1;
        errorCode = postErrorMessage(errorInfo, errorStack);
        return errorCode;
    }

    public void reportLog(int type, String str) {
        postLog(type, str);
    }

    @Deprecated
    public void recordEvent(String label, String eventId, String value) {
    }

    /**
     * 同步上报错误信息，返回响应码，失败返回 -1
     */
    private int postErrorMessage(String tag, String error) {
        // Blocking call, so it must not run on the main thread. The result is the response code,
        // or -1 on a null response or any exception.
        int code = -1;
        String mUrl = errorLogUrl;
        try {
            RequestBuilder request = RequestManager.getInstance().newRequest();
            request.url(mUrl);
            request.addPostParam("msg", error);
            request.addPostParam("type", "3");
            request.addPostParam("error_time", String.valueOf(System.currentTimeMillis()));
            a0 entity = request.build().execute();
            if (entity == null) {
                return code;
            }
            return entity.g();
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
            // Device info is gathered once on first use and reused for every later log.
            if (deviceInfo == null) {
                deviceInfo = DeviceInfoUtils.getDeviceInfo(AppConfig.context);
            }
            String content = msg + "\n" + DeviceInfoUtils.mapToString(deviceInfo, null);
            RequestBuilder request = RequestManager.getInstance().newRequest();
            request.url(errorLogUrl);
            request.addPostParam("msg", content);
            request.addPostParam("type", "" + type);
            request.addPostParam("error_time", String.valueOf(System.currentTimeMillis()));
            // submit is used here, not execute, and no result is returned to the caller.
            request.build().submit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
