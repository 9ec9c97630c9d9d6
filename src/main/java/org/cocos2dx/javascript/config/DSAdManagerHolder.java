package org.cocos2dx.javascript.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the Pangle ad SDK once for the process (DSApplication.onCreate) and hands out its
 * manager, from which the activity creates its ad loader.
 */
public class DSAdManagerHolder {
    /**
     * Set only after TTAdSdk.init returns. Nothing is synchronized, so init should be called from
     * one thread.
     */
    private static boolean sInit;

    /**
     * Throws until init has run, so callers never get a manager from an SDK that was not started.
     */
    public static TTAdManager get() {
        if (!sInit) {
            throw new IllegalStateException("TTAdSdk is not initialised; DSAdManagerHolder.init must run first");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            sInit = true;
        }
    }

    private static TTAdConfig buildConfig(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Debug mode follows the app's debuggable flag, so release builds start the SDK with debug
        // off.
        return new TTAdConfig.Builder()
                .appName(String.valueOf(context.getPackageManager().getApplicationLabel(info)))
                .debug((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .build();
    }
}
