/*
 * Listens for one reward ad request. On load it stores the ad in the plugin, clears mIsLoaded and
 * attaches a RewardVideoInteractionListener. On cache it marks the ad ready, dismisses the dialog
 * and posts a RewardVideoShowTask to the UI thread. showNow decides whether the cached ad plays at
 * once or waits for the next watchAds.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import sdk.game.entry.ui.toast.ToastUtil;

class RewardVideoLoader implements TTAdNative.RewardVideoAdListener {
    final CocosAndroidPlugin plugin;
    final boolean showNow;

    RewardVideoLoader(CocosAndroidPlugin plugin, boolean showNow) {
        this.plugin = plugin;
        this.showNow = showNow;
    }

    @Override
    public void onError(int code, String message) {
        Log.d("CocosAndroidPlugin", "Callback --> " + "onError: " + code + ", " + message);
        plugin.dialog.dismiss();
        if(showNow) {
            ToastUtil.show(CocosAndroidPlugin.app, "请求广告失败");
        }
        // A load error reports false to JS even for a preload with showNow false.
        plugin.watchAdsBack(false);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Log.d("CocosAndroidPlugin", "Callback --> " + "onRewardVideoAdLoad");
        // Stays false until onRewardVideoCached, so loadRewardVideoAd and RewardVideoShowTask do
        // not play an ad that is not yet cached.
        plugin.mIsLoaded = false;
        plugin.mttRewardVideoAd = ad;
        plugin.mttRewardVideoAd.setRewardAdInteractionListener(new RewardVideoInteractionListener(this));
    }

    @Override
    public void onRewardVideoCached() {
        Log.d("CocosAndroidPlugin", "Callback --> " + "onRewardVideoCached");
        plugin.dialog.dismiss();
        plugin.mIsLoaded = true;
        plugin.runOnUiThread(new RewardVideoShowTask(this));
    }
}
