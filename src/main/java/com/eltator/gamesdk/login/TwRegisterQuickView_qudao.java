/*
 * Builds a quick-registration view for a channel build. On creation, and on each tap of the
 * refresh icon, it asks the passport service for a generated username and password and fills both
 * fields. The register button checks that both fields are non-empty and posts their trimmed
 * values. On success it saves the auto-login and remember-password choices and the session id to
 * prefs, tracks the new user, and logs in through SdkInitializer with the same credentials and the
 * configured channel id. A checkbox switches the password between masked and plain text.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import sdk.entry.SdkInitializer;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestManager;
import sdk.game.entry.net.model.RegisterResult;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.entry.ui.toast.ToastUtil;
import app.support.PrefsUtils;
import app.support.ResUtil;
import com.eltator.gamesdk.widget.LoadingDialog;
import app.report.ReportSdk;

public class TwRegisterQuickView_qudao extends FrameLayout {

    private Activity mActivity;
    public TwRegisterQuickView_qudao(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        // Inflates into this layout, as the other constructor does.
        mView = inflate(activity, ResUtil.getResId("layout", "eltator_register_quick_qudao"), this);
        // initView must run before initData, because the fastreg callback writes into the
        // EditTexts that initView looks up.
        mActivity = activity;
        initView();
        initData();
    }

    public TwRegisterQuickView_qudao(Activity activity) {
        super(activity);
        mActivity = activity;
        mView = inflate(activity, ResUtil.getResId("layout", "eltator_register_quick_qudao"), this);
        initView();
        initData();
    }

    /**
     * Only delegates to the superclass; no extra work happens after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Each call sends a new request with fixed values (empty adid, server "1", reg type "1"), and
     * its result overwrites whatever is in the fields. Refreshing therefore replaces any edits the
     * user made.
     */
    private void initData() {
        LoadingDialog.show(mActivity, "账号获取中", true);
        RequestManager.getInstance().newPassportBuilder().setTag("fastreg").addParam("appid", AppConfig.appId)
                .addParam("adid", "").addParam("server_id", "1").addParam("reg_type", "1").build()
                .start(new JsonCallback<RegisterResult>(RegisterResult.class) {
                    @Override
                    protected void onSuccess(RegisterResult t) {
                        // The loading dialog is dismissed on both the success and failure paths.
                        LoadingDialog.dismiss();
                        Log.i("eltator", "fastreg uname: " + t.getUsername());
                        mEtaccount_login_account.setText(t.getUsername());
                        mEtAccountLoginPassword.setText(t.getPassword());
                    }

                    @Override
                    protected void onFailure(int ret, String msg) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(mActivity, msg);
                    }
                });
    }

    private View mView;
    private EditText mEtaccount_login_account;
    private EditText mEtAccountLoginPassword;
    private Button mBtnAccountLoginRe;
    private ImageView iv_login_refurbish;
    private CheckBox eltator_cb_account_login_hide_show;
    private CheckBox eltator_cb_register_remember_psd;
    private CheckBox eltator_cb_register_auto_login;

    private void initView() {
        mEtaccount_login_account = (EditText) mView.findViewById(ResUtil.getResId("id", "eltator_account_login_account"));
        mEtAccountLoginPassword = (EditText) mView.findViewById(ResUtil.getResId("id", "eltator_account_login_password"));
        mBtnAccountLoginRe = (Button) mView.findViewById(ResUtil.getResId("id", "eltator_account_login_reg"));
        // Registration is not gated on any agreement checkbox in this view.
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initRegister();
            }
        });
        iv_login_refurbish = (ImageView) mView.findViewById(ResUtil.getResId("id", "iv_login_refurbish"));
        iv_login_refurbish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        eltator_cb_register_remember_psd = (CheckBox) mView.findViewById(ResUtil.getResId("id", "eltator_cb_register_remember_psd"));
        eltator_cb_register_auto_login = (CheckBox) mView.findViewById(ResUtil.getResId("id", "eltator_cb_register_auto_login"));
        eltator_cb_account_login_hide_show = (CheckBox) mView.findViewById(ResUtil.getResId("id", "eltator_cb_account_login_hide_show"));
        // Checked shows the password as plain text, and unchecked masks it.
        eltator_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode switches.
                mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
            }
        });

    }

    /**
     * The emptiness checks run on the raw text, but the values are trimmed before sending. For
     * example, a password of three spaces passes the check and is posted as an empty string.
     */
    protected void initRegister() {
        if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtil.show(mActivity, "未获取账号");
            return;
        }
        if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtil.show(mActivity, "未获取密码");
            return;
        }

        RequestManager.getInstance().newPassportBuilder().setTag("reg")
                .addParam("uname", mEtaccount_login_account.getText().toString().trim())
                .addParam("pwd", mEtAccountLoginPassword.getText().toString().trim())
                .addParam("cplaceid", "")
                .addParam("adid", "")
                .addParam("server_id", "1")
                .addParam("reg_type", "1")
                .setLoading(true, mActivity)
                .build().start(new JsonCallback<RegisterResult>(RegisterResult.class) {
            @Override
            protected void onSuccess(RegisterResult t) {
                // The two checkbox states are read only when registration succeeds, so changes
                // made while the request is in flight still count.
                PrefsUtils.putPref(mActivity, "isautologin", eltator_cb_register_auto_login.isChecked());
                PrefsUtils.putPref(mActivity, "savepsd", eltator_cb_register_remember_psd.isChecked());
                // Stores the session id from the register response for later use through prefs.
                PrefsUtils.putPref(mActivity, "sessionid", t.getSessionId());

                ReportSdk.getInstance().onTrack(t.getUsername(), t.getUserId());

                // The credentials are read again from the fields at success time and trimmed,
                // matching what was sent unless the fields changed meanwhile.
                SdkInitializer.getInstance().login(mActivity,
                        mEtaccount_login_account.getText().toString().trim(),
                        mEtAccountLoginPassword.getText().toString().trim(), true, AppConfig.channelId);
            }

            @Override
            protected void onFailure(int ret, String msg) {
                // Shows the server message, then reports the failure code and message.
                ToastUtil.show(TwRegisterQuickView_qudao.this.getContext(), msg);

                //注册错误日志上报
                ReportSdk.getInstance().onMessage(ret, msg);
            }
        });
    }

}
