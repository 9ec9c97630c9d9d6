// Stand-in for the SwiftPass (威富通) pay SDK's com.switfpass.pay.activity.PayPlugin. The real
// SDK opens its H5 pay page; this stand-in opens nothing and takes no money: each call is
// recorded and answered as cancelled (unpaid). Only a test may call setPaid(true) to have later
// calls answered as paid.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

    public static final String RESULT_PAID = "paid";
    public static final String RESULT_CANCELLED = "cancelled";

    private static boolean paid = false;
    private static RequestMsg lastRequest;
    private static String lastResult;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        lastRequest = msg;
        lastResult = paid ? RESULT_PAID : RESULT_CANCELLED;
        Log.i("PayPlugin", "stand-in unifiedH5Pay(" + msg + ") -> " + lastResult);
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static RequestMsg getLastRequest() {
        return lastRequest;
    }

    public static String getLastResult() {
        return lastResult;
    }
}
