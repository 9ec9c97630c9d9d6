/*
 * Supplies an empty implementation of every IReport callback, so a concrete reporter can extend it
 * and override only the events it handles. Any callback left unoverridden is silently ignored when
 * Reporters dispatches to it.
 */
package com.eltator.logreport.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.logreport.IReport;

import org.json.JSONObject;

/**
 * Declared abstract but with no abstract methods, so a subclass compiles without overriding
 * anything and cannot be instantiated directly.
 */
public abstract class AbstractReporter implements IReport {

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


    @Override
    public void onNewIntentReport(Intent intent) {

    }

    /**
     * Launcher callbacks arrive only through a direct Reporters call. AbstractReportSDK leaves its
     * own launcher methods empty, so it sends nothing to an override here.
     */
    @Override
    public void onLauncherCreateReport(Activity activity) {

    }

    @Override
    public void onLauncherNewIntentReport(Intent newIntent) {

    }

    @Override
    public void onLauncherResumeReport(Activity activity) {

    }

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResult) {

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

    /**
     * The TWPayParams argument is the same instance every other registered reporter receives for
     * this order.
     */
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
     * onReport and onIntervalReport carry a caller-chosen key and a JSON payload. The JSONObject
     * is shared with the other reporters in the same dispatch, so changing it affects those called
     * later.
     */
    @Override
    public void onReport(String key, JSONObject jsonObject) {

    }

    @Override
    public void onIntervalReport(String key, JSONObject jsonObject) {

    }

}
