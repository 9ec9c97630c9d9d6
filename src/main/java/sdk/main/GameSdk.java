/*
 * Acts as a single shared entry point that a game's activity calls to initialize the SDK, log in,
 * log out, pay, exit and forward its lifecycle events. Initialization is a chain of asynchronous
 * steps: startInit reads manifest meta-data, configures the channel and registers codeListener,
 * then continues through domain setup, loadInitBefore, an optional consent flow, the runtime
 * permission request, an OAID lookup on Android Q and later, initSdkComponents and
 * initRemoteConfig. That chain ends in setLoginPlatform, which fills loginPlatform and replays a
 * login that was requested too early. Outcomes travel back to the game as integer codes posted to
 * SdkManager, which codeListener turns into calls on the static gameCallback. The lifecycle
 * methods forward to SdkManager modules and then to ReportSdk; onActivityResult also decodes pay
 * results and feeds the one-shot activityResultListener.
 */
package sdk.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import sdk.entry.LoginController;
import sdk.entry.SdkFacade;
import sdk.entry.SdkInitializer;
import app.bindphone.BindPhoneManager;
import app.callback.BindResultCallback;
import app.common.ActivityResultListener;
import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.game.entry.init.InitParams;
import com.eltator.gamesdk.sql.MyDatabaseHelper;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.twsdk.order.OrderRunnable;
import app.dialog.CommonDialog;
import app.dialog.DefaultDialog;
import app.dialog.NoticeDialog;
import app.dialog.NoticeWebDialog;
import sdk.game.entry.exit.ExitDialog;
import ui.floating.FloatingButtonWindow;
import app.domain.DomainManager;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import sdk.game.entry.net.config.AppConfig;
import app.model.BindResult;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import app.net.model.LoginData;
import sdk.game.entry.net.bean.LoginResponse;
import app.net.model.LoginResult;
import app.net.model.NewsData;
import app.net.model.PayTypeData;
import app.net.model.SdkData;
import app.net.model.TokenData;
import com.eltator.gamesdk.twpermissions.Permission;
import com.eltator.gamesdk.twpermissions.Permissions;
import com.eltator.gamesdk.twpermissions.PermissionsObserver;
import sdk.game.base.util.DeviceIdUtil;
import sdk.game.entry.ui.toast.ToastUtil;
import app.download.UpdateChecker;
import com.eltator.gamesdk.utils.IsFastClickUtils;
import app.support.MdidHelper;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.FromMateDataUtils;
import app.support.PrefsUtils;
import app.support.ExternalBridge;
import app.support.InstallReporter;
import app.support.StorageUtils;
import app.worker.TaskWorker;
import com.eltator.gamesdk.widget.LoadingDialog;
import event.LogoutEvent;
import com.eltator.mobile.eventbus.PayResultEvent;
import event.dispatch.EventDispatcher;
import app.report.ReportSdk;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.gamesdk.dialog.TwPayNewDialog;
import com.eltator.gamesdk.dialog.TwAgreementDialog;
import com.eltator.gamesdk.manager.PermissionDataManager;
import app.dialog.UserCenterDialog;
import sdk.core.MessageListener;
import sdk.core.SdkManager;
import sdk.core.SdkViewListener;
import sdk.manager.LoginManager;
import sdk.util.MetaDataUtil;
import zft.ZftSdk;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 门面类
 */
public class GameSdk {
    /**
     * Created by the first getInstance call and shared by every caller after that.
     */
    private static GameSdk sInstance;

    /**
     * Set at the start of startInit. The pay branch of codeListener, requestNews, the login error
     * dialog and its toasts all read it, so they need initSdk to have run first.
     */
    private Activity currentActivity;

    private String currentUser;

    /**
     * Stays empty until setLoginPlatform runs at the end of the init chain. It is "0" on the own
     * channel; otherwise it holds the platform flag from the token reply. login treats an empty
     * value as "init not finished", and onExit and logout compare it with "0".
     */
    private String loginPlatform = "";

    /**
     * When false, onLoginError stops after its toast and never opens the error dialog.
     */
    private boolean showLoginNotice = true;
    /**
     * Set by login when loginPlatform is still empty. setLoginPlatform clears it and calls login
     * again, so one early login request is replayed once init finishes.
     */
    private boolean loginPending = false;

    // init_before 接口返回的数据
    private InitBeforeBean initBeforeData;

    /**
     * 存放支付方式
     */
    private PayTypeData payTypeData;

    /**
     * 用于 startActivityForResult
     */
    private ActivityResultListener activityResultListener;

    /**
     * Registered with SdkManager in startInit. It maps each integer message code to a call on
     * gameCallback, so every branch needs initSdk to have stored the callback first.
     */
    private MessageListener codeListener = new MessageListener() {

        @Override
        public void onMessage(final int what, String arg) {
            Log.i("eltator", "code : " + what);

            // The pay branch below sets Constants.ISPAYCALLBACK, and this class never clears it.
            // After that, pay codes 10, 11 and 33 on the own channel return here without reaching
            // the game.
            if (shouldIgnorePayCallback(what)) {
                Log.e("eltator", "pay not callback,return");
                return;
            }

            switch (what) {
                // Codes 1 and 2 both go to onInitResult carrying the code itself; setLoginPlatform
                // is where this class sends 1, with "init success".
                case 1:
                case 2:
                    gameCallback.onInitResult(what);
                    break;
                // Code 8 is what logout posts after the server confirms. The auto-login flag is
                // cleared, the floating button is hidden and the session is reset before the game
                // hears of the logout, so the game never sees a stale session in its callback.
                case 8:
                    // AppConfig.context can be null before setup; the guard skips only the
                    // preference write and the rest of the logout still runs.
                    if (null != AppConfig.context) {
                        PrefsUtils.putPref(AppConfig.context, "isautologin", false);
                    }

                    FloatingButtonWindow.getInstance().dismissWindow();
                    // 重置 session
                    resetSession();
                    // 通知游戏登出
                    gameCallback.onLogout(what);

                    ReportSdk.getInstance().onMessage(what, arg);
                    break;
                // 10 and 33 are posted by handlePayResult for success and cancel. The flag is set
                // at once, before the UI runnable runs, so a duplicate code that arrives in
                // between is already dropped by shouldIgnorePayCallback.
                case 33:
                case 11:
                case 10:
                    Constants.ISPAYCALLBACK = true;
                    try {
                        // If currentActivity is null, the call throws, the catch logs it, and the
                        // game gets no pay result for this code.
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameCallback.onPayResult(what);
                                if (what == 10) {
                                    // Only a successful payment (code 10) starts the bind-phone
                                    // check, using the stored activity.
                                    BindPhoneManager.getInstance().initBindPhoneSwitch(currentActivity, 3);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Code 34 is posted by onExit. An exception thrown by the game's exit handler is
                // caught and logged here, so it does not escape into SdkManager's dispatch.
                case 34:
                    try {
                        gameCallback.onExitResult(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("eltator", "退出异常");
                    }
                    break;
                case 38:
                    gameCallback.onExtraEvent(true);
                    break;

                // Code 37 reaches onLogout without the cleanup done for code 8: the session, the
                // floating window and the auto-login preference are left as they are.
                case 37:
                    gameCallback.onLogout(what);
                    break;

                // 登录结果
                case 36:
                    // The result pairs the current AppConfig.channelId with the raw payload string
                    // from the message.
                    gameCallback.onLoginResult(new LoginResult(AppConfig.channelId, arg));
                    break;
                // Any other code is dropped without a callback.
                default:
                    break;
            }
        }

    };
    /**
     * 是否有用户协议
     */
    private int protocolFlag;
    /**
     * Static, so it is shared by every GameSdk reference. Each initSdk call overwrites it with the
     * latest callback.
     */
    private static SdkViewListener gameCallback;

    /**
     * Created eagerly, so getSdkData never returns null.
     */
    private SdkData sdkData = new SdkData();

    /**
     * Created lazily by getWorker. initLocalDatabase schedules order retries on it.
     */
    private TaskWorker worker;
    /**
     * 协议开关
     */
    private int agreementFlag;

    /**
     * Private, so instances come only from getInstance.
     */
    private GameSdk() {
    }

    /**
     * 单例
     */
    public static GameSdk getInstance() {
        if (sInstance == null) {
            sInstance = new GameSdk();
        }
        return sInstance;
    }

    /**
     * Returns as soon as the asynchronous chain has started; the game learns the outcome later
     * through onInitResult.
     */
    public void initSdk(Activity activity, Bundle savedInstanceState, SdkViewListener callback) {
        Log.e("eltator", "initSDK");
        startInit(activity, savedInstanceState, callback);
    }

    /**
     * 开始执行 initSDK 操作
     *
     * @param activity
     * @param savedInstanceState
     * @param callback
     */
    private void startInit(final Activity activity, final Bundle savedInstanceState,
                           SdkViewListener callback) {
        // Stored first, because later callbacks and requestNews read it.
        currentActivity = activity;
        // These two values are read here only for validation; setupSdkConfig reads the same
        // meta-data again for the channel config.
        int appId = MetaDataUtil.getIntMeta(activity, "ELTATOR_GAME_ID");
        String appKey = MetaDataUtil.getStringMeta(activity, "ELTATOR_APP_KEY");

        // 参数校验
        if (appId != 0 && !TextUtils.isEmpty(appKey)) {
            // The key is masked in the success log; the error dialog below shows its real value.
            Log.i("eltator", "appid : " + appId + "\n" + "appkey : ***");
        } else {
            AlertDialog.Builder build = new AlertDialog.Builder(activity);
            build.setTitle("ERROR : 参数不全");
            build.setMessage("appid : " + appId + "\n" + "appkey : " + appKey);
            build.setCancelable(false);
            build.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.finish();
                }
            });
            build.show();
        }

        // 设置全局信息
        setupSdkConfig(activity);

        // Stored before the listener is registered, so any code that arrives already has a
        // callback to call.
        gameCallback = callback;
        SdkManager.getInstance().addMessageListener(codeListener);

        // The domain result is ignored: success and failure both continue with loadInitBefore, so
        // a failed domain lookup never stops init.
        DomainManager.getInstance().init(activity, new BindResultCallback() {
            @Override
            public void onFail(int code, String msg) {
                loadInitBefore(activity, savedInstanceState);
            }

            @Override
            public void onSuccess(BindResult result) {
                loadInitBefore(activity, savedInstanceState);
            }
        });

    }

    /**
     * 初始化 init_before
     */
    public void loadInitBefore(final Activity activity, final Bundle savedInstanceState) {
        RequestBuilder builder = RequestManager.getInstance().newRequestBuilder();
        builder.setTag("init_before", true);
        JsonCallback<InitBeforeBean> callback = new ResponseCallback<InitBeforeBean>(
                InitBeforeBean.class) {
            @Override
            protected void onSuccess(InitBeforeBean result) {
                // Kept for getInitBeforeResult, getInitStatus and getInitBeforeData, and later for
                // the storage check in initSdkComponents.
                initBeforeData = result;
                // With no status info, agreementFlag keeps its old value and init goes straight to
                // permissions. The return in the flag branch keeps requestAllPermissions from also
                // running here.
                if (result.getStatusInfo() != null) {
                    agreementFlag = result.getStatusInfo().getInitBeforeResult();
                    // 需要用户协议：协议 → 日志授权 → 运行时权限，之后继续初始化
                    if (agreementFlag == 1) {
                        showFirstRunConsent(activity, savedInstanceState, result.getData());
                        return;
                    }
                }
                // 申请权限
                requestAllPermissions(activity, savedInstanceState);
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                // A failed init_before does not stop init. agreementFlag stays 0, so login skips
                // the "agreement" check, and getInitStatus returns 0, so the storage check in
                // initSdkComponents still applies.
                Log.e("eltator", "init_before---" + message);
                requestAllPermissions(activity, savedInstanceState);
            }
        };

        builder.build().start(callback);
    }

    /**
     * 首次启动的同意流程（PermissionDataManager）：拒绝协议时退出应用。
     * 权限已由该流程申请时直接继续初始化，否则先申请全部权限。
     */
    private void showFirstRunConsent(final Activity activity, final Bundle savedInstanceState,
                                     InitBeforeBean.DataDTO data) {
        // The listener and activityResultListener are both set before the agreement dialog opens,
        // so results from the settings screen reach the manager.
        final PermissionDataManager manager = new PermissionDataManager(data);
        manager.setPermissionListern(new PermissionDataManager.PermissionListern() {
            @Override
            public void onPermissionSucc(int code, String msg) {
                Log.i("eltator", "PermissionDataManager : " + msg);
                // The flow has finished, so later activity results are no longer forwarded to the
                // manager.
                activityResultListener = null;
                if (code == PermissionDataManager.SUCCESS_PERMISSION) {
                    initAfterPermission(activity, savedInstanceState);
                } else {
                    requestAllPermissions(activity, savedInstanceState);
                }
            }

            @Override
            public void onPermissionReject(int code, String msg) {
                // On this path a rejection only logs; neither continuation is called, so init
                // stops here.
                Log.e("eltator", "PermissionDataManager : " + msg);
            }
        });
        // 从系统设置页返回后继续检查权限
        activityResultListener = new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Every activity result is passed on whatever its request code; the manager
                // decides which ones belong to it.
                manager.onActivityResult(requestCode, resultCode, data);
            }
        };
        manager.initShowAgreementDialog();
    }

    /**
     * 请求全部权限。
     * 如果 Android 6.0 以下，直接进入后续流程
     */
    private void requestAllPermissions(final Activity activity, final Bundle savedInstanceState) {
        Log.e("eltator", "发起全部权限请求");
        // Runtime permissions exist only from Android 6.0 (API 23). Below that, init continues at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new Permissions(activity).ensureEach(new PermissionsObserver() {
                // A denial also goes on with init; initSdkComponents then asks again for a missing
                // storage permission.
                @Override
                public void onDenied() {
                    initAfterPermission(activity, savedInstanceState);
                }

                @Override
                public void onNext(Permission result) {

                }

                @Override
                public void onComplete(String s) {

                }

                @Override
                public void onGranted() {
                    Log.e("eltator", "获取所有权限");
                    initAfterPermission(activity, savedInstanceState);
                }
            }, Constants.PERMISSIONS);
        } else {
            initAfterPermission(activity, savedInstanceState);
        }
    }


    /**
     * 权限申请后操作
     */
    private void initAfterPermission(final Activity activity, final Bundle savedInstanceState) {
        // On Android Q and later, init waits for the device identifiers. MdidHelper reports them
        // on another thread, so the callback posts the rest of init back onto the UI thread. If
        // building or starting the helper throws, init continues without an OAID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // 子线程获取设备标识
                new MdidHelper(activity, new MdidHelper.Callback() {

                    @Override
                    public void onIdsReady(String oaid, String vaid, String aaid) {
                        // 缓存此信息以备后用
                        AppConfig.oaid = oaid;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initSdkComponents(activity, savedInstanceState);
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {
                initSdkComponents(activity, savedInstanceState);
            }
        } else {
            initSdkComponents(activity, savedInstanceState);
        }
    }

    /**
     * 初始化一系列数据库
     */
    private void initLocalDatabase(Activity activity) {
        // Opening a writable database creates or upgrades the schema before the order query below
        // runs.
        MyDatabaseHelper dbOpenHelper = new MyDatabaseHelper(activity);
        dbOpenHelper.getWritableDatabase();
        // Only the first stored order is picked up. It is retried on the worker after 5 * 1000 =
        // 5000 ms, keyed by the hash code of its order id.
        Order dbInfo = OrderDbUtils.getDefault().queryFirstOrderInfo(activity);
        if (dbInfo != null) {
            GameSdk.getInstance().getWorker().postDelayed(dbInfo.getOrderId().hashCode(), new OrderRunnable<String>(dbInfo.getPayParams()), 5 * 1000L);
        }
    }

    /**
     * 初始化一系列组件。
     */
    private void initSdkComponents(Activity activity, Bundle savedInstanceState) {
        // The storage check runs only when init status is 0, which also covers a failed
        // init_before. Example: status 0 on API 29 with storage denied opens the dialog and
        // returns; init restarts later through requestAllPermissions.
        if (getInitStatus() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (StorageUtils.hasMissingPermission(activity)) {
                    showPermissionDialog(activity, savedInstanceState);
                    return;
                }
            }
        }

        // The onComplete hook is registered before any channel module starts, so a user id
        // reported during module init is not missed.
        bindCompleteListener(activity);

        // The synthetic result has three zeros, and 0 equals PackageManager.PERMISSION_GRANTED, so
        // the modules are told that three permissions were granted. This assumes
        // Constants.PERMISSIONS has three entries.
        onRequestPermissionsResult(1, Constants.PERMISSIONS, new int[]{0, 0, 0});
        // The own channel starts ZftSdk only when ELTATOR_CHANNELID meta-data exists; any other
        // channel starts its modules through SdkManager.
        if (isEltatorChannel()) {
            if (FromMateDataUtils.getObjectFromMateData(activity, "ELTATOR_CHANNELID") != null) {
                Log.i("eltator", "init zftsdk");
                ZftSdk.init(activity);
            } else {
                Log.i("eltator", "ELTATOR_CHANNELID is null");
            }
        } else {
            // 第三方初始化
            Log.e("eltator", "init thrid");
            SdkManager.getInstance().initModules(activity);
        }

        InstallReporter.getInstance().reportInstall(activity);
        InstallReporter.getInstance().reportSimulator(activity);

        ReportSdk.getInstance().onCreate(activity, savedInstanceState);

        UpdateChecker.getInstance().checkUpdate(activity);

        // 加载支付方式
        loadPayType();

        // Remote config runs last, and its reply sets loginPlatform. Until it answers, login calls
        // are queued.
        initLocalDatabase(activity);

        initRemoteConfig(activity);
    }

    /**
     * 权限申请弹窗，缺少权限要重新申请
     *
     * @param savedInstanceState
     */
    private void showPermissionDialog(final Activity activity, final Bundle savedInstanceState) {
        // DefaultDialog is one shared instance. Here it cannot be cancelled and shows only the
        // left button, so the user must take the retry path.
        final DefaultDialog dialog = DefaultDialog.getInstance();
        dialog.setContent(StorageUtils.getMissingPermissionText(activity));
        dialog.applyCancelable(false);
        dialog.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 1、是否还未申请
                    for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
                        if (ContextCompat.checkSelfPermission(activity, Constants.PERMISSIONS[i]) == PackageManager.PERMISSION_DENIED
                                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Constants.PERMISSIONS[i])) {
                            DefaultDialog.getInstance().dismiss();
                            // 权限申请回来后重新开始初始化
                            requestAllPermissions(activity, savedInstanceState);
                            return;
                        }
                    }

                    // 2、跳转到应用设置
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    // Request code 20500 marks the return from the settings screen in
                    // onActivityResult: init goes on from the permission request.
                    activityResultListener = new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (requestCode == 20500) {
                                activityResultListener = null;
                                requestAllPermissions(activity, savedInstanceState);
                            }
                        }
                    };
                    activity.startActivityForResult(intent, 20500);
                    DefaultDialog.getInstance().dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setTitle("缺少权限");
        dialog.setHideRight(true);
        // The same tag is used by the login error dialog in onLoginError.
        dialog.show(activity.getFragmentManager(), "onAuthResult");
    }

    /**
     * 远程配置
     *
     * @param activity
     */
    private void initRemoteConfig(final Activity activity) {
        RequestBuilder builder = RequestManager.getInstance().newRequestBuilder();
        builder.setTag("init");
        JsonCallback<LoginData> callback =
                new ResponseCallback<LoginData>(
                        LoginData.class) {
                    @Override
                    protected void onSuccess(LoginData result) {
                        // 保存数据、用户协议等
                        PrefsUtils.putPref(activity, "INITLOGINDATA", JsonUtils.toJson(result));
                        protocolFlag = result.getProtocolFlag();

                        // 替换协议 url
                        if (result != null) {
                            if (!TextUtils.isEmpty(result.getAgreementUrl())) {
                                // The agreement URL is replaced only when the reply carries a
                                // non-empty one.
                                DomainManager.agreementUrl = result.getAgreementUrl();
                            }
                        }

                        // 首次安装先同意用户协议，同意后才能登录
                        if (protocolFlag == 1) {
                            // An empty INSTALL_TREATY preference means the agreement has not been
                            // accepted. login checks the same preference and refuses while it
                            // stays empty.
                            if (TextUtils.isEmpty((CharSequence) PrefsUtils.getPref(activity, "INSTALL_TREATY", ""))) {
                                TwAgreementDialog agreementDialog = new TwAgreementDialog();
                                agreementDialog.setAgreement("用户协议", "欢迎来到游戏！请您阅读并同意《用户及隐私协议》后开始游戏。",
                                        "《用户及隐私协议》", DomainManager.agreementUrl);
                                agreementDialog.show(activity.getFragmentManager(), "TwAgreementDialog");
                            }
                        }

                        // The own channel fixes platform "0" without a network call; other
                        // channels ask the state URL for their platform flag.
                        if (isEltatorChannel()) {
                            setLoginPlatform("0", activity);
                        } else {
                            requestLoginToken(activity);
                        }
                    }

                    @Override
                    protected void onFailure(int errorCode, String message) {
                        // A failure only logs. loginPlatform stays empty, so every later login is
                        // queued and never replayed.
                        Log.e("eltator", "initLoginData:" + message);
                    }
                };
        builder.build().start(callback);
    }

    private void requestLoginToken(final Activity activity) {
        // The token request goes to DomainManager.stateUrl with json=1 and the current channel id
        // as platform.
        RequestBuilder builder = RequestManager.getInstance().newTokenBuilder();
        builder.setUrl(DomainManager.stateUrl);
        builder.setTag("login");
        builder.addParam("json", "1");
        builder.addParam("platform", AppConfig.channelId);
        JsonCallback<TokenData> jsonCallback = new JsonCallback<TokenData>(
                TokenData.class) {
            @Override
            protected void onSuccess(TokenData result) {
                setLoginPlatform(result.getPlatformFlag(), activity);
            }

            @Override
            protected void onFailure(int code, String errorMsg) {
                // A failure is reported and shown as a toast; loginPlatform stays empty, so queued
                // logins remain pending.
                ReportSdk.getInstance().reportFailure(101, 0, "onAuthResult(final TWUToken " +
                        "authResult) get Token fail !", "", "");
                ToastUtil.showMessage(activity, errorMsg);
            }
        };
        builder.build().start(jsonCallback);
    }

    /**
     * 设置登录平台的id
     */
    private void setLoginPlatform(String platformId, Activity activity) {
        // Stored before requestNews and before the pending login replay, since both depend on it.
        loginPlatform = platformId;
        requestNews();
        Log.i("eltator", "mLoginPlatformFlag is " + loginPlatform);
        // Message 1 is sent only for platform "1" or the own channel. Example: a third-party
        // channel whose flag is "0" gets no init message from here.
        if (loginPlatform.equals("1") || isEltatorChannel()) {
            SdkManager.getInstance().notifyMessage(1, "init success");
            Log.i("eltator", "mLoginPlatformFlag is TW_PLATFORM");
        }
        // Example: a reply with an empty platform flag leaves loginPending set, so the queued
        // login waits.
        if (loginPending && !TextUtils.isEmpty(loginPlatform)) {
            loginPending = false;
            login(activity);
        }
    }

    private boolean shouldIgnorePayCallback(int code) {
        // All three conditions must hold: own channel, a pay code (10, 11 or 33), and a pay result
        // already delivered.
        return isEltatorChannel() && (code == 10 || code == 33 || code == 11) && Constants.ISPAYCALLBACK;
    }

    public SdkData getSdkData() {
        return sdkData;
    }

    /**
     * Returns 0 when init_before failed or its reply had no status info.
     */
    public int getInitBeforeResult() {
        if (initBeforeData != null && initBeforeData.getStatusInfo() != null) {
            return initBeforeData.getStatusInfo().getInitBeforeResult();
        }
        return 0;
    }

    /**
     * Returns 0 in the same cases, and 0 is the value that turns on the storage check in
     * initSdkComponents.
     */
    public int getInitStatus() {
        if (initBeforeData != null && initBeforeData.getStatusInfo() != null) {
            return initBeforeData.getStatusInfo().getInitStatus();
        }
        return 0;
    }

    /**
     * 设置公共属性信息
     *
     * @param activity
     */
    private void setupSdkConfig(Activity activity) {
        // Example: a missing ELTATOR_GAME_ID becomes the string "0" here, because an int is
        // concatenated with "".
        InitParams sdkConfig = new InitParams();
        sdkConfig.setActivity(activity);
        sdkConfig.setGameId(MetaDataUtil.getIntMeta(activity, "ELTATOR_GAME_ID") + "");
        sdkConfig.setAppKey(MetaDataUtil.getStringMeta(activity, "ELTATOR_APP_KEY"));
        int channelId = MetaDataUtil.getIntMeta(activity, "ELTATOR_CHANNELID");
        // A missing or zero channel id falls back to 67, as in isEltatorChannel, so both places see
        // the same default.
        sdkConfig.setChannelId((channelId == 0 ? 67 : channelId) + "");
        sdkConfig.setQqAppId(MetaDataUtil.getStringMeta(activity, "ELTATOR_QQAPPID"));
        sdkConfig.setWxAppId(MetaDataUtil.getStringMeta(activity, "ELTATOR_WXAPPID"));
        sdkConfig.setLogo(MetaDataUtil.getStringMeta(activity, "ELTATOR_LOGO"));
        SdkInitializer.getInstance().initChannel(sdkConfig);
    }

    /**
     * 加载当前支付方式
     */
    private void loadPayType() {
        // Only success is handled. A failed request leaves payTypeData unchanged, which is null
        // before any reply.
        RequestBuilder builder = RequestManager.getInstance().newRequestBuilder();
        builder.setTag("retPayType");
        builder.build().start(new JsonCallback<PayTypeData>(
                PayTypeData.class) {
            @Override
            protected void onSuccess(PayTypeData result) {
                payTypeData = result;
            }
        });
    }

    /**
     * The own channel always returns false. Other channels rely on LoginManager reporting "exit"
     * as valid.
     */
    private boolean isExitSupported() {
        if (!isEltatorChannel())
            return LoginManager.getInstance().isValid("exit");
        else
            return false;
    }

    private void onLoginPlatformReady(Activity activity, String extra) {
        LoginController.getInstance().autoLogin(activity, extra);
    }

    private void openPlatformPage(Activity activity, String extra) {
        LoginController.getInstance().showQqLogin(activity, extra);
    }

    /**
     * The account is blanked before the session is dropped, so anything still holding the old
     * session object sees an empty account. AppConfig.loginResponse is cleared even when there was
     * no session.
     */
    private void resetSession() {
        if (SdkManager.getInstance().getSession() != null) {
            SdkManager.getInstance().getSession().setAccount("");
            SdkManager.getInstance().setSession(null);
        }
        AppConfig.loginResponse = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * @return 是否用用户协议
     */
    public boolean hasLoginTreaty() {
        // Returns false when nothing is cached, when the JSON fails to parse, or when the treaty
        // flag is not 1.
        String jsonStr = (String) PrefsUtils.getPref(SdkManager.getInstance().getApplication(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            LoginData loginData = JsonUtils.fromJson(jsonStr, LoginData.class);
            if (loginData != null) {
                if (loginData.getTreatyFlag() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the same cached init reply; only a real-name flag of exactly 1 returns true.
     */
    public boolean isRealNameRequired() {
        String jsonStr = (String) PrefsUtils.getPref(SdkManager.getInstance().getApplication(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            LoginData loginData = JsonUtils.fromJson(jsonStr, LoginData.class);
            if (loginData != null) {
                if (loginData.getRealNameFlag() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 渠道分发渠道判断
     */
    public static boolean isEltatorChannel() {
        // Fills AppConfig.channelId lazily, using the same 67 default as setupSdkConfig.
        if (TextUtils.isEmpty(AppConfig.channelId)) {
            int channelID = MetaDataUtil.getIntMeta(SdkManager.getInstance().getApplication(), "ELTATOR_CHANNELID");
            AppConfig.channelId = Integer.toString(channelID == 0 ? 67 : channelID);
        }


        Log.i("eltator", "----isEltator");
        // AGENT_TYPE_ID overrides the channel. Example: AGENT_TYPE_ID 2 with channel 67 returns
        // false; a value of "1", or no value at all, falls through to the channel test below.
        if (FromMateDataUtils.getObjectFromMateData(SdkManager.getInstance().getApplication(), "AGENT_TYPE_ID") != null) {
            String agentTypeID = "" + FromMateDataUtils.getObjectFromMateData(SdkManager.getInstance().getApplication(), "AGENT_TYPE_ID");
            Log.i("eltator", "agentTypeID=" + agentTypeID);
            if (!TextUtils.isEmpty(agentTypeID) && !agentTypeID.equals("1")) {
                return false;
            }
        }

        return AppConfig.channelId.equals("1") || AppConfig.channelId.equals("67") || AppConfig.channelId.equals("68") || ChannelControlManager.getChannleConfigured() == ChannelControlManager.isEltator;
    }

    /**
     * Each lifecycle method forwards first to the SdkManager modules and then to ReportSdk, in
     * that order.
     */
    public void onResume() {
        SdkManager.getInstance().dispatchResume();
        ReportSdk.getInstance().onResume();
    }

    public void onPause() {
        SdkManager.getInstance().dispatchPause();
        ReportSdk.getInstance().onPause();
    }

    public void requestNews() {
        // 获取公告
        if (SdkManager.getInstance().getSession() != null) {
            return;
        } else {

            RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
            builder.setTag("news");
            // The device id is read from currentActivity, so this needs initSdk to have run.
            builder.addParam("device_id", DeviceIdUtil.getDeviceId(currentActivity));
            builder.addParam("uname", "");
            JsonCallback<NewsData> callback = new JsonCallback<NewsData>(
                    NewsData.class) {
                @Override
                protected void onSuccess(NewsData result) {
                    Log.e("eltator", "公告结果已获取");
                    // A status other than 1 only logs "no news".
                    if (result.getStatus() == 1) {
                        if (result.getType() == 1) {
                            NoticeWebDialog dialogFragment = new NoticeWebDialog();
                            // Notices are shown on the activity held in AppConfig.context. A
                            // type other than 1 or 2, even with status 1, shows nothing.
                            dialogFragment.show(((Activity) AppConfig.context).getFragmentManager(), result.getTag());

                        } else if (result.getType() == 2) {
                            NoticeDialog dialogFragment = new NoticeDialog();
                            Bundle bundle = new Bundle();
                            // The aspect ratio from the reply goes to the dialog as an argument,
                            // and the dialog cannot be cancelled.
                            bundle.putFloat("aspect_ratio", result.getAspectRatio());
                            dialogFragment.setArguments(bundle);
                            dialogFragment.setCancelable(false);
                            dialogFragment.show(((Activity) AppConfig.context).getFragmentManager(), result.getTag());
                        }
                    } else {
                        Log.e("eltator", "no news");
                    }
                }

                @Override
                protected void onFailure(int errorCode, String message) {
                    Log.e("eltator", "no news");
                }
            };
            builder.build().start(callback);
        }
    }

    public void onStop() {
        SdkManager.getInstance().dispatchStop();
        ReportSdk.getInstance().onStop();
    }

    public void onDestroy() {
        Log.e("eltator", "onDestroy");
        SdkManager.getInstance().dispatchDestroy();
        ReportSdk.getInstance().onDestroy();
    }

    public void onStart() {
        SdkManager.getInstance().dispatchStart();
        ReportSdk.getInstance().onStart();
    }

    public void onRestart() {
        SdkManager.getInstance().dispatchRestart();
        ReportSdk.getInstance().onRestart();
    }

    /**
     * The floating button is moved back to the screen edge only on the own channel.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        SdkManager.getInstance().dispatchConfigurationChanged(newConfig);
        if (isEltatorChannel()) {
            FloatingButtonWindow.getInstance().snapToEdge();
        }
        ReportSdk.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveState(Bundle outState) {
        SdkManager.getInstance().dispatchSaveInstanceState(outState);
        ReportSdk.getInstance().onSaveInstanceState(outState);
    }

    /**
     * Pay results are decoded first, then modules see the result, and finally any one-shot
     * listener waiting for a return from settings.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理支付结果
        handlePayResult(requestCode, resultCode, data);

        SdkManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 支付成功后处理
     */
    private void handlePayResult(int requestCode, int resultCode, Intent data) {
        Log.e("eltator", "requestCode : " + requestCode);
        Log.e("eltator", "resultCode : " + resultCode);

        // payCode keeps 10033 when respCode matches no branch. Example: "PENDING" posts a
        // PayResultEvent with 10033 and an empty message.
        int payCode = 10033;
        String message = "";
        // Pay results are handled here only while a payment is running on the own platform:
        // channel "1" or "68", or platform flag 1. Channel "67" is left out here even though
        // isEltatorChannel accepts it.
        if (Constants.TWPAYDIALOGSHOWING) {
            if (AppConfig.channelId.equals("1") || AppConfig.channelId.equals("68") || ChannelControlManager.getChannleConfigured() == ChannelControlManager.isEltator) {
                // Without result data nothing is posted, so the game gets no pay result from this
                // path.
                if (data == null) {
                    Log.i("eltator", "data == null");
                    return;
                } else {
                    String respCode = data.getStringExtra("resultCode");
                    Log.i("eltator", "requestCode : " + requestCode);
                    Log.i("eltator", "resultCode : " + resultCode);
                    Log.i("eltator", "respCode : " + respCode);

                    if (TextUtils.isEmpty(respCode)) {
                        respCode = data.getStringExtra("pay_result");
                    }

                    // On success two things happen: message 10 goes through SdkManager to
                    // codeListener and onPayResult, and a PayResultEvent is posted below.
                    if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
                        SdkManager.getInstance().notifyMessage(10, "pay success");
                        message = "支付成功";
                        payCode = 10;
                    } else if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("cancel")
                            || TextUtils.isEmpty(respCode) || respCode.equals("NOTPAY")) {
                        SdkManager.getInstance().notifyMessage(33, "pay cancel");
                        message = "支付取消";
                        payCode = 33;
                    } else if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("fail")) {
                        // A failure sets code 11 but sends no SdkManager message; only the
                        // PayResultEvent below carries it.
                        payCode = 11;
                        message = "支付失败";
                    }
                    // The event is posted for success, cancel, failure and unmatched codes alike.
                    EventDispatcher.getInstance().post(new PayResultEvent(payCode, message));
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    public void onAppFocusChanged(boolean hasFocus) {
        SdkManager.getInstance().dispatchWindowFocusChanged(hasFocus);
    }


    /**
     * The floating button is always hidden. Code 70 skips only the toast; the dialog can still
     * appear below.
     */
    public void onLoginError(int code, final String error) {
        FloatingButtonWindow.getInstance().dismissWindow();
        if (code != 70) {
            ToastUtil.showError(currentActivity, error);
        }
        if (!showLoginNotice) {
            return;
        }
        // The shared dialog is left alone while it is added, visible or being removed, so repeated
        // errors do not stack dialogs.
        if (CommonDialog.getInstance().isAdded()
                || CommonDialog.getInstance().isVisible()
                || CommonDialog.getInstance().isRemoving()) {
        } else {
            CommonDialog dialog = CommonDialog.getInstance();
            dialog.setContent("亲爱的玩家，您好！登录异常[" + code + ":" + error + "]，请尽快联系客服协助解决。");
            dialog.setHideRightButton(true);
            dialog.setCancelableFlag(false);
            dialog.setTitleClickListener(new View.OnClickListener() {
                // Counts quick taps on the title. Taps less than 600 ms apart keep counting, and a
                // slower tap resets the count to 0, so the tap after it counts as the first.
                // Example: taps at 0, 300, 550 and 800 ms reach 4 and show the warning toast; two
                // more quick taps reach 6, show the second toast and close the dialog.
                public long firstTime = 0;
                int tapCount = 0;

                @Override
                public void onClick(View v) {
                    long secondTime = System.currentTimeMillis();
                    if (firstTime <= 0) {
                        firstTime = System.currentTimeMillis();
                        tapCount++;
                    } else {
                        if (secondTime - firstTime < 600) {
                            firstTime = System.currentTimeMillis();
                            tapCount++;
                            if (tapCount == 6) {
                                Toast.makeText(currentActivity, "您已删除本地广告位和渠道位", Toast.LENGTH_SHORT)
                                        .show();
                                CommonDialog.getInstance().dismiss();
                            } else if (tapCount == 4) {
                                Toast.makeText(currentActivity, "您即将删除本地广告位和渠道位",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            tapCount = 0;
                            firstTime = 0;
                        }
                    }
                }
            });
            dialog.show(currentActivity.getFragmentManager(), "onAuthResult");
        }
    }

    /**
     * Also called from initSdkComponents with a synthetic result, so modules and ReportSdk see the
     * grant even when the game did not forward one.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkManager.getInstance().dispatchRequestPermissionsResult(requestCode, permissions,
                grantResults);
        ReportSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onNewIntent(Intent intent) {
        SdkManager.getInstance().dispatchNewIntent(intent);
        ReportSdk.getInstance().onNewIntent(intent);
    }

    /**
     * 退出统一入口
     */
    public void onExit(Activity activity) {
        Log.i("eltator", "exit");
        // Example: a third-party channel with platform "0" hands exit to LoginManager.onInit. An
        // empty loginPlatform (init not finished) is not "0", so it takes the SDK exit path.
        if ((isEltatorChannel() && !isExitSupported()) || !loginPlatform.equals("0")) {
            Log.i("eltator", "onResultExit");
            // With ELTATOR_SHOW_EXIT_DIALOG set, event 630 is tracked and the dialog's result,
            // whatever its value, sends message 34. Otherwise 34 is sent at once, and codeListener
            // passes it on as onExitResult(true).
            if (MetaDataUtil.getBooleanMeta(activity, "ELTATOR_SHOW_EXIT_DIALOG")) {
                ReportSdk.getInstance().trackEvent("630");
                SdkFacade.getInstance().showExitDialog(activity, new ExitDialog.Callback() {
                    @Override
                    public void onResult(int i) {
                        SdkManager.getInstance().notifyMessage(34, "exit success");
                    }
                });
            } else {
                SdkManager.getInstance().notifyMessage(34, "exit success");
            }
        } else {
            Log.i("eltator", "isSupportExit");
            LoginManager.getInstance().onInit();
        }
    }

    /**
     * 登录统一入口
     */
    public void login(Activity activity) {
        Log.e("eltator", "sdkLogin");
        //如果不同意用户协议，不允许显示登录弹窗
        if (protocolFlag == 1) {
            if (TextUtils.isEmpty((CharSequence) PrefsUtils.getPref(activity, "INSTALL_TREATY", ""))) {
                Log.e("eltator", "协议没同意，不允许显示登录弹窗(旧)");
                return;
            }
        }
        //如果不同意用户协议，不允许显示登录弹窗
        if (agreementFlag == 1) {
            if (TextUtils.isEmpty((CharSequence) PrefsUtils.getPref(activity, "agreement", ""))) {
                Log.e("eltator", "协议没同意，不允许显示登录弹窗");
                return;
            }
        }

        // 防初始化未完成
        if (TextUtils.isEmpty(loginPlatform)) {
            ToastUtil.showMessage(activity, "正在初始化，请稍后");
            loginPending = true;
            return;
        }

        // 多次点击防护
        if (IsFastClickUtils.isFastClick(300L)) {
            Log.e("eltator", "多次点击，返回...................");
            return;
        }
        Log.e("eltator", "TwBaseInfo.gEltatorLogo:" + AppConfig.logoFlag);

        // Channel 67, or a third-party channel with platform "1", opens the user center. Any other
        // third-party channel hands login to LoginManager, and only the own channel continues
        // below.
        if (AppConfig.channelId.equals("67") || (!isEltatorChannel() && loginPlatform.equals("1"))) {
            openUserCenter(activity);
            return;
        }

        if (!isEltatorChannel()) {
            LoginManager.getInstance().startLogin();
            return;
        }

        Log.i("eltator", "is tencent : " + MetaDataUtil.getBooleanMeta(activity, "ELTATOR_ISTENCENT"));
        // With ELTATOR_ISTENCENT set, the platform page opens with "1". Otherwise logo flag "1"
        // opens the user center, and anything else auto-logs in with the channel meta-data as
        // text, which is "null" when that meta-data is missing.
        if (MetaDataUtil.getBooleanMeta(activity, "ELTATOR_ISTENCENT")) {
            openPlatformPage(activity, "1");
        } else {
            if (AppConfig.logoFlag.equals("1")) {
                openUserCenter(activity);
            } else {
                onLoginPlatformReady(activity, "" + FromMateDataUtils.getObjectFromMateData(SdkManager.getInstance().getApplication(), "ELTATOR_CHANNELID"));
            }
        }
    }

    private void openUserCenter(Activity activity) {
        LoginController.getInstance().showLoginDialogIfNeeded(activity, AppConfig.channelId);
    }

    public void logout(Activity activity) {
        Log.i("eltator", "logout");
        // A third-party channel with platform "0" logs out through LoginManager. Every other case
        // calls the unlogin endpoint behind a loading dialog.
        if (!isEltatorChannel() && loginPlatform.equals("0")) {
            LoginManager.getInstance().logout();
        } else {
            Log.i("eltator", "logout game inner");
            LoadingDialog.show(activity, "正在注销", true);
            RequestBuilder builder = RequestManager.getInstance().newRequestBuilder();
            builder.setTag("unlogin");
            builder.build().start(new JsonCallback<LoginResponse>(
                    LoginResponse.class) {
                @Override
                protected void onSuccess(LoginResponse result) {
                    // Message 8 makes codeListener reset the session and tell the game;
                    // resetSession then runs again here before LogoutEvent is posted.
                    SdkManager.getInstance().notifyMessage(8, "logout success");
                    // 重置 session
                    resetSession();
                    EventDispatcher.getInstance().post(new LogoutEvent());
                }

                @Override
                public void onError(int errorCode, String message) {
                    // The base class handles the error first, then the loading dialog is closed.
                    super.onError(errorCode, message);
                    LoadingDialog.dismiss();
                }

                @Override
                protected void onFailure(int errorCode, String message) {
                    super.onFailure(errorCode, message);
                    LoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * 账号中心
     */
    public void accountCenter(Activity activity) {
        Log.i("eltator", "accountCenter");
        UserCenterDialog dialog = new UserCenterDialog();
        // The dialog gets an empty argument bundle.
        dialog.setArguments(new Bundle());
        dialog.show(activity.getFragmentManager(), "twUserCenterDialog");
    }

    /**
     * 支付统一入口：打开支付界面，结果经 onActivityResult / 消息 10、11、33 回到游戏
     */
    public void pay(Activity activity, TWPayParams params) {
        Log.i("eltator", "pay");
        // The params travel serialized under "TWPayParams". handlePayResult decodes the result
        // only while Constants.TWPAYDIALOGSHOWING is set.
        TwPayNewDialog dialog = new TwPayNewDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TWPayParams", params);
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), "TwPayNewDialog");
    }

    /**
     * 上报游戏角色数据
     */
    public void submitExtendData(Activity activity, TWUserExtraData extraData) {
        Log.i("eltator", "submitExtendData");
        // Each field is copied under a fixed key. A JSONException stops the remaining puts, and
        // the partly filled object is still reported below.
        JSONObject json = new JSONObject();
        try {
            json.put("dataType", extraData.getDataType());
            json.put("serverID", extraData.getServerID());
            json.put("serverName", extraData.getServerName());
            json.put("roleID", extraData.getRoleID());
            json.put("roleName", extraData.getRoleName());
            json.put("roleLevel", extraData.getRoleLevel());
            json.put("roleCreateTime", extraData.getRoleCreateTime());
            json.put("moneyNum", extraData.getMoneyNum());
            json.put("vip", extraData.getVip());
            json.put("power", extraData.getPower());
            json.put("guildId", extraData.getGuildId());
            json.put("guildName", extraData.getGuildName());
            json.put("guildLevel", extraData.getGuildLevel());
            json.put("guildLeader", extraData.getGuildLeader());
            json.put("professionid", extraData.getProfessionid());
            json.put("profession", extraData.getProfession());
            json.put("gender", extraData.getGender());
            json.put("professionroleid", extraData.getProfessionroleid());
            json.put("professionrolename", extraData.getProfessionrolename());
            json.put("guildroleid", extraData.getGuildroleid());
            json.put("guildrolename", extraData.getGuildrolename());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportSdk.getInstance().onReport("submitExtendData", json);
    }

    public InitBeforeBean getInitBeforeData() {
        return initBeforeData;
    }

    /**
     * The pay types retPayType answered, or null before it answered.
     */
    public PayTypeData getPayTypeData() {
        return payTypeData;
    }

    public TaskWorker getWorker() {
        // Created on first use with the name "TwWorker" and reused after that.
        if (worker == null) {
            worker = new TaskWorker("TwWorker");
        }
        return worker;
    }

    public Activity getActivity() {
        return currentActivity;
    }

    /**
     * 注册 onComplete 回调
     *
     * @param context
     */
    private void bindCompleteListener(Context context) {
        // Registers a handler for dynamically proxied calls through ExternalBridge, using this
        // class's loader. Only a method named onComplete has an effect, and every call returns
        // null.
        ExternalBridge.registerCallback(context, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("onComplete")) {
                    // A call with no arguments is ignored. The first argument is URL-encoded as
                    // UTF-8 before it becomes AppConfig.userId.
                    if (args == null) {
                        return null;
                    }
                    try {
                        // Java guarantees UTF-8 support, so the encoding name itself never causes
                        // the catch below to run.
                        AppConfig.userId = URLEncoder.encode(args[0].toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }, GameSdk.class.getClassLoader());


    }
}
