// Stand-in for the Pangle (ByteDance) ad SDK 3.x, com.bytedance.sdk.openadsdk (vendor AAR, not on Maven).
// The ad service itself, in process: it "loads" an ad for any ad slot that has a code id, "caches" its
// video a moment later, shows it in a full-screen dialog that plays a 15 s countdown in place of the
// video, and reports show, bar click, completion (with the reward), skip and close to the listeners the
// game passed. Banner (express) ads render as a plain view of the accepted size.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Does locally what the real SDK does against its ad servers: any slot with a code id gets an ad
 * at once, the video is a 15 s on-screen countdown in a dialog, and a banner is a plain box, so no
 * network or no-fill error can occur.
 */
final class AdService {
    static final String TAG = "PangleStandIn";
    /** Length of the stand-in's video, in seconds. */
    static final int VIDEO_SECONDS = 15;
    static final long CACHE_DELAY_MS = 300;
    static final int ERROR_NO_CODE_ID = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdService() {
    }

    static final class Manager implements TTAdManager {
        private final Context appContext;

        Manager(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        public TTAdNative createAdNative(Context context) {
            return new AdNative(context != null ? context : appContext);
        }
    }

    static final class AdNative implements TTAdNative {
        private final Context context;

        AdNative(Context context) {
            this.context = context;
        }

        /**
         * Unlike the real SDK, which requests the ad from its servers and may answer onError for
         * no fill, this answers any non-empty code id with an ad on the next main-loop turn and
         * marks it cached 300 ms later.
         */
        @Override
        public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
            Log.i(TAG, "load reward video, code id " + adSlot.getCodeId());
            if (isEmpty(adSlot.getCodeId())) {
                MAIN.post(() -> listener.onError(ERROR_NO_CODE_ID, "ad slot has no code id"));
                return;
            }
            final VideoAd ad = new VideoAd(adSlot, true);
            MAIN.post(() -> listener.onRewardVideoAdLoad(ad));
            MAIN.postDelayed(() -> {
                ad.cached = true;
                listener.onRewardVideoCached();
            }, CACHE_DELAY_MS);
        }

        @Override
        public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
            Log.i(TAG, "load full screen video, code id " + adSlot.getCodeId());
            if (isEmpty(adSlot.getCodeId())) {
                MAIN.post(() -> listener.onError(ERROR_NO_CODE_ID, "ad slot has no code id"));
                return;
            }
            final VideoAd ad = new VideoAd(adSlot, false);
            MAIN.post(() -> listener.onFullScreenVideoAdLoad(ad));
            MAIN.postDelayed(() -> {
                ad.cached = true;
                listener.onFullScreenVideoCached();
            }, CACHE_DELAY_MS);
        }

        @Override
        public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
            Log.i(TAG, "load banner, code id " + adSlot.getCodeId());
            if (isEmpty(adSlot.getCodeId())) {
                MAIN.post(() -> listener.onError(ERROR_NO_CODE_ID, "ad slot has no code id"));
                return;
            }
            final List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                ads.add(new ExpressAd(context, adSlot, i));
            }
            MAIN.post(() -> listener.onNativeExpressAdLoad(ads));
        }
    }

    /** A rewarded or full-screen video ad; it can be shown once. */
    static final class VideoAd implements TTRewardVideoAd, TTFullScreenVideoAd {
        private final AdSlot slot;
        private final boolean rewarded;
        boolean cached;
        private boolean shown;
        private RewardAdInteractionListener rewardListener;
        private FullScreenVideoAdInteractionListener fullScreenListener;

        VideoAd(AdSlot slot, boolean rewarded) {
            this.slot = slot;
            this.rewarded = rewarded;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.rewardListener = listener;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.fullScreenListener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            show(activity);
        }

        @Override
        public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String customScene) {
            show(activity);
        }

        private void show(Activity activity) {
            if (shown) {
                Log.w(TAG, "ad " + slot.getCodeId() + " was already shown; load a new one");
                return;
            }
            if (activity == null || activity.isFinishing()) {
                Log.w(TAG, "no activity to show ad " + slot.getCodeId() + " in");
                if (rewarded && rewardListener != null) {
                    rewardListener.onVideoError();
                }
                return;
            }
            shown = true;
            new VideoPlayer(activity, this).start();
        }

        void onShow() {
            Log.i(TAG, "video shown: " + slot.getCodeId());
            if (rewarded && rewardListener != null) rewardListener.onAdShow();
            if (!rewarded && fullScreenListener != null) fullScreenListener.onAdShow();
        }

        void onBarClick() {
            Log.i(TAG, "video bar clicked: " + slot.getCodeId());
            if (rewarded && rewardListener != null) rewardListener.onAdVideoBarClick();
            if (!rewarded && fullScreenListener != null) fullScreenListener.onAdVideoBarClick();
        }

        /**
         * The reward is granted as soon as the countdown ends: rewardVerify is always true with
         * error code 0 and the slot's amount and name, while the real SDK can report false when
         * its reward check fails.
         */
        void onComplete() {
            Log.i(TAG, "video complete: " + slot.getCodeId());
            if (rewarded && rewardListener != null) {
                rewardListener.onVideoComplete();
                rewardListener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName(), 0, "");
            }
            if (!rewarded && fullScreenListener != null) fullScreenListener.onVideoComplete();
        }

        void onSkip() {
            Log.i(TAG, "video skipped: " + slot.getCodeId());
            if (rewarded && rewardListener != null) rewardListener.onSkippedVideo();
            if (!rewarded && fullScreenListener != null) fullScreenListener.onSkippedVideo();
        }

        void onClose() {
            Log.i(TAG, "video closed: " + slot.getCodeId());
            if (rewarded && rewardListener != null) rewardListener.onAdClose();
            if (!rewarded && fullScreenListener != null) fullScreenListener.onAdClose();
        }
    }

    /** Full-screen dialog that counts the video down; skip ends it early, close appears at the end. */
    static final class VideoPlayer {
        private final VideoAd ad;
        private final Dialog dialog;
        private final TextView countdown;
        private final Button skip;
        private final Button close;
        private int secondsLeft = VIDEO_SECONDS;
        private boolean ended;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                secondsLeft--;
                if (secondsLeft <= 0) {
                    end();
                    ad.onComplete();
                } else {
                    countdown.setText(secondsLeft + " s");
                    MAIN.postDelayed(this, 1000);
                }
            }
        };

        /**
         * In place of the real SDK's video player: a non-cancellable full-screen dialog whose tick
         * lowers secondsLeft each second, e.g. from 15 to 0 after 15 ticks, and then shows close.
         */
        VideoPlayer(Activity activity, VideoAd ad) {
            this.ad = ad;
            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCancelable(false);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setBackgroundColor(Color.BLACK);
            TextView title = new TextView(activity);
            title.setTextColor(Color.WHITE);
            title.setText(ad.rewarded ? "激励视频广告" : "全屏视频广告");
            root.addView(title);
            countdown = new TextView(activity);
            countdown.setTextColor(Color.WHITE);
            countdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            countdown.setText(secondsLeft + " s");
            root.addView(countdown);
            Button bar = new Button(activity);
            bar.setText("查看详情");
            bar.setOnClickListener(v -> ad.onBarClick());
            root.addView(bar);
            skip = new Button(activity);
            skip.setText("跳过");
            skip.setOnClickListener(v -> {
                if (!ended) {
                    end();
                    ad.onSkip();
                }
            });
            root.addView(skip);
            close = new Button(activity);
            close.setText("关闭");
            close.setVisibility(View.GONE);
            close.setOnClickListener(v -> {
                dialog.dismiss();
                ad.onClose();
            });
            root.addView(close);
            dialog.setContentView(root);
        }

        void start() {
            dialog.show();
            ad.onShow();
            MAIN.postDelayed(tick, 1000);
        }

        private void end() {
            ended = true;
            MAIN.removeCallbacks(tick);
            countdown.setText(secondsLeft <= 0 ? "0 s" : secondsLeft + " s");
            skip.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
        }
    }

    /** A banner ad: a plain view of the accepted size, with a close mark that opens the dislike choice. */
    static final class ExpressAd implements TTNativeExpressAd {
        private static final String[] DISLIKE_REASONS = {"不感兴趣", "内容质量差", "重复看到"};
        private final AdSlot slot;
        private final FrameLayout view;
        private ExpressAdInteractionListener listener;
        private TTAdDislike.DislikeInteractionCallback dislikeCallback;
        private Activity dislikeActivity;
        private int slideIntervalMs;
        private boolean reportedShow;

        /**
         * A dark-grey box with a label stands in for the real SDK's rendered creative; its pixel
         * size is the accepted dp size times density, e.g. 300 × 150 dp at density 2 gives 600 ×
         * 300.
         */
        ExpressAd(Context context, AdSlot slot, int index) {
            this.slot = slot;
            float density = context.getResources().getDisplayMetrics().density;
            view = new FrameLayout(context);
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (slot.getExpressViewAcceptedWidth() * density),
                    (int) (slot.getExpressViewAcceptedHeight() * density)));
            view.setBackgroundColor(Color.DKGRAY);
            TextView text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setText("广告 " + slot.getCodeId() + " #" + (index + 1));
            text.setGravity(Gravity.CENTER);
            view.addView(text, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TextView closeMark = new TextView(context);
            closeMark.setText("×");
            closeMark.setTextColor(Color.WHITE);
            closeMark.setOnClickListener(v -> showDislike());
            view.addView(closeMark, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            view.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(view, getInteractionType());
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!reportedShow && listener != null) {
                        reportedShow = true;
                        listener.onAdShow(view, getInteractionType());
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }

        @Override
        public View getExpressAdView() {
            return view;
        }

        @Override
        public int getInteractionType() {
            return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
        }

        /**
         * Always reports success on the next main-loop turn; onRenderFail, which the real SDK
         * calls when rendering fails, is never called here.
         */
        @Override
        public void render() {
            MAIN.post(() -> {
                if (listener != null) {
                    listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
                }
            });
        }

        @Override
        public void setSlideIntervalTime(int intervalMs) {
            this.slideIntervalMs = intervalMs;
            Log.i(TAG, "banner slide interval " + slideIntervalMs + " ms");
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            this.dislikeActivity = activity;
            this.dislikeCallback = callback;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // The stand-in's ads open a landing page; none of them downloads an app, so this listener never fires.
        }

        private void showDislike() {
            if (dislikeActivity == null || dislikeCallback == null) {
                return;
            }
            new AlertDialog.Builder(dislikeActivity)
                    .setItems(DISLIKE_REASONS, (d, which) -> dislikeCallback.onSelected(which, DISLIKE_REASONS[which]))
                    .setOnCancelListener(d -> dislikeCallback.onCancel())
                    .show();
            dislikeCallback.onShow();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
