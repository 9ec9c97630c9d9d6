package sdk.core;

import app.net.model.LoginResult;

/**
 * The game's callback: the results of init, login, logout, pay and exit, named as
 * GameSdk's message listener hands them on (codes 1/2 init, 36 login, 8/37 logout, 10/11/33 pay,
 * 34 exit, 38 extra event).
 */
public interface SdkViewListener {

    void onInitResult(int code);

    void onLoginResult(LoginResult result);

    void onExitResult(boolean success);

    void onLogout(int code);

    void onExtraEvent(boolean result);

    void onPayResult(int code);
}
