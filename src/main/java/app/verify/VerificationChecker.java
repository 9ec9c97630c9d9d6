/*
 * Decides whether to show the real-name verification dialog from the login data cached in
 * preferences under "INITLOGINDATA". A status of 1 shows the dialog on the UI thread, passing it
 * the listener and the char pool. Any other status, an empty cache or unparsable data calls the
 * listener's onDone at once instead.
 */
package app.verify;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.text.TextUtils;

import app.callback.ChoiceListener;
import app.dialog.VerificationDialog;
import app.net.model.LoginData;
import com.eltator.gamesdk.utils.JsonUtils;
import app.support.PrefsUtils;
import sdk.core.SdkManager;

/**
 * 验证检查工具类
 * 封装实名认证检查逻辑
 */
public class VerificationChecker {
    private Activity activity;
    private ChoiceListener listener;
    
    public VerificationChecker(Activity activity, ChoiceListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
    
    /**
     * 检查是否需要实名认证并显示对话框
     */
    public void checkVerification() {
        if (activity == null) {
            return;
        }
        
        // 获取登录数据
        String loginJson = (String) PrefsUtils.getPref(SdkManager.getInstance().getApplication(), "INITLOGINDATA", "");
        // An empty cache gives null. That falls through to onDone, so a missing login record
        // counts as no challenge.
        LoginData loginData = TextUtils.isEmpty(loginJson) ? null : JsonUtils.fromJson(loginJson, LoginData.class);
        
        if (loginData != null && loginData.getStatus() == 1) {
            // 需要显示实名认证对话框
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment transaction must run on the UI thread. checkVerification itself
                    // may be called from another thread.
                    showVerificationDialog(loginData);
                }
            });
        } else if (listener != null) {
            // No challenge for this game: the caller goes on as if it had been passed.
            listener.onDone();
        }
    }
    
    /**
     * 显示实名认证对话框
     */
    private void showVerificationDialog(LoginData loginData) {
        FragmentManager fm = activity.getFragmentManager();
        // Reusing a fragment found by tag avoids a second dialog when checks repeat. A reused
        // fragment keeps the callback and char pool it was given before.
        VerificationDialog fragment = (VerificationDialog) fm.findFragmentByTag("verificationDialog");
        
        if (fragment == null) {
            fragment = new VerificationDialog();
            fragment.setCallback(listener);
            fragment.setCharPool(loginData.getCharPool());
        }
        
        if (fragment != null) {
            if (!fragment.isAdded() && !fragment.isVisible() && !fragment.isRemoving()) {
                // commitNowAllowingStateLoss exists from API 24. Older versions commit and then
                // execute pending transactions to apply it immediately. Both allow state loss, so
                // adding after the activity saved its state does not throw.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fm.beginTransaction().add(fragment, "verificationDialog").commitNowAllowingStateLoss();
                } else {
                    fm.beginTransaction().add(fragment, "verificationDialog").commitAllowingStateLoss();
                    fm.executePendingTransactions();
                }
            }
        }
    }
}
