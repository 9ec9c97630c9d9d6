package com.eltator.gamesdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.TwUtils;

import org.json.JSONObject;

/**
 * Device verification by code. Tips must be set before the view is created. The dialog closes only
 * after success when a listener is set.
 */
public class TwDeviceAuthDialog extends BaseDialogFragment implements View.OnClickListener {

  private EditText mEditTextCode;
  private TextView mTextViewTips;
  private Button mButtonAuth;
  private ImageView mImageViewClose;

  private String mTips;
  private OnAuthResultListener mOnAuthResultListener;

  @Override public String getLayoutId() {
    return "eltator_dialog_device_auth";
  }

  @Override public void initView(View view) {
    mEditTextCode = (EditText) view.findViewById(TwUtils.addRInfo("id", "et_input_code"));
    mTextViewTips = (TextView) view.findViewById(TwUtils.addRInfo("id", "tv_tips"));
    mButtonAuth = (Button) view.findViewById(TwUtils.addRInfo("id", "btn_auth"));
    mImageViewClose = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));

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
    // Empty input shows a toast and sends no request.
    if (TextUtils.isEmpty(mEditTextCode.getText().toString())) {
      ToastUtils.toastShow(getActivity(), "请输入验证码");
      return;
    }

    TwHttpUtils.getInstance()
      .postBASE_URL()
      .addDo("loginVerifyImeiCode")
      .addParams("uname", TwBaseInfo.gSessionObj.getUname())
      .addParams("imei", Util.getDeviceParams(getActivity()))
      .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
      .addParams("code", mEditTextCode.getText().toString())
      .build()
      .execute(new CommomCallBack() {
        // Only ret == 1 counts as success. Any other value shows the server's msg. A parse error
        // is only printed.
        @Override public void onSucceed(String response, String outString, TwHttpRequest theCurrentRequset) {
          try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("ret") == 1) {
              // Without a listener, success leaves the dialog open.
              if (mOnAuthResultListener != null) {
                mOnAuthResultListener.onAuthSuccess();
                dismiss();
              }
            } else {
              ToastUtils.toastShow(getActivity(), jsonObject.optString("msg"));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Network failure is ignored, so the user can press the button again.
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
