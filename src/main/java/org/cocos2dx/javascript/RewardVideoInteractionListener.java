/*
 * Receives the playback events of a shown reward ad and reports them to XyxDataReport: 1 for show,
 * 2 for bar click, 4 for complete and 3 for skip. The result goes to JS through
 * CocosAndroidPlugin.watchAdsBack. The finished flag is set on completion and read on close, so JS
 * gets true only if the video completed before the ad closed. Reports are skipped while
 * mPosition_id is 0.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.config.XyxDataReport;

class RewardVideoInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    final RewardVideoLoader loader;

    RewardVideoInteractionListener(RewardVideoLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdShow() {
        // Dismisses whichever dialog plugin.dialog holds when the ad appears.
        loader.plugin.dialog.dismiss();
        Log.d("CocosAndroidPlugin", "Callback --> " + "rewardVideoAd show");
        if(CocosAndroidPlugin.mPosition_id != 0) {
            XyxDataReport.adProcess(CocosAndroidPlugin.mPosition_id, 1, CocosAndroidPlugin.app);
        }
    }

    @Override
    public void onAdVideoBarClick() {
        Log.d("CocosAndroidPlugin", "Callback --> " + "rewardVideoAd bar click");
        if(CocosAndroidPlugin.mPosition_id != 0) {
            XyxDataReport.adProcess(CocosAndroidPlugin.mPosition_id, 2, CocosAndroidPlugin.app);
        }
    }

    @Override
    public void onAdClose() {
        if(loader.plugin.isWatchFinishAD) {
            loader.plugin.watchAdsBack(true);
        }
        else{
            loader.plugin.watchAdsBack(false);
        }
        // Reset so the next ad starts as not finished.
        loader.plugin.isWatchFinishAD = false;
        Log.d("CocosAndroidPlugin", "Callback --> " + "rewardVideoAd close");
    }

    @Override
    public void onVideoComplete() {
        loader.plugin.isWatchFinishAD = true;
        Log.d("CocosAndroidPlugin", "Callback --> " + "rewardVideoAd complete");
        if(CocosAndroidPlugin.mPosition_id != 0) {
            XyxDataReport.adProcess(CocosAndroidPlugin.mPosition_id, 4, CocosAndroidPlugin.app);
        }
    }

    @Override
    public void onVideoError() {
        Log.d("CocosAndroidPlugin", "Callback --> " + "rewardVideoAd error");
        // A playback error reports false to JS right away, without waiting for a close.
        loader.plugin.watchAdsBack(false);
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;

    }

    @Override
    public void onSkippedVideo() {
        Log.d("CocosAndroidPlugin", "Callback --> " + "rewardVideoAd has onSkippedVideo");
        // The not-finished result goes to JS once, from onAdClose.
        if(CocosAndroidPlugin.mPosition_id != 0) {
            XyxDataReport.adProcess(CocosAndroidPlugin.mPosition_id, 3, CocosAndroidPlugin.app);
        }
    }


}
