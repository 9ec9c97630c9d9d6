// Stand-in for the ZLoading library's ZLoadingDialog (com.zyao89.view.zloading; JCenter-era library,
// not on Maven Central). Builds and shows a real Dialog with a spinner and a hint text in the colours
// and sizes set; only the members the game uses.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog {
    private final Context context;
    private Dialog dialog;
    private Z_TYPE type = Z_TYPE.STAR_LOADING;
    private int loadingColor = Color.WHITE;
    private String hintText;
    private float hintTextSize = -1;
    private int hintTextColor = Color.GRAY;
    private double durationTime = 1.0;
    private int dialogBackgroundColor = Color.TRANSPARENT;
    private boolean cancelOnTouchOutside = true;

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * The type is kept, but build never reads it and shows a plain ProgressBar spinner, whereas
     * the ZLoading library draws the animation of the chosen Z_TYPE.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        this.type = type;
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        this.loadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        this.hintText = text;
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        this.hintTextSize = size;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        this.hintTextColor = color;
        return this;
    }

    /**
     * Stored but never used by build, whereas the ZLoading library scales its animation's speed by
     * this value.
     */
    public ZLoadingDialog setDurationTime(double duration) {
        this.durationTime = duration;
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        this.dialogBackgroundColor = color;
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
        return this;
    }

    public Dialog show() {
        if (dialog == null) {
            dialog = build();
        }
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Dialog build() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(dialogBackgroundColor);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(loadingColor));
        root.addView(spinner);
        if (hintText != null) {
            TextView hint = new TextView(context);
            hint.setText(hintText);
            hint.setTextColor(hintTextColor);
            if (hintTextSize > 0) {
                hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, hintTextSize);
            }
            hint.setGravity(Gravity.CENTER);
            root.addView(hint);
        }
        d.setContentView(root);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        d.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return d;
    }
}
