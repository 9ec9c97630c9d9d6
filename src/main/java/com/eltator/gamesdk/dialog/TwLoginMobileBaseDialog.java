/*
 * Dialog fragment that hosts the phone-number login view in one container and sizes itself as a
 * square. initView registers with EventBus and adds a TwLoginByPhoneNunView_tencent, passing this
 * dialog to it. Later LoginEvents either close the dialog (code 1) or replace that view with a new
 * instance (code 2).
 */
package com.eltator.gamesdk.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltator.gamesdk.login.TwLoginByPhoneNunView_tencent;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.mobile.eventbus.LoginEvent;
import com.eltator.mobile.eventbus.event.EventBus;

public class TwLoginMobileBaseDialog extends BaseDialogFragment implements View.OnClickListener {

    private LinearLayout mBaseChildView;

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                // The side is 80% of the shorter screen dimension, giving a square: a 1920x1080
                // landscape screen yields 864x864.
                getDialog().getWindow().setLayout((int) (0.8 * dm.heightPixels), (int) (0.8 * dm.heightPixels));
            } else {
                getDialog().getWindow().setLayout((int) (0.8 * dm.widthPixels), (int) (0.8 * dm.widthPixels));
            }
        }
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Adds without clearing. initView calls it once on the empty container, while the code-2 event
     * path clears first.
     */
    private void showSendVerificationCode() {
        View view = new TwLoginByPhoneNunView_tencent(mContext, this);
        mBaseChildView.addView(view, getChildViewParams());
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        LinearLayout.LayoutParams childParas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return childParas;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            dismiss();
        } else if (event.getCode() == 2) {
            mBaseChildView.removeAllViews();
            TwLoginByPhoneNunView_tencent phoneLoginView = new TwLoginByPhoneNunView_tencent(mContext, this);
            mBaseChildView.addView(phoneLoginView, getChildViewParams());
        }
    }

    @Override
    public String getLayoutId() {
        return "eltator_login_mobile";
    }

    @Override
    public void initView(View view) {
        // Registration happens before the first view is added and is undone in both dismiss and
        // onDestroy.
        EventBus.getDefault().register(this);
        mBaseChildView = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_logincontrol"));
        showSendVerificationCode();

    }

}
