/*
 * Callback contract for the reporting pipeline: lifecycle calls, permission results, new intents,
 * configuration changes and state saving, plus data calls for messages, token events, tracked
 * events and named JSON reports. ReportSdk, DelegatingListener and ListenerList implement it to
 * pass each call down a chain and fan it out to registered listeners, while NoOpListener ends the
 * chain doing nothing.
 */
package app.report;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import sdk.core.Token;

import org.json.JSONObject;

/**
 * 数据上报回调监听器
 */
public interface SdkListener {

    void onStart();

    void onMessage(int what, String message);

    //危险权限敏感权限申请回调
    void onRequestPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults);

    void onAttach(Context context);

    void onCreate(Context context, Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onEvent(Token token, String event, boolean result);

    void onTrack(String eventName, String eventTime);

    void onReport(String name, JSONObject json);

    void onResume();

    void onCustomReport(String name, JSONObject json);

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onLowMemory();

}
