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

import com.eltator.gamesdk.TwControlCenter;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;

/**
 * Quick-register panel: it asks the server for a generated account name and password, shows them,
 * and registers them when the button is pressed. The remember and auto-login checkboxes decide the
 * saved preferences.
 */
public class TwRegisterQuickView_qudao extends FrameLayout {

    private Activity mActivity;
    public TwRegisterQuickView_qudao(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        // This constructor inflates without attaching to this, so the widgets exist and the
        // requests run, but nothing becomes visible inside this layout.
        mView = inflate(activity, TwUtils.addRInfo("layout", "eltator_register_quick_qudao"), null);
        mActivity = activity;
        initView();
        // Fetching starts right away, so building the view already makes a network call and shows
        // a loading dialog.
        initData();
    }

    public TwRegisterQuickView_qudao(Activity activity) {
        super(activity);
        mActivity = activity;
        mView = inflate(activity, TwUtils.addRInfo("layout", "eltator_register_quick_qudao"), this);
        initView();
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Also called from the refresh icon; each call asks for a new generated account and replaces
     * both fields.
     */
    private void initData() {
        TwLoadingDialog.showDialogForLoading(mActivity, "账号获取中", true);
        TwHttpUtils.getInstance().postBASE_URL().addDo("fastreg").addParams("appid", TwBaseInfo.gAppId)
                .addParams("adid", "").addParams("server_id", "1").addParams("reg_type", "1").build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
                    @Override
                    protected void onNext(FastRegResult t) {
                        // The loading dialog is cancelled in both callbacks so a failed fetch does
                        // not leave it on screen.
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
    private CheckBox eltator_cb_account_login_hide_show;
    private CheckBox eltator_cb_register_remember_psd;
    private CheckBox eltator_cb_register_auto_login;

    /**
     * initView must run before initData, because the fetch callback writes into the fields bound
     * here.
     */
    private void initView() {
        mEtaccount_login_account = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        mEtAccountLoginPassword = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
        mBtnAccountLoginRe = (Button) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initRegister();
            }
        });
        iv_login_refurbish = (ImageView) mView.findViewById(TwUtils.addRInfo("id", "iv_login_refurbish"));
        iv_login_refurbish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                initData();
            }
        });

        eltator_cb_register_remember_psd = (CheckBox) mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_register_remember_psd"));
        eltator_cb_register_auto_login = (CheckBox) mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_register_auto_login"));
        eltator_cb_account_login_hide_show = (CheckBox) mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_account_login_hide_show"));
        eltator_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
            }
        });

    }

    /**
     * Both fields are checked so a registration is never sent before a fetch has filled them;
     * editing is still possible, so the current text is what gets sent.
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
                // The preferences are saved before registerSuccess so that any flow it triggers
                // sees the user's checkbox choices.
                SPUtils.put(mActivity, "isautologin", eltator_cb_register_auto_login.isChecked());
                SPUtils.put(mActivity, "savepsd", eltator_cb_register_remember_psd.isChecked());
                SPUtils.put(mActivity, "sessionid", t.getSessionid());

                LogReportUtils.getDefault().onRegisterReport(t.getUname(), t.getUid());

                TwControlCenter.getInstance().registerSuccess(mActivity,
                        mEtaccount_login_account.getText().toString(),
                        mEtAccountLoginPassword.getText().toString(), true, TwBaseInfo.gChannelId);
            }

            @Override
            protected void onError(int ret, String msg) {
                // Uses the view's own context for the toast, which is the same Activity passed in
                // at construction.
                ToastUtils.toastShow(TwRegisterQuickView_qudao.this.getContext(), msg);

                //注册错误日志上报
                LogReportUtils.getDefault().onRegisterErrorReport(ret, msg);
            }
        });
    }

}
