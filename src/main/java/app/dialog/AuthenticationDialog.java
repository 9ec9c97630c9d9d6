/*
 * Collects a real name and an ID number, and submits them with the logged-in user's name as a
 * passport request tagged setFcm. initViews looks up views by resource name and recolours the
 * title and submit button for most channels. It then reports the layout under the event id set
 * beforehand, and makes the dialog non-cancelable so it closes only from its own buttons. onClick
 * handles both buttons. The close button and a successful request both call the callback's onDone
 * and dismiss; a failed request only shows its message and leaves the dialog open.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.ActionCallback;
import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import sdk.game.entry.net.bean.CheckResultBean;
import app.report.ReportSdk;
import app.support.ResUtil;
import com.eltator.gamesdk.widget.CustomEditText;

public class AuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {
    private ActionCallback callback;

    private ImageView closeButton;

    private Button submitButton;

    private CustomEditText realNameInput;
    private CustomEditText idInput;

    private TextView titleView;

    /**
     * Event id passed to reportOnLayout in initViews; setLayoutEventId must run before the dialog
     * is shown, or null is passed.
     */
    private String layoutEventId;

    @Override
    public String getLayoutName() {
        return "eltator_dialog_authentication";
    }


    @Override
    public void initViews(View rootView) {
        closeButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        realNameInput = (CustomEditText) rootView.findViewById(
                ResUtil.getResId("id", "eltator_et_authentication"));
        idInput = (CustomEditText) rootView.findViewById(
                ResUtil.getResId("id", "eltator_et_input_id"));
        submitButton = (Button) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_submit"));
        submitButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));

        // Platforms "1" and "68" and the main channel keep the layout colours; every other case is
        // repainted blue.
        if ((!AppConfig.channelId.equals("1")) && (!AppConfig.channelId.equals("68")) && (!ChannelControlManager.isEltator())) {
            // setBackground exists from API 16, so older devices clear the background by painting
            // it transparent instead; in both cases the line after this block replaces it with the
            // solid colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                titleView.setBackground(null);
            } else {
                titleView.setBackgroundColor(Color.TRANSPARENT);
            }
            titleView.setBackgroundColor(0xFF3389EC);
            submitButton.setBackgroundColor(0xFF3389EC);
        }
        reportOnLayout(rootView, layoutEventId);
        // With cancel disabled, back presses and outside taps do nothing, so the callback fires
        // only through onClick.
        setCancelable(false);

    }


    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void setLayoutEventId(String layoutEventId) {
        this.layoutEventId = layoutEventId;
    }



    @Override
    public void onClick(View v) {

        // Closing reports onDone exactly like a successful submission, so the callback cannot tell
        // the two apart.
        if (v == closeButton) {
            if (callback != null) {
                callback.onDone();

            }
            dismiss();

        } else if (v == submitButton) {
            // The emptiness check uses the raw text, so a whitespace-only entry passes and is sent
            // as an empty string after the trim below; the field's hint doubles as the error
            // message.
            if (TextUtils.isEmpty(realNameInput.getText())) {
                Toast.makeText(getActivity(), realNameInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(idInput.getText())) {
                Toast.makeText(getActivity(), idInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            ReportSdk.getInstance().trackEvent("360");

            // Requires AppConfig.loginResponse to be set, since its user name is read without a
            // null check.
            RequestBuilder rb = RequestManager.getInstance().newPassportBuilder();
            rb.setTag("setFcm");
            rb.addParam("uname", AppConfig.loginResponse.getUname());

            rb.addParam("realname", realNameInput.getText().toString().trim());
            rb.addParam("idcard", idInput.getText().toString().trim());
            // Shows a loading indicator on the host activity while the request runs.
            rb.setLoading(true, hostActivity);
            rb.build().start(new ResponseCallback<CheckResultBean>(CheckResultBean.class) {
                @Override
                protected void onSuccess(CheckResultBean response) {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.onDone();
                    }
                    dismiss();
                }

                @Override
                protected void onFailure(int code, String message) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


}
