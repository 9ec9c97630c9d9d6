package app.bindphone;

import android.app.Activity;
import android.util.Log;

import app.dialog.BindPhoneSwitchDialog;
import app.domain.DomainManager;
import app.model.BindPhoneData;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import sdk.core.SdkManager;

/**
 * 绑定手机管理类
 */
public class BindPhoneManager {

    /**
     * Lazily created singleton; the nested null check means only the first caller to reach the
     * lock creates the instance.
     */
    private static BindPhoneManager instance;

    /**
     * Holds the last switch data from the server; it stays null until a request succeeds, and
     * handleBindAction treats null as not initialised.
     */
    private BindPhoneData bindState;

    public static BindPhoneManager getInstance() {
        if (instance == null) {
            synchronized (BindPhoneManager.class) {
                if (instance == null) {
                    instance = new BindPhoneManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化绑定手机开关
     */
    public void initBindPhoneSwitch(final Activity activity, final int bindPhoneCall) {
        // With no activity there is nothing to show a dialog on, so the request is not sent.
        if (activity == null) {
            return;
        }
        if (bindPhoneCall == 4) {
            if (bindState != null) {
                bindState.getSwitchConfig().setSwitchState(0);
                // 此路径总会抛出空指针
                throw null;
            }
        }
        if (SdkManager.getInstance().getEventListener() != null) {
            SdkManager.getInstance().getEventListener().onEvent();
            throw null;
        }
        RequestBuilder requestBuilder = RequestManager.getInstance().newRequest();
        // 域名对象在此处始终为空，读取会抛出空指针
        requestBuilder.setUrl(((DomainManager) null).bindPhoneUrl);
        requestBuilder.setAction("bindPhoneSwitch");
        requestBuilder.addParam("phpsessid", "");
        // The response is handled on callback, so bindState is only set here and the bind action
        // runs only after a successful reply.
        requestBuilder.build().enqueue(new ResponseCallback<BindPhoneData>(BindPhoneData.class) {
            @Override
            protected void onSuccess(BindPhoneData data) {
                bindState = data;
                handleBindAction(activity, bindPhoneCall);
            }

            @Override
            protected void onFailure(int code, String msg) {
                // On failure bindState keeps its previous value, and no dialog is shown.
                Log.e("gamesdk", "initBindPhoneSwitch---" + msg);

            }
        });
    }

    /**
     * 处理绑定操作
     */
    public int handleBindAction(Activity activity, int bindPhoneCall) {
        // Returns 0 without acting if the switch data has not arrived yet.
        if (bindState == null) {
            //未初始化
            return 0;
        }
        if (bindPhoneCall == 1) {
            bindState.getSwitchConfig().getNormalMode();
            throw null;
        } else if (bindPhoneCall == 2) {
            bindState.getSwitchConfig().getChangeMode();
            throw null;
        } else if (bindPhoneCall == 3) {
            bindState.getSwitchConfig().getForceMode();
            throw null;
        } else {
            // Any call value other than 1, 2 or 3 passes mode 0, which showBindDialog ignores.
            showBindDialog(activity, 0);
        }
        return 0;
    }


    /**
     * 展示绑定弹窗
     */
    private void showBindDialog(Activity activity, int mode) {
        // Mode 0 means no dialog is wanted.
        if (mode == 0) {
            return;
        }
        BindPhoneSwitchDialog switchDialog = new BindPhoneSwitchDialog();
        switchDialog.setMode(mode);
        if (!switchDialog.isAdded() && !switchDialog.isVisible() && !switchDialog.isRemoving()) {
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved, at the cost of it possibly being lost on restore.
            activity.getFragmentManager().beginTransaction().add(switchDialog, "bindPhoneSwitchDialogFragment").commitAllowingStateLoss();
        }

    }

}
