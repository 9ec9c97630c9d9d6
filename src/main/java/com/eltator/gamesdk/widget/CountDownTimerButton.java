package com.eltator.gamesdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "get code" button of the phone-code screens: start() disables it and counts down the
 * seconds until another code may be asked for, then gives the button its text back.
 */
public class CountDownTimerButton extends Button {

    private static final long COUNT_DOWN_MILLIS = 60 * 1000L;

    private CharSequence normalText;

    private CountDownTimer timer;

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Cancels a running count so two timers never write the text at once.
        if (timer != null) {
            timer.cancel();
        }
        normalText = getText();
        setEnabled(false);
        timer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division: 59400 ms left shows "59s".
                setText((millisUntilFinished / 1000L) + "s");
            }

            @Override
            public void onFinish() {
                setText(normalText);
                setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the view has left the window.
        if (timer != null) {
            timer.cancel();
        }
    }
}
