/*
 * Shows the account screen opened from the user centre. Taps on its rows lead to sub-dialogs
 * (password change, phone binding, authentication), to web pages for the privacy and service
 * terms, and to two passport requests: a bind-phone check and a logout. initViews must run first.
 * It finds every view, registers with EventDispatcher, and styles, shows or hides rows from static
 * AppConfig values and the init data held by GameSdk. Each onClick compares the tapped view with
 * the stored fields, tracks a report event and shows at most one new dialog at the end. A
 * successful logout tells the caller through the listener given to setLogoutListener, then closes
 * this dialog.
 */
package app.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.widget.LoadingDialog;

import app.callback.ActionCallback;
import app.report.ReportSdk;
import sdk.game.entry.net.config.AppConfig;
import sdk.core.SdkManager;
import com.eltator.gamesdk.manager.ChannelControlManager;
import event.dispatch.EventDispatcher;
import app.support.LogUtils;
import sdk.main.GameSdk;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.entry.net.bean.CheckResultBean;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import app.support.PrefsUtils;
import app.support.ResUtil;
import sdk.game.entry.ui.toast.ToastUtil;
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

    /**
     * Shows the loading dialog and posts the "checkBindPhones" passport request with the logged-in
     * user name. On either outcome it hides the loader and toasts the server's message. It reads
     * AppConfig.loginResponse directly, so a login must already have happened.
     */
    private void checkBindPhones() {
        LoadingDialog.show(hostActivity, "", false);
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
        requestBuilder.setTag("checkBindPhones");
        requestBuilder.addParam("uname", AppConfig.loginResponse.getUname());
        requestBuilder.build().start(new JsonCallback<CheckResultBean>(CheckResultBean.class) {
            @Override
            protected void onSuccess(CheckResultBean response) {
                LoadingDialog.dismiss();
                ToastUtil.show(hostActivity, response.getMsg());
            }

            @Override
            protected void onFailure(int code, String message) {
                // super.onFailure runs first, so whatever JsonCallback itself does on failure
                // still happens before the loader is hidden.
                super.onFailure(code, message);
                LoadingDialog.dismiss();
                ToastUtil.show(hostActivity, message);
            }
        });
    }


    /**
     * The upgrade row has no request of its own: a tap only runs the bind-phone check and shows
     * its result.
     */
    private void upgradeAccount() {
        checkBindPhones();
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_account";
    }


    @Override
    public void initViews(View view) {
        // Registered here and unregistered in onDestroyView, so the registration follows the
        // view's lifetime; each newly built view registers again.
        EventDispatcher.getDefault().register(this);
        privacyView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_agreement_privacy"));
        serviceView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_agreement_service"));
        privacyView.setOnClickListener(AccountDialog.this);
        serviceView.setOnClickListener(AccountDialog.this);
        // The two labels keep their layout text unless the init data holds both the privacy and
        // the service entries; if either is missing, both stay untouched.
        InitBeforeBean.DataDTO.UserOnceDetailDTO onceDetail = getUserOnceDetail();
        if (onceDetail != null && onceDetail.getGameSecret() != null && onceDetail.getGameService() != null) {
            privacyView.setText(onceDetail.getGameSecret().getKeyWord());
            serviceView.setText(onceDetail.getGameService().getKeyWord());
        }
        titleView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));

        // Channels "1" and "68", and builds where ChannelControlManager.isEltator() is true, keep
        // the layout's title background; every other channel gets the flat colour 0xFF3389EC.
        if (!(AppConfig.channelId.equals("1") || AppConfig.channelId.equals("68") || ChannelControlManager.isEltator())) {
            // setBackground exists from API 16, hence the version check; the colour set after this
            // block replaces whatever either branch did.
            if (Build.VERSION.SDK_INT > 15) {
                titleView.setBackground(null);
            } else {
                titleView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            titleView.setBackgroundColor(0xFF3389EC);
        }
        // The anonymous listener keeps its own tap count and last tap time, so both survive from
        // one tap to the next for as long as this view lives.
        titleView.setOnClickListener(new View.OnClickListener() {
            public long lastClickTime = 0 ;  // 标记上一次点击时间
            int clickCount = 0; //连击次数

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Example: taps at 0, 300, 700, 1000, 1400 and 1900 ms are each under 600 ms after
                // the one before, so the count goes from 1 to 6 and the sixth tap calls
                // ReportSdk.onDestroy(). A gap of 600 ms or more resets both values, and the tap
                // after that starts again at 1.
                if(lastClickTime <= 0) {
                    lastClickTime= System.currentTimeMillis();
                    ++clickCount;
                }else if(currentTime - lastClickTime <600 ) {
                    lastClickTime= System.currentTimeMillis();
                    ++clickCount;
                    // Only the exact sixth tap triggers; further quick taps push the count past 6
                    // and do nothing more until a slow tap resets it.
                    if (clickCount == 6) {
                        //6击
                        LogUtils.print("portalsdk", "simulationReport");
                        ReportSdk.getInstance().onDestroy();
                    }
                }else{
                    clickCount=0;
                    lastClickTime= 0;
                }
            }
        });

        changePsdView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_change_psd"));
        changePsdView.setOnClickListener(this);
        bindPhoneView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_binding_phone"));
        bindPhoneView.setOnClickListener(this);
        registerView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_registration"));
        registerView.setOnClickListener(this);

        unsubscribeView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_unsubscribe"));
        unsubscribeView.setOnClickListener(this);

        closeButton = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        upgradeView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_account_upgrade"));
        upgradeView.setOnClickListener(this);

        // The upgrade row is visible only when AppConfig.accountType is 1.
        upgradeView.setVisibility(AppConfig.accountType == 1 ? View.VISIBLE : View.GONE);
        updateUpgradeVisibility();
        reportOnLayout(view, "200");

    }

    /**
     * Hides the registration row when the login's bind status is "1" and shows it for any other
     * non-empty status. With no login response or an empty status, the layout's visibility stays
     * as it is.
     */
    private void updateUpgradeVisibility() {
        if (AppConfig.loginResponse != null && !TextUtils.isEmpty(AppConfig.loginResponse.getBindStatus())) {
            if (AppConfig.loginResponse.getBindStatus().equals("1")) {
                registerView.setVisibility(View.GONE);
            } else {
                registerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The listener is called only after the logout request succeeds; the user centre passes one
     * that marks its session closed and dismisses itself.
     */
    public void setLogoutListener(OnEventListener listener) {
        logoutListener = listener;
    }

    /**
     * Each check is a separate if, so one tap matches at most one field. Branches that open a
     * dialog only set dialog and tag; the single show call at the end displays it with the
     * fragment manager read here.
     */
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

        // Closing returns at once, before the later checks and the final show.
        if (closeButton == v) {
            dismiss();
            return;
        }

        if (v == bindPhoneView) {
            ReportSdk.getInstance().trackEvent("300");
            dialog = new BindPhoneDialog();
            tag = "twBindingPhoneDialog";
        }


        // The authentication dialog gets its own layout event id "350" and a callback that does
        // nothing on completion.
        if (v == registerView) {
            ReportSdk.getInstance().trackEvent("340");
            dialog = new AuthenticationDialog();
            ((AuthenticationDialog) dialog).setLayoutEventId("350");
            ((AuthenticationDialog) dialog).setCallback(new ActionCallback() {
                @Override
                public void onDone() {
                }
            });
            tag = "twAuthenticationDialog";
        }

        // The loader shown here is hidden by logout() only in its failure path; on success this
        // dialog is dismissed instead.
        if (v == unsubscribeView) {
            ReportSdk.getInstance().trackEvent("370");
            LoadingDialog.show(getActivity(), "正在注销", true);
            logout();
        }

        if (v == upgradeView) {
            ReportSdk.getInstance().trackEvent("210");
            upgradeAccount();
        }
        // Privacy and service taps open the URL from the same init data that labelled the rows;
        // without that entry the tap does nothing.
        if (v == privacyView) {
            InitBeforeBean.DataDTO.UserOnceDetailDTO onceDetail = getUserOnceDetail();
            if (onceDetail != null && onceDetail.getGameSecret() != null) {
                openWebPage(onceDetail.getGameSecret().getUrl());
            }
        }
        if (v == serviceView) {
            InitBeforeBean.DataDTO.UserOnceDetailDTO onceDetail = getUserOnceDetail();
            if (onceDetail != null && onceDetail.getGameService() != null) {
                openWebPage(onceDetail.getGameService().getUrl());
            }
        }
        if (dialog != null) {
            dialog.show(fm, tag);
        }
    }

    /**
     * Returns null when GameSdk has no init data or its data block is missing, so callers must
     * null-check the result and each entry read from it.
     */
    private InitBeforeBean.DataDTO.UserOnceDetailDTO getUserOnceDetail() {
        InitBeforeBean sdkData = GameSdk.getInstance().getInitBeforeData();
        if (sdkData == null || sdkData.getData() == null) {
            return null;
        }
        return sdkData.getData().getUserOnceDetail();
    }

    /**
     * Starts the shared web activity from hostActivity with the page address in the "url" extra.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(hostActivity, TwCommonWebActivity.class);
        intent.putExtra("url", url);
        hostActivity.startActivity(intent);
    }

    /**
     * Sends the "unlogin" passport request without adding any parameters of its own. On success it
     * sends message code 8 to SdkManager, calls the logout listener, switches off the
     * "isautologin" preference and closes this dialog.
     */
    private void logout() {
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();

        requestBuilder.setTag("unlogin");
        requestBuilder.build().start(new JsonCallback<LoginResponse>(LoginResponse.class) {
            @Override
            protected void onSuccess(LoginResponse response) {
                SdkManager.getInstance().notifyMessage(8, "logout success");
                if (logoutListener != null) {
                    logoutListener.onEvent();
                }
                PrefsUtils.putPref(hostActivity, "isautologin", false);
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
        // Unregistering mirrors the register call in initViews, so events stop reaching this
        // dialog once its views are gone.
        super.onDestroyView();
        EventDispatcher.getDefault().unregister(this);
    }
}
