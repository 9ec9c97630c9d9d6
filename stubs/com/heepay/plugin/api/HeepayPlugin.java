// Stand-in for the Heepay (汇付宝) pay plug-in, com.heepay.plugin.api.HeepayPlugin. The real
// plug-in opens its own pay screen; this stand-in opens nothing and takes no money: each call is
// recorded and answered as cancelled (unpaid), the way the real pay
// screen answers: in the game activity's onActivityResult. Only a test may call setPaid(true) to have later
// calls answered as paid.
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class HeepayPlugin {

    public static final String RESULT_PAID = "paid";
    public static final String RESULT_CANCELLED = "cancelled";

    /** Request code the pay screen answers under. */
    public static final int REQUEST_CODE = 18512;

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
        answer(activity, paid ? "success" : "cancel");
    }

    /**
     * As the real pay screen does when it closes: the game activity's onActivityResult gets
     * RESULT_OK with the extra "resultCode" ("success" or "cancel"), on the main thread.
     */
    private static void answer(final Activity activity, final String resultCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("resultCode", resultCode);
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    // Unlike a result Android delivers, this calls the activity's onActivityResult
                    // directly, so fragments never receive it and it does not wait for the
                    // activity to resume.
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    Log.e("HeepayPlugin", "stand-in could not answer " + activity, e);
                }
            }
        });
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
