package app.dialog;

import android.app.FragmentManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.widget.LoadingDialog;

import app.callback.ActionCallback;
import app.report.ReportSdk;
import sdk.config.AppConfig;
import sdk.core.SdkManager;
import sdk.device.DeviceUtil;
import sdk.event.MessageBus;
import sdk.log.LogUtil;
import sdk.main.GameSdk;
import sdk.model.LoginResponse;
import sdk.model.SdkData;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.tool.PrefsUtils;
import sdk.tool.ResUtil;
import ui.callback.OnEventListener;

/**
 * 账号界面对话
 */
public class AccountDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView titleView;
    private ImageView closeButton;
    private TextView changePsdView;
    private TextView privacyView, serviceView;
    private TextView bindPhoneView;
    private TextView unsubscribeView;
    private TextView registerView;
    private TextView upgradeView;
    private OnEventListener logoutListener;

    private void checkBindPhones() {
        LoadingDialog.show(hostActivity, "", false);
        RequestManager.getInstance().newRequest().setAction("checkBindPhones");
        SdkManager.getInstance().getEventListener().notifyRequest();
    }


    private void upgradeAccount() {
        checkBindPhones();
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_account";
    }


    @Override
    public void initViews(View view) {
        MessageBus.getDefault().register(this);
        privacyView = (TextView) view.findViewById(ResUtil.getId("", "eltator_tv_agreement_privacy"));
        serviceView = (TextView) view.findViewById(ResUtil.getId("", "eltator_tv_agreement_service"));
        privacyView.setOnClickListener(AccountDialog.this);
        serviceView.setOnClickListener(AccountDialog.this);
        SdkData sdkData = GameSdk.getInstance().getInitBeforeData();
        if (sdkData!=null && sdkData.getNotice()!=null){
            sdkData.getNotice().open();
        }
        titleView = (TextView) view.findViewById(ResUtil.getId("", "eltator_tv_top_title"));

        if (!(AppConfig.channelId.equals("1") || AppConfig.channelId.equals("68") || DeviceUtil.isPad())) {
            if (Build.VERSION.SDK_INT > 15) {
                titleView.setBackground(null);
            } else {
                titleView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            titleView.setBackgroundColor(0xFF3389EC);
        }
        titleView.setOnClickListener(new View.OnClickListener() {
            public long lastClickTime = 0 ;  // 标记上一次点击时间
            int clickCount = 0; //连击次数

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if(lastClickTime <= 0) {
                    lastClickTime= System.currentTimeMillis();
                    ++clickCount;
                }else if(currentTime - lastClickTime <600 ) {
                    lastClickTime= System.currentTimeMillis();
                    ++clickCount;
                    if (clickCount == 6) {
                        //6击
                        LogUtil.print("portalsdk", "simulationReport");
                        ReportSdk.getInstance().onDestroy();
                    }
                }else{
                    clickCount=0;
                    lastClickTime= 0;
                }
            }
        });

        changePsdView = (TextView) view.findViewById(ResUtil.getId("", "eltator_change_psd"));
        changePsdView.setOnClickListener(this);
        bindPhoneView = (TextView) view.findViewById(ResUtil.getId("", "eltator_tv_binding_phone"));
        bindPhoneView.setOnClickListener(this);
        registerView = (TextView) view.findViewById(ResUtil.getId("", "eltator_tv_registration"));
        registerView.setOnClickListener(this);

        unsubscribeView = (TextView) view.findViewById(ResUtil.getId("", "eltator_tv_unsubscribe"));
        unsubscribeView.setOnClickListener(this);

        closeButton = (ImageView) view.findViewById(ResUtil.getId("", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        upgradeView = (TextView) view.findViewById(ResUtil.getId("", "eltator_tv_account_upgrade"));
        upgradeView.setOnClickListener(this);

        upgradeView.setVisibility(AppConfig.accountType == 1 ? View.VISIBLE : View.GONE);
        updateUpgradeVisibility();
        reportOnLayout(view, "200");

    }

    private void updateUpgradeVisibility() {
        if (AppConfig.loginData != null && !TextUtils.isEmpty(AppConfig.loginData.getBindStatus())) {
            if (AppConfig.loginData.getBindStatus().equals("1")) {
                registerView.setVisibility(View.GONE);
            } else {
                registerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLogoutListener(OnEventListener listener) {
        logoutListener = listener;
    }

    @Override
    public void onClick(View v) {
        BaseDialogFragment dialog = null;

        String tag = null;

        FragmentManager fm = getFragmentManager();
        if (changePsdView == v) {
            ReportSdk.getInstance().trackEvent("260");
            dialog = new ChangePasswordDialog();
            tag = "twUserCenterDialog";
        }

        if (closeButton == v) {
            dismiss();
            return;
        }

        if (v == bindPhoneView) {
            ReportSdk.getInstance().trackEvent("300");
            dialog = new BindPhoneDialog();
            tag = "twBindingPhoneDialog";
        }


        if (v == registerView) {
            ReportSdk.getInstance().trackEvent("340");
            dialog = new AuthenticationDialog();
            ((AuthenticationDialog) dialog).setTipText("350");
            ((AuthenticationDialog) dialog).setCallback(new ActionCallback() {
                @Override
                public void onDone() {
                }
            });
            tag = "twAuthenticationDialog";
        }

        if (v == unsubscribeView) {
            ReportSdk.getInstance().trackEvent("370");
            LoadingDialog.show(getActivity(), "", true);
            builderHolder();
        }

        if (v == upgradeView) {
            ReportSdk.getInstance().trackEvent("210");
            upgradeAccount();
        }
        if (v == privacyView) {
            SdkData sdkData = GameSdk.getInstance().getInitBeforeData();
            if (sdkData!=null && sdkData.getNotice()!=null){
                sdkData.getNotice().open();
            }
        }
        if (v == serviceView) {
            SdkData sdkData = GameSdk.getInstance().getInitBeforeData();
            if (sdkData!=null && sdkData.getNotice()!=null){
                sdkData.getNotice().open();
            }
        }
        if (dialog != null) {
            dialog.show(fm, tag);
        }
    }

    private void builderHolder() {
        RequestBuilder requestBuilder = RequestManager.getInstance().newRequest();

        requestBuilder.setAction("unlogin");
        requestBuilder.build().execute(new JsonCallback<LoginResponse>(LoginResponse.class) {
            @Override
            protected void onSuccess(LoginResponse response) {
                SdkManager.getInstance().notifyMessage(8, "logout success");
                if (logoutListener != null) {
                    logoutListener.onEvent();
                }
                PrefsUtils.putValue(hostActivity, "isautologin", false);
                dismiss();
            }

            @Override
            protected void onFailure(int code, String message) {
                super.onFailure(code, message);
                LoadingDialog.dismiss();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageBus.getDefault().unregister(this);
    }
}
