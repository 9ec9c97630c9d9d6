/*
 * Shows one shared popup window holding a draggable floating button over the current activity.
 * Tapping it opens either a web page or a user-center dialog. startFloatView stores the activity,
 * inflates and shows the popup at the spot named by the FLOATVIEWSTATE metadata, starts a 100 ms
 * timer and registers the flip sensor. After about three seconds the timer swaps in a small edge
 * drawable. onTouch cancels that timer on press, drags the window on move, and on release restarts
 * the timer and snaps the button to the nearer side. mScreenX, mScreenY and isPopInRight hold the
 * resting position shared by showPop, the timer, onTouch and floatViewToGo.
 */
package com.eltator.gamesdk.floatView;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.dialog.TwUserCenterDialog;
import com.eltator.gamesdk.glide.Glide;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.DisplayUtil;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TurnHideSensorUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class TwFloatView extends PopupWindow implements View.OnTouchListener {

    /**
     * Resting position of the popup. On the right side mScreenX is the full screen width, not the
     * window's left edge.
     */
    private int mScreenY = 0;
    private int mScreenX = 0;
    /**
     * Last position passed to update while dragging. ACTION_UP keeps dy as the new resting Y.
     */
    private int dx;
    private int dy;
    private int lastX;
    private int lastY;
    private ImageButton mFloatView;
    private Timer mTimer;
    private Activity mContext;
    /**
     * Timer ticks since startTimer; each tick is 100 ms.
     */
    private int mCnt;
    /**
     * Written by the timer thread at tick 28 and read on ACTION_DOWN to decide whether a press
     * only restores the normal drawable.
     */
    private boolean mIsFloatSmall = false;
    /**
     * The click handler opens anything only while this is false.
     */
    private boolean mIsFloatViewSmall;
    private TimerTask mTimerTask;
    private View mParentView;
    private GameEventBean gameEventBean;
    private View mFloatLayout;
    /**
     * True when the button rests on the right edge. It changes how drag offsets and the shrink
     * step place the window.
     */
    private boolean isPopInRight = false;

    private static TwFloatView mInstance;//悬浮窗

    private String mMixSdkUrl;
    private int mUseMixSdk;

    /**
     * Created on the first call and reused, so every activity shares one popup and its state.
     */
    public static TwFloatView getInstance() {
        if (mInstance == null) {
            mInstance = new TwFloatView();
        }
        return mInstance;
    }

    /*
      开启悬浮按钮
     */
    public void startFloatView(Activity mActivity) {
        // mContext must be set before initView, which inflates with it. startTimer runs after
        // initView because its task posts to mFloatView.
        mContext = mActivity;
        initView();
        startTimer();
        initSensor(false);
    }

    /**
     * 加速传感器
     */
    public void initSensor(final boolean hideFloat) {
        // Registers only when the device supports the sensor and the stored SUPPORTSENSOR
        // preference is true; otherwise the call does nothing.
        if (TurnHideSensorUtils.getInstance().isSupportSensor(mContext)) {
            boolean isSupportSensor = (boolean) SPUtils.get(mContext, SPUtils.SUPPORTSENSOR, false);
            if (isSupportSensor) {
                TurnHideSensorUtils.getInstance().registerSensor(new TurnHideSensorUtils.SensorCallback() {
                    @Override
                    public void onReverseUp(boolean isHide) {
                        Log.e("eltator", "isHide:" + isHide);
                        if (isHide && mFloatView != null) {
                            mFloatView.setVisibility(View.INVISIBLE);
                        } else if (TWSDK.getInstance().getUser() != null && mFloatView != null) {
                            mFloatView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                TurnHideSensorUtils.getInstance().setHideValue(hideFloat);
                // The hide flag goes to the sensor utility and also hides the button at once,
                // without waiting for a sensor event.
                if (hideFloat) {
                    if (mFloatView != null) {
                        mFloatView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 获取支持悬浮的状态
     */
    private boolean getIsSupportsFloating() {
        // True only when the sensor is both supported and enabled. Callers then leave visibility
        // to the sensor callback.
        if (TurnHideSensorUtils.getInstance().isSupportSensor(mContext)) {
            boolean isSupportSensor = (boolean) SPUtils.get(mContext, SPUtils.SUPPORTSENSOR, false);
            return isSupportSensor;
        }
        return false;
    }

    /**
     * UI
     */
    private void initView() {
        // Layout, id and drawable are looked up by name through TwUtils.addRInfo rather than
        // generated R constants.
        mFloatLayout = LayoutInflater.from(mContext).inflate(TwUtils.addRInfo("layout", "eltator_service_floatwindow"), null, false);
        mFloatView = mFloatLayout.findViewById(TwUtils.addRInfo("id", "img_floatwindows"));
        mFloatView.setBackgroundResource(TwUtils.addRInfo("drawable", getFloatNormal()));
        ViewGroup decorView = (ViewGroup) mContext.getWindow().getDecorView();
        // The first child of the decor view is the anchor for showAtLocation. showPop returns
        // without showing if it is null.
        mParentView = decorView.getChildAt(0);
        mFloatView.setOnTouchListener(this);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogReportUtils.getDefault().onIntervalReport("150");
                if (!mIsFloatViewSmall) {//正常模式
                    if (mUseMixSdk == 1) {
                        // When use_mix_sdk is 1, the web activity opens with the cached URL.
                        mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url", mMixSdkUrl));
                    } else {
                        // Otherwise the dialog receives gameEventBean, which is still null until
                        // initHongBao's request succeeds.
                        TwUserCenterDialog twUserCenterDialog = new TwUserCenterDialog();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("gameEventBean", gameEventBean);
                        twUserCenterDialog.setArguments(mBundle);
                        twUserCenterDialog.show(mContext.getFragmentManager(), "twUserCenterDialog");
                    }
                }
            }
        });

        // Mix-SDK settings come from the cached init JSON. If parsing yields null, mUseMixSdk
        // stays 0 and clicks open the dialog.
        String INITLOGINDATA = (String) SPUtils.get(mContext, "INITLOGINDATA", "");
        InitBean mInitBean = (InitBean) JsonUtils.fromJson(INITLOGINDATA, InitBean.class);
        if (mInitBean != null) {
            mUseMixSdk = mInitBean.getUse_mix_sdk();
            mMixSdkUrl = mInitBean.getMix_sdk_url();
        }
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);
        setLayoutInScreenEnable(true);
        showPop();
    }

    /**
     * 设置PopupWindow可覆盖虚拟键
     *
     * @param enable
     */
    public void setLayoutInScreenEnable(boolean enable) {
        // Sets PopupWindow's private mLayoutInScreen field by reflection so the window can lay out
        // over the virtual keys. This runs only on Lollipop and above, and reflection failures are
        // only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(enable);
                mLayoutInScreen.set(this, enable);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启3S计时器用于退边
     */
    private void startTimer() {
        // Clears the shrink flag and the tick count so every restart waits the full three seconds.
        // Any earlier timer is cancelled first.
        mIsFloatSmall = false;
        mCnt = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mCnt++;
                // With a 100 ms period, tick 28 is about 2.8 s and tick 30 about 3 s. The flag is
                // set just before the visual shrink.
                if (mCnt == 28) {
                    mIsFloatSmall = true;
                }
                if (mCnt >= 30) {
                    // View changes must run on the UI thread, so the drawable swap and reposition
                    // are posted from the timer thread.
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            mFloatView.setBackgroundResource(TwUtils.addRInfo("drawable", getFloatSmall()));
                            if (isPopInRight) {
                                // On the right side the window is pushed to x equal to the screen
                                // width; measure refreshes the content size first.
                                getContentView().measure(0, 0);
                                update((int) TwUtils.getRealScreenWidth(mContext), mScreenY, -1, -1);
                            }
                        }
                    });
                    // Stops the timer after the shrink so the task runs no further, and resets
                    // mCnt.
                    cancelTimer();
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 100);
    }

    /**
     * 取消计时
     */
    private void cancelTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mCnt = 0;
    }

    public void onDestroyFloatView() {
        if (mContext != null) {
            if (isShowing()) {
                // Dismissal is posted to the UI thread because callers may be on another thread;
                // exceptions from dismiss are only printed.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            cancelTimer();
        }
        //如果支持传感器，则注销
        if (TurnHideSensorUtils.getInstance().isSupportSensor(mContext)) {
            TurnHideSensorUtils.getInstance().unRegisterSensor();
        }
    }

    /**
     * 按 FLOATVIEWSTATE 配置的位置显示悬浮窗
     */
    public void showPop() {
        Log.i("eltator", "showPop");
        if (mParentView == null || isShowing()) {
            return;
        }

        // Placement is matched by substring. "top" gives y 0, "bottom" the screen height, anything
        // else half the height (1920 gives 960). "right" sets x to the real screen width.
        String state = TWHttpUtils.getStringFromMateData(mContext, "FLOATVIEWSTATE");

        if (state.contains("top")) {
            mScreenY = 0;
            dy = 0;
        } else if (state.contains("bottom")) {
            mScreenY = (int) TwUtils.getScreenHeight(mContext);
            dy = mScreenY;
        } else {
            mScreenY = (int) TwUtils.getScreenHeight(mContext) / 2;
            dy = mScreenY;
        }

        if (state.contains("right")) {
            mScreenX = (int) TwUtils.getRealScreenWidth(mContext);
            isPopInRight = true;
        } else {
            mScreenX = 0;
        }


        // With TOP|LEFT gravity, mScreenX and mScreenY are offsets from the screen's top-left
        // corner.
        showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, mScreenX, mScreenY);
    }

    /**
     * Posts a gameEvent request with the user's name and token, sending empty strings when no user
     * is logged in.
     */
    public void initHongBao() {
        String UNAME = "";
        if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getUsername())) {
            UNAME = TWSDK.getInstance().getUser().getUsername();
        }

        String PHPSESSID = "";
        if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getToken())) {
            PHPSESSID = TWSDK.getInstance().getUser().getToken();
        }

        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("gameEvent")
                .addParams("uname", UNAME)
                .addParams("phpsessid", PHPSESSID)
                .build()
                .execute(new Callback<GameEventBean>(GameEventBean.class) {
                    @Override
                    protected void onError(int code, String msg) {

                    }

                    @Override
                    protected void onNext(GameEventBean bean) {
                        // Stores the bean for the click and touch handlers. If the event is
                        // active, its icon loads as a 55 dp GIF into the button; errors are
                        // ignored.
                        gameEventBean = bean;

                        if (mFloatView != null && bean.getData().getEventInfo() != null && bean.getData().getEventInfo().isStatus()) {
                            Glide.with((Activity) mContext)
                                    .load(bean.getData().getEventInfo().getIcon())
                                    .asGif()
                                    .override(DisplayUtil.dip2px(mContext, 55), DisplayUtil.dip2px(mContext, 55))
                                    .fitCenter()
                                    .into(mFloatView);
                        }
                    }
                });
    }

    public void onPause() {
        if (mFloatView != null) {
            // Hides the button unconditionally, even when the sensor controls visibility.
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }

    public void onResume() {
        // Shows the button only with a logged-in user, and only when the sensor is not controlling
        // visibility.
        if (TWSDK.getInstance().getUser() != null) {
            //如果它支持传感器隐藏，则不显示悬浮窗
            if (getIsSupportsFloating()) {
                return;
            }

            if (mFloatView != null) {
                mFloatView.setVisibility(View.VISIBLE);
            }
        }
    }


    public void resumePop() {
        if (mFloatView != null) {
            if (getIsSupportsFloating()) {
                return;
            }
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    public void ondismiss() {
        if (mFloatView != null) {
            if (getIsSupportsFloating()) {
                return;
            }
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }

    public String getFloatNormal() {
        // A non-short-circuit & is used, so both sides are always evaluated. The plain drawable is
        // used only for the eltator build when the logo flag is not "1".
        if (TwConnectSDK.isEltator() & !"1".equals(TwBaseInfo.gEltatorLogo)) {
            return "eltator_toolbar_normalbtn";
        } else {
            return "eltator_toolbar_normalbtn_qudao";
        }
    }

    public String getFloatSmall() {
        // Uses the same condition as getFloatNormal to choose the matching edge drawable.
        if (TwConnectSDK.isEltator() & !"1".equals(TwBaseInfo.gEltatorLogo)) {
            return "eltator_toolbar_normalbtn_left";
        } else {
            return "eltator_toolbar_normalbtn_left_qudao";
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The timer is stopped while the button is touched so it cannot shrink mid-drag.
                // Raw screen coordinates are kept for the move delta.
                cancelTimer();

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                if (gameEventBean != null && gameEventBean.getData().getEventInfo() != null && !TextUtils.isEmpty(gameEventBean.getData().getEventInfo().getAddress())) {
                    mIsFloatViewSmall = false;
                } else {
                    // Without an event address, pressing a shrunken button restores the normal
                    // drawable. Returning true consumes the press, so this tap does not also fire
                    // the click.
                    if (mIsFloatSmall) {
                        mFloatView.setBackgroundResource(TwUtils.addRInfo("drawable", getFloatNormal()));
                        mIsFloatViewSmall = false;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // New x is the finger's delta plus the resting x. On the right side the width is
                // subtracted, since mScreenX is the screen width: 1080 − 100 − 150 = 830.
                dx = ((int) event.getRawX() - lastX) + mScreenX;
                if (isPopInRight) {
                    dx = dx - getContentView().getWidth();
                }
                dy = ((int) event.getRawY() - lastY) + mScreenY;
                update(dx, dy, -1, -1);
                break;
            case MotionEvent.ACTION_UP:
                // Only Y is kept. X is settled by floatViewToGo, and the timer restarts the
                // three-second shrink countdown.
                mScreenY = dy;
                startTimer();
                // A movement under 10 px on both axes counts as a tap and returns false so the
                // click listener runs. A real drag snaps and consumes the event.
                if (Math.abs(((int) event.getRawX()) - lastX) < 10 && Math.abs(((int) event.getRawY()) - lastY) < 10) {
                    return false;
                } else {
                    floatViewToGo();
                    return true;
                }
        }
        return false;
    }

    /**
     * 实现悬浮窗动画靠边缩进移动
     */
    public void floatViewToGo() {
        // Skips the snap when the layout or activity is gone. isDestroyed exists only above API
        // 17, hence the version check.
        if (mFloatLayout == null || mContext == null || mContext.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext.isDestroyed()) {
            return;
        }
        int[] outLocation = new int[2];
        getContentView().getLocationOnScreen(outLocation);
        int mX = outLocation[0];

        // Shift binds tighter than <, so the window's left edge is compared with half the width:
        // on a 1080 px screen, x 300 is below 540 and snaps left.
        if (mX < (int) TwUtils.getRealScreenWidth(mContext) >> 1) {
            mScreenX = 0;
            update(0, mScreenY, -1, -1);
            isPopInRight = false;
        } else {
            getContentView().measure(0, 0);
            mScreenX = (int) TwUtils.getRealScreenWidth(mContext);
            // The right snap places the left edge at width minus content width, for example 1080 −
            // 150 = 930.
            update(mScreenX - getContentView().getWidth(), mScreenY, -1, -1);
            isPopInRight = true;
        }
    }
}
