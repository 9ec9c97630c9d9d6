/*
 * Phone-number login shown inside a LoginDialog, with back controls that leave for another login
 * screen. The code button requests a verification code and keeps the reply in codeResult. The
 * login button checks the typed code against that reply's session id and will not run before a
 * send has succeeded. A successful check stores the response in AppConfig, notifies
 * LoginController passing "1", reports new users and closes the dialog; detailed request failures
 * also go to ReportSdk.reportFailure.
 */
package login.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.LoginDialog;
import app.report.ReportSdk;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.entry.net.model.CodeResponse;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.entry.ui.toast.ToastUtil;
import app.support.PrefsUtils;
import app.support.ResUtil;
import sdk.entry.LoginController;

import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.LoadingDialog;

/**
 * 快速登入布局
 *
 */
public class PhoneLoginTencentView extends FrameLayout implements View.OnClickListener {
    private View rootView;
    private Activity activity;
    private EditText phoneInput, codeInput;
    private CountDownTimerButton codeButton;
    private Button loginButton;
    private TextView backText,sdkVersionText;
    private ImageView backButtonImage;
    private CodeResponse codeResult;
    private LoginDialog dialog;

    /**
     * The host dialog is kept so that both a successful login and the back controls can dismiss
     * it.
     */
    public PhoneLoginTencentView(Context context, LoginDialog dialog) {
        super(context);
        this.dialog = dialog;
        activity = (Activity) context;

        rootView = FrameLayout.inflate(context, ResUtil.getResId("layout", "eltator_login_phonenum_tencent"), this);
        initViews();
    }

    private void login() {
        if (null != codeResult) {
            LoadingDialog.show(activity, "登陆中...", true);

            RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
            builder.setTag("check_login_phone_code");
            builder.addParam("phpsessid", codeResult.getSessionId());
            builder.addParam("code", codeInput.getText().toString());

            builder.build().start(new JsonCallback<LoginResponse>(LoginResponse.class) {

                // Runs the base error handling first, then forwards the code, message, url and
                // request parameters to reportFailure, so failed checks are reported together with
                // their request details.
                @Override
                public void onErrorDetail(int errorCode, String message, String url, String
                        params) {
                    super.onErrorDetail(errorCode, message, url, params);
                    ReportSdk.getInstance().reportFailure(1, errorCode, message,
                            url, params);
                }




                @Override
                protected void onSuccess(LoginResponse loginResponse) {
                    AppConfig.loginResponse = loginResponse;
                    LoginController.getInstance().onLoginResult((Activity) AppConfig.context, loginResponse.getUsername(),
                            loginResponse.getPassword(), true, "1", loginResponse);
                    if (loginResponse.getNewUserFlag() == 1) {
                        ReportSdk.getInstance().onTrack(loginResponse.getUsername(),
                                loginResponse.getUserId());
                    }
                    // The dialog closes only after the result has been handed to LoginController.
                    // dismissAllowingStateLoss lets the dismissal go through even if the activity
                    // has already saved its state.
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                protected void onFailure(int errorCode, String
                        message) {
                    // On failure the dialog stays open and codeResult is kept, so the player can
                    // retype the code without requesting a new one.
                    ToastUtil.show(activity, message);
                }
            });
        } else {
            ToastUtil.show(activity, "请先获取验证码");
        }
    }


    private void initViews() {
        // This lookup goes through the view itself rather than rootView; that is equivalent,
        // because inflate attached the layout to this.
        backButtonImage = (ImageView) findViewById(ResUtil.getResId("id", "eltator_img_backtologintype"));
        backText = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_backtologintype"));
        sdkVersionText = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_sdkversion"));
        // The version label is set from a fixed string here, not read from the layout or from
        // config.
        sdkVersionText.setText("v4.6.5");
        phoneInput = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_phonenum_input"));
        codeInput = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_verificationcode_input"));
        codeButton = (CountDownTimerButton) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_getverificationcode"));
        loginButton = (Button) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_login_phonenum"));
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        backButtonImage.setOnClickListener(this);
    }

    private void getVerificationCode() {
        LoadingDialog.show(activity, "验证码发送中", true);

        RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
        builder.setTag("get_login_phone_code");
        builder.addParam("phone", phoneInput.getText().toString());

        builder.build().start(new JsonCallback<CodeResponse>(CodeResponse.class) {
            @Override
            protected void onSuccess(CodeResponse codeResponse) {
                // The countdown and the new codeResult are set only on success; a failed send just
                // shows the message and keeps any earlier code session.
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
        if (v == codeButton) {
            getVerificationCode();
        } else if (v == loginButton) {
            login();
        } else if (v == backText || v == backButtonImage){
            // Either back control closes the dialog and turns the isautologin preference off
            // before showQqLogin opens the other login screen with "1".
            dialog.dismissAllowingStateLoss();
            PrefsUtils.putPref(activity, "isautologin", false);
            LoginController.getInstance().showQqLogin(activity, "1");
        }
    }

}
