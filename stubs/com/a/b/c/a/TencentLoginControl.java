// Stand-in for the QQ / WeChat sign-in plug-in com.a.b.c.a.TencentLoginControl (shipped outside
// this tree). It signs the user in through the QqLogin stand-in and then logs the SDK in with the
// answered openid and token, as the plug-in hands a sign-in to the SDK: SdkManager.login's verify
// request with the sign-in as its extension; then it tells the waiting login dialog (LoginEvent 1).
package com.a.b.c.a;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.eltator.mobile.eventbus.LoginEvent;

import event.dispatch.EventDispatcher;
import sdk.core.SdkManager;
import sdk.game.entry.net.config.AppConfig;
import sdk.social.tencent.auth.login.QqLogin;

public class TencentLoginControl {

    private static TencentLoginControl instance;

    public static synchronized TencentLoginControl getInstance() {
        if (instance == null) {
            instance = new TencentLoginControl();
        }
        return instance;
    }

    public void doQQLogin(Activity activity) {
        login(activity, "qq");
    }

    public void doWXLogin(Activity activity) {
        login(activity, "wx");
    }

    private void login(Activity activity, String platform) {
        String[] answer = QqLogin.getInstance().signIn(platform);
        if (answer == null) {
            Toast.makeText(activity, "qq".equals(platform) ? "QQ登录已取消" : "微信登录已取消", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject extension = new JSONObject();
        try {
            extension.put("openid", answer[0]);
            extension.put("sessionid", answer[1]);
        } catch (JSONException e) {
            Log.e("qqlogin", "extension: " + e.getMessage());
            return;
        }
        SdkManager.getInstance().login(extension.toString(), AppConfig.channelId);
        // the sign-in is handed over: the login dialog waiting for it (TwLoginDialog_tencent) closes
        EventDispatcher.getDefault().post(new LoginEvent(1, platform + " login"));
    }
}
