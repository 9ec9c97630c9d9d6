/*
 * Hosts the Cocos game and connects it to the ad SDK, the platform SDK (SdkFacade) and the
 * XyxDataReport reporter. The script side calls static entry points such as watchAds, EventUpload,
 * getGameDeviceId, active and getConfig, which reach this instance through the static app field.
 * Results go back to the script side as JavaScript strings run with evalString on the GL thread.
 * Reward videos are preloaded in onCreate and shown on watchAds. RewardVideoLoader,
 * RewardVideoInteractionListener and RewardVideoShowTask read and write this object's dialog,
 * mttRewardVideoAd, mIsLoaded and isWatchFinishAD fields. The lifecycle, permission,
 * activity-result and intent callbacks at the end pass each event to SdkFacade after the
 * superclass has handled it.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import sdk.core.SdkViewListener;
import sdk.entry.SdkFacade;
import app.net.model.LoginResult;
import sdk.game.base.util.DeviceIdUtil;
import sdk.game.entry.ui.toast.ToastUtil;
import sdk.game.entry.net.config.AppConfig;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.List;

import org.cocos2dx.javascript.config.DSAdManagerHolder;
import org.cocos2dx.javascript.config.XyxDataReport;
import org.cocos2dx.javascript.utils.UIUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class CocosAndroidPlugin extends AppActivity {
    private static final String TAG = "CocosAndroidPlugin";
    /**
     * Set at the start of onCreate; until then the static methods that use it will throw on a null
     * app.
     */
    static CocosAndroidPlugin app;
    /**
     * Holds the loading dialog most recently created by loadRewardVideoAd or
     * loadFullScreenVideoAd. The ad callbacks dismiss whichever dialog is stored here at the
     * moment they fire.
     */
    ZLoadingDialog dialog;
    private Context mContext;
    /**
     * Holds the first banner ad of the last loaded batch.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Holds the time render() was called. It is used only to log how long rendering took in
     * onRenderFail and onRenderSuccess.
     */
    private long startTime = 0;
    /**
     * Created in onCreate, before any of the load methods use it.
     */
    private TTAdNative mTTAdNative;
    /**
     * Set when a reward ad loads and set back to null right after it is shown, so one ad object is
     * never shown twice. It is package-private because RewardVideoLoader and RewardVideoShowTask
     * write it.
     */
    TTRewardVideoAd mttRewardVideoAd;
    private TTFullScreenVideoAd mttFullVideoAd;
    /**
     * Becomes true only once the ad's video is cached, and is reset to false on each new load so
     * an uncached ad is not shown. The reward path and the full-screen path both set and test this
     * one flag.
     */
    boolean mIsLoaded = false;
    /**
     * Set by onVideoComplete and read, then reset, by onAdClose, so the close reports whether the
     * video played to the end.
     */
    Boolean isWatchFinishAD = false;
    /**
     * Holds the position from the last watchAds call. It stays 0 until the first call, and the
     * reward callbacks send nothing to XyxDataReport while it is 0.
     */
    static int mPosition_id = 0;
    private ImageView bgView;
    private boolean mHasShowDownloadActive = false;
    /**
     * Holds the time of the last back press that showed the exit hint (see onKeyDown).
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first: the preload below builds its dialog on app.
        this.app = this;
        mContext = this;
        mTTAdNative = DSAdManagerHolder.get().createAdNative(this);
        // Preloads a reward ad without showing it or the dialog. The first watchAds can then play
        // it at once if its video has been cached by then.
        loadRewardVideoAd(false);
        XyxDataReport.init(this);
        Log.i(TAG, "app is:" + app);
        // Starts the SDK; its init result marks DSApplication initialised and starts the play time.
        initTwSDK(savedInstanceState);
    }


    /**
     * Stores position_id for the reward callbacks, then on the UI thread either plays the cached
     * reward ad or loads one that plays once it is cached. If app is still null, the
     * NullPointerException is caught and logged.
     */
    public static void watchAds(int position_id){
        Log.i(TAG, "cocos call watchAd: "+position_id);
        try{
            mPosition_id = position_id;
            // Posted to the UI thread because the dialog and the ad display run there.
            app.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    app.loadRewardVideoAd(true);

                }

            });
        }
        catch (Exception e) {
            Log.e(TAG, "watchAd error :" + e);
        }
    }


    /**
     * Starts the platform SDK. Only onInitResult does anything; the other callbacks are empty.
     */
    private void initTwSDK(Bundle savedInstanceState) {

        SdkFacade.getInstance().initSdk(this, savedInstanceState, new SdkViewListener() {
            @Override
            public void onExitResult(boolean success) {
            }

            @Override
            public void onLogout(int code) {
            }

            @Override
            public void onExtraEvent(boolean result) {
            }

            @Override
            public void onInitResult(int code) {
                Log.d(TAG, "---- TwSDK onInitResult Code : " + code);
                // 1: SDK initialized successfully
                if (code == 1) {
                    DSApplication.getApp().isTalvaRoInit = true;
                    // Stores the value that XyxDataReport.login returns. DSApplication passes it
                    // back to logout when the app goes to the background.
                    DSApplication.getApp().login_time = XyxDataReport.login(app);
                }
            }

            @Override
            public void onPayResult(int code) {
            }

            @Override
            public void onLoginResult(LoginResult result) {

            }
        });
    }

    /**
     * Adds reporting to a banner ad: a show reports code 1, a click code 2, and a dislike code 3
     * through bindDislike. Only download-type ads also get a download listener.
     */
    private void bindAdListener(TTNativeExpressAd ad, int position_id) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                 XyxDataReport.adProcess(position_id, 2,  app);
            }

            @Override
            public void onAdShow(View view, int type) {
                 XyxDataReport.adProcess(position_id, 1, app);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                // 返回view的宽高 单位 dp
                int totalHeight = UIUtils.getScreenHeight(mContext);
                // The height is in dp, so it is multiplied by the density to get pixels, and
                // placing the view at screen height minus that puts it at the bottom. Example:
                // screen 1920 px, height 100 dp, density 3 gives Y = 1920 - 300 = 1620.
                view.setY(totalHeight - height * UIUtils.getScreenDensity(mContext));
            }

        });

        //dislike设置
        bindDislike(ad, false, position_id);

        // Ads of any other interaction type return here without a download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }


    /**
     * When the user picks a dislike reason, the ad's view is removed from its parent ViewGroup and
     * reported with code 3. This assumes the view is attached to a parent.
     */
    private void bindDislike(final TTNativeExpressAd ad, boolean customStyle, int position_id) {
        ad.setDislikeCallback(app, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                ViewGroup viewGroup = (ViewGroup) ad.getExpressAdView().getParent();
                viewGroup.removeView(ad.getExpressAdView());
                XyxDataReport.adProcess(position_id, 3, app);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {
            }

            @Override
            public void onShow() {
            }

        });
    }

    /**
     * Requests banner ads, keeps only the first one in mTTAd, binds it to position_id and renders
     * it. onRenderSuccess then places it at the bottom of the screen.
     */
    private void loadBannerVideoAd(int position_id) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945893330") //广告位id
                .setAdCount(3) //请求广告数量
                .setExpressViewAcceptedSize(640,100) //期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.show(mContext, "加载Banner广告出错:" + message);
                Log.d(TAG, "banner load error : "+code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // The value is in milliseconds: 30*1000 = 30000 ms, which is 30 s between slides.
                mTTAd.setSlideIntervalTime(30*1000);
                bindAdListener(mTTAd, position_id);
                startTime = System.currentTimeMillis();
                if (mTTAd != null) {
                    mTTAd.render();
                } else {
                    ToastUtil.show(mContext, "请先加载广告..");
                }
            }
        });

    }

    /**
     * Shows a loading dialog, requests a full-screen video and plays it as soon as it is cached. A
     * completed video reports true to JS and code 4, a skip reports false and code 3, and a load
     * error reports false. A close alone sends nothing.
     */
    private void loadFullScreenVideoAd(int position_id) {
        dialog = new ZLoadingDialog(app);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING);
        dialog.setLoadingColor(Color.WHITE);
        dialog.setHintText("加载中...");
        dialog.setHintTextSize(16.0F);
        dialog.setHintTextColor(Color.GRAY);
        dialog.setDurationTime(0.5);
        dialog.setDialogBackgroundColor(Color.parseColor("#CC111111"));
        // A tap outside does not close the dialog; the load callbacks dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("946442646")
                .setExpressViewAcceptedSize(500,500)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                dialog.dismiss();
                ToastUtil.show(app, "请求广告失败");
                watchAdsBack(false);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                mttFullVideoAd = ad;
                // Stays false until onFullScreenVideoCached, so the ad is shown only after its
                // video is cached.
                mIsLoaded = false;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> FullVideoAd show");
                        XyxDataReport.adProcess(position_id, 1, app);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> FullVideoAd bar click");
                        XyxDataReport.adProcess(position_id, 2, app);
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> FullVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> FullVideoAd complete");
                        watchAdsBack(true);
                        XyxDataReport.adProcess(position_id, 4, app);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "Callback --> FullVideoAd skipped");
                        watchAdsBack(false);
                        XyxDataReport.adProcess(position_id, 3, app);
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                mIsLoaded = true;
                dialog.dismiss();
                // The show call is posted to the UI thread.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (mttFullVideoAd != null && mIsLoaded) {
                            mttFullVideoAd.showFullScreenVideoAd(app, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                            // Set to null after showing so this ad object is not shown again.
                            mttFullVideoAd = null;
                        } else {
                            ToastUtil.show(app, "请先加载广告");
                        }
                    }

                });
            }
        });
    }

    /**
     * With play false, this only fetches an ad when none is cached and ready. With play true, it
     * plays a cached ad at once, or fetches one that RewardVideoShowTask plays once cached.
     * Example: the preload in onCreate caches an ad, then watchAds finds it non-null with
     * mIsLoaded true and plays it.
     */
    private void loadRewardVideoAd(boolean play) {
        // A new dialog is always created, but it is shown only when play is true; later calls to
        // dialog.dismiss() use whichever dialog is newest.
        dialog = new ZLoadingDialog(app);
        if(play) {
            dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING);
            dialog.setLoadingColor(Color.WHITE);
            dialog.setHintText("加载中...");
            dialog.setHintTextSize(16.0F);
            dialog.setHintTextColor(Color.GRAY);
            dialog.setDurationTime(0.5);
            dialog.setDialogBackgroundColor(Color.parseColor("#CC111111"));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // Both conditions must hold: an ad object exists and its video is cached. An ad that has
        // loaded but is not yet cached goes to the else branch, which starts another request.
        if (mttRewardVideoAd != null && mIsLoaded) {
            if(play) {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mttRewardVideoAd.showRewardVideoAd(app);
                        // Set to null after showing so the next watchAds requests a fresh ad.
                        mttRewardVideoAd = null;
                        dialog.dismiss();
                    }

                });
            }
        } else {
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId("946442643")
                    .setRewardName("金币")
                    .setRewardAmount(3)
                    .setUserID("user123")
                    .setMediaExtra("media_extra")
                    .setOrientation(TTAdConstant.VERTICAL)
                    .build();
            // play is passed as showNow so the cache callback knows whether to play the ad at
            // once.
            mTTAdNative.loadRewardVideoAd(adSlot, new RewardVideoLoader(this, play));
        }
    }

    /**
     * 广告结果回调给cocos
     */
    final void watchAdsBack(final boolean isFinish){
        Log.i(TAG, "callback to cocos isADFinish : " + isFinish);
        try{
            JSONObject backParam = new JSONObject();
            backParam.put("isFinish", isFinish ? 1 : 0);
            // A final copy that the runnable can capture.
            final int finishFlag = isFinish ? 1 : 0;
            // evalString is posted to the GL thread. JS receives AndroidWatchAdBack("1") if the ad
            // finished and AndroidWatchAdBack("0") otherwise, with the flag passed as a string.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String js_code = "window.callAndroid.AndroidWatchAdBack(\"" + finishFlag + "\")";
                    Cocos2dxJavascriptJavaBridge.evalString(js_code);
                }

            });
        }
        catch (Exception e) {

        }
    }

    /**
     * Passes a custom event id to XyxDataReport; any exception is logged and not rethrown.
     */
    public static void EventUpload(String eventId){
        Log.i(TAG, "cocos call customEvent ID:" + eventId);
        try{
            XyxDataReport.customEvent(eventId, app);
        }
        catch (Exception e) {
            Log.e(TAG, "customEvent error :" + e);
        }
    }

    public static String CallJavaTest(int testParam){
        Log.e("CallJavaTest", "from cocos:");
        // Passes null as the context (DeviceIdUtil then uses the SDK's application), unlike getGameDeviceId, which passes app.
        String deviceId = DeviceIdUtil.getDeviceId(null) + AppConfig.deviceIdSuffix;
        // Example: device id "abc" with suffix "_x" returns "testsrt00001_abc_x".
        return  "testsrt00001_" + deviceId;
    }

    /**
     * JS: jsb.reflection.callStaticMethod("org/cocos2dx/javascript/CocosAndroidPlugin", "getGameDeviceId",
     * "()Ljava/lang/String;"). Not named getDeviceId: since API 34 Context has an instance
     * getDeviceId() that a static method of an activity cannot hide.
     */
    public static String getGameDeviceId(){
        Log.e(TAG, "getDeviceId from cocos:");
        // Returns the device id, looked up with app as the context, followed by
        // AppConfig.deviceIdSuffix.
        return DeviceIdUtil.getDeviceId(app) + AppConfig.deviceIdSuffix;
    }

    public static void active(){
        Log.i(TAG, "unity call active");
        try{
            // Any exception from the activation report is ignored.
            XyxDataReport.active(app);
        }
        catch (Exception e) {

        }
    }

    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks XyxDataReport for the config and hands the answer to getConfigBack, which sends it to
     * JS. If the request throws, getConfigBack gets null, so JS receives an empty list.
     */
    public static void getConfig() {
        Log.i(TAG, "unity call getConfig");
        try {
            XyxDataReport.getConfig(new XyxDataReport.CallBack() {
                @Override
                public void OnResultBack(String data) {
                    app.getConfigBack(data);
                }
            }, app);
        }
        catch (Exception e) {
            app.getConfigBack(null);
        }
    }

    /**
     * Wraps the data as {"data": [...]}. Null or empty data gives an empty array; other data must
     * parse as a JSON array, otherwise the exception is swallowed and JS receives nothing.
     */
    public void getConfigBack(final String data) {
        Log.i(TAG, "getConfigBack data :" + data);
        try{
            JSONObject backParam = new JSONObject();
            JSONArray array = new JSONArray();
            backParam.put("data", TextUtils.isEmpty(data) ? array : new JSONArray(data));
            // JSONObject.quote turns the JSON text into a JS string literal, so JS receives a
            // string. Example: data "[1]" gives getConfigBack("{\"data\":[1]}").
            final String js_code = "window.callAndroid.getConfigBack(" + JSONObject.quote(backParam.toString()) + ")";
            // evalString has to run on the GL thread; the config answer arrives on a worker thread.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(js_code);
                }
            });
        }
        catch (Exception e) {
        }
    }

    /**
     * Back must be pressed twice to leave. The first press, or any press more than 2000 ms after
     * the last hint, shows a hint and records the time; a press within 2000 ms finishes the
     * activity and opens the home screen. Because exitTime starts at 0, the first press always
     * shows the hint. Example: presses at t=0 and t=1500 exit; presses at t=0 and t=2500 only show
     * the hint again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.show(app, "再按一次返回桌面");
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            // The back key event is consumed here and not passed to super.onKeyDown.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // SDK lifecycle forwarding
    @Override
    protected void onResume() {
        super.onResume();
        SdkFacade.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkFacade.getInstance().onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkFacade.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkFacade.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkFacade.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkFacade.getInstance().onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The SDK exit hook runs after the superclass has handled the back press.
        SdkFacade.getInstance().onExit(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        SdkFacade.getInstance().onConfigurationChanged(configuration);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkFacade.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkFacade.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkFacade.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
        SdkFacade.getInstance().onWindowFocusChanged(isFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkFacade.getInstance().onNewIntent(intent);
    }

}
