/*
 * Reacts to the two choices of the switch-account popup, keeping the controller, activity and
 * extra string it was built with. Choosing another login turns auto login off and reopens a login
 * dialog. Retrying auto login posts the stored account and password again, and
 * LoginRequestCallback handles the answer.
 */
package sdk.entry;

import android.app.Activity;

import ui.callback.OnStateListener;
import ui.floating.FloatingButtonWindow;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import app.support.PrefsUtils;
import app.support.ResUtil;
import sdk.core.SdkManager;
import sdk.main.GameSdk;
import sdk.util.MetaDataUtil;

class LoginStateListener implements OnStateListener {
    final LoginController controller;
    final Activity activity;
    final String extra;

    LoginStateListener(LoginController controller, Activity activity, String extra) {
        this.controller = controller;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public void onLoginConfirmed() {
        FloatingButtonWindow.getInstance().dismissWindow();
        PrefsUtils.putPref(SdkManager.getInstance().getApplication(), "isautologin", false);
        // Channel "67" or a non-Eltator channel gets the qudao dialog. Otherwise the
        // ELTATOR_ISTENCENT manifest flag picks the Tencent dialog or the standard one. Because
        // isautologin was just set to false, each path skips the popup and shows a dialog.
        if (!AppConfig.channelId.equals("67") && GameSdk.isEltatorChannel()) {
            if (MetaDataUtil.getBooleanMeta(this.activity, "ELTATOR_ISTENCENT")) {
                this.controller.showQqLogin(this.activity, this.extra);
            } else {
                this.controller.autoLogin(this.activity, this.extra);
            }

        } else {
            this.controller.showLoginDialogIfNeeded(this.activity, this.extra);
        }
    }

    @Override
    public void onAutoLoginRetry() {
        String account = ResUtil.getString2(this.activity, "eltator_account");
        String password = ResUtil.getString2(this.activity, "eltator_password");
        // Same rule as requestLogin, where 32 characters gives type 2; unlike that request, no
        // phpsessid is sent.
        int type = password.length() == 32 ? 2 : 1;

        RequestBuilder builder;
        (builder = RequestManager.getInstance().newRequestBuilder()).setTag("login");
        builder.addParam("uname", account);
        builder.addParam("pwd", password);
        builder.addParam("type", "" + type);
        builder.build().start(new LoginRequestCallback(this, LoginResponse.class, account, password));
    }
}
