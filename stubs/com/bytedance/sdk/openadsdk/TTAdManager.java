// Stand-in for the Pangle (ByteDance) ad SDK 3.x, com.bytedance.sdk.openadsdk (vendor AAR, not on Maven).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
