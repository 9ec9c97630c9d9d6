package app.verify;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.text.TextUtils;

import app.callback.ChoiceListener;
import app.dialog.VerificationDialog;
import app.net.model.LoginData;
import app.util.JsonUtils;
import app.util.PrefsUtils;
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
        String loginJson = (String) PrefsUtils.get(SdkManager.getInstance().getApplication(), "INITLOGINDATA", "");
        if (TextUtils.isEmpty(loginJson)) return;
        
        LoginData loginData = JsonUtils.fromJson(loginJson, LoginData.class);
        if (loginData == null) return;
        
        if (loginData.getStatus() == 1) {
            // 需要显示实名认证对话框
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showVerificationDialog(loginData);
                }
            });
        }
    }
    
    /**
     * 显示实名认证对话框
     */
    private void showVerificationDialog(LoginData loginData) {
        FragmentManager fm = activity.getFragmentManager();
        VerificationDialog fragment = (VerificationDialog) fm.findFragmentByTag("verificationDialog");
        
        if (fragment == null) {
            fragment = new VerificationDialog();
            fragment.setCallback(listener);
            fragment.setCharPool(loginData.getCharPool());
        }
        
        if (fragment != null) {
            if (!fragment.isAdded() && !fragment.isVisible() && !fragment.isRemoving()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    fm.beginTransaction().add(fragment, "verificationDialog").commitNowAllowingStateLoss();
                } else {
                    fm.beginTransaction().add(fragment, "verificationDialog").commitAllowingStateLoss();
                    fm.executePendingTransactions();
                }
            }
        }
    }
}
