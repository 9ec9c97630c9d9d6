/*
 * Runs the SDK's login UI and the work after a login succeeds. Each entry point either opens the
 * switch-account popup or adds a login dialog fragment under the shared tag "logindialog". The
 * popup opens when auto login is on and a stored account and password exist; a fragment already
 * registered under the tag is reused. requestLogin posts the credentials and stores the answer in
 * the static AppConfig.loginResponse. onLoginResult then either reopens the login UI, when the
 * login type is "dialog", or runs onLoginSuccess. That method saves the account, shows the
 * floating button and a welcome toast, and passes a JSON payload to SdkManager.login.
 */
package sdk.entry;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import sdk.game.entry.ui.toast.ToastUtil;
import sdk.game.base.util.DeviceIdUtil;
import com.eltator.gamesdk.manager.ChannelControlManager;
import app.dialog.BaseDialogFragment;
import app.dialog.CommonDialog;
import app.dialog.LoginCheckDialog;
import sdk.game.entry.dialog.LoginDialog;
import com.eltator.gamesdk.dialog.TwLoginDialog_qudao;
import com.eltator.gamesdk.dialog.TwLoginDialog_tencent;
import app.dialog.RegisterQuickDialog;
import ui.floating.FloatingButtonWindow;
import sdk.game.base.app.AppUtil;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.entry.popup.SwitchPopup;
import app.support.AccountManager;
import app.support.PrefsUtils;
import app.support.ResUtil;
import app.deeplink.DeeplinkFloatView;
import sdk.core.SdkManager;
import sdk.main.GameSdk;
import sdk.util.MetaDataUtil;
import com.eltator.gamesdk.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * Lazily created singleton with no locking; the public constructor also allows extra instances,
 * and LoginStateListener calls back into whichever instance opened the popup.
 */
public class LoginController {
    private static LoginController instance;

    public LoginController() {
    }

    public static LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }

        return instance;
    }

    /**
     * Reuses a fragment already registered under "logindialog" instead of creating a second one.
     * Only a newly built LoginDialog gets the cancelable flag: it is uncancelable when the
     * manifest flag ELTATOR_LOGIN_UNCANCELABLE is true, and cancelable when the key is missing,
     * which reads as false.
     */
    private BaseDialogFragment getLoginDialog(FragmentManager manager, Activity activity) {
        BaseDialogFragment dialog = (BaseDialogFragment) manager.findFragmentByTag("logindialog");
        if (dialog == null) {
            dialog = new LoginDialog();
            dialog.setCancelable(!MetaDataUtil.getBooleanMeta(activity, "ELTATOR_LOGIN_UNCANCELABLE"));
        }

        return dialog;
    }

    /**
     * Hides the floating and deeplink buttons, then offers the switch popup only if four things
     * hold: the isautologin pref is true, the stored account is non-empty, the stored password is
     * non-empty, and AccountManager knows the account. Otherwise it shows the standard
     * LoginDialog. The two sibling entry points skip the AccountManager check.
     */
    public void autoLogin(Activity activity, String extra) {
        FloatingButtonWindow.getInstance().dismissWindow();
        DeeplinkFloatView.getInstance().hideButton();
        if ((Boolean) PrefsUtils.getPref(activity, "isautologin", false) && !TextUtils.isEmpty(ResUtil.getString2(activity, "eltator_account")) && !TextUtils.isEmpty(ResUtil.getString2(activity, "eltator_password")) && AccountManager.hasSavedAccount(ResUtil.getString2(activity, "eltator_account"))) {
            this.showSwitchPopup(activity, extra);
        } else {
            FragmentManager manager = activity.getFragmentManager();
            this.showDialog(manager, this.getLoginDialog(manager, activity));
        }
    }

    /**
     * platflag is always "1". A JSON error is only logged, so the string may lack later keys.
     * Example: ("a","s","u","7","9") gives
     * {"openid":"a","sessionid":"s","uuid":"u","agent_id":"7","site_id":"9","platflag":"1"}.
     */
    private String buildLoginJson(String openId, String sessionId, String uuid, String agentId, String siteId) {
        JSONObject json = new JSONObject();

        try {
            json.put("openid", openId);
            json.put("sessionid", sessionId);
            json.put("uuid", uuid);
            json.put("agent_id", agentId);
            json.put("site_id", siteId);
            json.put("platflag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Returns early if the activity is null or finishing. AppConfig.loginResponse must already be
     * set: the guard below protects only the level and token, while the final payload build reads
     * the response directly.
     */
    public void onLoginSuccess(final Activity activity, final String account, final String password, final boolean savePassword, final String loginFlag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Activity.isDestroyed exists from API 17, and the strict comparison means the check runs
        // only on API 18 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }

        if (AppConfig.loginResponse != null) {
            // An empty level becomes 0; a non-numeric level throws NumberFormatException, which
            // this method does not catch.
            GameSdk.getInstance().getSdkData().setLevel(TextUtils.isEmpty(AppConfig.loginResponse.getLevel()) ? 0 : Integer.parseInt(AppConfig.loginResponse.getLevel()));
            GameSdk.getInstance().getSdkData().setToken(AppConfig.loginResponse.getToken());
        }

        final String mAgentId = AppUtil.getAgentId(activity);
        final String mSiteId = AppUtil.getSiteId(activity);
        LoginCheckDialog.checkBindRequired(activity);
        Log.i("PlaySdk", "mAgentId = " + mAgentId);
        Log.i("PlaySdk", "mSiteId = " + mSiteId);
        final String mUuid = DeviceIdUtil.getUuid(activity);
        // Closes the loading spinner and any login dialog. dismissAllowingStateLoss avoids an
        // exception if the activity has already saved its state.
        LoadingDialog.dismiss();
        BaseDialogFragment loginDialog = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
        if (loginDialog != null) {
            loginDialog.dismissAllowingStateLoss();
        }

        // Saves the account only when both strings are non-empty and the flag is "1" or "68", or
        // the channel config equals isEltator. loginFlag must be non-null here because equals is
        // called on it.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            Log.e("PlaySdk", "no save ac");
            if (loginFlag.equals("1") || loginFlag.equals("68") || ChannelControlManager.getChannleConfigured() == ChannelControlManager.isEltator) {
                AccountManager.saveAccount(activity, account, password, savePassword);
            }
        }

        FloatingButtonWindow.getInstance().showWindow(activity);
        // The toast uses a custom layout looked up by name through ResUtil, shown at the top of
        // the screen, with a welcome-back greeting that includes the account name.
        View view = LayoutInflater.from(activity).inflate(ResUtil.getResId("layout", "eltator_dialog_swiaccountloading"), null);
        ((TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_loading_text"))).setText("亲爱的" + account + ",欢迎回来");
        Toast toast;
        (toast = new Toast(activity)).setGravity(Gravity.TOP, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
        // openid is the account from the server response, not the account argument.
        String loginJson = this.buildLoginJson(AppConfig.loginResponse.getAccount(), AppConfig.loginResponse.getSessionId(), mUuid, mAgentId, mSiteId);
        SdkManager.getInstance().login(loginJson, loginFlag);
    }

    /**
     * If the response's login type is "dialog", the login UI is reopened through autoLogin with
     * the response's target as the extra string, and the method stops. Otherwise the login
     * completes. Any exception in that check, such as a null response, is logged and falls through
     * to onLoginSuccess.
     */
    public void onLoginResult(final Activity activity, final String account, final String password, final boolean savePassword, final String loginFlag, LoginResponse response) {
        boolean dialogShown = false;
        try {
            if ("dialog".equals(response.getLoginType())) {
                this.autoLogin(activity, response.getTarget());
                dialogShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dialogShown) {
            return;
        }

        LoginController.getInstance().onLoginSuccess(activity, account, password, savePassword, loginFlag);
    }

    /**
     * Uses the same popup condition as autoLogin minus the AccountManager check; otherwise it
     * shows or reuses a TwLoginDialog_qudao. The first pref read only feeds the log line.
     */
    public void showLoginDialogIfNeeded(Activity activity, String extra) {
        FloatingButtonWindow.getInstance().dismissWindow();
        DeeplinkFloatView.getInstance().hideButton();
        Boolean autoLoginDefault = false;
        boolean autoLogin = (Boolean) PrefsUtils.getPref(activity, "isautologin", autoLoginDefault);
        Log.i("PlaySdk", autoLogin + "----" + ResUtil.getString2(activity, "eltator_account"));
        if ((Boolean) PrefsUtils.getPref(activity, "isautologin", autoLoginDefault) && !TextUtils.isEmpty(ResUtil.getString2(activity, "eltator_account")) && !TextUtils.isEmpty(ResUtil.getString2(activity, "eltator_password"))) {
            this.showSwitchPopup(activity, extra);
        } else {
            FragmentManager manager = activity.getFragmentManager();
            BaseDialogFragment dialog = (BaseDialogFragment) manager.findFragmentByTag("logindialog");
            if (dialog == null) {
                dialog = new TwLoginDialog_qudao();
                dialog.setCancelable(!MetaDataUtil.getBooleanMeta(activity, "ELTATOR_LOGIN_UNCANCELABLE"));
            }

            this.showDialog(manager, dialog);
        }

    }

    /**
     * Same flow as showLoginDialogIfNeeded, but a new fragment is a TwLoginDialog_tencent.
     */
    public void showQqLogin(Activity activity, String extra) {
        FloatingButtonWindow.getInstance().dismissWindow();
        DeeplinkFloatView.getInstance().hideButton();
        if ((Boolean) PrefsUtils.getPref(activity, "isautologin", false) && !TextUtils.isEmpty(ResUtil.getString2(activity, "eltator_account")) && !TextUtils.isEmpty(ResUtil.getString2(activity, "eltator_password"))) {
            this.showSwitchPopup(activity, extra);
        } else {
            FragmentManager manager = activity.getFragmentManager();
            BaseDialogFragment dialog = (BaseDialogFragment) manager.findFragmentByTag("logindialog");
            if (dialog == null) {
                dialog = new TwLoginDialog_tencent();
                dialog.setCancelable(!MetaDataUtil.getBooleanMeta(activity, "ELTATOR_LOGIN_UNCANCELABLE"));
            }

            this.showDialog(manager, dialog);
        }

    }

    /**
     * Adds the dialog only if it is not already added, visible or being removed, so repeated calls
     * do not stack copies. From API 24 commitNowAllowingStateLoss attaches it synchronously.
     * Earlier versions commit and then executePendingTransactions for the same effect, so a
     * following findFragmentByTag sees it at once.
     */
    private void showDialog(FragmentManager manager, BaseDialogFragment dialog) {
        if (dialog != null && !dialog.isAdded() && !dialog.isVisible() && !dialog.isRemoving()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager.beginTransaction().add(dialog, "logindialog").commitNowAllowingStateLoss();
            } else {
                manager.beginTransaction().add(dialog, "logindialog").commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
        }
    }

    /**
     * The context parameter is not used: AppConfig.context is read instead and later cast to
     * Activity, so it must be an activity. A null password throws inside the try, is logged, and
     * no request is sent.
     */
    public void requestLogin(final Context context, final String account, final String password, final boolean proceed, final String loginFlag) {
        String sessionId = "" + PrefsUtils.getPref(AppConfig.context, "sessionid", "");

        try {
            // A 32-character password, the length of an MD5 hex string, is sent as type 2; any
            // other length, for example 8, is sent as type 1.
            int type = password.length() == 32 ? 2 : 1;
            RequestBuilder builder;
            (builder = RequestManager.getInstance().newRequestBuilder()).setTag("login");
            builder.addParam("uname", account);
            builder.addParam("phpsessid", sessionId);
            builder.addParam("pwd", password);
            builder.addParam("type", "" + type);
            builder.build().start(new JsonCallback<LoginResponse>(LoginResponse.class) {
                @Override
                protected void onSuccess(LoginResponse response) {
                    // Stored globally before onLoginResult because onLoginSuccess reads the token,
                    // level, account and session id from here.
                    AppConfig.loginResponse = response;
                    if (proceed) {
                        // When proceed is true, skipCheck is set and the quick-register dialog
                        // opens, and the login result is still processed afterwards.
                        LoginCheckDialog.skipCheck = true;
                        RegisterQuickDialog.showRegisterDialog((Activity) AppConfig.context, account, password);
                    }
                    // savePassword comes from the "savepsd" pref and defaults to true.
                    LoginController.this.onLoginResult((Activity) AppConfig.context, account, password, (Boolean) PrefsUtils.getPref(AppConfig.context, "savepsd", true), loginFlag, response);

                }

                @Override
                protected void onFailure(int code, String message) {
                    // On failure the spinner closes and the server's message is toasted; nothing
                    // is saved.
                    LoadingDialog.dismiss();
                    ToastUtil.showToast(AppConfig.context, message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The listener carries this controller, the activity and the extra string; the popup is not
     * dismissed by touches outside it.
     */
    private void showSwitchPopup(Activity activity, String extra) {
        if (activity != null && !activity.isFinishing()) {
            SwitchPopup popup = new SwitchPopup(activity);
            popup.setListener(new LoginStateListener(this, activity, extra));
            popup.setOutsideTouchable(false);
            popup.show();
        }
    }
}
