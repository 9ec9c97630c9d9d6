/*
 * Holds the process-wide Application instance, calls ApplicationInstaller.install right after
 * attach, and watches the process lifecycle to pair XyxDataReport login and logout calls. Once
 * CocosAndroidPlugin's SDK init sets isTalvaRoInit, each return to the foreground records a fresh
 * login time and each move to the background reports logout with that time; before then both hooks
 * do nothing. getApp returns null until onCreate has run.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import base.loader.ApplicationInstaller;

import sdk.core.SdkApplication;

import org.cocos2dx.javascript.config.DSAdManagerHolder;
import org.cocos2dx.javascript.config.XyxDataReport;

public class DSApplication extends SdkApplication implements LifecycleObserver {
    private static final String TAG = "CocosAndroidPlugin";
    private static DSApplication dsApplication;
    /**
     * Holds the value from the last XyxDataReport.login call, which logout receives back.
     */
    public int login_time = 0;
    public boolean isTalvaRoInit = false;

    public static DSApplication getApp() {
        return dsApplication;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        if(isTalvaRoInit) {
            Log.d(TAG, "App in background");
            XyxDataReport.logout(login_time, this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        Log.d(TAG, "App in foreground begin");
        if(isTalvaRoInit) {
            Log.d(TAG, "App in foreground");
            login_time = XyxDataReport.login(this);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ApplicationInstaller.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dsApplication = this;
        // Registers this object for the process-wide start and stop events that drive the login
        // and logout reports.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        DSAdManagerHolder.init(this);
    }
}
