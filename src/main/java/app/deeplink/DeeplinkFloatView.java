/*
 * Shows a draggable floating button over an activity inside a PopupWindow. On release the button
 * snaps to the left or right screen edge, and a tap opens a fixed deep link when a given app is
 * installed. One shared instance serves one activity at a time: attach stores the activity, reads
 * the screen width and inflates the popup. onTouch sends the button's touches to onDrag, which
 * moves the popup and calls snapToSide on release. The drag fields keep the finger-down point and
 * the popup's resting offset between touch events, and dismissFloat sets them all back to zero.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import sdk.game.entry.net.config.AppConfig;
import app.domain.EventTracker;
import sdk.game.base.app.AppUtil;
import app.support.ResUtil;

public class DeeplinkFloatView implements ViewTreeObserver.OnPreDrawListener, View.OnTouchListener, View.OnClickListener {


    private DeeplinkFloatView() {
    }

    private Activity activity;
    private static DeeplinkFloatView instance;

    private RelativeLayout floatLayout;
    private ImageButton floatButton;
    //屏幕宽度
    private int floatWidth;


    private PopupWindow popupWindow;
    private int downX;
    private int downY;
    private int moveX;
    private int moveY;
    private int startX;
    private int startY;
    // 停靠在那一侧
    private String side = "left";

    /**
     * Guards attach so a second call while the button is up does not stack another popup;
     * dismissFloat and hideButton clear it.
     */
    private boolean shown = false;
    // 深度链接启动地址
    private String deeplinkUrl = "qqnews://article_9528?act=restore&from=gamesdk";


    public static DeeplinkFloatView getInstance() {
        if (instance == null) {
            instance = new DeeplinkFloatView();
        }
        return instance;
    }


    //获取屏幕宽高
    private void loadSizes() {
        // The width is kept because it is both the right-edge x offset and, halved, the left/right
        // split point used in snapToSide.
        floatWidth = (int) ResUtil.getScreenWidth(activity);
        ResUtil.getScreenHeight(activity);
    }


    //显示
    private void showFloat() {
        shown = true;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = ResUtil.getResId("layout", "eltator_deeplink_float");
        floatLayout = (RelativeLayout) inflater.inflate(layoutId, null, false);

        // 这个是挂靠在屏幕上的ViewGroup，我们让悬浮按钮显示在它之上
        ViewGroup anchor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's first child is the anchor passed to showAtLocation.
        View rootView = anchor.getChildAt(0);
        //获取悬浮窗，初始化监听器
        floatButton = (ImageButton) floatLayout.findViewById(ResUtil.getResId("id", "eltator_deeplink_IB"));
        floatButton.setOnTouchListener(this);
        floatButton.setOnClickListener(this);
        floatButton.getViewTreeObserver().addOnPreDrawListener(this);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        popupWindow = new PopupWindow(floatLayout, width, height);
        int xOffset = 0;
        int yOffset = 50;

        // The x offset 0 and y offset 50 are measured from the position that Gravity.LEFT selects.
        popupWindow.showAtLocation(rootView, Gravity.LEFT, xOffset, yOffset);
    }


    // 停靠边
    private void setSideIcon(String side) {
        int iconRes;
        int iconRes_left = ResUtil.getResId("drawable", "eltator_deeplink_left");
        // Only "right" picks the right-side icon; every other value falls back to the left icon.
        if (side.equals("right")) {
            iconRes = ResUtil.getResId("drawable", "eltator_deeplink_right");
        } else {
            iconRes = iconRes_left;
        }
        Drawable drawable = activity.getResources().getDrawable(iconRes);
        floatButton.setBackground(drawable);
    }

    // 拖动到屏幕边沿
    private void snapToSide(View view, MotionEvent event) {
        //判断所在左右侧
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Compares the button's screen x with half the width. On a 1080-pixel-wide screen, x 400
        // docks left and x 600 docks right.
        if (location[0] < floatWidth >> 1) {//靠左侧
            startX = 0;
            side = "left";
            popupWindow.update(-(int) event.getRawX(), startY, -1, -1);
        } else {//靠右侧
            side = "right";
            // Keeping startX at the right edge makes the next drag start from there.
            startX = floatWidth;
            // Passing -1 for width and height keeps the popup's current size.
            popupWindow.update(startX, startY, -1, -1);
        }
        setSideIcon(side);
    }


    // 拖取浮窗
    private boolean onDrag(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //相对屏幕的位置
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The new offset is the finger's travel since ACTION_DOWN plus the resting offset.
                // For example, resting x 0, down at raw x 100 and now at 160 gives moveX 60.
                moveX = (int) event.getRawX() - downX + startX;
                moveY = (int) event.getRawY() - downY + startY;
                popupWindow.update(moveX, moveY, -1, -1);
                break;
            case MotionEvent.ACTION_UP:
                startY = moveY;
                snapToSide(view, event);
                // Travel under 5 pixels on both axes counts as a tap, and returning false lets the
                // button's click handling call onClick. A real drag returns true and consumes the
                // release.
                if (Math.abs((int) event.getRawX() - downX) < 5 && Math.abs((int) event.getRawY() - downY) < 5) {
                    return false;
                }
                return true;
        }
        // DOWN and MOVE return false, so the button's own touch handling still sees them and can
        // recognise a click.
        return false;
    }

    public void attach(Activity activity) {
        // While the button is shown, attach does nothing and keeps the earlier activity.
        if (shown) {
            return;
        }
        this.activity = activity;
        loadSizes();
        showFloat();
    }


    public void dismissFloat() {
        // shown is cleared only if a popup was actually showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            shown = false;
        }
        // Zeroed so the next attach starts dragging from the origin again.
        downX = 0;
        downY = 0;
        moveX = 0;
        moveY = 0;
        startX = 0;
        startY = 0;
    }

    public void hideButton() {
        if (floatButton != null) {
            // The popup stays open and only the button is hidden; shown is cleared so attach will
            // run again.
            floatButton.setVisibility(View.INVISIBLE);
            shown = false;
        }
    }


    @Override
    public void onClick(View view) {
        Log.d("gamesdk", "点击了");
        // When the target app is missing, the floating button is removed instead of launching
        // anything.
        boolean isNewsInstall = AppUtil.isAppInstalled(activity, "com.tencent.news");
        if (!isNewsInstall) {
            dismissFloat();
            return;
        }

        // Records the event with the host app's id, name and agent id before launching.
        EventTracker.getTracker().recordEvent(AppUtil.getAppId(activity), AppUtil.getAppName(activity), AppConfig.agentId);
        Intent intent = new Intent();
        intent.setData(Uri.parse(deeplinkUrl));
        activity.startActivity(intent);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the floating button drive dragging.
        if (v == floatButton) {
            return onDrag(v, event);
        }
        return false;
    }

    /**
     * Returning true lets every pending draw go ahead; the listener stays registered.
     */
    @Override
    public boolean onPreDraw() {
        floatButton.getMeasuredWidth();
        floatButton.getMeasuredHeight();
        return true;
    }

}
