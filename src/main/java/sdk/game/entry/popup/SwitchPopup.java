/*
 * Shows a popup at the top centre of the activity and runs a countdown on the main thread. show
 * resets the count to three and posts tick, and each tick updates the text one second later. The
 * last tick dismisses the popup and asks the listener to retry the saved login. The switch button
 * cancels the pending tick before dismissing, so only one of the two listener calls fires per
 * showing.
 */
package sdk.game.entry.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.BasePopupWindow;
import app.support.ResUtil;
import ui.callback.OnStateListener;

/**
 * Auto-login popup shown when an account is saved: it counts down and then logs that account in
 * (onAutoLoginRetry); "切换账号" stops the countdown and opens the login dialog (onLoginConfirmed).
 */
public class SwitchPopup extends BasePopupWindow {

    private static final int COUNTDOWN_SECONDS = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnStateListener listener;

    private TextView accountText;

    private String account;

    /**
     * Counts 3, 2, 1: the tick at 1 s shows 2, the one at 2 s shows 1, and the one at 3 s reaches
     * 0 and starts the login.
     */
    private int secondsLeft = COUNTDOWN_SECONDS;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                showCountdown();
                handler.postDelayed(this, 1000L);
            } else {
                dismiss();
                if (listener != null) {
                    listener.onAutoLoginRetry();
                }
            }
        }
    };

    public SwitchPopup(Activity activity) {
        super(activity);
        // Read before initContent, so the account name is in place whenever the countdown text is
        // first built.
        account = ResUtil.getString2(activity, "eltator_account");
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        initContent();
    }

    public void setListener(OnStateListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutName() {
        return "eltator_popup_switch_account";
    }

    @Override
    public void initViews(View view) {
        accountText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_switch_account_name"));
        Button switchButton = (Button) view.findViewById(ResUtil.getResId("id", "eltator_btn_switch_account"));
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending tick keeps the countdown from later dismissing the popup
                // again and calling onAutoLoginRetry after the player chose to switch.
                handler.removeCallbacks(tick);
                dismiss();
                if (listener != null) {
                    listener.onLoginConfirmed();
                }
            }
        });
        showCountdown();
    }

    public void show() {
        // Reset so that a popup shown a second time counts from three again.
        secondsLeft = COUNTDOWN_SECONDS;
        showCountdown();
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        handler.postDelayed(tick, 1000L);
    }

    private void showCountdown() {
        if (accountText != null) {
            // For account abc with 3 seconds left this reads 亲爱的abc，3秒后自动登录.
            accountText.setText("亲爱的" + account + "，" + secondsLeft + "秒后自动登录");
        }
    }
}
