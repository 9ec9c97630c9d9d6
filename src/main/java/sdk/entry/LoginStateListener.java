package sdk.entry;

import android.app.Activity;

import ui.callback.OnStateListener;
import ui.floating.FloatingButtonWindow;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.entry.utils.PrefsUtils;
import sdk.game.entry.utils.ResUtil;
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
        PrefsUtils.put(SdkManager.getInstance().getApplication(), "isautologin", false);
        if (!AppConfig.channelCode.equals("67") && GameSdk.getInstance().isOfficialChannel()) {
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
        String account = ResUtil.getStringValue(this.activity, "eltator_account");
        String password = ResUtil.getStringValue(this.activity, "eltator_password");
        int type = password.length() == 32 ? 2 : 1;

        RequestBuilder builder;
        (builder = RequestManager.getInstance().newBuilder()).setAction("login");
        builder.addParam("uname", account);
        builder.addParam("pwd", password);
        builder.addParam("type", "" + type);
        builder.build().execute(new LoginRequestCallback(this, LoginResponse.class, account, password));
    }
}
