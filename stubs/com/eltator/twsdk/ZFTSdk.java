// Stand-in for the ZFT (智付通) pay SDK, com.eltator.twsdk.ZFTSdk. The real SDK takes the order
// token and opens WeChat; this stand-in takes no money: every pay call is answered, on the main
// thread, as cancelled (CallBack.onFailed). Only a test may call setPaid(true) to have later
// calls answered with onSucceed.
package com.eltator.twsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eltator.twsdk.order.CallBack;
import com.eltator.twsdk.order.ErrorCode;
import com.eltator.twsdk.order.OrderException;

import org.json.JSONObject;

public class ZFTSdk {

    private static final ZFTSdk INSTANCE = new ZFTSdk();
    private static boolean paid = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;

    public static ZFTSdk getInstance() {
        return INSTANCE;
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void init(Activity activity) {
        this.activity = activity;
        Log.i("ZFTSdk", "stand-in init " + activity);
    }

    /**
     * channel: one of com.eltator.twsdk.common.Channel; data: the order (token_id).
     */
    public void pay(final String channel, final JSONObject data, final CallBack callBack) {
        final boolean answerPaid = paid;
        Log.i("ZFTSdk", "stand-in pay(" + channel + ", " + data + ") -> " + (answerPaid ? "paid" : "cancelled"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                if (answerPaid) {
                    callBack.onSucceed();
                } else {
                    callBack.onFailed(new OrderException("pay cancelled", ErrorCode.unknown_fail));
                }
            }
        });
    }
}
