/*
 * Phone-number login with an optional agreement row. initViews shows the row and wires its link
 * only when the SDK has a login treaty and the layout contains the row; otherwise
 * agreementCheckBox stays null and the click handler skips the agreement test. Sending a code
 * stores the reply in codeResult, whose session id login sends with the typed code, and login
 * refuses to run before that. On a login tap the agreement is checked first, then the flow goes
 * straight to login or, when real-name checking is required, through VerificationChecker. A
 * successful check stores the response in AppConfig and hands it to LoginController.
 */
package login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.callback.ChoiceListener;
import app.domain.DomainManager;
import app.report.ReportSdk;
import app.verify.VerificationChecker;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.entry.net.model.CodeResponse;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.entry.ui.toast.ToastUtil;
import app.support.ResUtil;
import sdk.entry.LoginController;
import sdk.main.GameSdk;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.LoadingDialog;

/**
 * 快速登入布局
 *
 */
public class PhoneLoginView extends FrameLayout implements View.OnClickListener {
    private View rootView;
    private Activity activity;
    private EditText phoneInput, codeInput;
    private CountDownTimerButton codeButton;
    private Button loginButton;
    private View agreementLayout;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private CodeResponse codeResult;

    /**
     * The context is cast to Activity, so this view can only be created from an activity.
     */
    public PhoneLoginView(Context context) {
        super(context);
        activity = (Activity) context;

        rootView = FrameLayout.inflate(context, ResUtil.getResId("layout", "eltator_login_phonenum"), this);
        initViews();
    }

    /**
     * Event "90" is tracked only once a code has been sent, so taps that stop at the missing-code
     * toast are not counted.
     */
    private void login() {
        if (null != codeResult) {
            ReportSdk.getInstance().trackEvent("90");
            LoadingDialog.show(activity, "登陆中...", true);

            RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
            builder.setTag("check_login_phone_code");
            builder.addParam("phpsessid", codeResult.getSessionId());
            builder.addParam("code", codeInput.getText().toString());

            builder.build().start(new JsonCallback<LoginResponse>(LoginResponse.class) {

                // Keeps the base error handling and also passes the code, message, url and
                // parameters to reportFailure, so failed code checks are reported with their
                // request details.
                @Override
                public void onErrorDetail(int errorCode, String message, String url, String
                        params) {
                    super.onErrorDetail(errorCode, message, url, params);
                    ReportSdk.getInstance().reportFailure(1, errorCode, message,
                            url, params);
                }

                @Override
                protected void onSuccess(LoginResponse loginResponse) {
                    // The response is stored globally first, then LoginController receives
                    // AppConfig.context, the credentials and "1"; this view dismisses nothing
                    // itself.
                    AppConfig.loginResponse = loginResponse;
                    LoginController.getInstance().onLoginResult((Activity) AppConfig.context, loginResponse.getUsername(),
                        loginResponse.getPassword(), true, "1", loginResponse);
                    if (loginResponse.getNewUserFlag() == 1) {
                        ReportSdk.getInstance().onTrack(loginResponse.getUsername(),
                            loginResponse.getUserId());
                    }
                }

                @Override
                protected void onFailure(int errorCode, String
                    message) {
                    ToastUtil.show(activity, message);
                }
            });
        } else {
            ToastUtil.show(activity, "请先获取验证码");
        }
    }

    /**
     * Calls login only when the verification flow completes; cancelling does nothing, and the
     * entered code stays in place.
     */
    private void verifyThenLogin() {
        new VerificationChecker(activity, new ChoiceListener() {
            @Override
            public void onDone() {
                login();
            }

            @Override
            public void onCancel() {

            }
        }).checkVerification();
    }


    private void initViews() {
        // The agreement row may be missing from the layout, which is why it is null-checked before
        // it is used.
        agreementLayout = rootView.findViewById(ResUtil.getResId("id", "ilAcceptAgreement"));
        phoneInput = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_phonenum_input"));
        codeInput = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_verificationcode_input"));
        codeButton = (CountDownTimerButton) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_getverificationcode"));
        loginButton = (Button) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_login_phonenum"));
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        //初始化同意
        if (GameSdk.getInstance().hasLoginTreaty() && null != agreementLayout) {
            // The checkbox and link are only looked up inside this branch. Without a treaty,
            // agreementCheckBox stays null and onClick does not require it.
            agreementCheckBox = (CheckBox) rootView.findViewById(ResUtil.getResId("id", "eltator_cb_accept_agreement"));
            agreementText = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_accept_agreement"));
            if (null != agreementText) {
                agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                agreementText.getPaint().setAntiAlias(true);
                agreementText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the agreement page in the web activity with only the url extra,
                        // whereas the register view also passes directLoad.
                        getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class)
                                .putExtra("url", DomainManager.agreementUrl)
                        );
                    }
                });
            }
            agreementLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getVerificationCode() {
        LoadingDialog.show(activity, "验证码发送中", true);

        RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
        builder.setTag("get_login_phone_code");
        builder.addParam("phone", phoneInput.getText().toString());

        builder.build().start(new JsonCallback<CodeResponse>(CodeResponse.class) {
            @Override
            protected void onSuccess(CodeResponse codeResponse) {
                // The countdown starts and codeResult is replaced only on success; a failed send
                // just shows the message and keeps any earlier codeResult.
                codeButton.start();
                codeResult = codeResponse;
                ToastUtil.show(activity, "发送验证码成功");
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                ToastUtil.show(activity, message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Event "80" is tracked on every code tap, before the request is made, so sends that fail
        // are counted too.
        if (v == codeButton) {
            ReportSdk.getInstance().trackEvent("80");
            getVerificationCode();
        } else if (v == loginButton) {
            // the agreement row shown at login must be ticked, as for registering
            if (agreementCheckBox != null && GameSdk.getInstance().getInitBeforeResult() != 1 && !agreementCheckBox.isChecked()) {
                ToastUtil.show(activity, "请先阅读并同意用户及隐私协议");
                return;
            }
            // The real-name setting is consulted only after the agreement test passes, and it
            // decides between the verification flow and a direct login.
            if (GameSdk.getInstance().isRealNameRequired()) verifyThenLogin();
            else login();
        }
    }

}
