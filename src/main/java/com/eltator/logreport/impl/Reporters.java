/*
 * Keeps an ordered list of IReport instances and implements each IReport callback by looping over
 * that list, calling the same method with the same arguments on every entry. There is no
 * filtering, copying or error handling. So the list order fixes delivery order, an empty list
 * makes every call a no-op, and an exception from one reporter ends the loop and reaches the
 * caller. Unlike AbstractReportSDK, it forwards the launcher callbacks too.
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

import java.util.ArrayList;

import org.json.JSONObject;

public class Reporters implements IReport {

    /**
     * Insertion-ordered and not synchronized. Only setReport adds to it and nothing removes from
     * it, so a reporter stays registered for the life of this object.
     */
    private ArrayList<IReport> reports;

    /**
     * Package-private, so only code in this package, such as AbstractReportSDK, can create an
     * instance.
     */
    Reporters() {
        reports = new ArrayList<IReport>();
    }

    /**
     * 保存report
     */
    public void setReport(IReport report) {
        // Accepts null and duplicates. A null entry throws NullPointerException in the next loop,
        // and a duplicate is called once per occurrence. Calling this from inside a callback while
        // a loop runs throws ConcurrentModificationException, because the for-each iterator
        // detects the change.
        reports.add(report);
    }

    @Override
    public void initLogReport(Context context) {
        // Example: for reporters A, B and C added in that order, A is initialized first, then B,
        // then C. If B throws, C is never initialized.
        for (IReport report : reports) {
            report.initLogReport(context);
        }
    }

    @Override
    public void onCreateReport(Context context, Bundle savedInstanceState) {
        for (IReport report : reports) {
            report.onCreateReport(context, savedInstanceState);
        }
    }

    @Override
    public void onResumeReport() {
        for (IReport report : reports) {
            report.onResumeReport();
        }
    }

    @Override
    public void onPauseReport() {
        for (IReport report : reports) {
            report.onPauseReport();
        }
    }


    @Override
    public void onNewIntentReport(Intent intent) {
        for (IReport report : reports) {
            report.onNewIntentReport(intent);
        }
    }

    @Override
    public void onStopReport() {
        for (IReport report : reports) {
            report.onStopReport();
        }
    }

    @Override
    public void onRestartReport() {
        for (IReport report : reports) {
            report.onRestartReport();
        }
    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig) {
        for (IReport report : reports) {
            report.onConfigurationChangedReport(newConfig);
        }
    }

    @Override
    public void onSaveInstanceStateReport(Bundle outState) {
        for (IReport report : reports) {
            report.onSaveInstanceStateReport(outState);
        }
    }

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {
        for (IReport report : reports) {
            report.onActivityResultReport(requestCode, resultCode, data);
        }
    }

    // 启动界面
    @Override
    public void onLauncherCreateReport(Activity activity) {
        // The launcher loops run only when Reporters is called directly or a subclass of
        // AbstractReportSDK forwards its launcher methods here.
        for (IReport report : reports) {
            report.onLauncherCreateReport(activity);
        }
    }

    @Override
    public void onLauncherNewIntentReport(Intent newIntent) {
        for (IReport report : reports) {
            report.onLauncherNewIntentReport(newIntent);
        }
    }

    @Override
    public void onLauncherResumeReport(Activity activity) {
        for (IReport report : reports) {
            report.onLauncherResumeReport(activity);
        }
    }

    @Override
    public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResult) {
        // Each reporter gets the same array references, so a change one reporter makes is visible
        // to the later reporters.
        for (IReport report : reports) {
            report.onRequestPermissionsResultReport(requestCode, permissions, grantResult);
        }
    }

    @Override
    public void onDestroyReport() {
        for (IReport report : reports) {
            report.onDestroyReport();
        }
    }

    @Override
    public void onRegisterReport(String uname, String userid) {
        for (IReport report : reports) {
            report.onRegisterReport(uname, userid);
        }
    }

    @Override
    public void onLoginResult(String uname, String userid) {
        for (IReport report : reports) {
            report.onLoginResult(uname, userid);
        }
    }

    @Override
    public void onOrderReport(TWPayParams order) {
        for (IReport report : reports) {
            report.onOrderReport(order);
        }
    }

    @Override
    public void onPayReport(TWPayParams twPayParams, String payChannel, boolean is_success) {
        for (IReport report : reports) {
            // payChannel and is_success reach each reporter exactly as given, in registration
            // order.
            report.onPayReport(twPayParams,payChannel,is_success);
        }
    }

    @Override
    public void onLogoutResult(){
        for (IReport report : reports) {
            report.onLogoutResult();
        }
    }
    @Override
    public void onExitResult(){
        for (IReport report : reports) {
            report.onExitResult();
        }
    }

    @Override
    public void onRetainedReport(String uname, String userid){
        for (IReport report : reports) {
            report.onRetainedReport(uname, userid);
        }
    }

    @Override
    public void onRegisterErrorReport(int ret , String errormsg){
        for (IReport report : reports) {
            report.onRegisterErrorReport(ret, errormsg);
        }
    }

    @Override
    public void submitExtendData(Activity activity, TWUserExtraData userExtraData){
        for (IReport report : reports) {
            report.submitExtendData(activity,userExtraData);
        }
    }

    @Override
    public void simulationReport(){
        for (IReport report : reports) {
            report.simulationReport();
        }
    }

    @Override
    public void onReport(String key, JSONObject jsonObject){
        // The key and JSONObject are handed to each reporter as the same instances, not copies.
        for (IReport report : reports) {
            report.onReport(key,jsonObject);
        }
    }

    @Override
    public void onIntervalReport(String key, JSONObject jsonObject){
        for (IReport report : reports) {
            // Follows the same loop as onReport. The only difference is which method each reporter
            // receives.
            report.onIntervalReport(key,jsonObject);
        }
    }

}
