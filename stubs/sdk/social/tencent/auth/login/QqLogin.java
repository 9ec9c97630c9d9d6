// Stand-in for the QQ / WeChat sign-in service that sdk.social.tencent.auth.login.QqLogin wraps
// (Tencent's open SDK and the QQ / WeChat apps, not in this tree). The user signed in to the
// QQ / WeChat app is named with signInAs; a sign-in answers that user's openid (one per app and
// user, as the real service gives) and a fresh access token.
package sdk.social.tencent.auth.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

import sdk.game.entry.net.config.AppConfig;
import sdk.util.Md5Util;

public class QqLogin {

    private static QqLogin instance;

    private Activity activity;

    private String signedInUser;

    public static synchronized QqLogin getInstance() {
        if (instance == null) {
            instance = new QqLogin();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        Log.i("qqlogin", "init qq appid : " + AppConfig.qqAppId + ", wx appid : " + AppConfig.wxAppId);
    }

    /**
     * Names the user signed in to the QQ / WeChat app on this device (null: nobody).
     */
    public void signInAs(String user) {
        this.signedInUser = user;
    }

    /**
     * Signs in on "qq" or "wx": {openid, access token}, or null when nobody is signed in to the
     * app (the sign-in is cancelled).
     */
    public String[] signIn(String platform) {
        if (signedInUser == null) {
            Log.i("qqlogin", platform + " sign-in cancelled: nobody signed in");
            return null;
        }
        String appId = "qq".equals(platform) ? AppConfig.qqAppId : AppConfig.wxAppId;
        String openId = Md5Util.md5(platform + ":" + appId + ":" + signedInUser).toUpperCase();
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        Log.i("qqlogin", platform + " signed in : " + signedInUser + " openid " + openId);
        return new String[]{openId, accessToken};
    }

    /**
     * The sign-in apps answer through the host activity's result; this stand-in answers at once
     * in signIn, so a result reaching here carries nothing to deliver.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("qqlogin", "onActivityResult " + requestCode + " " + resultCode + (activity == null ? " before init" : ""));
    }
}
