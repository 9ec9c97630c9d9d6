/*
 * Entry point the game calls from its activity. Lifecycle callbacks and the login, account center,
 * logout, pay and extended-data calls are passed to the GameSdk singleton, and calls taking an
 * Activity only log an error when it is null. onStart and onStop also show and hide the floating
 * button. onActivityResult first feeds QQ login when both the QQ and WeChat app ids are set and
 * the ELTATOR_ISTENCENT manifest flag is on.
 */
package sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;

import sdk.game.entry.exit.ExitDialog;
import ui.floating.FloatingButtonWindow;
import sdk.game.entry.net.config.AppConfig;
import sdk.core.SdkManager;
import sdk.core.SdkViewListener;
import sdk.main.GameSdk;
import sdk.util.MetaDataUtil;
import sdk.social.tencent.auth.login.QqLogin;

public class SdkFacade {
    private static SdkFacade instance;

    /** Screen orientation the game asked for in initGame. */
    private int screenOrientation;

    private SdkFacade() {
    }

    /**
     * Lazy singleton with a private constructor and no locking; the first call creates the
     * instance and later calls return it.
     */
    public static SdkFacade getInstance() {
        if (instance == null) {
            instance = new SdkFacade();
        }

        return instance;
    }

    public void onResume() {
        GameSdk.getInstance().onResume();
    }

    public void onStart() {
        // Back in front: the float button shows again while a user is logged in, and it hides
        // when the game goes to the background (onStop).
        if (SdkManager.getInstance().getSession() != null) {
            FloatingButtonWindow.getInstance().showButton();
        }
        GameSdk.getInstance().onStart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same condition SdkInitializer.initChannel uses before QqLogin.init, so results reach QQ
        // login only when it was set up there. When both ids are set, AppConfig.context must be
        // non-null, because getBooleanMeta uses it before its try block.
        if (!TextUtils.isEmpty(AppConfig.qqAppId) && !TextUtils.isEmpty(AppConfig.wxAppId) && MetaDataUtil.getBooleanMeta(AppConfig.context, "ELTATOR_ISTENCENT")) {
            QqLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        // GameSdk receives every result, whether or not QQ login also took it.
        GameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GameSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onExit(Activity activity) {
        if (activity == null) {
            Log.e("PlaySdk", "exit: activity is null");
        } else {
            GameSdk.getInstance().onExit(activity);
        }
    }

    public void initSdk(Activity activity, Bundle savedInstanceState, SdkViewListener listener) {
        if (activity == null) {
            Log.e("PlaySdk", "initSDK; activity is null");
        } else {
            GameSdk.getInstance().initSdk(activity, savedInstanceState, listener);
        }
    }

    public void showExitDialog(Activity activity, ExitDialog.Callback callback) {
        if (activity == null) {
            Log.e("PlaySdk", "exit: activity is null");
        } else {
            // Shown directly on the activity's FragmentManager rather than through GameSdk; the
            // Chinese string is only the fragment tag.
            new ExitDialog(callback).show(activity.getFragmentManager(), "退出确认");
        }
    }

    public void onNewIntent(Intent intent) {
        GameSdk.getInstance().onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration configuration) {
        GameSdk.getInstance().onConfigurationChanged(configuration);
    }

    public void onSaveInstanceState(Bundle outState) {
        GameSdk.getInstance().onSaveState(outState);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        GameSdk.getInstance().onAppFocusChanged(hasFocus);
    }

    public void onPause() {
        GameSdk.getInstance().onPause();
    }

    public void onStop() {
        // Hidden before GameSdk.onStop runs; onStart shows the button again only if a session
        // exists.
        FloatingButtonWindow.getInstance().hideButton();

        GameSdk.getInstance().onStop();
    }

    public void onRestart() {
        GameSdk.getInstance().onRestart();
    }

    public void onDestroy() {
        GameSdk.getInstance().onDestroy();
    }

    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    public void login(Activity activity) {
        if (activity == null) {
            Log.e("PlaySdk", "login: activity is null");
        } else {
            GameSdk.getInstance().login(activity);
        }
    }

    public void accountCenter(Activity activity) {
        if (activity == null) {
            Log.e("PlaySdk", "accountCenter: activity is null");
        } else {
            GameSdk.getInstance().accountCenter(activity);
        }
    }

    public void logout(Activity activity) {
        if (activity == null) {
            Log.e("PlaySdk", "logout: activity is null");
        } else {
            GameSdk.getInstance().logout(activity);
        }
    }

    /**
     * Same null-activity guard as the other account calls; the params object is passed straight to
     * GameSdk.
     */
    public void pay(Activity activity, TWPayParams params) {
        if (activity == null) {
            Log.e("PlaySdk", "pay: activity is null");
        } else {
            GameSdk.getInstance().pay(activity, params);
        }
    }

    public void submitExtendData(Activity activity, TWUserExtraData extraData) {
        if (activity == null) {
            Log.e("PlaySdk", "submitExtendData: activity is null");
        } else {
            GameSdk.getInstance().submitExtendData(activity, extraData);
        }
    }
}
