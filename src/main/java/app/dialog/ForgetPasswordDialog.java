/*
 * Runs a two-step password recovery. The player enters an account and a phone number and requests
 * an SMS code, then submits account, phone and code for checking. The session id returned with the
 * code is kept in phpSessionId and sent with the check. After a successful check it is handed,
 * with the account, to PasswordResetDialog, whose action callback also closes this dialog. Both
 * requests use the passport request builder with a loading indicator on the host activity.
 */
package app.dialog;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.game.entry.net.bean.CheckResultBean;
import sdk.game.entry.net.model.CodeResponse;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import app.report.ReportSdk;
import app.support.ResUtil;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.CustomEditText;
import ui.callback.OnActionListener;

public class ForgetPasswordDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView closeView;
    private TextView titleView;

    private CustomEditText phoneInput;
    private CustomEditText codeInput;
    private CustomEditText accountInput;
    private CountDownTimerButton getCodeButton;
    private Button submitButton;

    /**
     * Null until a code request succeeds. Each later successful request replaces it, so the check
     * uses the session from the latest code.
     */
    private String phpSessionId;

    public ForgetPasswordDialog() {
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_forget_psd";
    }


    @Override
    public void initViews(View view) {
        accountInput = (CustomEditText) view.findViewById(ResUtil.getResId("id", "eltator_input_account"));
        phoneInput = (CustomEditText) view.findViewById(ResUtil.getResId("id", "eltator_input_phone"));
        codeInput = (CustomEditText) view.findViewById(ResUtil.getResId("id", "eltator_et_input_code"));
        getCodeButton  = (CountDownTimerButton) view.findViewById(ResUtil.getResId("id", "eltator_btn_get_code"));
        getCodeButton.setOnClickListener(this);
        submitButton = (Button) view.findViewById(ResUtil.getResId("id", "eltator_btn_bind_phone"));
        submitButton.setOnClickListener(this);
        closeView = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeView.setOnClickListener(this);

        titleView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));
        // Channels "1" and "68" and the main channel keep the layout styling; every other case gets blue
        // title and button colors.
        if (!AppConfig.channelId.equals("1")&&
                !AppConfig.channelId.equals("68")&&
                !ChannelControlManager.isEltator()){

            titleView.setBackground(null);
            titleView.setBackgroundColor(Color.parseColor("#ff3389ec"));
            submitButton.setBackgroundColor(Color.parseColor("#ff3389ec"));
        }
        // Not cancelable by the back key or outside taps, so the close icon is the only way out
        // apart from finishing the reset flow.
        setCancelable(false);

    }

    @Override
    public void onClick(View v) {
        if (getCodeButton == v) {
            // Both fields are tested on the raw text, so input made only of spaces passes and is
            // sent as an empty string after trimming.
            if (TextUtils.isEmpty(accountInput.getText())) {
                Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(phoneInput.getText())) {
                Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            requestVerifyCode(accountInput.getText().toString().trim(), phoneInput.getText().toString().trim());
        }
        // The code button, the submit button and the close icon are tested with separate ifs. They
        // are distinct views, so at most one branch runs per click.
        if (submitButton == v) {
            if (TextUtils.isEmpty(accountInput.getText())) {
                Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(phoneInput.getText())) {
                Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(codeInput.getText())) {
                Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            submitForgetPassword();
        }
        if (v == closeView) {
            dismiss();
        }
    }


    /**
     * 发送验证码
     */
    private void requestVerifyCode(String userName, String phone) {
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
        requestBuilder.setTag("getpwd_mobile_code");
        requestBuilder.addParam("uname", userName);
        requestBuilder.addParam("phone", phone);
        requestBuilder.setLoading(true, hostActivity, "正在获取验证码...");
        requestBuilder.build().start(new ResponseCallback<CodeResponse>(CodeResponse.class) {

            @Override
            protected void onSuccess(CodeResponse response) {
                Toast.makeText(getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                // The button's countdown starts only when the request succeeds, not on the tap
                // itself.
                getCodeButton.start();
                phpSessionId = response.getSessionId();
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 提交忘记密码
     */
    private void submitForgetPassword() {
        // The event is reported before the request, so it counts submissions whether or not the
        // check succeeds.
        ReportSdk.getInstance().trackEvent("120");
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
        requestBuilder.setTag("getpwd_mobile_check");
        requestBuilder.addParam("uname", accountInput.getText().toString().trim());
        requestBuilder.addParam("code", codeInput.getText().toString().trim());
        requestBuilder.addParam("phone", phoneInput.getText().toString().trim());
        // Links the check to the session returned with the code. The value is null if no code was
        // requested during this dialog's lifetime.
        requestBuilder.addParam("phpsessid", phpSessionId);
        requestBuilder.setLoading(true, hostActivity);
        requestBuilder.build().start(new ResponseCallback<CheckResultBean>(CheckResultBean.class) {

            @Override
            protected void onSuccess(CheckResultBean response) {
                //进入设置新密码界面
                showSetPasswordDialog();

            }

            @Override
            protected void onFailure(int errorCode, String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void showSetPasswordDialog() {
        // The account is read again from the input here, so it is whatever the field holds when
        // the check succeeds.
        PasswordResetDialog setPsdDialog = new PasswordResetDialog(accountInput.getText().toString().trim(), phpSessionId, new OnActionListener() {
            @Override
            public void onAction() {
                // When the reset dialog reports its action, this dialog closes too, which ends the
                // flow.
                dismiss();
            }
        });
        setPsdDialog.show(getFragmentManager(), "twSetPsdDialog");

    }
}
