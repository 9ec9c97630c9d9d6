/*
 * Shows a verification dialog when the cached init data asks for one. initLoad reads the saved
 * init JSON from shared preferences and parses it into an InitBean. If its passport check flag is
 * 1, it posts showVerificationView to the UI thread. That method adds a VerificationDialog under
 * the tag "verificationDialog", or reuses the one already registered, so that only one is shown.
 */
package com.eltator.gamesdk.verifymanager;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.callback.VerifyAfterListern;
import com.eltator.gamesdk.dialog.VerificationDialog;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;

public class VerificationCodeManager {
    private Activity mActivity;
    private VerifyAfterListern verifyAfterListern;
    private boolean isVerify = false;
    /**
     * 拉起验证码
     */
    public VerificationCodeManager(Activity activity, VerifyAfterListern verifyAfterListern){
       super();
       this.mActivity = activity;
       this.verifyAfterListern = verifyAfterListern;
    }
    public void initLoad(){
        // Without an activity there is nothing to host the dialog or to post to the UI thread.
        if (mActivity==null) return;
        // The empty default means a missing key skips everything below.
        String logindata = (String) SPUtils.get(TWSDK.getInstance().getApplication(),"INITLOGINDATA", "");
        if (!TextUtils.isEmpty(logindata)) {
            final InitBean initBean = (InitBean) JsonUtils.fromJson(logindata, InitBean.class);
            // Only a flag of exactly 1 shows the dialog; a failed parse (null) or any other value
            // does nothing.
            if (initBean!=null&&initBean.getPassportCheck() == 1) {
                // Fragment transactions must run on the main thread, so initLoad can be called
                // from any thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       showVerificationView(initBean);
                    }
                });
            }
        }
    }

    private void showVerificationView(InitBean initBean) {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        VerificationDialog verificationDialog = (VerificationDialog) fragmentManager.findFragmentByTag("verificationDialog");
        // Listener and text are set only on a newly created dialog; one found by tag keeps what it
        // already has.
        if (verificationDialog==null){
            verificationDialog = new VerificationDialog();
            verificationDialog.setVerifyAfterListern(verifyAfterListern);
            verificationDialog.setBaseText(initBean.getPassportCheckStr());
        }
        // These checks stop the same fragment from being added twice.
        if (verificationDialog!=null&&!verificationDialog.isAdded()&&!verificationDialog.isVisible()&&!verificationDialog.isRemoving()){
            // On API 24+ the add is applied synchronously. Older versions commit and then execute
            // pending transactions so the add happens at once. Either way a later lookup by tag
            // finds it. Allowing state loss avoids an exception if the activity has already saved
            // its state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fragmentManager.beginTransaction()
                        .add(verificationDialog,"verificationDialog").commitNowAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().add(verificationDialog,"verificationDialog").commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }

    }

}
