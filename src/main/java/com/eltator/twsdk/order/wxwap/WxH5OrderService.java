/*
 * createOrder copies every key of the order JSON onto a pay request as a string parameter, and
 * posts the request's outcome on the message bus. invokePay starts the H5 pay screen from the
 * configured context, or from the application when none is set. After interrupt is called, every
 * later outcome is dropped instead of posted. Nothing clears the flag, so an instance stays silent
 * after one interrupt.
 */
package com.eltator.twsdk.order.wxwap;

import android.content.Context;
import android.content.Intent;

import com.eltator.twsdk.bean.PayResult;
import com.eltator.twsdk.order.ErrorCode;
import com.eltator.twsdk.order.IOrderService;

import org.json.JSONObject;

import java.util.Iterator;

import cn.hardy.bus.BusMessage;
import cn.hardy.bus.MessageBus;
import sdk.core.SdkManager;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.entry.net.bean.CheckResultBean;
import sdk.game.entry.net.config.AppConfig;

/**
 * 微信 H5 订单：createOrder 把订单参数提交到支付接口，结果以 PayResult 发到
 * "pay_result_notice"（ret 为 1 时 code 0，其余为服务器的 ret 或 ErrorCode.net_fail）；
 * invokePay 打开 WXH5PayActivity 加载订单的 pay_url。
 */
public class WxH5OrderService implements IOrderService<JSONObject, JSONObject> {

    /**
     * volatile so that a flag set on one thread is seen by whichever thread runs the request
     * callbacks.
     */
    private volatile boolean interrupted;

    @Override
    public void createOrder(JSONObject data) {
        RequestBuilder builder = RequestManager.getInstance().newPayBuilder();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns any value into text: {"amount":6} adds amount=6, and a nested object
            // is added as its JSON text.
            builder.addParam(key, data.optString(key));
        }
        builder.build().start(new JsonCallback<CheckResultBean>(CheckResultBean.class) {
            @Override
            protected void onSuccess(CheckResultBean result) {
                post(new PayResult(0, result.getMsg()));
            }

            @Override
            protected void onFailure(int code, String msg) {
                post(new PayResult(code, msg));
            }

            @Override
            protected void onError(int code, String msg) {
                // The superclass handling runs first. The failure is then reported as
                // ErrorCode.net_fail instead of the raw code, keeping only the message.
                super.onError(code, msg);
                post(new PayResult(ErrorCode.net_fail, msg));
            }
        });
    }

    @Override
    public void invokePay(JSONObject order) {
        Context context = AppConfig.context != null ? AppConfig.context : SdkManager.getInstance().getApplication();
        Intent intent = new Intent(context, WXH5PayActivity.class);
        intent.putExtra("pay_url", order.optString("pay_url"));
        // The whole order JSON also goes along as text, beside its pay_url.
        intent.putExtra("request_order", order.toString());
        // Required because the context may be the application, which cannot start an activity
        // outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    /**
     * The single exit for all three outcomes, so the interrupt check covers success, failure and
     * error alike.
     */
    private void post(PayResult result) {
        if (!interrupted) {
            MessageBus.getInstance().post(new BusMessage("pay_result_notice", result));
        }
    }
}
