package com.eltator.gamesdk.widget.view;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.eltator.mobile.eventbus.PayResultEvent;

import java.util.Map;

import event.dispatch.EventDispatcher;
import sdk.core.SdkManager;

/**
 * Native Alipay for the pay screen: hands the server-signed order string to the Alipay SDK and
 * reports its answer the way the other pay routes do (GameSdk.handlePayResult): paid and cancel
 * go to the game at once, and every answer is posted as a PayResultEvent for the pay screen.
 */
public class TwControlAllPay {

    private final Activity mActivity;

    public TwControlAllPay(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * The SDK call blocks until the user leaves Alipay, so it runs on its own thread.
     */
    public void alipay(final String orderString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built on the worker thread because payV2 blocks until the user leaves Alipay.
                PayTask payTask = new PayTask(mActivity);
                // true lets the Alipay SDK show its own loading screen while it works.
                Map<String, String> result = payTask.payV2(orderString, true);
                String resultStatus = result.get("resultStatus");
                Log.i("eltator", "alipay resultStatus : " + resultStatus);
                int payCode;
                String message;
                // 9000 is paid and 6001 a user cancel. Every other status becomes failure 11 and
                // reaches the game only through the event.
                if ("9000".equals(resultStatus)) {
                    SdkManager.getInstance().notifyMessage(10, "pay success");
                    payCode = 10;
                    message = "支付成功";
                } else if ("6001".equals(resultStatus)) {
                    SdkManager.getInstance().notifyMessage(33, "pay cancel");
                    payCode = 33;
                    message = "支付取消";
                } else {
                    payCode = 11;
                    message = "支付失败";
                }
                // Posted from this worker thread for all three outcomes.
                EventDispatcher.getDefault().post(new PayResultEvent(payCode, message));
            }
        }).start();
    }
}
