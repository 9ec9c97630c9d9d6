package sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.gamesdk.widget.LoadingDialog;
import app.callback.ErrorCallback;
import sdk.base.net.bean.CheckResultBean;
import sdk.base.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import sdk.base.onelogin.OneLoginManager;
import sdk.base.ui.toast.ToastUtil;
import sdk.base.util.ActivityStateUtils;
import sdk.base.util.ContextHolder;
import sdk.base.util.LogUtils;
import sdk.base.util.PrefsUtils;
import sdk.base.util.compat.Api29Initializer;
import sdk.main.GameSdk;
import sdk.manager.LoginManager;
import sdk.manager.PluginLoader;
import sdk.model.LoginResult;
import sdk.model.Session;
import sdk.util.Md5Util;
import app.report.ReportSdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Central SDK singleton: holds the Application, developer config and listener lists, and forwards
 * lifecycle events.
 */
public class SdkManager {

    private static SdkManager instance;
    private InitCallback initCallback;          // 初始化回调
    private Session eventListener = null;       // 事件监听器
    private ErrorCallback errorCallback;        // 登录失败回调
    private Activity activity;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public Application application;
    public ConfigMap config;

    private List<MessageListener> messageListeners = new ArrayList<MessageListener>();
    /**
     * Nothing in this class adds to this list, so dispatch methods iterate whatever listeners are
     * placed in it.
     */
    private List<ActivityLifecycleListener> lifecycleListeners = new ArrayList<ActivityLifecycleListener>(1);
    private List<ApplicationListener> applicationListeners = new ArrayList<ApplicationListener>(2);

    private Bundle metaData;

    private SdkManager() {
        // ignored
    }

    /**
     * Returns null for blank names or any reflection failure; callers skip nulls.
     */
    private ApplicationListener instantiateListener(String listenerClsName) {
        if (listenerClsName == null || listenerClsName.trim().length() == 0) {
            return null;
        }
        // A leading dot is treated as relative to the fixed package prefix, e.g. ".X" becomes
        // "com.a.b.c.a.X".
        if (listenerClsName.startsWith(".")) {
            listenerClsName = "com.a.b.c.a" + listenerClsName;
        }
        try {
            Class<?> listenerCls = Class.forName(listenerClsName);
            // Requires a public no-arg constructor and the class to implement ApplicationListener.
            return (ApplicationListener) listenerCls.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public Application getApplication() {
        // Falls back to ContextHolder when init has not stored the Application yet.
        if (application == null) {
            application = (Application) ContextHolder.getContext();
        }
        return application;
    }

    public static interface InitCallback {
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 通知SDK消息
     */
    public void notifyMessage(int msgId, String msg) {
        for (MessageListener listener : messageListeners) {
            listener.onMessage(msgId, msg);
        }
    }

    /**
     * dispatch权限请求反馈
     */
    public void dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    /**
     * Records the Activity later returned by getActivity; loading failures are logged and ignored.
     */
    public void initModules(Activity activity) {
        this.activity = activity;
        try {
            LoginManager.getInstance().loadDelegate();
            PluginLoader.getInstance().loadFallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: ContextHolder and the crash handler are set before listeners run, so their
     * failures are captured.
     */
    public void init(Application application) {
        this.application = application;
        ContextHolder.init(application);
        CrashHandler.getInstance().register(application);
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                Api29Initializer.init(application);
            } catch (Exception e) {
                LogUtils.logError(e.getMessage());
            }
        }
        // Listeners were collected in attachContext; if that did not run, this list is empty.
        for (ApplicationListener l : this.applicationListeners) {
            l.onAppCreate();
        }
        // metaData is null unless attachContext ran first.
        if (metaData != null) {
            String appId = metaData.getString("ELTATOR_ONELOGIN_APPID");
            if (!TextUtils.isEmpty(appId)) {
                OneLoginManager.getInstance().create();
                OneLoginManager.getInstance().getHelper().init(application, appId);
                // Prefetch runs unless the pre-init result is 1 and no agreement flag has been
                // stored.
                if (GameSdk.getInstance().getInitBeforeResult() != 1 || !TextUtils.isEmpty((String) PrefsUtils.get(GameSdk.getInstance().getActivity(), "agreement", ""))) {
                    OneLoginManager.getInstance().getHelper().prefetch();
                }
            }
        }
        ReportSdk.getInstance().onAttach(application);
    }


    public void attachContext(Application app, Context base) {
        // Cleared so repeated attach calls do not register listeners twice.
        this.applicationListeners.clear();
        this.config = SdkConfigLoader.getInstance().loadDeveloperConfig(base);
        this.metaData = SdkConfigLoader.getInstance().readMetaData(base);
        // 读取配置的Application类
        if (metaData.containsKey("ELTATOR_APPLICATION_PROXY_NAME")) {
            String addDataValue = metaData.getString("ELTATOR_APPLICATION_PROXY_NAME");
            // Comma-separated class names; empty segments such as from "A,,B" are skipped.
            // Surrounding spaces are not trimmed.
            String[] listeners = addDataValue.split(",");
            for (String name : listeners) {
                if (!TextUtils.isEmpty(name)) {
                    Log.d("examplesdk", "add a new application listener:" + name);
                    ApplicationListener listener = instantiateListener(name);
                    if (listener != null) {
                        this.applicationListeners.add(listener);
                    }
                }
            }
        }
        for (ApplicationListener listener : this.applicationListeners) {
            listener.onAttachBaseContext(base);
        }
    }

    public void propagateConfigurationChanged(Application app, Configuration newConfig) {
        for (ApplicationListener listener : this.applicationListeners) {
            listener.onAppConfigurationChanged(newConfig);
        }
    }


    public void dispatchNewIntent(Intent intent) {
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onNewIntent(intent);
            }
        }
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onConfigurationChanged(newConfig);
            }
        }
    }

    public void dispatchSaveInstanceState(Bundle outState) {
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onSaveInstanceState(outState);
            }
        }
    }

    public void setEventListener(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public void addMessageListener(MessageListener listener) {
        // Null and duplicate listeners are ignored.
        if (!this.messageListeners.contains(listener) && listener != null) {
            this.messageListeners.add(listener);
        }
    }

    /**
     * SDK监听器
     */
    public void setSession(Session eventListener) {
        this.eventListener = eventListener;
    }

    public void runOnUiThread(Runnable action) {
        // mainHandler is always set at construction, so actions are posted to the main looper,
        // even when already on it.
        if (mainHandler != null) {
            mainHandler.post(action);
        } else if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * 登录
     *
     * @param extentionStr 透传参数
     * @param loginChannel 登录渠道(可空)
     */
    public void login(final String extentionStr, final String loginChannel) {
        // Interactive login shows the loading dialog.
        loginInternal(extentionStr, loginChannel, true);
    }
    public void loginInternal(final String extentionStr, final String loginChannel, boolean story) {
        // 重置登录标志
        if (SdkFlags.loginInProgress) {
            SdkFlags.loginInProgress = false;
        }
        String extension = extentionStr;
        try {
            // On decode failure the raw string is used for the signature.
            extension = URLDecoder.decode(extentionStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String channel_id = loginChannel;
        // An empty channel falls back to the configured channel id.
        if (TextUtils.isEmpty(loginChannel)) {
            channel_id = ((AppConfig) null).channelId;
        }
        String appId = ((AppConfig) null).appId + "";
        // appID + channelID + extension + appKey
        String sign = ((Md5Util) null).md5("appID=" + appId + "channelID=" + channel_id + "extension=" + extension + ((AppConfig) null).appKey).toLowerCase();
        RequestBuilder builder = ((RequestManager) null).getClient().newBuilder();
        builder.addParam("appID", ((AppConfig) null).appId + "");
        builder.addParam("channelID", channel_id);
        builder.addParam("extension", extentionStr);
        builder.addParam("sign", sign);
        if (!((GameSdk) null).isOfficialChannel()) {
            builder.addParam("isForceCheck", "1");
        }
        builder.setLoading(story, (Activity) ((AppConfig) null).context, "正在登录服务器");
        builder.build().execute(new ResponseCallback(LoginResult.class) {

            @Override
            public void onRequestError(int requestCode, String requestMsg) {
                super.onRequestError(requestCode, requestMsg);
                Context activity = ((AppConfig) null).context;
                // Error code 70 suppresses the toast.
                if (activity != null && requestCode != 70) {
                    ((ToastUtil) null).show(activity, requestMsg);
                }
            }

            @Override
            public void onRequestReport(int errorType, String errorCode, String errorMsg, String url) {
                super.onRequestReport(errorType, errorCode, errorMsg, url);
                ReportSdk.getInstance().reportFailure(1, errorType, errorCode, errorMsg, url);
            }

            protected void handleLoginResult(LoginResult loginResult) {
                loginResult.getInfo().save();
                throw null;
            }

            // 登录响应
            @Override
            protected void onSuccess(CheckResultBean result) {
                handleLoginResult((LoginResult) result);
                throw null;
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // Dialog is dismissed before error callbacks so the UI is not blocked by them.
                LoadingDialog.dismiss();
                GameSdk.getInstance().onLoginError(errorCode, errorMsg);
                if (errorCallback != null) {
                    errorCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }


    public void dispatchWindowFocusChanged(boolean hasFocus) {
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Deprecated
    public Activity getActivity() {
        return activity;
    }

    public ConfigMap getConfig() {
        return config;
    }

    public Session getEventListener() {
        return eventListener;
    }

    public void dispatchDestroy() {
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onDestroy();
            }
        }
    }

    public void dispatchPause() {
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onPause();
            }
        }
    }

    public void dispatchRestart() {
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onRestart();
            }
        }
    }

    public void dispatchResume() {
        ActivityStateUtils.onResume(getActivity());
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onResume();
            }
            lifecycleListeners.size();
        }
    }

    public void dispatchStart() {
        ActivityStateUtils.onStart(getActivity());
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onStart();
            }
        }
    }

    public void dispatchStop() {
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onStop();
            }
        }
    }
}
