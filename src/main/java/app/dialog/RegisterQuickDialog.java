/*
 * Shown after a quick registration, it displays the new account and password, saves a screenshot
 * of itself and counts down before closing. showRegisterDialog stores the activity in a static
 * field and passes the credentials as arguments, and initViews reads them and starts a Timer. The
 * enter button, the bind-phone link, the close icon and the end of the countdown all lead to
 * onDismiss. onDismiss cancels the timer, resets LoginCheckDialog.skipCheck, calls
 * checkBindRequired with the stored activity and then clears that activity. onStart sizes the
 * window from the screen's shorter side.
 */
package app.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.game.entry.ui.toast.ToastUtil;
import app.support.ResUtil;
import app.support.ScreenshotUtil;
import sdk.main.GameSdk;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 快速注册成功的对话框
 */
public class RegisterQuickDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private Button enterButton;
    private TextView accountText, passwordText, bindPhoneLink, titleText;
    private String account, password;
    /**
     * Created with the fragment, so the countdown task is scheduled on this timer in initViews.
     */
    private Timer countdownTimer = new Timer();
    /**
     * Static so that onDismiss can reach the activity given to showRegisterDialog. onDismiss sets
     * it back to null.
     */
    private static Activity currentActivity;

    /**
     * Seconds left before the dialog closes itself. The posted label update lowers it by one each
     * tick.
     */
    private int countdown = 5;

    static public void showRegisterDialog(Activity activity, String account, String password) {
        currentActivity = activity;

        // The credentials travel in the arguments Bundle, which the platform restores if the
        // fragment is recreated.
        Bundle data = new Bundle();
        data.putString("account", account);
        data.putString("password", password);
        RegisterQuickDialog dialog = new RegisterQuickDialog();
        dialog.setArguments(data);
        android.app.FragmentTransaction transaction = activity.getFragmentManager().
                beginTransaction();
        transaction.add(dialog, "twGiftBagDialog");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_register_quick";
    }

    @Override
    public void initViews(View view) {
        account = getArguments().getString("account");
        password = getArguments().getString("password");

        bindPhoneLink = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_bindphone_afterregsuc"));
        bindPhoneLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        bindPhoneLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown before moving on to BindPhoneDialog, so the timer task no
                // longer runs.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                BindPhoneDialog dialog = new BindPhoneDialog();
                dialog.show(getFragmentManager(), "twBindingPhoneDialog");
                dismissAllowingStateLoss();
            }
        });

        enterButton = (Button) view.findViewById(ResUtil.getResId("id", "eltator_btn_entergame_afterregsuc"));
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                dismissAllowingStateLoss();
            }
        });

        // The task runs on the Timer's own thread, at once and then every 1000 ms. The label and
        // the decrement are posted to the button's thread, so the label steps from "5s" down to
        // "0s". Once countdown drops below zero, a tick resets it to 5 and dismisses the dialog.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                enterButton.post(new Runnable() {
                    @Override
                    public void run() {
                        enterButton.setText("进入游戏" + "(" + countdown + "s)");
                        countdown--;
                    }
                });
                if (countdown < 0) {
                    countdown = 5;
                    dismissAllowingStateLoss();
                }

            }
        }, 0, 1000);

        accountText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_account_hint"));
        accountText.setText(account);
        passwordText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_psd_hint"));
        passwordText.setText(password);

        closeButton = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        // Waits for the first global layout, so the decor view has been laid out before it is
        // captured as a screenshot.
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    ScreenshotUtil.saveScreenshot(getActivity(), getDialog().getWindow().getDecorView());
                    ToastUtil.show(getActivity(), "截图已存至相册");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removing the listener inside its own callback keeps later layouts from saving
                // more screenshots.
                closeButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        titleText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));

        // Outside the channel that GameSdk.isEltatorChannel() reports, the drawable background is
        // removed and a fixed color is used instead.
        if (!GameSdk.isEltatorChannel()) {
            titleText.setBackground(null);
            titleText.setBackgroundColor(0xff3389ec);
            enterButton.setBackgroundColor(0xff3389ec);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is wired to this listener.
        dismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (countdownTimer != null)
            countdownTimer.cancel();
        // Each dismissal clears skipCheck before the bind check runs for the stored activity.
        LoginCheckDialog.skipCheck = false;
        LoginCheckDialog.checkBindRequired(currentActivity);
        currentActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        // For example, a 1920x1080 landscape screen uses its 1080 height, giving a window of 864
        // by 756.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //宽高分别设置为屏幕短边的 80% 和 70%
        if (getDialog() != null && getDialog().getWindow() != null)
            if (metrics.widthPixels > metrics.heightPixels)
                // 如果是横屏，以高度为基准
                getDialog().getWindow().setLayout((int) (metrics.heightPixels * 0.8),
                        (int) (metrics.heightPixels * 0.7));
            else
                getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.8),
                        (int) (metrics.widthPixels * 0.7));
        getDialog().setCanceledOnTouchOutside(false);
    }
}
