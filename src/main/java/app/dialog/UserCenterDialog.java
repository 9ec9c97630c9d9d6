/*
 * Runs the user-centre hub. Each of its rows tracks a report event and opens a sub-dialog, a web
 * page, a QR scan or the customer-service dialog. initViews registers with EventDispatcher, fills
 * in a channel id when none is set, and styles the header by channel. It then starts two passport
 * requests: one for per-game settings kept in gameInfo, and one for notices that drives the red
 * dot. The floating button is hidden while the dialog shows; onDismiss brings it back unless
 * sessionClosed was set by a logout in the account dialog or by a QR login. Several rows fall back
 * to fixed pages while gameInfo has not arrived.
 */
package app.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;

import app.report.ReportSdk;
import sdk.game.entry.net.config.AppConfig;
import sdk.core.SdkManager;
import sdk.util.Md5Util;
import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.entry.SdkInitializer;
import event.dispatch.EventDispatcher;
import sdk.model.GameCssBean;
import sdk.model.GameEventBean;
import app.net.model.LoginData;
import sdk.model.NoticeData;
import app.sdk.message.event.NoticeEvent;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import com.eltator.gamesdk.utils.JsonUtils;
import app.support.PrefsUtils;
import app.support.ResUtil;
import sdk.util.MetaDataUtil;
import com.eltator.gamesdk.zxing.IQRScanLoginSuccessListener;
import com.eltator.gamesdk.zxing.ZxingManager;
import sdk.model.Session;
import ui.callback.OnEventListener;
import ui.floating.FloatingButtonWindow;

/**
 * 游戏主界面
 */
public class UserCenterDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Null until the "getGameCss" request succeeds. The website and forum rows check it and fall
     * back to fixed pages; customer service passes it on as it is.
     */
    public GameCssBean gameInfo;
    private TextView userAccountView;
    private Button payRecordButton;
    private Button scanQrButton;
    private ImageView redDotView;
    private TextView newMessageView;
    /**
     * Set only when the session ends from here, through an account-dialog logout or a QR login; it
     * keeps the floating button hidden after dismissal.
     */
    private boolean sessionClosed = false;
    private TextView giftBagView, announcementView;
    private LinearLayout topLayout;
    private ImageView avatarView;
    private ImageView closeButton;
    private TextView accountView;
    private TextView forumView, officialWebsiteView, customerServiceView;
    private ImageView envelopeView;
    private TextView floatHideView;
    private View emptyView;

    public UserCenterDialog() {
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_user_center";
    }


    @Override
    public void initViews(View view) {
        EventDispatcher.getDefault().register(this);
        payRecordButton = (Button) view.findViewById(ResUtil.getResId("id", "eltator_btn_pay_record"));
        scanQrButton = (Button) view.findViewById(ResUtil.getResId("id", "eltator_btn_scan_qr"));
        topLayout = (LinearLayout) view.findViewById(ResUtil.getResId("id", "eltator_ll_top"));
        avatarView = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_personicon"));
        // With no channel id yet, the app's meta-data value is used. An absent entry reads as 0
        // and becomes "67", so channelId is non-null for the checks below.
        if (AppConfig.channelId == null) {
            int channelId = MetaDataUtil.getIntMeta(SdkManager.getInstance().getApplication(), "ELTATOR_CHANNELID");
            AppConfig.channelId = Integer.toString(channelId == 0 ? 67 : channelId);
        }

        if (!(AppConfig.channelId.equals("1") || AppConfig.channelId.equals("68") || ChannelControlManager.isEltator())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                topLayout.setBackground(null);
            }
            topLayout.setBackgroundColor(0xFF3389EC);
            payRecordButton.setTextColor(0xFF3389EC);
            avatarView.setVisibility(View.GONE);
        }
        // && binds tighter than ||, so this reads as (channel "1" and logo flag "1") or
        // (configured channel equals isEltatorNoLogo). Either case gives the same flat header and
        // hidden avatar as the block above.
        if ((AppConfig.channelId.equals("1")) && ("1").equals(AppConfig.logoFlag) || ChannelControlManager.getChannleConfigured() == ChannelControlManager.isEltatorNoLogo) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                topLayout.setBackground(null);
            }
            topLayout.setBackgroundColor(0xFF3389EC);
            payRecordButton.setTextColor(0xFF3389EC);
            avatarView.setVisibility(View.GONE);
        }

        payRecordButton.setOnClickListener(this);
        scanQrButton.setOnClickListener(this);

        accountView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_account"));
        accountView.setOnClickListener(this);
        officialWebsiteView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_official_website"));
        officialWebsiteView.setOnClickListener(this);
        giftBagView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_gift_bag"));
        giftBagView.setOnClickListener(this);
        announcementView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_announcement"));
        announcementView.setOnClickListener(this);
        forumView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_forum"));
        forumView.setOnClickListener(this);
        userAccountView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_user_account"));
        customerServiceView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_customer_service"));
        customerServiceView.setOnClickListener(this);
        floatHideView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_float_hide"));
        floatHideView.setOnClickListener(this);
        closeButton = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        redDotView = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_red_dot"));
        newMessageView = (TextView) view.findViewById(ResUtil.getResId("id", "tvNewMesg"));

        userAccountView.setText(SdkInitializer.getInstance().getAccount(getActivity()));

        envelopeView = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_envelope"));
        emptyView = view.findViewById(ResUtil.getResId("id", "eltator_empty_view"));
        // Both requests answer later; until then the red dot and the new-message label keep their
        // layout state.
        loadRedDot();
        loadGameCss();
        updateFloatVisibility();
        reportOnLayout(view, "160");

        // The envelope appears only when the "gameEventBean" argument carries event info with a
        // true status; its address is captured once for the click. getArguments() must be non-null
        // here.
        GameEventBean bean = (GameEventBean) getArguments().getSerializable("gameEventBean");
        if (bean != null && bean.getData() != null && bean.getData().getEventInfo() != null
                && bean.getData().getEventInfo().isStatus()) {
            final String eventUrl = bean.getData().getEventInfo().getAddress();
            envelopeView.setVisibility(View.VISIBLE);
            envelopeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage("", eventUrl, "");
                }
            });
        } else {
            envelopeView.setVisibility(View.GONE);
        }
    }

    /**
     * The title argument is not used; the event id goes into the "action" extra next to the page
     * address.
     */
    private void openWebPage(String title, String url, String event) {
        Intent intent = new Intent(hostActivity, TwCommonWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("action", event);
        hostActivity.startActivity(intent);
    }

    /**
     * Starts a scan through ZxingManager. Only a successful QR login is handled here, so a failed
     * or cancelled scan leaves the dialog as it is.
     */
    private void scanQrLogin() {
        ZxingManager.getInstance().startScan(new IQRScanLoginSuccessListener() {
            @Override
            public void qrLoginSuccess() {
                // The QR login logs this device's account out, so the user centre closes for good.
                UserCenterDialog.this.sessionClosed = true;
                UserCenterDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        BaseDialogFragment dialog = null;
        String tag = null;

        // The first four rows form an else-if chain; the later rows are separate ifs. Any chosen
        // dialog is shown once, at the end.
        FragmentManager fm = getFragmentManager();
        if (v == accountView) {
            ReportSdk.getInstance().trackEvent("190");
            dialog = new AccountDialog();
            ((AccountDialog) dialog).setLogoutListener(new OnEventListener() {
                @Override
                public void onEvent() {
                    UserCenterDialog.this.sessionClosed = true;
                    UserCenterDialog.this.dismiss();
                }
            });
            tag = "twUserCenterDialog";
        } else if (giftBagView == v) {
            ReportSdk.getInstance().trackEvent("400");
            dialog = new GiftBagDialog();
            tag = "twGiftBagDialog";
        } else if (payRecordButton == v) {
            ReportSdk.getInstance().trackEvent("170");
            dialog = new PayRecordDialog();
            tag = "twNoticeDialog";
        } else if (scanQrButton == v) {
            scanQrLogin();
        }

        if (v == announcementView) {
            ReportSdk.getInstance().trackEvent("460");
            dialog = new NoticeTabDialog();
            tag = "twNoticeDialog";
        }

        // Close does not return early, but no later branch matches the close button, so nothing
        // else runs.
        if (v == closeButton) {
            dismiss();
        }

        if (v == officialWebsiteView) {
            ReportSdk.getInstance().trackEvent("380");
            if (null != gameInfo) {
                openWebPage("", gameInfo.getCssStyle().getWebsiteUrl(), "390");
            } else {
                // Fallback when the settings have not loaded. It builds a signed link from the
                // login's session id and user id and the current Unix time in seconds. The sign is
                // the MD5 of session id + seconds + user id joined as text; for session "s", time
                // 1000 and user 7 that text is "s10007". AppConfig.loginResponse must be set.
                String url = "https://www.portal.example/api/hdlogin/sdk_android.php?phpsessid=" + AppConfig.loginResponse.getPhpSessionId()
                        + "&userid=" + AppConfig.loginResponse.getUserId() + "&time="
                        + System.currentTimeMillis() / 1000 + "&sign="
                        + Md5Util.md5(AppConfig.loginResponse.getPhpSessionId()
                        + System.currentTimeMillis() / 1000 + AppConfig.loginResponse.getUserId() + "")
                        + "&url=https://m.portal.example/wap/";
                openWebPage("", url, "390");

            }
        }

        if (v == customerServiceView) {
            ReportSdk.getInstance().trackEvent("530");
            ContactCustomerDialog.show2(getActivity(), gameInfo);
        }

        if (v == forumView) {
            ReportSdk.getInstance().trackEvent("510");
            if (null != gameInfo) {
                openWebPage("", gameInfo.getCssStyle().getForumUrl(), "520");
            } else {
                // A new settings request is started so that later taps can use the configured
                // forum address, while this tap opens the fixed forum page.
                loadGameCss();
                openWebPage("", "https://m.portal.example/club/", "520");
            }
        }

        if (v == floatHideView) {
            dialog = new FloatHideHintDialog();
            tag = "twFloatHideHintDialog";
        }

        if (dialog != null) {
            dialog.show(fm, tag);
        }
    }

    /**
     * A notice was reported read (NoticeListFragment): the red dot follows the unread notices.
     */
    public void onEventMainThread(NoticeEvent event) {
        loadRedDot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventDispatcher.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!sessionClosed) {
            FloatingButtonWindow.getInstance().showButton();
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Hides the floating button each time the dialog is shown, after the show transaction is
        // committed.
        super.show(fragmentManager, tag);
        FloatingButtonWindow.getInstance().hideButton();
    }

    private void loadGameCss() {
        // A missing session or login sends empty strings rather than skipping the request.
        Session session = SdkManager.getInstance().getSession();
        {
            RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
            builder.setTag("getGameCss");
            builder.addParam("phpsessid", session != null ? session.getToken() : "");
            builder.addParam("uid", AppConfig.loginResponse != null ? AppConfig.loginResponse.getUserId() : "");
            builder.build().start(new ResponseCallback<GameCssBean>(GameCssBean.class) {
                @Override
                protected void onSuccess(GameCssBean bean) {
                    handleGameCss(bean);
                }

                // A newMessage value of 1 shows the label and any other value hides it; a missing
                // style block leaves the label as it was, though gameInfo is still replaced.
                protected void handleGameCss(GameCssBean bean) {
                    gameInfo = bean;
                    if (newMessageView != null && gameInfo.getCssStyle() != null) {
                        newMessageView.setVisibility(gameInfo.getCssStyle().getNewMessage() == 1 ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                protected void onFailure(int code, String message) {
                }
            });

        }

    }

    private void updateFloatVisibility() {
        // Reads the stored login JSON. Status 1 shows both the float-hide row and the empty view,
        // while any other status or a null parse result hides both. An empty preference leaves the
        // layout's visibility unchanged.
        String json = (String) PrefsUtils.getPref(getActivity(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(json)) {
            LoginData loginData = JsonUtils.fromJson(json, LoginData.class);
            int visibility = (loginData != null && loginData.getStatus() == 1) ? View.VISIBLE : View.GONE;
            floatHideView.setVisibility(visibility);
            emptyView.setVisibility(visibility);
        }
    }

    /**
     * Posts "get_gg" with type "1" and the session's account name, or an empty name without a
     * session. It runs from initViews and again on each NoticeEvent.
     */
    private void loadRedDot() {
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
        requestBuilder.setTag("get_gg");
        requestBuilder.addParam("type", "1");
        Session session = SdkManager.getInstance().getSession();
        requestBuilder.addParam("uname", session != null ? session.getAccount() : "");

        ResponseCallback<NoticeData> callback = new ResponseCallback<NoticeData>(NoticeData.class) {

            @Override
            protected void onSuccess(NoticeData bean) {
                boolean unread = false;
                // Stops at the first notice with read state 0. For example, states [1, 0, 1] show
                // the dot, while [1, 1] or an empty list hide it.
                for (int i = 0; i < bean.getNotices().size(); i++) {
                    if (bean.getNotices().get(i).getReadState() == 0) {
                        redDotView.setVisibility(View.VISIBLE);
                        unread = true;
                        break;
                    }
                }
                if (!unread) {
                    redDotView.setVisibility(View.GONE);
                }

            }

            @Override
            protected void onFailure(int code, String message) {
            }
        };
        requestBuilder.build().start(callback);
    }

}
