/*
 * Login dialog fragment that asks the passport server which locally stored accounts belong to this
 * game, then fills a single container with either an account login view or a registration view.
 * initViews binds the buttons, registers for LoginEvent and starts filterCurrentPackageAccount.
 * The request callback for that check merges the server-confirmed accounts with the app-directory
 * accounts into mCurrentGameLoginInfoList, which showLoginView and showAccountLoginView read.
 * Buttons either swap the container's content, hand off to LoginDialog, or start a third-party
 * login through TencentLoginControl. A LoginEvent with code 1 closes the dialog.
 */
package com.eltator.gamesdk.dialog;

import app.dialog.BaseDialogFragment;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.b.c.a.TencentLoginControl;
import sdk.main.GameSdk;
import app.dialog.LoginDialog;
import login.view.TencentLoginView;
import login.view.AccountRegisterView;
import sdk.game.base.net.request.Request;
import sdk.game.base.net.request.RequestCallback;
import sdk.game.base.net.request.RequestManager;
import game.sdk.account.net.model.Account;
import sdk.game.entry.net.config.AppConfig;
import app.support.AccountManager;
import app.support.ResUtil;
import com.eltator.gamesdk.widget.LoadingDialog;
import com.eltator.mobile.eventbus.LoginEvent;
import event.dispatch.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwLoginDialog_tencent extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Container whose children are swapped; every show method clears it first, so it holds one
     * child view at a time.
     */
    private LinearLayout mBaseChildView;
    //当前游戏可展示的登录账号
    private List<Account> mCurrentGameLoginInfoList = new ArrayList<>();

    private ImageView mOneKeyEnter;
    //快速注册
    private ImageView mQuickRegister;

    //手机登陆
    private ImageView mSendVerificationCode;

    private LoginDialog mLoginDialog;
    private TextView eltator_tv_versioncode;

    //QQ登陆
    private ImageView mBtnQQLogin;
    //微信登陆
    private ImageView mBtnWXLogin;
    private ImageView eltator_iv_title;

    @Override
    public void onClick(View v) {
        // Views are matched by identity, and a click from any view not listed here does nothing.
        if (v == mOneKeyEnter) {
            // Shows the account list as it stands now, which is still empty until the account
            // check in filterCurrentPackageAccount has finished.
            showAccountLoginView();

        } else if (v == mSendVerificationCode) {
            // Hands off to a new LoginDialog, then closes this one; dismissAllowingStateLoss lets
            // the close go through even after the host's state has been saved.
            mLoginDialog = new LoginDialog();
            mLoginDialog.show(getFragmentManager(), "2");
            dismissAllowingStateLoss();

        } else if (v == mQuickRegister) {
            showRegister();
        } else if (v == mBtnQQLogin) {
            Log.i("eltator", "qq login");
            // AppConfig.context must be an Activity here, or the cast throws ClassCastException.
            TencentLoginControl.getInstance().doQQLogin((Activity) AppConfig.context);
        } else if (v == mBtnWXLogin) {
            Log.i("eltator", "wx login");
            TencentLoginControl.getInstance().doWXLogin((Activity) AppConfig.context);
        }
    }


    /**
     * Sends the names of the accounts from loadSdCardAccounts to the passport request tagged
     * searchUserByGame, and shows a child view whether the request succeeds or fails. An exception
     * while building the request is only printed, so the container stays empty.
     */
    private void filterCurrentPackageAccount() {
        final List<Account> loginInfoList = AccountManager.loadSdCardAccounts();
        try {
            JSONArray jsonArrayInpute = new JSONArray();
            for (int i = 0; i < loginInfoList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uname", loginInfoList.get(i).getAccount());
                // Only names go to the server; the password field is sent blank, and stored
                // passwords are matched back locally on success.
                jsonObject.put("pwd", "");
                jsonArrayInpute.put(jsonObject);
            }
            String inputData = jsonArrayInpute.toString();
            // The loading dialog is closed at the top of both callbacks.
            LoadingDialog.show(getActivity(), "检查账号...", true);
            RequestManager
                    .getInstance()
                    .newPassportBuilder()
                    .setTag("searchUserByGame")
                    .addParam("userList", inputData)
                    .build()
                    .start(new RequestCallback() {
                        @Override
                        public void onSuccess(String json, String dMsg, Request request) {

                            try {
                                LoadingDialog.dismiss();
                                JSONObject jsonObject = new JSONObject(json);
                                int ret = jsonObject.optInt("ret");
                                // Only ret equal to 1 with a non-empty data array replaces the
                                // list. Any other reply, or a parse error caught below, keeps the
                                // current list and still falls through to the merge.
                                if (ret == 1) {
                                    JSONArray array = jsonObject.optJSONArray("data");
                                    if (array != null && array.length() > 0) {
                                        List<Account> filterLoginInfoList = new ArrayList<Account>();
                                        for (int i = 0; i < array.length(); i++) {
                                            Account loginInfo = new Account();
                                            loginInfo.setAccount(array.getJSONObject(i).optString("uname"));
                                            // Copies the password of the first local account with
                                            // the same name; a returned name with no local match
                                            // gets no password. Example: local [a, b, c] and data
                                            // [b, c] give [b, c], each with its saved password.
                                            for (int j = 0; j < loginInfoList.size(); j++) {
                                                if (loginInfo.getAccount().equals(loginInfoList.get(j).getAccount())) {
                                                    loginInfo.setPassword(loginInfoList.get(j).getPassword());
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

                            // Runs after the try, so every success reply merges in the
                            // loadAppDirAccounts accounts and removes duplicates before a view is
                            // chosen.
                            List<Account> currentPackageLoginInfo = AccountManager.loadAppDirAccounts();
                            mCurrentGameLoginInfoList.addAll(currentPackageLoginInfo);
                            mCurrentGameLoginInfoList = AccountManager.removeDuplicates(mCurrentGameLoginInfoList);
                            showLoginView();
                        }

                        @Override
                        public void onFailure(int eCode, String eMsg) {
                            LoadingDialog.dismiss();
                            // On failure the server filter is skipped, so the list is its previous
                            // contents plus the app-directory accounts.
                            List<Account> currentPackageLoginInfo = AccountManager.loadAppDirAccounts();
                            mCurrentGameLoginInfoList.addAll(currentPackageLoginInfo);
                            mCurrentGameLoginInfoList = AccountManager.removeDuplicates(mCurrentGameLoginInfoList);

                            showLoginView();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showAccountLoginView() {
        mBaseChildView.removeAllViews();
        // Builds a fresh TencentLoginView each time and hands it this dialog and the current list.
        TencentLoginView loginView = new TencentLoginView(hostActivity, this, mCurrentGameLoginInfoList);
        mBaseChildView.addView(loginView, getChildViewParams());
    }


    private void showLoginView() {
        Log.i("eltator", "login showview oncreat");
        // Falls back to registration when no account is left after the merge.
        if (mCurrentGameLoginInfoList != null && mCurrentGameLoginInfoList.size() > 0) {
            showAccountLoginView();
        } else {
            showRegister();
        }
    }




    public void showRegister() {
        mBaseChildView.removeAllViews();
        AccountRegisterView registerView = new AccountRegisterView(hostActivity);
        mBaseChildView.addView(registerView, getChildViewParams());
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering in both dismiss and onDestroy covers a direct close as well as destruction
        // without dismiss.
        EventDispatcher.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getDefault().unregister(this);
    }

    /**
     * Receives LoginEvents from EventDispatcher on the main thread; only code 1 closes the dialog,
     * and other codes are ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            dismiss();
        }
    }

    @Override
    public String getLayoutName() {
        return "eltator_login_child_tencent";
    }

    @Override
    public void initViews(View view) {
        // Touching outside must not close the dialog; the call is guarded because getDialog can
        // return null.
        if (getDialog() != null) {
            try {
                getDialog().setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        EventDispatcher.getDefault().register(this);

        eltator_tv_versioncode = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_versioncode"));
        eltator_tv_versioncode.setText("v4.6.5");
        mBaseChildView = (LinearLayout) view.findViewById(ResUtil.getResId("id", "eltator_linearlayout_logincontrol"));
        mOneKeyEnter = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_img_onekeyenter"));
        mSendVerificationCode = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_img_verificationcode"));
        mBtnQQLogin = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_img_qqlogin"));
        mBtnWXLogin = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_img_wxlogin"));
        eltator_iv_title = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_title"));
        // The title image is shown only when GameSdk.isEltatorChannel() is true.
        if (GameSdk.isEltatorChannel()) {
            eltator_iv_title.setVisibility(View.VISIBLE);
        } else {
            eltator_iv_title.setVisibility(View.GONE);
        }
        mOneKeyEnter.setOnClickListener(this);
        mSendVerificationCode.setOnClickListener(this);
        mBtnQQLogin.setOnClickListener(this);
        mBtnWXLogin.setOnClickListener(this);
        // Started last, after mBaseChildView is bound, because its callbacks add views to that
        // container.
        filterCurrentPackageAccount();
    }
    public int dip2px(float dpValue) {
        final float scale = hostActivity.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 10 dp at density
        // 1.75 is 17.5, and 17.5 + 0.5 truncates to 18.
        return (int) (dpValue * scale + 0.5f);
    }


}
