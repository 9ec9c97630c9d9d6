/*
 * Lazily created singleton that relays each SdkListener callback to an SdkBase. The SdkBase holds
 * a NoOpListener plus whichever optional listener classes load by name when the instance is built.
 * onCreate also uploads a stored crash log before forwarding, and reportFailure packs
 * request-failure details into JSON for EventTracker. Callers get the instance through getInstance
 * and then drive the lifecycle and reporting callbacks on it.
 */
package app.report;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import sdk.core.Token;
import sdk.util.MetaDataUtil;
import sdk.game.entry.net.bean.CheckResultBean;
import app.domain.DomainManager;
import app.domain.EventTracker;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import app.support.ErrorLogUtils;
import app.support.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSdk implements SdkListener {

    /**
     * Private and assigned only here, so the null guards in the callbacks below always pass in
     * this class.
     */
    private SdkBase delegate = new SdkBase();

    private static ReportSdk instance;

    /**
     * Each class name is tried on its own. If loading fails, instantiating fails, or the cast to
     * SdkListener fails, the exception is swallowed and that listener is skipped. Registration
     * order matches the array order, and a loaded class needs an accessible no-argument
     * constructor.
     */
    public ReportSdk() {
        for (String classname : new String[]{
                "com.eltator.logreport.sdk.MediaChannel",
                "com.eltator.logreport.sdk.BusReporter"}) {
            try {
                Class<?> listener = Class.forName(classname);
                delegate.addListener((SdkListener) listener.newInstance());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Double-checked creation: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static ReportSdk getInstance() {
        if (instance == null) {
            synchronized (ReportSdk.class) {
                if (instance == null) {
                    instance = new ReportSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Like the other callbacks here, this forwards to the delegate only when it is non-null, and
     * forwarding never alters the arguments.
     */
    @Override
    public void onStart() {
        if (delegate == null) {
            return;
        }
        delegate.onStart();
    }

    /**
     * Builds a JSON object with keys ret, msg, url and parameters and passes its string form with
     * requestCode to EventTracker. With org.json, a null string value leaves that key out. A
     * JSONException is only printed, so nothing is reported in that case.
     */
    public void reportFailure(int requestCode, int ret, String msg, String url, String parameters) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ret", ret);
            jsonObject.put("msg", msg);
            jsonObject.put("url", url);
            jsonObject.put("parameters", parameters);
            EventTracker.getTracker().reportLog(requestCode, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMessage(int what, String message) {
        if (delegate == null) {
            return;
        }
        delegate.onMessage(what, message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (delegate == null) {
            return;
        }
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




    @Override
    public void onAttach(Context context) {
        if (delegate != null) {
            delegate.onAttach(context);
        }
    }


    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        Log.i("GameSdk", "LogReportSDK onCreateReport");

        // 上报渠道错误日志

        if (MetaDataUtil.getObjectMeta(context, "ELTATOR_CHANNELID") != null) {
            String errorLog = ErrorLogUtils.readCrashLog(context);
            // TextUtils.isEmpty covers both null and empty, so no request is built when there is
            // no stored log.
            if (!TextUtils.isEmpty(errorLog)) {
                // Puts a line break before each tab-indented "at" frame, e.g. "x\tat A" becomes
                // "x\t \nat A". The contains check is broader than the replaced pattern, so text
                // without that pattern is sent unchanged.
                String devInfoUpload =
                        errorLog.contains("at") ? errorLog.replace("\tat ", "\t \nat ") : errorLog;
                RequestBuilder builder =
                        RequestManager.getInstance().newRequestBuilder();
                builder.setUrl(DomainManager.errorLogUrl);
                builder.addParam("msg", devInfoUpload);
                builder.addParam("type", "3");
                builder.addParam("error_time", PrefsUtils.getPref(context, "ERRORLOGTIME", "").toString());
                // The stored log is cleared only in onSuccess. A failed upload leaves it in place,
                // so a later onCreate sends it again.
                builder.build().start(new ResponseCallback<CheckResultBean>(CheckResultBean.class) {
                    @Override
                    protected void onSuccess(CheckResultBean checkResultBean) {
                        ErrorLogUtils.clearCrashLog(context);
                    }

                    @Override
                    protected void onFailure(int code, String msg) {

                    }
                });
            }

        }
        // Forwarding to the delegate happens after the upload is started, whether or not an upload
        // was attempted.
        if (delegate == null) {
            return;
        }
        delegate.onCreate(context, savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (delegate == null) {
            return;
        }
        delegate.onNewIntent(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (delegate == null) {
            return;
        }
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (delegate == null) {
            return;
        }
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onEvent(Token token, String event, boolean result) {
        if (delegate != null) {
            delegate.onEvent(token, event, result);
        }
    }

    /**
     * Goes through onReport with a null payload, so every listener receives onReport(eventName,
     * null).
     */
    public void trackEvent(String eventName) {
        onReport(eventName, null);
    }

    @Override
    public void onTrack(String eventName, String eventTime) {
        if (delegate == null) {
            return;
        }
        delegate.onTrack(eventName, eventTime);
    }

    @Override
    public void onReport(String name, JSONObject json) {
        if (delegate != null) {
            delegate.onReport(name, json);
        }
    }

    @Override
    public void onResume() {
        if (delegate == null) {
            return;
        }
        delegate.onResume();
    }

    @Override
    public void onCustomReport(String name, JSONObject json) {
        if (delegate != null) {
            delegate.onCustomReport(name, json);
        }
    }

    @Override
    public void onPause() {
        if (delegate == null) {
            return;
        }
        delegate.onPause();
    }

    @Override
    public void onStop() {
        if (delegate == null) {
            return;
        }
        delegate.onStop();
    }

    @Override
    public void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        if (delegate == null) {
            return;
        }
        delegate.onRestart();
    }

    @Override
    public void onLowMemory() {
        if (delegate == null) {
            return;
        }
        delegate.onLowMemory();
    }
}
