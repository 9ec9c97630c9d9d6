/*
 * Completes EmptyListener with empty bodies for the other sixteen callbacks, so every SdkListener
 * call on it returns at once without touching its arguments. SdkBase registers one as its first
 * listener, so the ListenerList behind each ReportSdk always holds at least this entry. It ignores
 * null and any other input alike.
 */
package app.report.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import sdk.core.Token;

import org.json.JSONObject;

/**
 * 空操作监听器
 */
public class NoOpListener extends EmptyListener {
    /**
     * Like every method below, this is an empty body; adding work here would run for every
     * SdkBase, ahead of any listeners loaded by ReportSdk.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onMessage(int what, String message) {

    }

    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onEvent(Token token, String event, boolean result) {

    }

    @Override
    public void onTrack(String eventName, String eventTime) {

    }

    @Override
    public void onReport(String name, JSONObject json) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onCustomReport(String name, JSONObject json) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onLowMemory() {

    }
}
