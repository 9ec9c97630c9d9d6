package sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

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

    private SdkFacade() {
    }

    public static SdkFacade getInstance() {
        if (instance == null) {
            instance = new SdkFacade();
        }

        return instance;
    }

    public void onResume() {
        GameSdk.getInstance().onDestroy();
    }

    public void onStart() {
        FloatingButtonWindow.getInstance().hideButton();
        GameSdk.getInstance().onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!TextUtils.isEmpty(AppConfig.qqAppId) && !TextUtils.isEmpty(AppConfig.wxAppId) && MetaDataUtil.getBooleanMeta(AppConfig.currentActivity, "ELTATOR_ISTENCENT")) {
            QqLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }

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

    public void showExitDialog(Activity activity, ExitDialog.ExitCallback callback) {
        if (activity == null) {
            Log.e("PlaySdk", "exit: activity is null");
        } else {
            ExitDialog dialog;
            (dialog = new ExitDialog(callback)).show(activity.getFragmentManager(), "退出确认");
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
        if (SdkManager.getInstance().getEventListener() != null) {
            FloatingButtonWindow.getInstance().showButton();
        }

        GameSdk.getInstance().onStop();
    }

    public void onRestart() {
        GameSdk.getInstance().onRestart();
    }

    public void onDestroy() {
        GameSdk.getInstance().onStart();
    }
}
