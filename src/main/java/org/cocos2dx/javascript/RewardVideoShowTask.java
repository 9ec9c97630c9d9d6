/*
 * Runs on the UI thread after a reward video is cached. When showNow is set, it plays the ad and
 * clears it from the plugin so it cannot be shown twice; otherwise the ad stays for the next
 * watchAds.
 */
package org.cocos2dx.javascript;

import sdk.game.entry.ui.toast.ToastUtil;

class RewardVideoShowTask implements Runnable {

    final RewardVideoLoader loader;

    RewardVideoShowTask(RewardVideoLoader loader) {
        this.loader = loader;
    }

    public void run() {
        if (loader.plugin.mttRewardVideoAd != null && loader.plugin.mIsLoaded) {
            if(loader.showNow) {
                loader.plugin.mttRewardVideoAd.showRewardVideoAd(CocosAndroidPlugin.app);
                loader.plugin.mttRewardVideoAd = null;
            }
        } else {
            // Reached when the ad was already cleared, or not marked as cached, by the time this
            // task runs.
            ToastUtil.show(CocosAndroidPlugin.app, "请先加载广告");
        }
    }
}
