/*
 * Changes the logged-in user's password. The three fields are checked for emptiness in order, and
 * the two new entries must match after trimming. Then a passport request tagged password sends the
 * user name with the old and new passwords. A fast-click check drops repeated taps before the
 * request is built. Success shows a toast and dismisses, while failure shows the server message
 * and keeps the dialog open for a retry. The close button dismisses with no other effect.
 */
package app.dialog;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import sdk.game.entry.net.bean.CheckResultBean;
import app.report.ReportSdk;
import app.support.ResUtil;
import com.eltator.gamesdk.utils.IsFastClickUtils;
import com.eltator.gamesdk.widget.CustomEditText;

public class ChangePasswordDialog extends BaseDialogFragment implements View.OnClickListener {

    private CustomEditText oldPsdInput;
    private CustomEditText newPsdInput;
    private CustomEditText againNewPsdInput;

    private ImageView closeButton;

    private TextView titleView;

    private Button submitButton;


    @Override
    public String getLayoutName() {
        return "eltator_dialog_changepsd";
    }

    @Override
    public void initViews(View rootView) {




        oldPsdInput = (CustomEditText) rootView.findViewById(ResUtil.getResId("id", "eltator_old_psd"));
        newPsdInput = (CustomEditText) rootView.findViewById(ResUtil.getResId("id", "eltator_new_psd"));
        againNewPsdInput = (CustomEditText) rootView.findViewById(ResUtil.getResId("id", "eltator_again_new_psd"));
        closeButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        submitButton = (Button) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_login_account"));
        submitButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));

        if ((!AppConfig.channelId.equals("1")) && (!AppConfig.channelId.equals("68")) && (!ChannelControlManager.isEltator())) {
            // SDK_INT above 15 means API 16 or later, where setBackground exists; older versions
            // paint the background transparent, and the following line sets the colour in both
            // cases.
            if (Build.VERSION.SDK_INT > 15) {
                titleView.setBackground(null);
            } else {
                titleView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            titleView.setBackgroundColor(0xFF3389EC);
            submitButton.setBackgroundColor(0xFF3389EC);
        }

        prepareView();
        reportOnLayout(rootView,"280");


    }

    private void prepareView() {


    }



    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Fields are checked in screen order and only the first empty one is reported, using
            // its hint as the message.
            if (TextUtils.isEmpty(oldPsdInput.getText())) {
                Toast.makeText(getActivity(), oldPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(newPsdInput.getText())) {
                Toast.makeText(getActivity(), newPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(againNewPsdInput.getText())) {
                Toast.makeText(getActivity(), againNewPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            // Event 290 is recorded once all fields are filled, before the passwords are compared,
            // so mismatched attempts are counted too.
            ReportSdk.getInstance().trackEvent("290");

            // All three values are trimmed, so leading or trailing spaces are never part of the
            // sent passwords.
            String oldPwd = oldPsdInput.getText().toString().trim();
            String newPwd = newPsdInput.getText().toString().trim();
            String passwordAgain = againNewPsdInput.getText().toString().trim();

            // The comparison runs on trimmed text, so entering "abc" and "abc " counts as a match.
            if (newPwd.equals(passwordAgain)) {
                // When IsFastClickUtils reports a fast click for the 300 ms window, the tap is
                // dropped before any request is built.
                if(IsFastClickUtils.isFastClick(300L)){
                    return;
                }
                RequestBuilder rb = RequestManager.getInstance().newPassportBuilder();
                rb.setTag("password");
                // The loading indicator is attached to getActivity() here, whereas the other
                // dialogs use hostActivity.
                rb.setLoading(true, getActivity(), "密码修改中...");
                // Requires AppConfig.loginResponse to be set, since its user name is read without
                // a null check.
                rb.addParam("uname", AppConfig.loginResponse.getUname());
                rb.addParam("pwd", oldPwd);
                rb.addParam("newpwd", newPwd);
                rb.build().start(new ResponseCallback<CheckResultBean>(CheckResultBean.class) {
                    @Override
                    protected void onSuccess(CheckResultBean response) {
                        Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {

                Toast.makeText(getActivity(), "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
            }
        } else if (closeButton == v) {
            dismiss();
        }

    }
}
