/*
 * Builds the quick-registration screen. On creation it inflates the layout, wires up its widgets
 * and at once asks the passport service for a generated account name and password, filling both
 * fields with the reply; the refresh icon repeats that fetch. A tap on the register button first
 * enforces the agreement checkbox, unless the init-before result is 1. validateAndRegister then
 * checks that both fields are filled and, when real-name checks are required, routes through
 * VerificationChecker before register sends the credentials. A successful registration saves the
 * auto-login preferences and session id, then passes the same field values to
 * SdkInitializer.loginAgain.
 */
package login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.ChoiceListener;
import app.dialog.CommonDialog;
import app.report.ReportSdk;
import app.verify.VerificationChecker;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.entry.net.model.RegisterResult;
import app.domain.DomainManager;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.entry.ui.toast.ToastUtil;
import app.support.PrefsUtils;
import app.support.ResUtil;
import sdk.core.SdkManager;
import sdk.entry.SdkInitializer;
import sdk.main.GameSdk;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.gamesdk.widget.LoadingDialog;

/**
 * 快速注册布局
 *
 */
public class AccountRegisterView extends FrameLayout {
    private View rootView;
    private Activity activity;
    private CustomEditText accountInput;
    private EditText passwordInput;
    private Button registerButton;
    private ImageView refreshButton;
    private CheckBox showPasswordCheckBox, agreementCheckBox;
    private TextView agreementText;

    /**
     * Takes an Activity because toasts, dialogs, preferences and the fragment manager all use it.
     * initViews must run before fetchAccount, since the fetch callback writes into accountInput
     * and passwordInput.
     */
    public AccountRegisterView(Activity context) {
        super(context);
        this.activity = context;

        // Inflating with this as the parent attaches the layout to the view itself, so rootView
        // and this refer to the same object.
        rootView = FrameLayout.inflate(context, ResUtil.getResId("layout", "eltator_register_quick"), this);
        initViews();

        fetchAccount();
    }


    /**
     * Requests a generated account from the passport service. It is called once from the
     * constructor and again on each tap of the refresh icon, and each success overwrites whatever
     * the two fields held.
     */
    private void fetchAccount() {
        ReportSdk.getInstance().trackEvent("50");
        // Both callbacks dismiss this loading dialog, so it is cleared whether the request
        // succeeds or fails.
        LoadingDialog.show(activity, "账号获取中", true);

        // Only fixed values are sent: an empty adid, server id 1 and reg_type 1. register sends
        // the same server id and type.
        RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
        builder.setTag("fastreg");
        builder.addParam("appid", AppConfig.appId);
        builder.addParam("adid", "");
        builder.addParam("server_id", "1");
        builder.addParam("reg_type", "1");
        builder.build().start(new JsonCallback<RegisterResult>(RegisterResult.class) {

            @Override
            protected void onSuccess(RegisterResult registerResult) {
                LoadingDialog.dismiss();
                Log.i("gamesdk", registerResult.toString());
                // Filling both fields from the reply is what lets validateAndRegister pass its
                // empty checks later.
                accountInput.setText(registerResult.getUsername());
                passwordInput.setText(registerResult.getPassword());
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                LoadingDialog.dismiss();
                // On failure the fields keep their previous contents, possibly empty, so a later
                // register tap may stop at the missing-account toast.
                ToastUtil.show(activity, message);
            }
        });
    }

    private void onPostInit() {
    }

    /**
     * Registers only when the verification flow reports done; cancelling leaves the screen as it
     * was and sends nothing.
     */
    private void showConfirmDialog() {
        new VerificationChecker(activity, new ChoiceListener() {
            @Override
            public void onDone() {
                register();
            }

            @Override
            public void onCancel() {

            }
        }).checkVerification();
    }


    private void initViews() {

        // The agreement row is shown when the SDK config has a non-empty agreement value,
        // switching it to VISIBLE if the layout had it GONE.
        RelativeLayout relativeLayout = rootView.findViewById(ResUtil.getResId("id", "eltator_relativelayout_register_checkbox"));
        if (!TextUtils.isEmpty(SdkManager.getInstance().getConfig().getValue("ELTATOR_AGREEMENT")))
        {
            if (relativeLayout.getVisibility() == GONE)
            {
                relativeLayout.setVisibility(VISIBLE);
            }
        }

        int initBeforeResult = GameSdk.getInstance().getInitBeforeResult();
        // This check runs after the one above, so an init-before result of 1 hides the same row
        // again even when the config asked for it. It uses INVISIBLE, which keeps the row's space.
        // The register click handler skips the checkbox test in exactly this case.
        if (initBeforeResult == 1) {
            RelativeLayout checkboxLayout = rootView.findViewById(ResUtil.getResId("id", "eltator_relativelayout_register_checkbox"));
            checkboxLayout.setVisibility(View.INVISIBLE);
        }
        accountInput = (CustomEditText) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_account"));
        // Clearing the account through the field's delete control also empties the password, so
        // the two generated values are cleared together.
        accountInput.setDeleteTextListern(new CustomEditText.DeleteTextListener() {
            @Override
            public void onDeleteText() {
                passwordInput.setText("");
            }
        });
        passwordInput = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_password"));
        registerButton = (Button) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_reg"));

        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // agreementCheckBox is assigned further down in this method, but clicks only
                // arrive after initViews returns, so it is set by then.
                if (GameSdk.getInstance().getInitBeforeResult() != 1 && !agreementCheckBox.isChecked()) {
                    ToastUtil.showMessage(getContext(), "请先阅读并同意用户及隐私协议");
                    return;
                }
                validateAndRegister();
            }
        });


        refreshButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "iv_login_refurbish"));

        agreementText = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_accept_agreement"));
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementText.getPaint().setAntiAlias(true);
        agreementText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement page opens in the web activity with directLoad set, using the url
                // that DomainManager holds at the moment of the tap.
                getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class)
                                .putExtra("directLoad", true)
                                .putExtra("url", DomainManager.agreementUrl)
                );
            }
        });
        agreementCheckBox = (CheckBox) rootView.findViewById(ResUtil.getResId("id", "eltator_cb_accept_agreement"));
        // When a login treaty is configured, the box starts unticked, so the player must tick it
        // before the register button proceeds.
        if (GameSdk.getInstance().hasLoginTreaty() && null != agreementCheckBox) {
            agreementCheckBox.setChecked(false);
        }


        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchAccount();
            }
        });


        showPasswordCheckBox = (CheckBox) rootView.findViewById(ResUtil.getResId("id", "eltator_cb_account_login_hide_show"));
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it. Resetting the
                // selection afterwards puts the cursor after the last character.
                passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.length());
            }
        });
        onPostInit();
    }

    /**
     * Sends the trimmed field contents as the new account. setLoading hands the progress indicator
     * to the request layer, rather than calling LoadingDialog here.
     */
    private void register() {
        ReportSdk.getInstance().trackEvent("60");

        RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();

        builder.setTag("reg");

        builder.addParam("uname", accountInput.getText().toString().trim());
        builder.addParam("pwd", passwordInput.getText().toString().trim());
        builder.addParam("cplaceid", "");
        builder.addParam("adid", "");
        builder.addParam("server_id", "1");
        builder.addParam("reg_type", "1");
        builder.setLoading(true, activity);

        builder.build().start(new JsonCallback<RegisterResult>(RegisterResult.class) {

            @Override
            public void onError(int errorCode, String message) {
                // The error dialog is only built while the activity is not finishing, because it
                // is shown through that activity's fragment manager. Its right button is hidden,
                // and the single left button dismisses the shared CommonDialog instance.
                super.onError(errorCode, message);
                if (activity != null && !activity.isFinishing()) {
                    // For example, error code 500 with message "timeout" gives the greeting line,
                    // then 错误码：500, then timeout, each on its own line.
                    String info = "亲爱的玩家，您好！注册异常，如有需要请联系客服\n错误码：" + errorCode +
                            "\n" + message;
                    CommonDialog dialog = CommonDialog.getInstance();
                    dialog.setContent(info);
                    dialog.setCancelableFlag(true);
                    dialog.setHideRightButton(true);
                    dialog.setLeftClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                CommonDialog.getInstance().dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show(activity.getFragmentManager(), "onAuthResult");
                }
            }


            @Override
            protected void onSuccess(RegisterResult registerResult) {
                // These preferences and the session id are written before loginAgain runs, so they
                // are already stored when that login starts.
                PrefsUtils.putPref(activity, "isautologin", true);
                PrefsUtils.putPref(activity, "savepsd", true);
                PrefsUtils.putPref(activity, "sessionid", registerResult.getSessionId());
                ReportSdk.getInstance().onTrack(registerResult.getUsername(), registerResult.getUserId());
                // Logs in right away with the field contents as they stand, untrimmed, passing
                // true and "1" unchanged.
                SdkInitializer.getInstance().loginAgain(activity, accountInput.getText().toString(),
                        passwordInput.getText().toString(), true, "1");
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                // A rejected registration only shows and reports the server message. The fields
                // stay filled, so the player can retry or refresh.
                ToastUtil.showMessage(getContext(), message);
                ReportSdk.getInstance().onMessage(errorCode, message);
            }
        });
    }

    /**
     * Checks the account first, then the password, and shows one toast for the first empty field.
     * With both present it registers directly or, when real-name checking is required, only after
     * VerificationChecker completes.
     */
    protected void validateAndRegister() {
        if (TextUtils.isEmpty(accountInput.getText())) {
            ToastUtil.show(activity, "未获取账号");
        } else if (TextUtils.isEmpty(passwordInput.getText())) {
            ToastUtil.show(activity, "未获取密码");
        } else {
            if (GameSdk.getInstance().isRealNameRequired()) showConfirmDialog();
            else register();
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
}
