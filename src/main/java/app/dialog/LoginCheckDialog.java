/*
 * Decides after login whether to start the bind-phone flow. Nothing happens without a login
 * response, when skipCheck is set or when the bind state is empty. Otherwise BindPhoneManager is
 * called only for bind state "0" with bind mode 1.
 */
package app.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import app.bindphone.BindPhoneManager;
import sdk.game.entry.net.config.AppConfig;

public class LoginCheckDialog {
    public static boolean skipCheck;


    public static void checkBindRequired(Activity activity) {
        if (AppConfig.loginResponse == null) {
            return;
        }

        if (skipCheck || TextUtils.isEmpty(AppConfig.loginResponse.getBindState())) {
            return;
        }



        if (AppConfig.loginResponse.getBindState().equals("0")) {

            if(AppConfig.loginResponse.getBindMode() == 1){
                BindPhoneManager.getInstance().initBindPhoneSwitch(activity, 1);
            }

        }

    }

}
