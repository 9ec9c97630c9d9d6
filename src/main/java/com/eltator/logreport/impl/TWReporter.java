/*
 * Defines a concrete reporter that can be registered through AbstractReportSDK.addReport. Each
 * callback it overrides has an empty body, and the ones it leaves alone inherit AbstractReporter's
 * empty defaults, so every event delivered to it is accepted and ignored.
 */
package com.eltator.logreport.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;

import org.json.JSONObject;

/**
 * Concrete, unlike its parent, so it can be instantiated directly. Registering it adds one no-op
 * call per dispatched event.
 */
public class TWReporter extends AbstractReporter {

    /**
     * Behaves the same as the inherited default. onNewIntentReport, onLauncherCreateReport,
     * onActivityResultReport and onRequestPermissionsResultReport are not overridden here and fall
     * back to AbstractReporter.
     */
    @Override
    public void initLogReport(Context context) {

    }

    @Override
    public void onCreateReport(Context context, Bundle savedInstanceState) {

    }

    @Override
    public void onResumeReport() {

    }

    @Override
    public void onPauseReport() {

    }


    @Override
    public void onStopReport() {

    }

    @Override
    public void onRestartReport() {

    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceStateReport(Bundle outState) {

    }


    /**
     * This and onLauncherResumeReport are reached only through a direct Reporters call, since
     * AbstractReportSDK leaves its launcher methods empty.
     */
    @Override
    public void onLauncherNewIntentReport(Intent newIntent) {

    }

    @Override
    public void onLauncherResumeReport(Activity activity) {

    }

    @Override
    public void onDestroyReport() {

    }

    @Override
    public void onRegisterReport(String uname, String userid) {

    }

    @Override
    public void onLoginResult(String uname, String userid) {

    }

    @Override
    public void onRetainedReport(String uname, String userid) {

    }

    @Override
    public void onOrderReport(TWPayParams mPayParams) {

    }
    @Override
    public void onPayReport(TWPayParams twPayParams, String payChannel, boolean is_success) {

    }

    @Override
    public void onRegisterErrorReport(int ret, String errormsg) {

    }

    @Override
    public void submitExtendData(Activity activity, TWUserExtraData userExtraData) {

    }

    @Override
    public void onLogoutResult() {

    }

    @Override
    public void onExitResult() {

    }

    @Override
    public void simulationReport() {

    }

    /**
     * Receives the JSONObject shared by all reporters in this dispatch and ignores it.
     */
    @Override
    public void onReport(String key, JSONObject jsonObject) {

    }

    @Override
    public void onIntervalReport(String key, JSONObject jsonObject) {

    }

}
