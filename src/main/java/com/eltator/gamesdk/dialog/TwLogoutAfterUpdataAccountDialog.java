/*
 * Non-cancelable dialog that counts down from three seconds on its back-to-login label, then logs
 * the user out through GameSdk and calls the optional OnEventListener first. A java.util.Timer
 * ticks once per second on its own thread and posts each label update, and the final logout, to
 * the label's UI thread. Tapping the label performs the same logout at once and cancels the timer.
 * The caller sets the notice text and listener before the views are built, because initViews reads
 * them.
 */
package com.eltator.gamesdk.dialog;

import app.dialog.BaseDialogFragment;
import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import sdk.main.GameSdk;
import ui.callback.OnEventListener;
import sdk.game.entry.net.config.AppConfig;
import app.support.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TwLogoutAfterUpdataAccountDialog extends BaseDialogFragment {
    private TextView eltator_tv_back_login;
    private TextView eltator_tv_back_login_notify;
    private Timer timer = new Timer();
    /**
     * Seconds left; the timer task decrements it and resets it to 3 once it drops below zero.
     */
    private int cnt = 3;
    private String backLoginNotifyText;

    public void setBackLoginNotifyText(String backLoginNotifyText) {
        this.backLoginNotifyText = backLoginNotifyText;
    }

    private OnEventListener logOutListern;

    public void setLogOutListern(OnEventListener logOutListern) {
        this.logOutListern = logOutListern;
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_logout_afterupdataaccount";
    }

    @Override
    public void initViews(View view) {

        eltator_tv_back_login = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_back_login"));
        eltator_tv_back_login_notify = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_back_login_notify"));
        eltator_tv_back_login.setText("返回登录"+"("+cnt+"s)");
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Captures the value before decrementing, for display. Starting at 3 with no
                    // delay, the ticks show 3, 2, 1, 0, and the fourth tick, at about 3 s, drives
                    // cnt to -1 and triggers logout.
                    final int left = cnt--;
                    eltator_tv_back_login.post(new Runnable() {
                        @Override
                        public void run() {
                            eltator_tv_back_login.setText("返回登录"+"("+left+"s)");
                        }
                    });
                    if (cnt<0){
                        cnt = 3;
                        timer.cancel();

                        // The timer runs on a background thread, so the listener, the logout and
                        // the dismiss are posted to the label's thread.
                        eltator_tv_back_login.post(new Runnable() {
                            @Override
                            public void run() {
                                if (logOutListern!=null){
                                    logOutListern.onEvent();
                                }
                                GameSdk.getInstance().logout((Activity) AppConfig.context);
                                dismissAllowingStateLoss();
                            }
                        });

                    }
                }
            },0,1000);

        }catch (Exception e){
            e.printStackTrace();
            dismissAllowingStateLoss();
        }
        setCancelable(false);
        if(!TextUtils.isEmpty(backLoginNotifyText)){
            eltator_tv_back_login_notify.setText(backLoginNotifyText);
        }
        eltator_tv_back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the end of the countdown, in the same order: listener, logout,
                // dismiss. The timer is then cancelled so it cannot fire the logout a second time.
                if (logOutListern!=null){
                    logOutListern.onEvent();
                }
                GameSdk.getInstance().logout((Activity) AppConfig.context);
                dismissAllowingStateLoss();
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
    }

    /**
     * 停止计时
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Cancelling and clearing the timer when the view goes away stops further ticks from
            // posting to a detached label.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Width is 45% and height 35% of the longer screen side. A 1920x1080 landscape screen
            // gives 864x672, and portrait uses the height for the same result.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (0.45 * dm.widthPixels), (int) (0.35 * dm.widthPixels));
            } else {
                getDialog().getWindow().setLayout((int) (0.45 * dm.heightPixels), (int) (0.35 * dm.heightPixels));

            }
        }
    }
}
