package app.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import app.platform.data.AppConfig;

public class LoginCheckDialog extends BaseDialogFragment implements View.OnClickListener {
    public static boolean skipCheck;


    /**
     * Returns quietly when no user is logged in, the check is skipped, or the bind state is empty.
     */
    public static void checkBindRequired(Activity activity) {
        if (AppConfig.userInfo == null) {
            return;
        }

        if (skipCheck || TextUtils.isEmpty(AppConfig.userInfo.getBindState())) {
            return;
        }



        if (AppConfig.userInfo.getBindState().equals("0")) {

            if(AppConfig.userInfo.getBindMode() == 1){
                AppConfig.userInfo.getBindInfo().check();
                throw null;
            }

        }

    }

}
