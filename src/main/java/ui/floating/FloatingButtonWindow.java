/*
 * Floating popup button laid over a game activity. showWindow inflates the button and places it at
 * the edge named by the FLOATVIEWSTATE manifest meta-data. It then starts a 100 ms timer that
 * swaps in an edge icon after three seconds and fetches the current game event. Dragging moves the
 * popup; releasing it snaps it to the nearer side and restarts the timer, while a tap opens a web
 * page or the user-center dialog, depending on the jump type stored with the login data. One
 * instance comes from getInstance, and showPopup, onTouch, snapToEdge and the timer share its
 * position fields currentX, currentY, windowYCache and atRight.
 */
package ui.floating;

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

import sdk.core.SdkManager;
import sdk.main.GameSdk;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.util.MetaDataUtil;
import app.report.ReportSdk;
import sdk.model.GameEventBean;
import app.net.model.LoginData;
import sdk.game.entry.net.config.AppConfig;
import app.dialog.UserCenterDialog;
import app.support.FloatWindowManager;
import com.eltator.gamesdk.utils.JsonUtils;
import app.support.PrefsUtils;
import app.support.ResUtil;

import com.bumptech.glide.Glide;
import com.eltator.gamesdk.activity.TwCommonWebActivity;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FloatingButtonWindow extends PopupWindow implements View.OnTouchListener {

    private static FloatingButtonWindow instance = null;
    private ImageButton floatButton;
    private View parentView;
    private Activity activity;
    private View floatView;
    private Timer hideTimer;
    private TimerTask hideTask;
    /**
     * Set at tick 28 of the hide timer and cleared on every restart. It lets the next touch-down
     * restore the normal icon.
     */
    private boolean fadeReady = false;
    /**
     * currentX and currentY anchor a drag: they hold the popup position from before the drag.
     * touchDownX and touchDownY hold the finger's raw screen position at ACTION_DOWN.
     */
    private int currentY = 0, currentX = 0, touchDownX, touchDownY;
    /**
     * True while the popup is docked at the right edge. Drags and the timer then position it by
     * subtracting the content width from the screen width.
     */
    private boolean atRight = false;
    private boolean shrunk;
    private GameEventBean gameEvent;
    private int jumpType;
    private String url;
    private int hideCounter;
    private int windowX;
    /**
     * Latest y set by a drag. On release it is copied into currentY, so the next drag starts from
     * there.
     */
    private int windowYCache;

    /**
     * Cancels the timer and the task and resets the tick count. Fields that are already null are
     * skipped, so this can be called at any time.
     */
    private void stopHideTimer() {
        if (null != hideTimer) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (null != hideTask) {
            hideTask.cancel();
            hideTask = null;
        }
        hideCounter = 0;
    }

    public static FloatingButtonWindow getInstance() {
        if (instance == null) {
            instance = new FloatingButtonWindow();
        }
        return instance;
    }

    /**
     * Returns the stored sensor preference only when the device supports the sensor, and false
     * otherwise. hideButton and showButton do nothing while it is true, leaving visibility to the
     * flip listener.
     */
    private boolean isFloatHidden() {
        if (FloatWindowManager.getInstance().isSupportSensor(activity)) {
            return (Boolean) PrefsUtils.getPref(activity, PrefsUtils.supportSensor, false);
        }
        return false;
    }

    private void initView() {
        floatView = LayoutInflater.from(activity).inflate(ResUtil.getResId("layout", "eltator_service_floatwindow"), null, false);
        floatButton = (ImageButton) floatView.findViewById(ResUtil.getResId("id", "img_floatwindows"));
        floatButton.setBackgroundResource(ResUtil.getResId("drawable", getBackgroundRes()));
        // The first child of the activity's decor view is the anchor that showPopup passes to
        // showAtLocation.
        parentView = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        floatButton.setOnTouchListener(this);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event code "150" is reported on every click, even when the click opens nothing.
                ReportSdk.getInstance().trackEvent("150");
                if (!shrunk) {
                    // A jumpType of 1 opens the stored url in the web activity. Any other value,
                    // including the default 0 when no login data was read, opens the user-center
                    // dialog with the last fetched game event, which stays null until
                    // loadGameEvent succeeds.
                    if(jumpType == 1) {
                        activity.startActivity(new Intent(activity, TwCommonWebActivity.class).putExtra("url", url));
                    }else{
                        UserCenterDialog dialog = new UserCenterDialog();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("gameEventBean", gameEvent);
                        dialog.setArguments(bundle);
                        dialog.show(activity.getFragmentManager(), "twUserCenterDialog");
                    }

                }
            }
        });
        String loginDataJson = (String) PrefsUtils.getPref(activity, "INITLOGINDATA", "");
        // When this yields null, jumpType and url keep the values they already had.
        LoginData loginData = JsonUtils.fromJson(loginDataJson, LoginData.class);
        if(loginData != null){
            jumpType = loginData.getJumpType();
            url = loginData.getJumpUrl();
        }
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(floatView);

        // This must come before showPopup so that the popup is shown with the full-screen layout
        // flag already set.
        setLayoutInScreen(true);
        showPopup();
    }

    // after 30 ticks of 100 ms the button switches to its edge icon
    private void startHideTimer() {
        fadeReady = false;
        hideCounter = 0;
        if (null != hideTimer) {
            hideTimer.cancel();
        }
        hideTimer = new Timer();
        // The task runs on the Timer's own thread, so the icon change is posted to the button's UI
        // thread. Tick 28 (2.8 s) arms fadeReady, and tick 30 (3 s) swaps the icon and stops the
        // timer.
        hideTask = new TimerTask() {
            @Override
            public void run() {
                hideCounter++;
                if (hideCounter == 28) {
                    fadeReady = true;
                }
                if (hideCounter >= 30) {
                    floatButton.post(new Runnable() {
                        @Override
                        public void run() {
                            floatButton.setBackgroundResource(ResUtil.getResId("drawable", getLeftBackgroundRes()));
                            if (atRight) {
                                // When docked right, the content is re-measured after the icon
                                // swap and the popup is moved to the right-edge x at currentY.
                                getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                                update((int) ResUtil.getRealScreenWidth(activity), currentY, -1, -1);
                            }
                        }
                    });
                    stopHideTimer();
                }
            }
        };
        // The first tick runs at once and the rest every 100 ms.
        hideTimer.schedule(hideTask, 0, 100);
    }

    public void snapToEdge() {
        // Returns early when nothing is shown or the activity is finishing or destroyed.
        // isDestroyed exists only above API 17, hence the version check.
        if (null == floatView || null == activity || activity.isFinishing()||(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR1&&activity.isDestroyed()))
            return;

        int[] location = new int[2];
        getContentView().getLocationOnScreen(location);
        // Compares the popup's left edge with half the screen width. For example, with a width of
        // 1080 and x = 600, 600 is not below 540, so the popup docks right at 1080 minus the
        // content width.
        if (location[0] < ((int) ResUtil.getRealScreenWidth(activity)) >> 1) {
            currentX = 0;
            update(currentX, currentY, -1, -1);
            atRight = false;
        } else {
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            currentX = (int) ResUtil.getRealScreenWidth(activity);
            update(currentX - getContentView().getWidth(), currentY, -1, -1);
            atRight = true;
        }
    }

    public void showWindow(Activity activity) {
        // The activity must be set first because initView, the timer and the sensor checks all
        // read it. updateVisibility(false) registers the flip listener without hiding the button.
        this.activity = activity;
        initView();
        startHideTimer();
        updateVisibility(false);
        loadGameEvent();
    }

    // the current game event: its icon replaces the button image while the event is on
    private void loadGameEvent() {
        String uname = "";
        if (AppConfig.loginResponse != null && !TextUtils.isEmpty(AppConfig.loginResponse.getUsername())) {
            uname = AppConfig.loginResponse.getUsername();
        }
        String sessionId = "";
        if (AppConfig.loginResponse != null && !TextUtils.isEmpty(AppConfig.loginResponse.getSessionId())) {
            sessionId = AppConfig.loginResponse.getSessionId();
        }
        RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
        builder.setTag("gameEvent");
        builder.addParam("uname", uname);
        builder.addParam("phpsessid", sessionId);
        // The bean is kept even when its icon is not used. The icon replaces the button image only
        // when event info exists and its status is true.
        builder.build().start(new JsonCallback<GameEventBean>(GameEventBean.class) {
            @Override
            protected void onSuccess(GameEventBean bean) {
                gameEvent = bean;
                if (null != floatButton && bean.getData().getEventInfo() != null && bean.getData().getEventInfo().isStatus()) {
                    // Converts 55 dp to pixels with rounding. For example, at density 2.0 this
                    // gives (int)(110 + 0.5) = 110 pixels.
                    int size = (int) (55 * activity.getResources().getDisplayMetrics().density + 0.5f);
                    Glide.with(activity)
                            .load(bean.getData().getEventInfo().getIcon())
                            .asGif()
                            .override(size, size)
                            .fitCenter()
                            .into(floatButton);
                }
            }
        });
    }

    public void updateVisibility(boolean refresh) {
		// Acts only when the sensor is supported and its preference is on. When flipped, the
		// listener hides the button; otherwise it shows the button, but only if an SDK session
		// exists.
		if(FloatWindowManager.getInstance().isSupportSensor(activity)&&(Boolean)PrefsUtils.getPref(activity,PrefsUtils.supportSensor,false)){
			FloatWindowManager.getInstance().registerSensor(new FloatWindowManager.FlipListener() {
				@Override
				public void onFlip(boolean isHide) {
					Log.e("AcmeSdk", "isHide:" + isHide);
					if (isHide && null != floatButton) {
						floatButton.setVisibility(View.INVISIBLE);
					}
					else {
                        if(null== SdkManager.getInstance().getSession()||null==floatButton)return;
                        floatButton.setVisibility(View.VISIBLE);
					}
				}
			});
			FloatWindowManager.getInstance().setFlipped(refresh);
			if (refresh && floatButton != null) {
				floatButton.setVisibility(View.INVISIBLE);// 刷新时默认隐藏
			}
		}
    }

    public String getBackgroundRes() {
        // The plain drawable name is used only when isEltatorChannel is true and logoFlag is not
        // "1"; otherwise the "_qudao" variant is used. getLeftBackgroundRes applies the same rule
        // to the edge icon.
        return ((GameSdk.isEltatorChannel() & !"1".equals(AppConfig.logoFlag)) ? "eltator_toolbar_normalbtn" : "eltator_toolbar_normalbtn_qudao");
    }

    public void setLayoutInScreen(boolean needFullScreen) {
        // Sets PopupWindow's private mLayoutInScreen field through reflection on API 21 and later.
        // If that fails, only the stack trace is printed, and older versions are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(needFullScreen);
                field.set(this, needFullScreen);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    public String getLeftBackgroundRes() {
        return ((GameSdk.isEltatorChannel() & !"1".equals(AppConfig.logoFlag)) ? "eltator_toolbar_normalbtn_left" : "eltator_toolbar_normalbtn_left_qudao");
    }

    public void dismissWindow() {
        if (activity!=null) {
            if (isShowing()){
                // dismiss is posted to the UI thread, so the timer below may stop before the popup
                // closes. The sensor is unregistered even when no activity was set.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            dismiss();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            stopHideTimer();
        }
        if(FloatWindowManager.getInstance().isSupportSensor(activity))
            FloatWindowManager.getInstance().unregisterSensor();
    }

    public void hideButton() {
        if (null != floatButton) {
            if (isFloatHidden()) return;
            floatButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showButton() {
        if (null != floatButton) {
            if (isFloatHidden()) return;
            floatButton.setVisibility(View.VISIBLE);
        }
    }

    public void showPopup() {
        Log.i("AcmeSdk", "showPop");
        // Does nothing without an anchor or while the popup is already showing.
        if (null != parentView && !isShowing()) {
            String floatState = MetaDataUtil.getStringMeta(activity, "FLOATVIEWSTATE");
            // "top" puts y at 0, "bottom" at the screen height, and anything else at half the
            // height. "right" puts x at the real screen width and marks the popup as docked right.
            // windowYCache mirrors currentY so that a release with no move keeps the same y.
            if (floatState.contains("top")) {
                currentY = 0;
                windowYCache = currentY;
            } else if (floatState.contains("bottom")) {
                currentY = (int) ResUtil.getScreenHeight(activity);
                windowYCache = currentY;
            } else {
                currentY = (int) ResUtil.getScreenHeight(activity) / 2;
                windowYCache = currentY;
            }
            if (floatState.contains("right")) {
                currentX = (int) ResUtil.getRealScreenWidth(activity);
                atRight = true;
            } else {
                currentX = 0;
            }
            showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, currentX, currentY);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN stops the timer and records the finger position. ACTION_MOVE follows the
        // finger, and ACTION_UP saves the y, restarts the timer, and then either lets the click
        // through or snaps to an edge.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                currentY = windowYCache;
                startHideTimer();
                // A release under 10 px from the touch-down on both axes counts as a tap. For
                // example, down at (100,200) and up at (105,207) returns false, so the click
                // listener runs.
                if (Math.abs((int) event.getRawX() - touchDownX) < 10 && Math.abs((int) event.getRawY() - touchDownY) < 10) {
                    return false;
                }
                snapToEdge();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's offset to the anchor. For example, with currentX 0 and the
                // finger moving from 50 to 250, windowX is 200. When docked right, currentX is the
                // screen width, so subtracting the content width gives the popup's left edge.
                windowX = (int) event.getRawX() - touchDownX + currentX;
                if (atRight) {
                    windowX -= getContentView().getWidth();
                }
                windowYCache = (int) event.getRawY() - touchDownY + currentY;
                update(windowX, windowYCache, -1, -1);
                break;
            case MotionEvent.ACTION_DOWN:
                stopHideTimer();
                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                // If the event has an address, the touch proceeds as a normal click. Otherwise,
                // once faded, the normal icon comes back and the down event is consumed, so this
                // touch opens nothing.
                if (null != gameEvent && gameEvent.getData().getEventInfo() != null && !TextUtils.isEmpty(gameEvent.getData().getEventInfo().getAddress())) {
                    shrunk = false;
                } else if (fadeReady) {
                    floatButton.setBackgroundResource(ResUtil.getResId("drawable", getBackgroundRes()));
                    shrunk = false;
                    return true;
                }
                break;
        }
        return false;
    }

}
