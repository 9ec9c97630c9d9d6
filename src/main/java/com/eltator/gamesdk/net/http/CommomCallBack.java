/*
 * Abstract response callback that screens raw text before dispatch: onAfter sends any non-empty
 * string, with its URL and request, to onSucceed, while the two error hooks default to doing
 * nothing.
 */
package com.eltator.gamesdk.net.http;

import android.text.TextUtils;

import sdk.game.base.net.request.Request;

/**
 * 检查返回数据
 */

public abstract class CommomCallBack   {


    public abstract void onFailure(int code, String json);

    public   void onFailShowOnUi(int errorCode, String json) {
    }

    public   void onErrorReportCode(int errorCode, String json) {
    }


    /**
     * 返回数据为空时回调失败，否则回调成功
     */
    public  void onAfter(String json, String url,Request twHttpRequest) {
        if (json != null && !TextUtils.isEmpty(json)) {
            onSucceed( json,url,twHttpRequest);
        } else {

            // Null and empty text share the fixed code 10010.
            onFailure(10010, "数据异常:json is null");
        }

    }

    public  abstract void onSucceed(String json,String poskey,Request request);


}
