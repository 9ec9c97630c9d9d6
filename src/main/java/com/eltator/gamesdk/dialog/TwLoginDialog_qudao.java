/*
 * Hosts one container that swaps between an account login view, a phone login view and a quick
 * registration view. Only one view is shown at a time, and account login is shown first. initViews
 * registers the dialog with EventDispatcher for LoginEvent, and both dismiss and onDestroy
 * unregister it. A LoginEvent with code 1 closes the dialog. Code 2 shows a SIM and SMS permission
 * hint and switches to phone login.
 */
package com.eltator.gamesdk.dialog;

import app.dialog.BaseDialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import login.view.AccountLoginChannelView;
import login.view.PhoneLoginChannelView;
import com.eltator.gamesdk.login.TwRegisterQuickView_qudao;
import sdk.game.entry.ui.toast.ToastUtil;
import app.support.ResUtil;
import com.eltator.mobile.eventbus.LoginEvent;
import event.dispatch.EventDispatcher;

public  class TwLoginDialog_qudao  extends BaseDialogFragment implements View.OnClickListener{
    private ImageView eltator_iv_title;
    private TextView eltator_tv_versioncode;
    private LinearLayout mBaseChildView;
    private TextView mPhoneLogin;
    private TextView mAccountLogin;
    private TextView mQuickRegister;
    /**
     * Label written back to the phone tab whenever a child view is shown.
     */
    private final String PHONE_LOGIN_TEXT = "手机登录";

    @Override
    public void onClick(View view) {
        // The container is cleared before the branch, so a click on any other view that reached
        // here would leave it empty.
        mBaseChildView.removeAllViews();
        if (view == mPhoneLogin) {
            setPhoneLoginType();
        } else if (view == mAccountLogin) {
            showAccountLoginView();
        }  else if (view == mQuickRegister) {
            showRegisterQuickView();
        }
    }


    private void showAccountLoginView() {
        mPhoneLogin.setText(PHONE_LOGIN_TEXT);
        AccountLoginChannelView accountLoginView = new AccountLoginChannelView(hostActivity);
        mBaseChildView.addView(accountLoginView, getChildViewParams());
    }



    private void setPhoneLoginType() {
        mPhoneLogin.setText(PHONE_LOGIN_TEXT);
        View phoneLoginView = new PhoneLoginChannelView(hostActivity);
        mBaseChildView.addView(phoneLoginView, getChildViewParams());
    }

    private void showPhoneLoginView() {
        mPhoneLogin.setText(PHONE_LOGIN_TEXT);
        mBaseChildView.addView(new PhoneLoginChannelView(hostActivity), getChildViewParams());
    }

    private void showRegisterQuickView() {
        View registerQuickView = new TwRegisterQuickView_qudao(hostActivity);
        mBaseChildView.addView(registerQuickView, getChildViewParams());
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering here and in onDestroy covers the dialog going away either by dismiss or by
        // the fragment being destroyed.
        EventDispatcher.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getDefault().unregister(this);
    }



    /**
     * Delivered once initViews has registered this dialog. Codes other than 1 and 2 are ignored.
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        if (loginEvent.getCode() == 1) {
            dismiss();
        } else if (loginEvent.getCode() == 2) {
            ToastUtil.show(hostActivity, "请确认SIM卡能正常使用并且短信权限已经打开");
            // Replaces whatever child view was showing with a fresh phone login view.
            mBaseChildView.removeAllViews();
            mBaseChildView.addView(new PhoneLoginChannelView(hostActivity), getChildViewParams());
        }
    }

    @Override
    public String getLayoutName() {
        return "eltator_login_child_qudao";
    }
    @Override
    public void initViews(View view) {


        if (getDialog() != null) {
            try {
                // Outside touches cannot close the login dialog. A failure here is only printed so
                // view setup continues.
                getDialog().setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EventDispatcher.getDefault().register(this);
        eltator_tv_versioncode  = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_versioncode"));
        // The version label is a fixed string, not read from the package.
        String versionName = "v4.6.5";
        eltator_tv_versioncode.setText(versionName);

        mBaseChildView = (LinearLayout) view.findViewById(ResUtil.getResId("id", "eltator_linearlayout_logincontrol"));
        mPhoneLogin = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_phonelogin"));
        mAccountLogin = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_alreadyaccount"));
        mQuickRegister = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_registeraccount"));

        mPhoneLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        mQuickRegister.setOnClickListener(this);

        // Account login is the view shown first.
        showAccountLoginView();

    }

    public int dip2px(float dpValue) {
        final float scale = hostActivity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

}
