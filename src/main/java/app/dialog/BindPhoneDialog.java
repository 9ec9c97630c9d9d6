/*
 * Binds a phone number to the logged-in account in two requests: the first asks for a verification
 * code for the typed number, and the second sends that number together with the code. onClick
 * validates the fields for whichever button was pressed, records a tracking event, and then calls
 * requestPhoneCode or bindPhone. Each of those builds a passport request carrying the user name
 * and shows a loading message on the host activity. A sent code starts the countdown on the
 * get-code button, and a successful bind dismisses the dialog; failures only show the server
 * message and keep the dialog open.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.Marker;
import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import sdk.game.entry.net.bean.CheckResultBean;
import app.report.ReportSdk;
import app.support.ResUtil;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.CustomEditText;

public class BindPhoneDialog extends BaseDialogFragment implements View.OnClickListener {
    private Marker callback;

    private ImageView closeButton;

    private Button bindButton;

    private CustomEditText phoneInput;
    private CustomEditText codeInput;
    private CountDownTimerButton getCodeButton;


    private TextView titleView;


    /**
     * Sends phone, code and user name under the bind_phone tag; the phone is read again here, so
     * editing it after requesting a code sends the new number with the earlier code.
     */
    private void bindPhone() {
        RequestBuilder rb = RequestManager.getInstance().newPassportBuilder();
        rb.setTag("bind_phone");
        // Requires AppConfig.loginResponse to be set; a null user makes this throw.
        rb.addParam("uname", AppConfig.loginResponse.getUname());
        rb.setLoading(true, hostActivity, "正在绑定手机...");
        rb.addParam("code", codeInput.getText().toString().trim());
        rb.addParam("phone", phoneInput.getText().toString().trim());
        rb.build().start(new ResponseCallback<CheckResultBean>(CheckResultBean.class) {
            @Override
            protected void onSuccess(CheckResultBean response) {
                Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            protected void onFailure(int code, String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests a code for the trimmed phone number under the bind_phone_code tag; like bindPhone,
     * it needs AppConfig.loginResponse set.
     */
    private void requestPhoneCode() {
        RequestBuilder rb = RequestManager.getInstance().newPassportBuilder();
        rb.setTag("bind_phone_code");
        rb.addParam("uname", AppConfig.loginResponse.getUname());
        rb.setLoading(true, hostActivity, "正在获取验证码...");
        rb.addParam("phone", phoneInput.getText().toString().trim());
        rb.build().start(new ResponseCallback<CheckResultBean>(CheckResultBean.class) {
            @Override
            protected void onSuccess(CheckResultBean response) {
                Toast.makeText(getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                // The countdown starts only after the server accepts the request, so a failed
                // request does not start it.
                getCodeButton.start();
            }

            @Override
            protected void onFailure(int code, String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public String getLayoutName() {
        return "eltator_dialog_binding_phone";
    }

    @Override
    public void initViews(View rootView) {

        closeButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        phoneInput = (CustomEditText) rootView.findViewById(ResUtil.getResId("id", "eltator_account_phone"));
        codeInput = (CustomEditText) rootView.findViewById(ResUtil.getResId("id", "eltator_et_input_code"));
        getCodeButton = (CountDownTimerButton) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_get_code"));
        getCodeButton.setOnClickListener(this);
        bindButton = (Button) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_bind_phone"));
        bindButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));

        // Every channel except 1 and 68, and except when the channel manager's check returns true,
        // gets the blue title, bind button and countdown text.
        if ((!AppConfig.channelId.equals("1")) && (!AppConfig.channelId.equals("68")) && (!ChannelControlManager.isEltator())) {
            titleView.setBackground(null);
            titleView.setBackgroundColor(0xFF3389EC);
            bindButton.setBackgroundColor(0xFF3389EC);
            getCodeButton.setTextColor(0xFF3389EC);
        }
        // Reports the layout under the fixed event id 310.
        reportOnLayout(rootView,"310");
    }


    public void setCallback(Marker callback) {
        this.callback = callback;
    }



    @Override
    public void onClick(View v) {
        // Requesting a code needs only the phone field; binding below also requires the code
        // field.
        if (v == getCodeButton) {
            if (TextUtils.isEmpty(phoneInput.getText())) {
                Toast.makeText(getActivity(), phoneInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            ReportSdk.getInstance().trackEvent("320");
            requestPhoneCode();

        } else if (v == bindButton) {

            if (TextUtils.isEmpty(phoneInput.getText())) {
                Toast.makeText(getActivity(), phoneInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(codeInput.getText())) {
                Toast.makeText(getActivity(), codeInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The tracking event is recorded before the request is sent, so it counts attempts
            // rather than successful binds.
            ReportSdk.getInstance().trackEvent("330");
            bindPhone();

        }else if(v == closeButton){
            // Closing dismisses without notifying anyone.
            BindPhoneDialog.this.dismiss();
        }
    }

}
