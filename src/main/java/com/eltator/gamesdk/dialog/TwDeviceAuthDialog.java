/*
 * Asks for a verification code and posts it as a "loginVerifyImeiCode" request together with the
 * user name and session id of AppConfig.loginResponse and this device's id. The tips text must be
 * set before the view is built. A response with ret 1 calls the listener and closes the dialog.
 * Any other ret shows the server's msg as a toast.
 */
package com.eltator.gamesdk.dialog;

import app.dialog.BaseDialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.game.base.net.request.Request;
import sdk.game.base.net.request.RequestCallback;
import sdk.game.base.net.request.RequestManager;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.entry.ui.toast.ToastUtil;
import sdk.game.base.util.DeviceIdUtil;
import app.support.ResUtil;

import org.json.JSONObject;

public class TwDeviceAuthDialog extends BaseDialogFragment implements View.OnClickListener {

  private EditText mEditTextCode;
  private TextView mTextViewTips;
  private Button mButtonAuth;
  private ImageView mImageViewClose;

  private String mTips;
  private OnAuthResultListener mOnAuthResultListener;

  @Override public String getLayoutName() {
    return "eltator_dialog_device_auth";
  }

  @Override public void initViews(View view) {
    mEditTextCode = (EditText) view.findViewById(ResUtil.getResId("id", "et_input_code"));
    mTextViewTips = (TextView) view.findViewById(ResUtil.getResId("id", "tv_tips"));
    mButtonAuth = (Button) view.findViewById(ResUtil.getResId("id", "btn_auth"));
    mImageViewClose = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));

    mButtonAuth.setOnClickListener(this);
    mImageViewClose.setOnClickListener(this);
    mTextViewTips.setText(mTips);
  }

  public void setTips(String tips) {
    this.mTips = tips;
  }

  @Override public void onClick(View v) {
    if (v == mButtonAuth) {
      requestAuth();
    } else if (v == mImageViewClose) {
      dismiss();
    }
  }

  private void requestAuth() {
    // A blank field stops here with a toast and sends nothing. Whitespace-only input is not blank
    // here and is sent.
    if (TextUtils.isEmpty(mEditTextCode.getText().toString())) {
      ToastUtil.show(getActivity(), "请输入验证码");
      return;
    }

    RequestManager.getInstance()
      .newPassportBuilder()
      .setTag("loginVerifyImeiCode")
      .addParam("uname", AppConfig.loginResponse.getUname())
      .addParam("imei", DeviceIdUtil.getDeviceId(getActivity()))
      .addParam("phpsessid", AppConfig.loginResponse.getSessionId())
      .addParam("code", mEditTextCode.getText().toString())
      .build()
      .start(new RequestCallback() {
        @Override public void onSuccess(String response, String outString, Request theCurrentRequset) {
          try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt yields 0 when "ret" is missing, so a response without it is treated as a
            // failure and toasts msg, or an empty string if that is missing too.
            if (jsonObject.optInt("ret") == 1) {
              // The dialog stays open after a successful check unless a listener has been set.
              if (mOnAuthResultListener != null) {
                mOnAuthResultListener.onAuthSuccess();
                dismiss();
              }
            } else {
              ToastUtil.show(getActivity(), jsonObject.optString("msg"));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Transport failures are ignored here: no toast, and the dialog stays open.
        @Override public void onFailure(int error, String response) {

        }
      });
  }

  public void setOnAuthResultListener(OnAuthResultListener authResultListener) {
    this.mOnAuthResultListener = authResultListener;
  }

  public interface OnAuthResultListener {
    void onAuthSuccess();
  }
}
