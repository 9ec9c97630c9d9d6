/*
 * Fills the static AppConfig state that the login classes read, and forwards login requests.
 * initChannel copies the game's InitParams into AppConfig, and AppConfig.context is later cast to
 * Activity, so it must be one. It also sets up QQ login when the Tencent flag and both app ids are
 * present. login and loginAgain both end in LoginController.requestLogin.
 */
package sdk.entry;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import sdk.game.entry.init.InitParams;
import sdk.game.entry.net.config.AppConfig;
import app.deeplink.DeeplinkFloatView;
import sdk.util.MetaDataUtil;
import sdk.social.tencent.auth.login.QqLogin;

public class SdkInitializer {
    private static SdkInitializer instance;

    public SdkInitializer() {
        // Created on the calling thread; the instance is not kept.
        new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        DeeplinkFloatView.getInstance().attach((Activity) AppConfig.context);
                        return;
                    case 1:
                        DeeplinkFloatView.getInstance().dismissFloat();
                        return;
                    default:
                }
            }
        };
    }

    public static SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }

        return instance;
    }

    /**
     * The context is not read. Returns the server account of the last login, or "" before any
     * login has stored a response.
     */
    public String getAccount(Context context) {
        try {
            if (AppConfig.loginResponse != null) {
                return AppConfig.loginResponse.getAccount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PlaySdk", "getAccount:LoginReturn is null");
        }

        return "";
    }

    public void login(Context context, String account, String password, boolean proceed, String loginFlag) {
        LoginController.getInstance().requestLogin(context, account, password, proceed, loginFlag);
    }

    public void loginAgain(Context context, String account, String password, boolean proceed, String loginFlag) {
        this.login(context, account, password, proceed, loginFlag);
    }

    public void initChannel(InitParams params) {
        AppConfig.appId = params.getGameId();
        AppConfig.appKey = params.getAppKey();
        AppConfig.context = params.getActivity();
        AppConfig.wxAppId = params.getWxAppId();
        AppConfig.qqAppId = params.getQqAppId();
        AppConfig.channelId = params.getChannelId();
        AppConfig.logoFlag = params.getLogo();

        // Failures while setting up QQ login are logged, not rethrown, so the AppConfig fields
        // above stay set.
        try {
            if (!TextUtils.isEmpty(AppConfig.wxAppId) && !TextUtils.isEmpty(AppConfig.qqAppId) && MetaDataUtil.getBooleanMeta(AppConfig.context, "ELTATOR_ISTENCENT")) {
                Log.i("qqlogin", "inital qqappid : " + params.getQqAppId());
                Log.i("qqlogin", "inital wxqppid : " + params.getWxAppId());
                QqLogin.getInstance().init((Activity) AppConfig.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PlaySdk", "initQqAndQxLogin:" + e.getMessage());
        }

    }
}
