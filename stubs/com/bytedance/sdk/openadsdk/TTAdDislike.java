// Stand-in for the Pangle (ByteDance) ad SDK 3.x, com.bytedance.sdk.openadsdk (vendor AAR, not on Maven).
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
