/*
 * Runs a phone-number login with an SMS code inside a login dialog. The get-code button posts the
 * typed number to "get_login_phone_code". On success it starts the button's countdown and keeps
 * the response in mResult. The login button then sends mResult's session id and the typed code to
 * "check_login_phone_code". A passing check stores the LoginReturn globally, starts the float view
 * service, reports a registration when the server flags one, and closes the dialog. The back text
 * and icon close the dialog and fall back to TwLoginControl's other login route, so a code must be
 * requested before login can be sent.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.dialog.TwLoginMobileBaseDialog;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CommenHttpResult;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;

public class TwLoginByPhoneNunView_tencent extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;

    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;

    private CountDownTimerButton mBtn_GetVerificationCode;
    private Button mBtn_LoginByPhoneNum;

    private TwLoginMobileBaseDialog mLoginDialog;
    private TextView eltator_tv_backtologintype;
    private TextView eltator_tv_sdkversion;

    public TwLoginByPhoneNunView_tencent(Context context, TwLoginMobileBaseDialog mLoginDialog) {
        super(context);
        this.mLoginDialog = mLoginDialog;
        // The context must be an Activity; any other Context makes this cast throw.
        mActivity = (Activity) context;
        // With this view given as root, the layout is attached as a child and inflate returns the
        // root, so mView is this view itself. That is why findViewById on this and on mView reach
        // the same tree.
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum_tencent"), this);
        initView();
    }

    /**
     * Inflates with no parent and does not call initView, so the layout is not attached and every
     * view field and listener set in initView stays null for instances built this way.
     */
    public TwLoginByPhoneNunView_tencent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum_tencent"), null);
    }

    private View mView;
    private ImageView eltator_img_backtologintype;

    private void initView() {
        eltator_img_backtologintype = (ImageView) findViewById(TwUtils.addRInfo("id", "eltator_img_backtologintype"));
        eltator_tv_backtologintype = (TextView) mView.findViewById(TwUtils.addRInfo("id", "eltator_tv_backtologintype"));

        eltator_tv_sdkversion = (TextView) mView.findViewById(TwUtils.addRInfo("id","eltator_tv_sdkversion"));
        // Shows a fixed version label written in code.
        eltator_tv_sdkversion.setText("v4.6.5");


        mET_PhoneNumInput = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_phonenum_input"));
        mET_VerificationCodeInput = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_verificationcode_input"));
        mBtn_GetVerificationCode = (CountDownTimerButton) mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = (Button) mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_phonenum"));

        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
        eltator_tv_backtologintype.setOnClickListener(this);
        eltator_img_backtologintype.setOnClickListener(this);
    }

    /**
     * Stays null until a code request succeeds, and doPhoneLogin refuses to run while it is null.
     * Each successful code request replaces it. A failed login keeps it, so a retry reuses the
     * same session id.
     */
    private CommenHttpResult mResult;

    @Override
    public void onClick(View v) {
        // Matches by reference against the views found in initView, since this one listener serves
        // all four clickable views.
        if (v == mBtn_GetVerificationCode) {
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum) {
            doPhoneLogin();
        } else if (v == eltator_tv_backtologintype||v == eltator_img_backtologintype) {
            // Dismisses the dialog first, stores false under "isautologin", then starts
            // TwLoginControl's Tencent login with "1".
            mLoginDialog.dismissAllowingStateLoss();
            SPUtils.put(mActivity, "isautologin", false);
            TwLoginControl.getInstance().twTencentLogin(mActivity, "1");
        }

    }

    private void getVerificationCode() {
        TwLoadingDialog.showDialogForLoading(mActivity, "验证码发送中", true);
        // The number is sent exactly as typed, with no local format or empty check, so an empty
        // field is posted as an empty "phone".
        TwHttpUtils.getInstance().postBASE_URL().addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString()).build()
                .execute(new CallBackAdapter<CommenHttpResult>(CommenHttpResult.class) {
                    @Override
                    protected void onNext(CommenHttpResult t) {
                        // The countdown starts only on success, so a failed send leaves the button
                        // usable at once.
                        mBtn_GetVerificationCode.startTimer();
                        mResult = t;
                        String msg = "发送验证码成功";
                        ToastUtils.toastShow(mActivity, msg);
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        ToastUtils.toastShow(mActivity, msg);
                    }
                });
    }

    private void doPhoneLogin() {
        if (mResult != null) {
            // The code is sent untrimmed, alongside the session id from the earlier code request.
            TwLoadingDialog.showDialogForLoading(mActivity, "登陆中...", true);
            TwHttpUtils.getInstance().postBASE_URL().addDo("check_login_phone_code")
                    .addParams("phpsessid", mResult.getSessionid())
                    .addParams("code", mET_VerificationCodeInput.getText().toString()).build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn results) {
                            // Publishes the login result as the global session before anything
                            // else reads it.
                            TwBaseInfo.gSessionObj = results;
                            // Uses the Activity held in TwBaseInfo.gContext rather than mActivity,
                            // passing the returned user name and password.
                            TwLoginControl.getInstance().startFloatViewService(
                                    (Activity) TwBaseInfo.gContext, results.getUname(), results.getPwd(), true, "1");

                            // A reg value of 1 marks a newly created account, and only then is a
                            // registration reported with its name and uid.
                            if (results.getReg() == 1) {
                                LogReportUtils.getDefault().onRegisterReport(results.getUname(), results.getUid());
                            }
                            // The dialog closes only on success, so on failure the user can
                            // correct the code and try again.
                            mLoginDialog.dismissAllowingStateLoss();
                        }

                        @Override
                        protected void onError(int ret, String msg) {
                            ToastUtils.toastShow(mActivity, msg);
                        }

                        @Override
                        public void onErrorData(int ret, String msg, String url, String mParameters) {
                            // Keeps the adapter's own error handling, then sends a login error
                            // report tagged 1 with the code, message, URL and parameters.
                            super.onErrorData(ret, msg, url, mParameters);
                            //登录错误日志上报
                            LogReportUtils.getDefault().onLoginErrorReport(1, ret, msg, url, mParameters);
                        }
                    });
        } else {
            ToastUtils.toastShow(mActivity, "请先获取验证码");
        }
    }

}
