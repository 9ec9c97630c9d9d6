/*
 * Acts as a single IReport entry point that passes lifecycle, account, payment and custom-event
 * callbacks on to any number of reporters. Callers register reporters with addReport, which
 * appends them to a private Reporters list created with the object. Each forwarding callback
 * passes its arguments unchanged to that list, and the list calls each registered reporter in the
 * order it was added. The three launcher callbacks are the exception: their bodies are empty here,
 * so launcher events reach no registered reporter unless a subclass overrides them. The class is
 * abstract, so a concrete subclass is needed to create an instance.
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

public abstract class AbstractReportSDK implements IReport {

    /**
     * Created with the object and not reassigned in this class. A reporter added late misses
     * events that were already dispatched, because nothing is replayed to it.
     */
    private Reporters reporters = new Reporters();

    /**
     * 扩展一个Report上报对象
     */
    public void addReport(IReport report) {
        // Appends without checking. Adding the same report twice makes it receive each event
        // twice. A null report is stored and then throws NullPointerException on the next
        // dispatch.
        if (null != reporters) {
            reporters.setReport(report);
        }
    }

    @Override
    public void initLogReport(Context context){
        // Reporters receive this in registration order, because Reporters walks its list from
        // first to last.
        if (null != reporters) {
            reporters.initLogReport(context);
        }
    }


    @Override
    public void onCreateReport(Context context, Bundle savedInstanceState){
        if (null != reporters) {
            reporters.onCreateReport(context, savedInstanceState);
        }
    }

    @Override
    public void onResumeReport(){
        if (null != reporters) {
            reporters.onResumeReport();
        }
    }

    @Override
    public void onPauseReport(){
        if (null != reporters) {
            reporters.onPauseReport();
        }
    }


    @Override
    public void onStopReport(){
        if (null != reporters) {
            reporters.onStopReport();
        }
    }

    @Override
    public void onRestartReport(){
        if (null != reporters) {
            reporters.onRestartReport();
        }
    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig){
        if (null != reporters) {
            reporters.onConfigurationChangedReport(newConfig);
        }
    }

    @Override
    public void onSaveInstanceStateReport(Bundle outState){
        if (null != reporters) {
            reporters.onSaveInstanceStateReport(outState);
        }
    }

    @Override
    public void onNewIntentReport(Intent intent){
        if (null != reporters) {
            reporters.onNewIntentReport(intent);
        }
    }

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data){
        if (null != reporters) {
            reporters.onActivityResultReport(requestCode, resultCode, data);
        }
    }

    /**
     * Empty, unlike the surrounding callbacks, so launcher creation is not forwarded to the
     * registered reporters even though Reporters can pass it on.
     */
    @Override
    public void onLauncherCreateReport(Activity activity) {

    }

    /**
     * Also empty, so a launcher new intent reaches no registered reporter through this class.
     */
    @Override
    public void onLauncherNewIntentReport(Intent newIntent) {

    }

    /**
     * Also empty, so a launcher resume reaches no registered reporter through this class.
     */
    @Override
    public void onLauncherResumeReport(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResult) {
        // The permissions and grantResult arrays are the same references for every reporter. A
        // change one reporter makes to them is seen by the reporters called after it.
        if (null != reporters) {
            reporters.onRequestPermissionsResultReport(requestCode, permissions, grantResult);
        }
    }

    @Override
    public void onDestroyReport(){
        if (null != reporters) {
            reporters.onDestroyReport();
        }
    }

    @Override
    public void onRegisterReport(String uname,String userid){
        if (null != reporters) {
            reporters.onRegisterReport(uname, userid);
        }
    }
    @Override
    public void onLoginResult(String uname,String userid){
        if (null != reporters) {
            reporters.onLoginResult(uname, userid);
        }
    }

    @Override
    public void onRetainedReport(String uname,String userid){
        if (null != reporters) {
            reporters.onRetainedReport(uname, userid);
        }
    }

    @Override
    public void onOrderReport(TWPayParams order){
        // The same TWPayParams instance goes to each reporter, so any reporter that changes it
        // affects the ones after it.
        if (null != reporters) {
            reporters.onOrderReport(order);
        }
    }

    @Override
    public void onPayReport(TWPayParams twPayParams, String payChannel, boolean is_success) {
        if (null != reporters) {
            // payChannel and is_success pass through unchanged; this class neither checks nor
            // combines them.
            reporters.onPayReport(twPayParams,payChannel,is_success);
        }
    }

    @Override
    public void onRegisterErrorReport(int ret , String errormsg){
        if (null != reporters) {
            reporters.onRegisterErrorReport(ret, errormsg);
        }
    }

    @Override
    public void submitExtendData(Activity activity, TWUserExtraData userExtraData){
        if (null != reporters) {
            reporters.submitExtendData(activity,userExtraData);
        }
    }
    @Override
    public void onLogoutResult(){
        if (null != reporters) {
            reporters.onLogoutResult();
        }
    }

    @Override
    public void onExitResult(){
        if (null != reporters) {
            reporters.onExitResult();
        }
    }
    @Override
    public void simulationReport(){
        if (null != reporters) {
            reporters.simulationReport();
        }
    }

    @Override
    public void onReport(String key, JSONObject jsonObject){
        // The key and JSONObject are shared by all reporters in this dispatch rather than copied
        // per reporter.
        if (null != reporters) {
            reporters.onReport(key,jsonObject);
        }
    }

    @Override
    public void onIntervalReport(String key, JSONObject jsonObject){
        if (null != reporters) {
            reporters.onIntervalReport(key,jsonObject);
        }
    }

}
