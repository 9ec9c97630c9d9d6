package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.b.c.a.TencentLoginControl;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.login.TwLoginByAccountView_tencent;
import com.eltator.gamesdk.login.TwRegisterQuickView_tencent;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.mobile.eventbus.LoginEvent;
import com.eltator.mobile.eventbus.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwLoginDialog_tencent extends BaseDialogFragment implements View.OnClickListener {

    private LinearLayout mBaseChildView;
    //当前游戏可展示的登录账号
    private List<LoginInfo> mCurrentGameLoginInfoList = new ArrayList<>();

    private ImageView mOneKeyEnter;
    //快速注册
    private ImageView mQuickRegister;

    //手机登陆
    private ImageView mSendVerificationCode;

    private TwLoginMobileBaseDialog mLoginMobileBaseDialog;
    private TextView eltator_tv_versioncode;

    //QQ登陆
    private ImageView mBtnQQLogin;
    //微信登陆
    private ImageView mBtnWXLogin;
    private ImageView eltator_iv_title;

    @Override
    public void onClick(View v) {
        if (v == mOneKeyEnter) {
            showAccountLoginView();

        } else if (v == mSendVerificationCode) {
            mLoginMobileBaseDialog = new TwLoginMobileBaseDialog();
            mLoginMobileBaseDialog.show(getFragmentManager(), "2");
            dismissAllowingStateLoss();

        } else if (v == mQuickRegister) {
            showRegisterQuickView();
        } else if (v == mBtnQQLogin) {
            Log.i("eltator", "qq login");
            TencentLoginControl.getInstance().doQQLogin((Activity) TwBaseInfo.gContext);
        } else if (v == mBtnWXLogin) {
            Log.i("eltator", "wx login");
            TencentLoginControl.getInstance().doWXLogin((Activity) TwBaseInfo.gContext);
        }
    }


    private void filterCurrentPackageAccount() {
        final List<LoginInfo> loginInfoList = LoginInfoUtils.getLoginInfoFormSDCard();
        try {
            JSONArray jsonArrayInpute = new JSONArray();
            for (int i = 0; i < loginInfoList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uname", loginInfoList.get(i).getU());
                jsonObject.put("pwd", "");
                jsonArrayInpute.put(jsonObject);
            }
            String inputData = jsonArrayInpute.toString();
            TwLoadingDialog.showDialogForLoading(getActivity(), "检查账号...", true);
            TwHttpUtils
                    .getInstance()
                    .postBASE_URL()
                    .addDo("searchUserByGame")
                    .addParams("userList", inputData)
                    .build()
                    .execute(new CommomCallBack() {
                        @Override
                        public void onSucceed(String json, String dMsg, TwHttpRequest request) {

                            try {
                                TwLoadingDialog.cancelDialogForLoading();
                                JSONObject jsonObject = new JSONObject(json);
                                int ret = jsonObject.optInt("ret");
                                if (ret == 1) {
                                    JSONArray array = jsonObject.optJSONArray("data");
                                    if (array != null && array.length() > 0) {
                                        List<LoginInfo> filterLoginInfoList = new ArrayList<LoginInfo>();
                                        for (int i = 0; i < array.length(); i++) {
                                            LoginInfo loginInfo = new LoginInfo();
                                            loginInfo.setU(array.getJSONObject(i).optString("uname"));
                                            for (int j = 0; j < loginInfoList.size(); j++) {
                                                if (loginInfo.getU().equals(loginInfoList.get(j).getU())) {
                                                    loginInfo.setP(loginInfoList.get(j).getP());
                                                    break;
                                                }
                                            }
                                            filterLoginInfoList.add(loginInfo);
                                        }

                                        mCurrentGameLoginInfoList = filterLoginInfoList;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            List<LoginInfo> currentPackageLoginInfo = LoginInfoUtils.getPackageLoginInfoFormSDCard();
                            mCurrentGameLoginInfoList.addAll(currentPackageLoginInfo);
                            mCurrentGameLoginInfoList = LoginInfoUtils.removeRepartLoginInfoNew(mCurrentGameLoginInfoList);
                            showLoginView();
                        }

                        @Override
                        public void onFailure(int eCode, String eMsg) {
                            TwLoadingDialog.cancelDialogForLoading();
                            List<LoginInfo> currentPackageLoginInfo = LoginInfoUtils.getPackageLoginInfoFormSDCard();
                            mCurrentGameLoginInfoList.addAll(currentPackageLoginInfo);
                            mCurrentGameLoginInfoList = LoginInfoUtils.removeRepartLoginInfoNew(mCurrentGameLoginInfoList);

                            showLoginView();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showAccountLoginView() {
        mBaseChildView.removeAllViews();
        TwLoginByAccountView_tencent loginView = new TwLoginByAccountView_tencent(mContext, this, mCurrentGameLoginInfoList);
        mBaseChildView.addView(loginView, getChildViewParams());
    }


    private void showLoginView() {
        Log.i("eltator", "login showview oncreat");
        if (mCurrentGameLoginInfoList != null && mCurrentGameLoginInfoList.size() > 0) {
            showAccountLoginView();
        } else {
            showRegisterQuickView();
        }
    }




    public void showRegisterQuickView() {
        mBaseChildView.removeAllViews();
        TwRegisterQuickView_tencent twRegisterQuickView = new TwRegisterQuickView_tencent(mContext, this);
        mBaseChildView.addView(twRegisterQuickView, getChildViewParams());
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        LinearLayout.LayoutParams childParas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return childParas;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            dismiss();
        }
    }

    @Override
    public String getLayoutId() {
        return "eltator_login_child_tencent";
    }

    @Override
    public void initView(View view) {
        if (getDialog() != null) {
            try {
                getDialog().setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        EventBus.getDefault().register(this);

        eltator_tv_versioncode = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_versioncode"));
        eltator_tv_versioncode.setText("v4.6.5");
        mBaseChildView = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_logincontrol"));
        mOneKeyEnter = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_img_onekeyenter"));
        mSendVerificationCode = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_img_verificationcode"));
        mBtnQQLogin = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_img_qqlogin"));
        mBtnWXLogin = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_img_wxlogin"));
        eltator_iv_title = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_title"));
        if (TwConnectSDK.isEltator()) {
            eltator_iv_title.setVisibility(View.VISIBLE);
        } else {
            eltator_iv_title.setVisibility(View.GONE);
        }
        mOneKeyEnter.setOnClickListener(this);
        mSendVerificationCode.setOnClickListener(this);
        mBtnQQLogin.setOnClickListener(this);
        mBtnWXLogin.setOnClickListener(this);
        filterCurrentPackageAccount();
        TWSDK.getInstance().setGetToketResultCallBack(new TWSDK.GetToketResultCallBack() {
            @Override
            public void getTokenResult(boolean isSuc) {
                if(isSuc){
                    dismissAllowingStateLoss();
                }else{
                    Log.e("eltator","get token fail");
                }
            }
        });
    }
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
