/*
 * A process-wide coordinator. attachContext loads developer config and manifest metadata and
 * instantiates application listeners. init then stores the Application, registers the crash
 * handler and, when the manifest supplies an app id, sets up TwOneLoginManager. Activity lifecycle
 * calls fan out to ActivityLifecycleListeners, and notifyMessage fans messages out to
 * MessageListeners. login signs the app id, channel and extension with MD5 and sends a token
 * request; a success is saved and reported to listeners as message 36.
 */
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
import sdk.game.entry.net.bean.CheckResultBean;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import sdk.game.entry.ui.toast.ToastUtil;
import app.support.ExternalBridge;
import sdk.base.util.ContextHolder;
import app.support.LogUtils;
import app.support.PrefsUtils;
import app.support.MdidHelper;
import sdk.main.GameSdk;
import sdk.manager.LoginManager;
import sdk.manager.PluginLoader;
import sdk.model.LoginResult;
import sdk.model.Session;
import sdk.util.Md5Util;
import app.report.ReportSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SdkManager {

    private static SdkManager instance;
    private InitCallback initCallback;          // 初始化回调
    private Session session = null;             // 当前登录会话
    private ErrorCallback errorCallback;        // 登录失败回调
    private Activity activity;

    /**
     * Bound to the main looper at construction, so runOnUiThread posts to the main thread
     * whichever thread calls it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by init, or filled lazily by getApplication from ContextHolder when it is still null.
     */
    public Application application;
    public ConfigMap config;

    /**
     * addMessageListener rejects duplicates and null.
     */
    private List<MessageListener> messageListeners = new ArrayList<MessageListener>();
    /**
     * Filled through addLifecycleListener; the dispatch methods fan each activity callback out to
     * these listeners.
     */
    private List<ActivityLifecycleListener> lifecycleListeners = new ArrayList<ActivityLifecycleListener>(1);
    /**
     * Rebuilt from manifest metadata on each attachContext call; init and
     * propagateConfigurationChanged iterate over it.
     */
    private List<ApplicationListener> applicationListeners = new ArrayList<ApplicationListener>(2);

    /**
     * Set by attachContext; while it is null, init skips the login-service setup.
     */
    private Bundle metaData;

    private SdkManager() {
        // ignored
    }

    /**
     * Names that start with a dot get the fixed package prefix, so ".Foo" becomes
     * "com.a.b.c.a.Foo". The class needs an accessible no-argument constructor. Lookup or
     * construction failures are printed and give null, which attachContext skips.
     */
    private ApplicationListener instantiateListener(String listenerClsName) {
        if (listenerClsName == null || listenerClsName.trim().length() == 0) {
            return null;
        }
        if (listenerClsName.startsWith(".")) {
            listenerClsName = "com.a.b.c.a" + listenerClsName;
        }
        try {
            Class<?> listenerCls = Class.forName(listenerClsName);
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
        // Falls back to ContextHolder's context, cast to Application, while the field is still
        // null.
        if (application == null) {
            application = (Application) ContextHolder.getContext();
        }
        return application;
    }

    public static interface InitCallback {
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (lifecycleListeners != null) {
            // Listeners run synchronously in registration order.
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 通知SDK消息
     */
    public void notifyMessage(int msgId, String msg) {
        // Listeners are called synchronously, on the caller's thread and in registration order.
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


    public void initModules(Activity activity) {
        // Stores the activity that getActivity and SdkConfigLoader.createPlugin rely on. If
        // loadDelegate throws, loadFallback is skipped, and the activity stays set either way.
        this.activity = activity;
        try {
            LoginManager.getInstance().loadDelegate();
            PluginLoader.getInstance().loadFallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Application application) {
        this.application = application;
        // ContextHolder and the crash handler are set up before any listener's onAppCreate, so a
        // crash inside a listener is already handled.
        ContextHolder.init(application);
        CrashHandler.getInstance().register(application);
        // MdidHelper's library is initialised only from API level Q; its errors are logged, not
        // rethrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                MdidHelper.LibraryInitializer.initLibrary(application);
            } catch (Exception e) {
                LogUtils.error(e.getMessage());
            }
        }
        for (ApplicationListener l : this.applicationListeners) {
            l.onAppCreate();
        }
        // metaData comes from attachContext; when that has not run, this block is skipped.
        if (metaData != null) {
            String appId = metaData.getString("ELTATOR_ONELOGIN_APPID");
            if (!TextUtils.isEmpty(appId)) {
                TwOneLoginManager.getInstance().init();
                TwOneLoginManager.getInstance().getHelper().init(application, appId);
                // The token prefetch is skipped only when getInitBeforeResult is 1 and no
                // agreement preference is stored. For example, result 1 with an empty agreement
                // skips it, while result 1 with an agreement set runs it.
                if (GameSdk.getInstance().getInitBeforeResult() != 1 || !TextUtils.isEmpty((String) PrefsUtils.getPref(GameSdk.getInstance().getActivity(), "agreement", ""))) {
                    TwOneLoginManager.getInstance().getHelper().preGetToken();
                }
            }
        }
        ReportSdk.getInstance().onAttach(application);
    }


    public void attachContext(Application app, Context base) {
        // Clears the earlier listeners so that a repeated attach does not register them twice.
        this.applicationListeners.clear();
        // Reads from the base context that was passed in, because this runs inside
        // attachBaseContext, before onCreate.
        this.config = SdkConfigLoader.getInstance().loadDeveloperConfig(base);
        this.metaData = SdkConfigLoader.getInstance().readMetaData(base);
        // 读取配置的Application类
        if (metaData.containsKey("ELTATOR_APPLICATION_PROXY_NAME")) {
            String addDataValue = metaData.getString("ELTATOR_APPLICATION_PROXY_NAME");
            // The value is a comma-separated list of class names. Empty entries, such as the one
            // between ",,", are skipped, and entries are not trimmed before lookup.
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
        // Each listener receives the base context only after the whole list has been built.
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
        if (!this.messageListeners.contains(listener) && listener != null) {
            this.messageListeners.add(listener);
        }
    }

    /**
     * A plugin registers here for the activity callbacks the dispatch methods fan out.
     */
    public void addLifecycleListener(ActivityLifecycleListener listener) {
        if (!this.lifecycleListeners.contains(listener) && listener != null) {
            this.lifecycleListeners.add(listener);
        }
    }

    /**
     * SDK监听器
     */
    public void setSession(Session session) {
        this.session = session;
    }

    public void runOnUiThread(Runnable action) {
        if (mainHandler != null) {
            // Posts even when already on the main thread, so the action always runs later, never
            // inline.
            mainHandler.post(action);
        } else if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * 登录
     *
     * @param extensionStr 透传参数
     * @param loginChannel 登录渠道(可空)
     */
    public void login(final String extensionStr, final String loginChannel) {
        loginInternal(extensionStr, loginChannel, true);
    }
    public void loginInternal(final String extensionStr, final String loginChannel, boolean showLoading) {
        // 重置登录标志
        if (SdkFlags.loginInProgress) {
            SdkFlags.loginInProgress = false;
        }
        String extension = extensionStr;
        try {
            // The signature uses the URL-decoded extension, while the request sends the raw one.
            // If decoding throws UnsupportedEncodingException, the raw string is used for both.
            extension = URLDecoder.decode(extensionStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String channel_id = loginChannel;
        // A null or empty channel falls back to AppConfig.channelId.
        if (TextUtils.isEmpty(loginChannel)) {
            channel_id = AppConfig.channelId;
        }
        String appId = AppConfig.appId + "";
        // appID + channelID + extension + appKey
        String sign = Md5Util.md5("appID=" + appId + "channelID=" + channel_id + "extension=" + extension + AppConfig.appKey).toLowerCase();
        RequestBuilder builder = RequestManager.getInstance().newTokenBuilder();
        builder.addParam("appID", AppConfig.appId + "");
        builder.addParam("channelID", channel_id);
        builder.addParam("extension", extensionStr);
        builder.addParam("sign", sign);
        // Unless GameSdk's channel check returns true, the request also carries isForceCheck=1.
        if (!GameSdk.isEltatorChannel()) {
            builder.addParam("isForceCheck", "1");
        }
        // AppConfig.context is cast to Activity here whatever showLoading is, so it must be an
        // Activity or null.
        builder.setLoading(showLoading, (Activity) AppConfig.context, "正在登录服务器");
        builder.build().start(new ResponseCallback<LoginResult>(LoginResult.class) {

            @Override
            public void onRequestError(int requestCode, String requestMsg) {
                super.onRequestError(requestCode, requestMsg);
                Context activity = AppConfig.context;
                // Error code 70 shows no toast; other request errors show their message when a
                // context exists.
                if (activity != null && requestCode != 70) {
                    ToastUtil.show(activity, requestMsg);
                }
            }

            @Override
            public void onRequestReport(int errorType, String errorCode, String errorMsg, String url) {
                super.onRequestReport(errorType, errorCode, errorMsg, url);
                ReportSdk.getInstance().reportFailure(1, errorType, errorCode, errorMsg, url);
            }

            protected void handleLoginResult(LoginResult loginResult) {
                // Saves the session and closes the loading dialog before the message for listeners
                // is built.
                loginResult.getInfo().save();
                LoadingDialog.dismiss();
                Session session = loginResult.getInfo();
                // The game gets the user id of the SDK login this verification is for (else, as for a
                // QQ / WeChat sign-in, the verified account) and the token of this verification.
                JSONObject json = new JSONObject();
                try {
                    json.put("uid", AppConfig.loginResponse != null && session.getAccount().equals(AppConfig.loginResponse.getUname())
                            ? AppConfig.loginResponse.getUserId() : session.getAccount());
                    json.put("token", session.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Message 36 carries the uid/token JSON. If a put throws, the JSON can lack that
                // field but is still sent.
                notifyMessage(36, json.toString());
            }

            // 登录响应
            @Override
            protected void onSuccess(LoginResult result) {
                handleLoginResult(result);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();
                // The failure goes to GameSdk first, then to errorCallback when one is set.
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

    public Session getSession() {
        return session;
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
        // The bridge call runs before the listeners and receives the activity stored by
        // initModules, which may be null.
        ExternalBridge.resumeUnityPlayer(getActivity());
        if (lifecycleListeners != null) {
            for (ActivityLifecycleListener l : lifecycleListeners) {
                l.onResume();
            }
        }
    }

    public void dispatchStart() {
        // As in dispatchResume, the bridge call comes before the listeners and uses the stored
        // activity.
        ExternalBridge.resumeWindowFocus(getActivity());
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
