/*
 * Lets the user set a new password for the account named by the user name and session id given to
 * the constructor. A tap on submit runs local checks first: both fields must be filled and their
 * trimmed values equal. Only then does submitReset post the "getpwd_mobile_reset" request. On
 * success it shows a toast, calls the caller's callback, switches off auto-login and closes the
 * dialog. The constructor is the only place these three values are supplied, so they must be known
 * before the dialog is created.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.widget.CustomEditText;

import sdk.game.entry.net.config.AppConfig;
import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.game.entry.net.bean.CheckResultBean;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import app.support.PrefsUtils;
import app.support.ResUtil;
import ui.callback.OnActionListener;

/**
 * 重置密码
 */
public class PasswordResetDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private ImageView closeButton;
    private CustomEditText newPsdInput;
    private CustomEditText confirmPsdInput;
    private Button submitButton;
    /**
     * Sent as "uname" with the reset; set once by the constructor.
     */
    private String username;
    /**
     * Sent as "phpsessid" with the reset; set once by the constructor.
     */
    private String sessionId;
    private OnActionListener resetCallback;

    public PasswordResetDialog(String username, String sessionId, OnActionListener callback) {
        this.username = username;
        this.sessionId = sessionId;
        this.resetCallback = callback;
    }

    /**
     * Loading is requested through the builder for the current activity rather than shown here.
     * The password is sent trimmed, the same form that onClick compared.
     */
    private void submitReset() {
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
        requestBuilder.setLoading(true, getActivity());

        requestBuilder.setTag("getpwd_mobile_reset");
        requestBuilder.addParam("uname", username);
        requestBuilder.addParam("pwd", newPsdInput.getText().toString().trim());
        requestBuilder.addParam("phpsessid", sessionId);

        ResponseCallback<CheckResultBean> callback = new ResponseCallback<CheckResultBean>(CheckResultBean.class) {

            @Override
            protected void onSuccess(CheckResultBean bean) {
                Toast.makeText(getActivity(), "密码重置成功", Toast.LENGTH_SHORT).show();
                if (resetCallback != null) {
                    resetCallback.onAction();
                }
                // After a successful reset, the "isautologin" preference is switched off before
                // the dialog closes.
                PrefsUtils.putPref(hostActivity, "isautologin", false);
                dismiss();
            }

            @Override
            protected void onFailure(int code, String message) {
                // On failure only the server message is shown; the dialog stays open for another
                // try.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        };
        requestBuilder.build().start(callback);
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_set_psd";
    }

    @Override
    public void initViews(View view) {
        titleView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));
        newPsdInput = (CustomEditText) view.findViewById(ResUtil.getResId("id", "eltator_input_newpsd"));
        confirmPsdInput = (CustomEditText) view.findViewById(ResUtil.getResId("id", "eltator_input_newpsd_again"));
        submitButton = (Button) view.findViewById(ResUtil.getResId("id", "eltator_btn_set_psd"));
        submitButton.setOnClickListener(this);
        closeButton = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);

        // Channels other than "1" and "68", where isEltator() is false, get flat 0xFF3389EC
        // backgrounds on both the title and the submit button.
        if (!(AppConfig.channelId.equals("1") || AppConfig.channelId.equals("68") || ChannelControlManager.isEltator())) {
            titleView.setBackground(null);
            titleView.setBackgroundColor(0xFF3389EC);
            submitButton.setBackgroundColor(0xFF3389EC);
        }

        newPsdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // The empty checks use the raw text, and each one shows that field's own hint as the
            // message.
            if (TextUtils.isEmpty(newPsdInput.getText())) {
                Toast.makeText(getActivity(), newPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(confirmPsdInput.getText())) {
                Toast.makeText(getActivity(), confirmPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }

            // Compared after trimming, so "abc " and "abc" count as equal, and "abc" is what is
            // sent.
            if (!(newPsdInput.getText().toString().trim().equals(confirmPsdInput.getText().toString().trim()))) {
                Toast.makeText(getActivity(), "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
                return;
            }
            submitReset();
        }

        // Close only dismisses; nothing is sent.
        if (v == closeButton) {
            dismiss();
        }
    }
}
