/*
 * Fetches the bind-phone switch configuration for the logged-in session and then shows a bind
 * dialog in the mode that this configuration assigns to the caller's code. getInstance hands out
 * one shared manager whose bindState keeps the last fetched configuration. initBindPhoneSwitch
 * fills bindState through a network request, and its success callback goes straight into
 * handleBindAction. That method maps codes 1, 2 and 3 to the normal, change and force modes, and
 * treats any other code as mode 0. showBindDialog adds the dialog fragment to the activity only
 * for a non-zero mode.
 */
package app.bindphone;

import android.app.Activity;
import android.util.Log;

import app.dialog.BindPhoneSwitchDialog;
import app.domain.DomainManager;
import app.model.BindPhoneData;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.entry.net.config.AppConfig;

/**
 * 绑定手机管理类
 */
public class BindPhoneManager {

    private static BindPhoneManager instance;

    private BindPhoneData bindState;

    /**
     * Creates the shared manager lazily; the second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static BindPhoneManager getInstance() {
        if (instance == null) {
            synchronized (BindPhoneManager.class) {
                if (instance == null) {
                    instance = new BindPhoneManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化绑定手机开关
     */
    public void initBindPhoneSwitch(final Activity activity, final int bindPhoneCall) {
        if (activity == null) {
            return;
        }
        // When a configuration is already loaded, code 4 sets its switch state to 0 and skips the
        // request. With none loaded, code 4 falls through and fetches, and handleBindAction then
        // maps 4 to mode 0, so no dialog appears.
        if (bindPhoneCall == 4) {
            if (bindState != null) {
                bindState.getSwitchConfig().setSwitchState(0);
                return;
            }
        }
        // The switch is asked for the logged-in user's session; without one there is nobody to bind.
        LoginResponse user = AppConfig.loginResponse;
        if (user == null) {
            return;
        }
        RequestBuilder requestBuilder = RequestManager.getInstance().newRequestBuilder();
        requestBuilder.setUrl(DomainManager.bindPhoneUrl);
        requestBuilder.setTag("bindPhoneSwitch");
        requestBuilder.addParam("phpsessid", user.getSessionId());
        requestBuilder.build().start(new ResponseCallback<BindPhoneData>(BindPhoneData.class) {
            @Override
            protected void onSuccess(BindPhoneData data) {
                // Stored before dispatch, so later handleBindAction calls reuse this configuration
                // without a new request.
                bindState = data;
                handleBindAction(activity, bindPhoneCall);
            }

            @Override
            protected void onFailure(int code, String msg) {
                // Failure is only logged and bindState keeps its earlier value, which may be null.
                Log.e("gamesdk", "initBindPhoneSwitch---" + msg);

            }
        });
    }

    /**
     * 处理绑定操作
     */
    public int handleBindAction(Activity activity, int bindPhoneCall) {
        // Every path returns 0; with no configuration yet, no dialog is shown.
        if (bindState == null) {
            //未初始化
            return 0;
        }
        if (bindPhoneCall == 1) {
            showBindDialog(activity, bindState.getSwitchConfig().getNormalMode());
        } else if (bindPhoneCall == 2) {
            showBindDialog(activity, bindState.getSwitchConfig().getChangeMode());
        } else if (bindPhoneCall == 3) {
            showBindDialog(activity, bindState.getSwitchConfig().getForceMode());
        } else {
            showBindDialog(activity, 0);
        }
        return 0;
    }


    /**
     * 展示绑定弹窗
     */
    private void showBindDialog(Activity activity, int mode) {
        // Mode 0 means the switch asks for no dialog.
        if (mode == 0) {
            return;
        }
        BindPhoneSwitchDialog switchDialog = new BindPhoneSwitchDialog();
        switchDialog.setMode(mode);
        if (!switchDialog.isAdded() && !switchDialog.isVisible() && !switchDialog.isRemoving()) {
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            activity.getFragmentManager().beginTransaction().add(switchDialog, "bindPhoneSwitchDialogFragment").commitAllowingStateLoss();
        }

    }

}
