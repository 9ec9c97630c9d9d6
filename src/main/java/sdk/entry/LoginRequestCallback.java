/*
 * Takes the answer to the auto-login retry that LoginStateListener sends. On success it stores the
 * response in AppConfig.loginResponse and routes it through LoginController.onLoginResult; on
 * failure it closes the loading dialog and toasts the server's message.
 */
package sdk.entry;

import java.lang.reflect.Type;

import sdk.game.entry.ui.toast.ToastUtil;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.JsonCallback;
import com.eltator.gamesdk.widget.LoadingDialog;

/**
 * 登录回调
 */
class LoginRequestCallback extends JsonCallback<LoginResponse> {
    final LoginStateListener listener;
    final String account;
    final String password;

    LoginRequestCallback(LoginStateListener listener, Type type, String account, String password) {
        super(type);
        this.listener = listener;
        this.account = account;
        this.password = password;
    }

    @Override
    protected void onSuccess(LoginResponse response) {
        AppConfig.loginResponse = response;
        // savePassword is passed as true, and the listener's extra string goes in as the login
        // flag.
        LoginController.getInstance().onLoginResult(this.listener.activity, this.account, this.password, true, this.listener.extra, response);
    }

    @Override
    protected void onFailure(int code, String message) {
        LoadingDialog.dismiss();
        ToastUtil.show(this.listener.activity, message);
    }
}
