/*
 * Builds a quick-registration view for the Tencent build. A generated username and password are
 * fetched from "fastreg" on creation and on each refresh tap, and fill the two fields.
 * Registration proceeds only when the agreement checkbox is ticked and both fields are non-empty;
 * the trimmed credentials are then posted to "reg". On success auto-login and password saving are
 * always turned on and the session id is stored. The view then hands off to
 * TwControlCenter.registerSuccess and reports the registration. The underlined agreement text
 * opens a web page, and a checkbox toggles password masking.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.TextView;

import com.eltator.gamesdk.TwControlCenter;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.dialog.TwLoginDialog_tencent;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;

public class TwRegisterQuickView_tencent extends FrameLayout {

    private Activity mActivity;
    private TwLoginDialog_tencent mLoginDialog;

    public TwRegisterQuickView_tencent(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        // Inflates without a parent, so the layout is not attached to this view. initView and
        // initData still run against mView.
        mView = inflate(activity, TwUtils.addRInfo("layout", "eltator_register_quick_tencent"), null);
        mActivity = activity;
        initView();
        initData();
    }

    public TwRegisterQuickView_tencent(Activity activity, TwLoginDialog_tencent mLoginDialog) {
        super(activity);
        this.mLoginDialog = mLoginDialog;
        mActivity = activity;
        // Attaching to this view makes mView the view itself, so the fetched account shows in this
        // layout.
        mView = inflate(activity, TwUtils.addRInfo("layout", "eltator_register_quick_tencent"), this);
        initView();
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initData() {
        TwLoadingDialog.showDialogForLoading(mActivity, "账号获取中", true);
        // Sends the app id from TwBaseInfo with fixed values (empty adid, server "1", reg type
        // "1"). Each call overwrites both fields with a new account.
        TwHttpUtils.getInstance().postBASE_URL().addDo("fastreg").addParams("appid", TwBaseInfo.gAppId)
                .addParams("adid", "").addParams("server_id", "1").addParams("reg_type", "1").build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
                    @Override
                    protected void onNext(FastRegResult t) {
                        // Cancels the loading dialog on both the success and failure paths.
                        TwLoadingDialog.cancelDialogForLoading();
                        Log.i("eltator", "fastreg uname: " + t.getUname());
                        mEtaccount_login_account.setText(t.getUname());
                        mEtAccountLoginPassword.setText(t.getPwd());
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        TwLoadingDialog.cancelDialogForLoading();
                        ToastUtils.toastShow(mActivity, msg);
                    }
                });
    }

    private View mView;
    private EditText mEtaccount_login_account;
    private EditText mEtAccountLoginPassword;
    private Button mBtnAccountLoginRe;
    private ImageView iv_login_refurbish;
    private TextView eltator_tv_accept_agreement;
    private CheckBox eltator_cb_accept_agreement;
    private CheckBox eltator_cb_account_login_hide_show;

    private void initView() {
        mEtaccount_login_account = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        mEtAccountLoginPassword = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
        mBtnAccountLoginRe = (Button) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the agreement box at tap time; unticked, only a toast is shown and no
                // request is sent.
                if (eltator_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }
            }
        });
        iv_login_refurbish = (ImageView) mView.findViewById(TwUtils.addRInfo("id", "iv_login_refurbish"));
        iv_login_refurbish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        eltator_tv_accept_agreement = (TextView) mView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing has to be
        // turned back on afterwards.
        eltator_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        eltator_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿

        eltator_tv_accept_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page in the SDK's web activity, passing its address under
                // the "url" extra.
                getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class)
                        .putExtra("url", BaseService.XIEYIHTML));
            }
        });

        eltator_cb_accept_agreement = (CheckBox) mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));

        eltator_cb_account_login_hide_show = (CheckBox) mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_account_login_hide_show"));
        eltator_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, and unchecked masks it.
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
     * Emptiness is checked on the raw text, but trimmed values are posted. A password of only
     * spaces passes here and is sent as an empty string.
     */
    protected void initRegister() {
        if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
            return;
        }
        if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
            return;
        }
        TwHttpUtils.getInstance().postBASE_URL().addDo("reg")
                .addParams("uname", mEtaccount_login_account.getText().toString().trim())
                .addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
                .addParams("cplaceid", "")
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type", "1")
                .isShowprogressDia(true, mActivity)
                .build().execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
            @Override
            protected void onNext(FastRegResult t) {
                // Auto-login and password saving are stored as true on every success; this view
                // has no checkboxes for them.
                SPUtils.put(mActivity, "isautologin", true);
                SPUtils.put(mActivity, "savepsd", true);
                SPUtils.put(mActivity, "sessionid", t.getSessionid());

                // Passes the field text untrimmed, read again at success time.
                TwControlCenter.getInstance().registerSuccess(mActivity,
                        mEtaccount_login_account.getText().toString(),
                        mEtAccountLoginPassword.getText().toString(), true, "1");

                // Reports the registration with the name and uid from the response, after the
                // handoff has started.
                LogReportUtils.getDefault().onRegisterReport(t.getUname(), t.getUid());
            }

            @Override
            protected void onError(int ret, String msg) {
                // Shows the server message, then reports the failure code and message.
                ToastUtils.toastShow(TwRegisterQuickView_tencent.this.getContext(), msg);

                //注册错误日志上报
                LogReportUtils.getDefault().onRegisterErrorReport(ret, msg);
            }
        });
    }

}
