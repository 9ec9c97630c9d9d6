/*
 * Shows a customer-service contact dialog. Its phone, chat, chat-group and official-account
 * entries all come from one GameCssBean. The bean arrives in the fragment arguments through show2.
 * If it is absent, a getGameCss request fetches it while a wait animation plays. Both paths end in
 * loadContactData, which writes the contacts into the views. The click handlers all read that same
 * bean and open an external app through an intent, falling back to a toast or, for chat, to the
 * dialer.
 */
package app.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.model.GameCssBean;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import app.report.ReportSdk;
import com.eltator.gamesdk.dialog.LiveChatDialog;
import app.support.ResUtil;
import sdk.game.entry.ui.toast.ToastUtil;

/**
 *  联系客服
 *
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ContactCustomerDialog extends BaseDialogFragment implements View.OnClickListener {
    //联系客服信息来自 getGameCss

    private TextView newMessageView;
    //拨打电话
    private TextView callPhoneView;
    //添加QQ在线客服
    private TextView addQqView;
    private View onlineView;
    //添加qq群
    private TextView addQqGroupView;
    //联系客服信息展示
    private LinearLayout contactLayout;
    private TextView contactText;
    private ImageView contactImage;
    //退出
    private ImageView closeView;
    private AnimationDrawable waitAnimation;
    private TextView titleView;

    //微信公众号
    private TextView wxGzhView;
    //玩家客服服务参数
    private GameCssBean gameCssBean;


    public ContactCustomerDialog() {

    }

    /**
     * Packs the bean into the arguments under the key that initViews reads back, so the dialog can
     * skip the network request. A null bean makes the dialog fetch the data itself.
     */
    public static void show2(Activity activity,GameCssBean gameCssBean) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("GETGAMECSSBEAN", gameCssBean);

        ContactCustomerDialog contactCustomerDialog
                = new ContactCustomerDialog();
        contactCustomerDialog.setArguments(bundle);
        contactCustomerDialog.show(activity.getFragmentManager(), "twContactCustomerServicesDialog");
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_contact_customer";
    }

    @Override
    public void initViews(View view) {
        closeView = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeView.setOnClickListener(this);

        callPhoneView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_call_phone"));
        callPhoneView.setOnClickListener(this);
        addQqView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_add_qq"));
        addQqView.setOnClickListener(this);
        onlineView = view.findViewById(ResUtil.getResId("id", "eltator_tvcontact_online"));
        onlineView.setOnClickListener(this);
        addQqGroupView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_add_qq_group"));
        addQqGroupView.setOnClickListener(this);
        contactLayout = (LinearLayout) view.findViewById(ResUtil.getResId("id", "eltator_ll_contact_customer"));
        // The contact area starts visible so the wait animation shows; loadContactData hides it
        // once the contacts are in place.
        contactLayout.setVisibility(View.VISIBLE);
        contactImage = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_contact_customer"));
        contactText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_contact_customer"));

        titleView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));

        wxGzhView = (TextView) view.findViewById(ResUtil.getResId("id","eltator_tv_add_wx_gzh"));
        wxGzhView.setOnClickListener(this);
        // Channels "1" and "68" and the main channel keep the layout's own title style; every other case
        // gets a flat blue title bar.
        if (!AppConfig.channelId.equals("1")&&
                !AppConfig.channelId.equals("68")&&
                !ChannelControlManager.isEltator()){
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                titleView.setBackground(null);
            titleView.setBackgroundColor(Color.parseColor("#ff3389ec"));
        }



        //加载动画
        waitAnimation = (AnimationDrawable) getResources().getDrawable(ResUtil.getResId("drawable", "eltator_pay_wait_anim"));
        // The animation is attached on both paths but started only when a request is needed.
        contactImage.setImageDrawable(waitAnimation);

        gameCssBean = (GameCssBean) getArguments().get("GETGAMECSSBEAN");
        if(gameCssBean ==null){
            //没有联系客服信息，开始请求
            waitAnimation.start();
            loadGameCss();
        }else {
            //已有客服信息，直接加载
            loadContactData();
        }
        newMessageView = (TextView) view.findViewById(ResUtil.getResId("id","tvNewMesg"));
        reportOnLayout(view,"540");
    }

    @Override
    public void onClick(View v) {
        // Handlers are picked by view identity, so each field must hold the exact view that
        // initViews gave this listener.
        if (v == callPhoneView) {
            ReportSdk.getInstance().trackEvent("550");
            try {
                if (getActivity() == null || gameCssBean == null || gameCssBean.getService() == null) {
                    ToastUtil.show(getActivity(), "数据异常");
                    return;
                }
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + gameCssBean.getService().getPhone())));
            } catch (Exception e) {
                e.printStackTrace();
                // An exception without a message logs "null" here.
                Log.e("gamesdk", "Intent.ACTION_DIAL:  " + e.getMessage());
                // Reached mainly when no app handles the dial intent, since startActivity then
                // throws.
                ToastUtil.show(getActivity(), "该设备暂不支持电话功能");
            }
        }
        else if (v == addQqView) {
            addQq();
        } else if (v == onlineView) {
            // Passes the bean on as it is, which may still be null while the request is running.
            LiveChatDialog.showDia(getActivity(), gameCssBean);
        } else if (v == addQqGroupView) {
            ReportSdk.getInstance().trackEvent("590");
            addQqGroup();
        }
        else if (v==wxGzhView){
            copyWxGzh();
        }
        else if (v == closeView) {
            dismiss();
        }
    }

    private void copyWxGzh(){
        try {
            // There is no null check on the bean here. A missing bean or service throws inside the
            // try and ends in the same toast as a clipboard failure.
            ClipboardManager cm = (ClipboardManager) hostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("thewxgzh",
                    gameCssBean.getService().getWxgzh()));
            Toast.makeText(hostActivity, "复制成功", Toast.LENGTH_LONG).show();
        } catch (Exception e){
            ToastUtil.show(hostActivity,"未安装微信或安装的版本不支持");
        }
    }

    //QQ不可用时的备用联系方式
    private void callCustomerPhone() {
        // Reached only from addQq's catch, after the chat intent failed. It reports its own event
        // and checks the bean again before dialing.
        ReportSdk.getInstance().trackEvent("610");
        if (gameCssBean == null || gameCssBean.getService() == null) {
            ToastUtil.show(getActivity(), "数据异常");
            return;
        }

        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + gameCssBean.getService().getPhone())));
    }




    private void loadGameCss() {
        // Builds a passport-service request tagged getGameCss. Without a logged-in user, both the
        // session id and the uid are sent as empty strings.
        RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
        builder.setTag("getGameCss");
        builder.addParam("phpsessid", AppConfig.loginResponse != null ? AppConfig.loginResponse.getPhpSessionId() : "");
        builder.addParam("uid", AppConfig.loginResponse != null ? AppConfig.loginResponse.getUserId() : "");
        builder.build()
                .start(new ResponseCallback<GameCssBean>(GameCssBean.class) {
                    @Override
                    protected void onSuccess(GameCssBean response) {
                        // Stores the response first so that loadContactData and later clicks read
                        // the fetched bean.
                        gameCssBean = response;
                        waitAnimation.stop();
                        //展示客服专属数据
                        loadContactData();

                    }

                    @Override
                    protected void onFailure(int errorCode, String message) {
                        waitAnimation.stop();
                        ToastUtil.show(getActivity(), "网络错误,请稍后再试");
                        // Without contact data the dialog has nothing to show, so a failed request
                        // closes it after the toast.
                        dismiss();
                    }
                });
    }

    // 加载客服专属数据
    private void loadContactData() {
        try {
            // Hides the waiting area before the service's contacts are read, even if reading them throws.
            contactLayout.setVisibility(View.GONE);
            // A bean without a service throws here and is caught below, which leaves the layout's
            // default texts in place.
            GameCssBean.Service service = gameCssBean.getService();
            callPhoneView.setText(service.getPhone());
            addQqView.setText(service.getQq());
            wxGzhView.setText(service.getWxgzh());
        } catch (Exception e) {
            Log.e("gamesdk", "" + e.getMessage());
        }
    }

    private void addQq() {
        // The event is reported before the data check, so it counts taps even when the bean is
        // missing.
        ReportSdk.getInstance().trackEvent("570");
        try {
            if (getActivity() == null || gameCssBean == null || gameCssBean.getService() == null) {
                ToastUtil.show(getActivity(), "数据异常");
                return;
            }
            // The service's chat number is appended as the uin value of the mqqwpa URI. If no app
            // handles it, startActivity throws and the catch falls back to dialing.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + gameCssBean.getService().getQq())));
        } catch (Exception e) {
            e.printStackTrace();
            //打开QQ失败，改用备用联系方式
            callCustomerPhone();
        }
    }

    private void addQqGroup() {
        // Unlike in addQq, this check sits outside the try, so missing data only shows a toast and
        // never reaches the intent.
        if (gameCssBean == null || gameCssBean.getService() == null || getActivity() == null) {
            ToastUtil.show(getActivity(), "数据异常");
            return;
        }
        try {
            String joinGroupUrl = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
            String groupKey = gameCssBean.getService().getQqGroup();
            // The group key is appended as it is to the end of the fixed join URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(joinGroupUrl + groupKey)));
        } catch (Exception e) {
            // Any failure to start the intent, including no app handling the scheme, ends in this
            // toast with no fallback.
            ToastUtil.show(getActivity(), "未安装手Q或安装的版本不支持");
        }
    }




}
