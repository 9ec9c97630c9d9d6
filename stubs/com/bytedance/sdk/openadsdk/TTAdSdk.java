// Stand-in for the Pangle (ByteDance) ad SDK 3.x, com.bytedance.sdk.openadsdk (vendor AAR, not on Maven).
// Starts the ad service once per process and hands out its manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {
    private static TTAdManager manager;

    private TTAdSdk() {
    }

    /**
     * The config is only logged and a second call keeps the first manager; the real SDK reads its
     * app settings from the config.
     */
    public static synchronized TTAdManager init(Context context, TTAdConfig adConfig) {
        if (manager == null) {
            manager = new AdService.Manager(context.getApplicationContext());
            Log.i(AdService.TAG, "init appName=" + adConfig.getAppName() + " debug=" + adConfig.isDebug());
        }
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
