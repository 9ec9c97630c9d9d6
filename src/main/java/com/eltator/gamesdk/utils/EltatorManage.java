/*
 * Lazily created singleton that sends two one-time requests to the server: an install activation
 * and a simulator check. Each call first reads a flag stored through SPUtils and skips the request
 * when the flag is set or no network is connected. The flag is written only in the success
 * callback, so an offline or failed attempt is tried again on a later call.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.game.sdk.utils.TWRSAUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.PostFormBuilder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.logreport.LogReportUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class EltatorManage {

    /**
     * Holds the single instance, created on the first getInstance call and kept for the life of
     * the process.
     */
    private static EltatorManage mActivate;

    private EltatorManage() {
    }

    public static EltatorManage getInstance() {
        if (mActivate == null) {
            mActivate = new EltatorManage();
        }
        return mActivate;
    }


    /*激活*/
    public void activateGame(final Context context) {
        // The stored value is joined with "" so it is compared as text. The default "no" counts as
        // not activated. The key includes gAppId, so each app id is activated separately.
        String activatedFlag = SPUtils.get(context, "tanwanflag" + TwBaseInfo.gAppId, "no") + "";
        if (!"yes".equals(activatedFlag)) {                                                     // 如果没有激活标记
            if (Util.isNetworkConnected(context)) {                                      // 有网络
                String temp_detail = null;
                // The environment data is optional: if env returns null, the install request is
                // still sent, just without des_data.
                JSONObject jsonObject = SafeLibUtil.env(context);
                if (jsonObject != null) {
                    // The virtual field is removed before encryption, so it is never part of
                    // des_data.
                    jsonObject.remove("virtual");
                    temp_detail = TWRSAUtils.encryptWithDefault(jsonObject.toString());
                }
                PostFormBuilder builder = TwHttpUtils.getInstance().post();
                builder.url(BaseService.ANDROID_LOG)
                        .addDo("install")
                        .addParams("action", "install");
                if(!TextUtils.isEmpty(temp_detail)){
                    try {
                        // The encrypted text is URL-encoded as UTF-8. If encoding ever threw, the
                        // parameter would be left out and the request sent anyway.
                        builder.addParams("des_data", URLEncoder.encode(temp_detail,"utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                builder .build().execute(new Callback<BaseData>(BaseData.class) {

                    @Override
                    public void onErrorData(int code, String msg, String url,
                                            String mParameters) {
                        super.onErrorData(code, msg, url, mParameters);
                        // Besides the base-class handling, the error code, message, url and
                        // parameters are reported through LogReportUtils under code 101.
                        LogReportUtils.getDefault()
                                .onLoginErrorReport(101, code, msg, url, mParameters);
                    }

                    @Override
                    protected void onNext(BaseData baseData) {
                        // 记录激活
                        SPUtils.put(context, "tanwanflag" + TwBaseInfo.gAppId, "yes");
                    }

                    // Errors write nothing, so the activation flag stays unset.
                    @Override
                    protected void onError(int code, String msg) {

                    }
                });
            }
        }
    }

    /*检测模拟器*/
    public void seekSimulator(final Context context) {
        // Without gDes there is nothing to send, so the check is skipped and no flag is written.
        if (TextUtils.isEmpty(TwBaseInfo.gDes)) {
            return;
        }
        // Unlike the activation flag, this key is not tied to the app id, so one marker covers
        // every app id.
        String simulatorFlag = SPUtils.get(context, "SIMULATOR", "") + "";
        if (!simulatorFlag.equals("SIMULATOR")) {
            if (Util.isNetworkConnected(context)) {
                // gDes is sent as it is, with no URL-encoding here, unlike des_data in
                // activateGame.
                TwHttpUtils.getInstance().post()
                        .url(BaseService.SIMULATOR)
                        .addParams("des_data", TwBaseInfo.gDes)
                        .build()
                        .execute(new Callback<BaseData>(BaseData.class) {

                            @Override
                            protected void onNext(BaseData baseData) {
                                // The stored value equals its key, which is exactly what the check
                                // above tests for.
                                SPUtils.put(context, "SIMULATOR", "SIMULATOR");

                            }

                            @Override
                            protected void onError(int code, String msg) {
                            }
                        });
            }

        }
    }

}
