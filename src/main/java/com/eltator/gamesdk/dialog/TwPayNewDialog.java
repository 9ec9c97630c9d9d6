/*
 * Shows a payment dialog for the order passed in its arguments, lets the player pick WeChat or
 * Alipay, starts a server payment request for that choice and then waits for a result. initViews
 * reads TWPayParams and binds the views; onClick passes control to weChatPay or alipay, and only
 * when one of them reports a start does it save the order locally through savePendingOrder;
 * dismiss deletes that order again. Results arrive three ways: a PayResultEvent delivered to
 * onEventMainThread (registered in initViews, unregistered in onDestroyView), onActivityResult
 * after the web payment activity, or a request failure sent to payFailDeal. Channel id "1", "68"
 * or ChannelControlManager.isEltator() selects the server-side routes, and other channels or agent
 * type "117" use web pages plus a server order query. Static flags in Constants track whether the
 * dialog is showing.
 */
package com.eltator.gamesdk.dialog;

import app.dialog.BaseDialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.heepay.plugin.api.HeepayPlugin;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.eltator.game.sdk.TWPayParams;
import sdk.core.SdkManager;
import app.report.ReportSdk;
import com.eltator.gamesdk.activity.TwWebReActivity;
import sdk.game.base.app.AppUtil;
import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestManager;
import com.eltator.gamesdk.net.model.AliPayParams;
import com.eltator.gamesdk.net.model.AlipayOrderResult;
import sdk.game.entry.net.model.CodeResponse;
import com.eltator.gamesdk.net.model.HeepayInfo;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.net.model.WxPlatform;
import app.domain.DomainManager;
import sdk.game.entry.net.config.AppConfig;
import sdk.util.Md5Util;
import sdk.game.entry.ui.toast.ToastUtil;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.FromMateDataUtils;
import app.support.ResUtil;
import com.eltator.gamesdk.widget.LoadingDialog;
import com.eltator.gamesdk.widget.view.TwControlAllPay;
import com.eltator.mobile.eventbus.PayResultEvent;
import event.dispatch.EventDispatcher;
import com.eltator.twsdk.ZFTSdk;
import com.eltator.twsdk.order.CallBack;
import com.eltator.twsdk.order.OrderException;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.google.gson.Gson;
import app.net.model.PayTypeData;
import sdk.main.GameSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class TwPayNewDialog extends BaseDialogFragment implements View.OnClickListener {


    /**
     * The order being paid, read from the "TWPayParams" argument. initViews closes the dialog
     * before binding anything when this is absent, so the click and payment methods expect it to
     * be non-null.
     */
    private TWPayParams mPayParams;

    private TextView eltator_tv_price;
    private ImageView eltator_iv_close_dia;

    private RadioGroup eltator_rg_pay;
    private RadioButton eltator_rb_wx_pay;
    private RadioButton eltator_rb_ali_pay;
    private Button eltator_btn_confirm_pay;
    private TextView eltator_tv_product_dec;
    private TextView eltator_tv_waite_hint;
    private LinearLayout eltator_ll_waite_pay;
    private ImageView eltator_iv_waite_pay;


    /**
     * Frame animation for the waiting panel. initViews starts it, and onDestroyView stops it and
     * clears the reference.
     */
    private AnimationDrawable mFrameAnim;

    /**
     * Stays null when the host activity has no AGENT_TYPE_ID metadata. Every comparison uses
     * "117".equals(agentTypeID), so a null value counts as "not 117".
     */
    private String agentTypeID;

    @Override
    public String getLayoutName() {
        return "eltator_dialog_new_pay";
    }

    @Override
    public void initViews(View view) {
        // With no arguments or no params, the dialog closes before the key listener, the event
        // registration and the view binding run.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPayParams = (TWPayParams) bundle.getSerializable("TWPayParams");
            if (mPayParams == null) {
                dismissAllowingStateLoss();
                return;
            }
        } else {
            dismissAllowingStateLoss();
            return;
        }
        Constants.ISPAYCALLBACK = false;
        // Back and Menu are consumed by returning true, so keys cannot close the dialog. Only the
        // close icon or a payment outcome does. Other keys return false and keep their default
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;

            }

        });
        // Registering makes onEventMainThread receive PayResultEvent posts, including the ones
        // from initTwPay. The matching unregister is in onDestroyView.
        EventDispatcher.getDefault().register(this);
        getDialog().setCanceledOnTouchOutside(false);
        Object agentType = FromMateDataUtils.getObjectFromMateData(hostActivity, "AGENT_TYPE_ID");
        if (agentType != null) {
            // The metadata value is turned into a string by concatenation, so an integer 117 in
            // the metadata becomes "117", the form that alipay and getOrderResult compare against.
            agentTypeID = "" + FromMateDataUtils.getObjectFromMateData(hostActivity, "AGENT_TYPE_ID");
        }

        //加载动画
        Drawable drawable = getResources().getDrawable(ResUtil.getResId("drawable", "eltator_pay_wait_anim"));
        // The cast expects the resource to be an animation drawable. Any other drawable type
        // throws ClassCastException here.
        mFrameAnim = (AnimationDrawable) drawable;
        eltator_iv_waite_pay = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_waite_pay"));
        eltator_iv_waite_pay.setImageDrawable(mFrameAnim);
        //开始动画
        mFrameAnim.start();
        eltator_iv_close_dia = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        eltator_tv_price = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_price"));
        eltator_tv_price.setText("金额：" + mPayParams.getPrice() + "元");
        eltator_tv_product_dec = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_product_dec"));
        eltator_tv_product_dec.setText(mPayParams.getProductDesc());

        eltator_rg_pay = (RadioGroup) view.findViewById(ResUtil.getResId("id", "eltator_rg_pay"));
        eltator_rb_wx_pay = (RadioButton) view.findViewById(ResUtil.getResId("id", "eltator_rb_wx_pay"));
        // WeChat is the default selection. The pay type check below changes it when WeChat is not
        // offered.
        eltator_rb_wx_pay.setChecked(true);
        eltator_rb_ali_pay = (RadioButton) view.findViewById(ResUtil.getResId("id", "eltator_rb_ali_pay"));
        // 只显示 retPayType 下发的支付方式
        PayTypeData payTypeData = GameSdk.getInstance().getPayTypeData();
        // With no pay type data, both buttons stay visible and WeChat stays checked. With WeChat
        // off and Alipay on, only Alipay shows and it is checked. With both off, neither is
        // checked, so confirm only toasts "请选择支付方式".
        if (payTypeData != null) {
            eltator_rb_wx_pay.setVisibility(payTypeData.isWxPay() ? View.VISIBLE : View.GONE);
            eltator_rb_ali_pay.setVisibility(payTypeData.isAliPay() ? View.VISIBLE : View.GONE);
            if (!payTypeData.isWxPay()) {
                eltator_rb_wx_pay.setChecked(false);
                eltator_rb_ali_pay.setChecked(payTypeData.isAliPay());
            }
        }
        eltator_btn_confirm_pay = (Button) view.findViewById(ResUtil.getResId("id", "eltator_btn_confirm_pay"));
        eltator_btn_confirm_pay.setOnClickListener(this);
        eltator_tv_waite_hint = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_waite_hint"));
        eltator_ll_waite_pay = (LinearLayout) view.findViewById(ResUtil.getResId("id", "eltator_ll_waite_pay"));


        // Reports the custom "SDK_PURCHASE" event with the fixed id "12" and the order number. A
        // JSONException from put is only printed, and the report is still sent with whatever
        // fields were added.
        JSONObject paramsJsObj = new JSONObject();
        try {
            paramsJsObj.put("SDK_PURCHASE_ID", "12");
            paramsJsObj.put("ornum", mPayParams.getOrderID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportSdk.getInstance().onCustomReport("SDK_PURCHASE", paramsJsObj);

    }

    private void setNotifyPaomadeng() {
        // A passport request tagged "pmd" carrying the user id and session token. A failure toasts
        // the server message, and a successful NoticeBean is not used.
        RequestManager.getInstance()
                .newPassportBuilder()
                .setTag("pmd")
                .addParam("uname", "" + AppConfig.loginResponse.getUserId())
                .addParam("phpsessid", SdkManager.getInstance().getSession().getToken()).build()
                .start(new JsonCallback<NoticeBean>(NoticeBean.class) {

                    @Override
                    protected void onFailure(int ret, String msg) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    protected void onSuccess(NoticeBean bean) {


                    }
                });
    }

    @Override
    public void dismiss() {
        // The state-loss variant lets this run from asynchronous network and payment callbacks
        // even after the host has saved its state.
        super.dismissAllowingStateLoss();
        Constants.TWPAYDIALOGSHOWING = false;
        // 支付结束，订单不再等待
        OrderDbUtils.getDefault().delOrderInfo(SdkManager.getInstance().getApplication(), mPayParams.getOrderID());
    }

    /**
     * 订单等待支付结果：存入订单表，启动时 GameSdk.initLocalDatabase 读取
     */
    private void savePendingOrder() {
        // The row is keyed by order id and holds the full params as Gson JSON, so all payment
        // fields can be rebuilt from it later.
        Order order = new Order();
        order.setOrderId(mPayParams.getOrderID());
        order.setPayParams(new Gson().toJson(mPayParams));
        OrderDbUtils.getDefault().saveOrderInfo(SdkManager.getInstance().getApplication(), order);
    }


    @Override
    public void onClick(View v) {
        // Set on every click, including the close icon; dismiss and onDestroyView clear it again.
        Constants.TWPAYDIALOGSHOWING = true;
        if (v == eltator_iv_close_dia) {
            // dismiss runs first, so the pending order row is deleted before the caller gets code
            // 33.
            dismiss();
            SdkManager.getInstance().notifyMessage(33, "pay cancel");
        }
        if (v == eltator_btn_confirm_pay) {
            Boolean isWxPay = false;
            if (eltator_rb_wx_pay.isChecked()) {
                isWxPay = true;
                eltator_tv_waite_hint.setText("正在进入微信支付");
                eltator_ll_waite_pay.setVisibility(View.VISIBLE);
            }
            if (!isWxPay) {
                if (eltator_rb_ali_pay.isChecked()) {//支付宝支付
                    eltator_tv_waite_hint.setText("正在进入支付宝支付");
                    eltator_ll_waite_pay.setVisibility(View.VISIBLE);
                    final TwControlAllPay payControl = new TwControlAllPay(getActivity());
                    // alipay returns false only on the web route when Alipay is not installed. In
                    // that case nothing is saved and the waiting panel is already hidden.
                    boolean isEnterAlipay = alipay(payControl);
                    if (!isEnterAlipay) {
                        return;
                    }
                    // The order is saved as soon as the request is started, not when it succeeds.
                    // A later failure reaches payFailDeal, whose dismiss deletes it again.
                    savePendingOrder();
                    isWxPay = true;
                } else {
                    ToastUtil.show(getActivity(), "请选择支付方式");
                }
            } else {
                // weChatPay returns false only when WeChat is missing, and then no pending order
                // is written.
                boolean isEnter = weChatPay();
                if (!isEnter) {
                    return;
                }
                savePendingOrder();

            }
        }
    }

    private boolean weChatPay() {
        //检测是否安装了微信
        if (!AppUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
            ToastUtil.show(getActivity(), "您的手机没有安装微信");
            eltator_tv_waite_hint.setText("您的手机没有安装微信");
            eltator_ll_waite_pay.setVisibility(View.GONE);
            return false;
        }
        // 渠道1 ，68 判断是否开启走我们的服务器
        if (AppConfig.channelId.equals("1") || AppConfig.channelId.equals("68") || ChannelControlManager.isEltator()) {

            RequestManager.getInstance().newPayBuilder()
                    .setTag("zhipay_wx_wap")
                    .setLoading(true, getActivity())
                    .addParam("json", "1")
                    .build()
                    .start(new JsonCallback<WxPlatform>(WxPlatform.class) {

                        @Override
                        protected void onFailure(int ret, String msg) {

                            payFailDeal(msg);
                        }

                        @Override
                        protected void onSuccess(WxPlatform bean) {
                            Log.i("eltator", "微信支付方式：" + bean.getPlatform());
                            // Platform "0" selects hywWXPay, "1" wftWXPay, "2" webWxPay and "3"
                            // zftPay. Any other value starts no route, so the waiting panel stays
                            // up.
                            if (bean.getPlatform().equals("0")) {
                                hywWXPay();
                            } else if (bean.getPlatform().equals("1")) {
                                wftWXPay();
                            } else if (bean.getPlatform().equals("2")) {
                                webWxPay();
                            } else if (bean.getPlatform().equals("3")) {

                                zftPay();

                            }

                        }
                    });
        } else {
            webWxPay();
        }
        return true;
    }

    private void zftPay() {
        // This loading dialog is closed by the failure callback below or by either callback in
        // initTwPay. onPause also closes it.
        LoadingDialog.show(getActivity(), "正在启动支付", true);
        RequestManager.getInstance().newPayBuilder()
                .setTag("zhipay_wx")
                .addParam("ext", mPayParams.getOrderID())
                .addParam("serverid", mPayParams.getServerId())
                .addParam("username", SdkManager.getInstance().getSession().getAccount())
                .addParam("paymoney", new BigDecimal(mPayParams.getPrice() + "").stripTrailingZeros().toPlainString())
                .setLoading(true, getActivity())
                .build()
                .start(new JsonCallback<AlipayOrderResult>(AlipayOrderResult.class) {

                    @Override
                    protected void onFailure(int ret, String msg) {
                        payFailDeal(msg);
                        LoadingDialog.dismiss();

                    }

                    @Override
                    protected void onSuccess(AlipayOrderResult bean) {
                        initTwPay(bean);

                    }
                });
    }

    private void initTwPay(AlipayOrderResult bean) {

        JSONObject jsonObject = new JSONObject();
        try {
            // Only the server's token_id is passed on. A put failure is printed, and pay is still
            // called with an empty object.
            jsonObject.put("token_id", bean.getToken_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks notify the SDK caller and also post a PayResultEvent. onEventMainThread
        // then dismisses on 10, and on 11 it runs getOrderResult.
        ZFTSdk.getInstance().pay("wx h5 proxy pay", jsonObject,new CallBack() {
            @Override
            public void onSucceed() {

                String msg = "支付成功";
                SdkManager.getInstance().notifyMessage(10, "pay success");
                int code = 10;
                EventDispatcher.getDefault().post(new PayResultEvent(code, msg));
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailed(OrderException e) {

                e.printStackTrace();

                Log.e("error", e.getMessage() + ">>" + e.getErrorCode());
                SdkManager.getInstance().notifyMessage(11, "pay fail");
                String msg = "支付失败";
                int code = 11;
                EventDispatcher.getDefault().post(new PayResultEvent(code, msg));
                LoadingDialog.dismiss();

            }
        });
    }

    private void webWxPay() {
        RequestManager.getInstance().newPayBuilder()
                .setTag("wap_xw")
                .addParam("serverid", mPayParams.getServerId())
                .addParam("ext", mPayParams.getOrderID())
                .addParam("paymoney", mPayParams.getPrice() + "")
                .setLoading(true, getActivity())
                .addParam("username", SdkManager.getInstance().getSession().getAccount())
                .build()
                .start(new JsonCallback<RechargeWebJavaBean>(RechargeWebJavaBean.class) {

                    @Override
                    protected void onFailure(int ret, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onSuccess(RechargeWebJavaBean bean) {
                        Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                        intent.putExtra("bg", "wei");
                        intent.putExtra("pay_url", bean.getPay_url());
                        // Request code 123 opens the web page. onActivityResult does not check the
                        // code and queries the result whatever the page returns.
                        startActivityForResult(intent, 123);
                    }
                });
    }

    private void hywWXPay() {
        RequestManager.getInstance().newPayBuilder()
                .setTag("sdk_heepay_wx")
                .setLoading(true, getActivity())
                .addParam("serverid", mPayParams.getServerId())
                .addParam("ext", mPayParams.getOrderID())
                .addParam("paymoney", mPayParams.getPrice() + "")
                .addParam("username", SdkManager.getInstance().getSession().getAccount())
                .build()
                .start(new JsonCallback<HeepayInfo>(HeepayInfo.class) {

                    @Override
                    protected void onFailure(int ret, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onSuccess(HeepayInfo bean) {
                        // The plugin receives a single comma-joined string: token id, agent id,
                        // agent bill id, then the fixed value "30", in that order.
                        HeepayPlugin.pay(getActivity(), bean.getToken_id() + "," + bean.getAgent_id()
                                + "," + bean.getAgent_bill_id() + "," + "30");
                    }
                });
    }

    private void wftWXPay() {
        RequestManager.getInstance().newPayBuilder()
                .setTag("wft_wx")
                .addParam("ext", mPayParams.getOrderID())
                .addParam("serverid", mPayParams.getServerId())
                .addParam("username", SdkManager.getInstance().getSession().getAccount())
                .addParam("paymoney", new BigDecimal(mPayParams.getPrice() + "").stripTrailingZeros().toPlainString())
                .setLoading(true, getActivity())
                .build()
                .start(new JsonCallback<AlipayOrderResult>(AlipayOrderResult.class) {

                    @Override
                    protected void onFailure(int ret, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onSuccess(AlipayOrderResult result) {
                        // 请求 json构造
                        RequestMsg msg = new RequestMsg();
                        // The amount is parsed from the price's string form. The out trade number
                        // is the server's order id from the response, not mPayParams' order id.
                        msg.setMoney(Double.parseDouble(mPayParams.getPrice() + ""));
                        msg.setTokenId(result.getToken_id());
                        msg.setOutTradeNo(result.getOrderid());
                        // 支付渠道 微信wap;
                        msg.setTradeType(MainApplication.PAY_WX_WAP);
                        PayPlugin.unifiedH5Pay(getActivity(), msg);
                    }
                });
    }

    private void payFailDeal(String msg) {
        // Shared failure path for every request: it closes the loading dialog, toasts the message,
        // notifies code 11, and dismisses, which deletes the pending order.
        LoadingDialog.dismiss();
        ToastUtil.show(getActivity(), msg);
        SdkManager.getInstance().notifyMessage(11, "pay fail");
        dismiss();
    }

    private boolean alipay(final TwControlAllPay payControl) {
        // The server route runs only for own channels whose agent type is not "117", and it does
        // not check whether Alipay is installed. For example, channel "1" with agent "117" falls
        // to the install check and the web page instead.
        if ((AppConfig.channelId.equals("1") || AppConfig.channelId.equals("68") || ChannelControlManager.isEltator()) && !"117".equals(agentTypeID)) {
            RequestManager.getInstance().newPayBuilder()
                    .setTag("alipay_aop")
                    .addParam("serverid", mPayParams.getServerId())
                    .addParam("paymoney", new BigDecimal(mPayParams.getPrice() + "").stripTrailingZeros().toPlainString())
                    .addParam("username", SdkManager.getInstance().getSession().getAccount())
                    .addParam("orderid", mPayParams.getOrderID())
                    .setLoading(true, getActivity())
                    .build()
                    .start(new JsonCallback<AliPayParams>(AliPayParams.class) {

                        @Override
                        protected void onFailure(int ret, String msg) {

                            payFailDeal(msg);

                        }

                        @Override
                        protected void onSuccess(AliPayParams bean) {
                            LoadingDialog.dismiss();
                            // On success the loading dialog is closed and the server's order
                            // string goes to TwControlAllPay, which carries out the app payment.
                            payControl.alipay(bean.getOrderString());
                        }
                    });

            // true means only that the request was sent. Its own failure callback reports any
            // failure.
            return true;

        } else {

            // 检测是否安装了支付宝
            if (!AppUtil.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
                ToastUtil.show(getActivity(), "您的手机没有安装支付宝");
                eltator_ll_waite_pay.setVisibility(View.GONE);
                return false;
            } else {
                webAlipay();
                return true;
            }
        }
    }

    private void webAlipay() {
        // Same pattern as webWxPay: the raw price string, the order id as "ext", and the web page
        // opened with "bg" set to "alipay" and request code 123.
        RequestManager.getInstance().newPayBuilder()
                .setTag("heepay_alipay")
                .addParam("serverid", mPayParams.getServerId())
                .addParam("paymoney", mPayParams.getPrice() + "")
                .addParam("username", SdkManager.getInstance().getSession().getAccount())
                .addParam("ext", mPayParams.getOrderID())
                .setLoading(true, getActivity())
                .build()
                .start(new JsonCallback<RechargeWebJavaBean>(RechargeWebJavaBean.class) {

                    @Override
                    protected void onFailure(int ret, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onSuccess(RechargeWebJavaBean bean) {
                        Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                        intent.putExtra("bg", "alipay");
                        intent.putExtra("pay_url", bean.getPay_url());
                        startActivityForResult(intent, 123);
                    }
                });
    }

    /**
     * Code 10 dismisses, then toasts "支付成功" and dismisses again below. Code 11 returns early to
     * query the order. Code 33 toasts "支付取消". Code 10033 toasts the event's own message. Any other
     * code toasts an empty string before dismissing.
     */
    public void onEventMainThread(PayResultEvent result) {
        Log.i("eltator", "onEventMainThread");
        String msg = "";
        if (result.getPayCode() == 10) {
            msg = "支付成功";
            dismiss();
        } else if (result.getPayCode() == 11) {
            getOrderResult();
            return;
        } else if (result.getPayCode() == 33) {
            msg = "支付取消";
        }

        if (result.getPayCode() == 10033) {
            msg = result.getMsg();
        }

        ToastUtil.show(getActivity(), msg);
        dismiss();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("eltator", "onActivityResult pay");
        // Any return from the web page leads to a result query, whatever the request or result
        // code is.
        getOrderResult();
    }

    private void getOrderResult() {
        // This is the exact negation of the server-route test in alipay. Only web-route channels,
        // or agent "117", query the server. The else branch handles own channels.
        if ((!AppConfig.channelId.equals("1") && !AppConfig.channelId.equals("68") && !ChannelControlManager.isEltator()) || "117".equals(agentTypeID)) {
            // Shown before the query and closed by onSuccess, or by payFailDeal on failure.
            LoadingDialog.show(getActivity(), "支付结果查询中", true);
            String key = "YOUR_PAY_QUERY_KEY";
            long time = System.currentTimeMillis();
            // sign is the MD5 of appKey concatenated with the millisecond time, and flag is
            // MD5(MD5(time + key) + key). For time 1000 the inner input is the string "1000"
            // followed by the key.
            String sign = Md5Util.md5(AppConfig.appKey + time);
            RequestManager.getInstance().newRequestBuilder().setUrl(DomainManager.payQueryUrl)
                    .setTag("Payquery")
                    .addParam("orderid", mPayParams.getOrderID())
                    .addParam("time", time + "")
                    .addParam("sign", sign)
                    .addParam("flag", Md5Util.md5(Md5Util.md5(time + key) + key))
                    .addParam("key", key)
                    .build()
                    .start(new JsonCallback<CodeResponse>(CodeResponse.class) {

                        @Override
                        protected void onFailure(int ret, String msg) {
                            payFailDeal(msg);
                        }

                        @Override
                        protected void onSuccess(CodeResponse result) {
                            // Any successful response counts as paid: the server message is
                            // toasted, code 10 is sent to the caller, and the dialog closes.
                            LoadingDialog.dismiss();
                            ToastUtil.show(getActivity(), result.getMsg());
                            SdkManager.getInstance().notifyMessage(10, "pay success");
                            dismiss();
                        }
                    });
        } else {
            // Own channel: no order query; a failed payment ends here and is reported as 11.
            payFailDeal("支付失败");
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops PayResultEvent delivery to a view that no longer exists. The showing
        // flag is cleared here too, for removals that bypass dismiss.
        EventDispatcher.getDefault().unregister(this);
        Constants.TWPAYDIALOGSHOWING = false;
        if (mFrameAnim != null) {
            mFrameAnim.stop();
            mFrameAnim = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading dialog whenever the host pauses, for example when the web page or a
        // payment app comes to the front, so the spinner does not block the dialog on return.
        LoadingDialog.dismiss();

    }
}
