// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android, not on Maven Central):
// it pays nothing. Each payV2 answers "6001" (the user left Alipay without paying), as the real SDK
// does when no payment is made; only a test's own call to answerNext may make it answer another
// status, e.g. "9000" (paid) or "4000" (failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the status the next payV2 answers; it applies to that one call only.
     */
    public static synchronized void answerNext(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * Runs on a worker thread, as the real SDK requires; returns resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // Nothing is shown and isShowPayLoading is ignored, whereas Alipay's payV2 opens its
        // payment UI first.
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus != null ? nextResultStatus : "6001";
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : "用户中途取消");
        return result;
    }
}
