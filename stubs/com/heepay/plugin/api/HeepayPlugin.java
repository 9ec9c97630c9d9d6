// Stand-in for the Heepay (汇付宝) pay plug-in, com.heepay.plugin.api.HeepayPlugin. The real
// plug-in opens its own pay screen; this stand-in opens nothing and takes no money: each call is
// recorded and answered as cancelled (unpaid). Only a test may call setPaid(true) to have later
// calls answered as paid.
package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

public class HeepayPlugin {

    public static final String RESULT_PAID = "paid";
    public static final String RESULT_CANCELLED = "cancelled";

    private static boolean paid = false;
    private static String lastParams;
    private static String lastResult;

    /**
     * params: "token_id,agent_id,agent_bill_id,pay_type".
     */
    public static void pay(Activity activity, String params) {
        lastParams = params;
        lastResult = paid ? RESULT_PAID : RESULT_CANCELLED;
        Log.i("HeepayPlugin", "stand-in pay(" + params + ") -> " + lastResult);
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static String getLastParams() {
        return lastParams;
    }

    public static String getLastResult() {
        return lastResult;
    }
}
