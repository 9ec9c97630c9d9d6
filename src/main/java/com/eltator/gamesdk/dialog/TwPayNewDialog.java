package com.eltator.gamesdk.dialog;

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
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwWebReActivity;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AliPayParams;
import com.eltator.gamesdk.net.model.AlipayOrderResult;
import com.eltator.gamesdk.net.model.CommenHttpResult;
import com.eltator.gamesdk.net.model.HeepayInfo;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.net.model.WxPlatform;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.FromMateDataUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.gamesdk.widget.view.TwControlAllPay;
import com.eltator.mobile.eventbus.PayResultEvent;
import com.eltator.mobile.eventbus.event.EventBus;
import com.eltator.twsdk.ZFTSdk;
import com.eltator.twsdk.order.CallBack;
import com.eltator.twsdk.order.OrderException;

import org.json.JSONException;
import org.json.JSONObject;

public class TwPayNewDialog extends BaseDialogFragment implements View.OnClickListener {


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


    private AnimationDrawable mFrameAnim;
    private TwLoadingDialog twLoadingDialog;

    private String agentTypeID;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_new_pay";
    }

    @Override
    public void initView(View view) {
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
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {

                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                if (i == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;

            }

        });
        EventBus.getDefault().register(this);
        getDialog().setCanceledOnTouchOutside(false);
        Object agentType = FromMateDataUtils.getObjectFromMateData(mContext, "AGENT_TYPE_ID");
        if (agentType != null) {
            agentTypeID = "" + FromMateDataUtils.getObjectFromMateData(mContext, "AGENT_TYPE_ID");
        }

        //加载动画
        Drawable drawable = getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_pay_wait_anim"));
        mFrameAnim = (AnimationDrawable) drawable;
        eltator_iv_waite_pay = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_waite_pay"));
        eltator_iv_waite_pay.setImageDrawable(mFrameAnim);
        //开始动画
        mFrameAnim.start();
        eltator_iv_close_dia = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        eltator_tv_price = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_price"));
        eltator_tv_price.setText("金额：" + mPayParams.getPrice() + "元");
        eltator_tv_product_dec = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_product_dec"));
        eltator_tv_product_dec.setText(mPayParams.getProductDesc());

        eltator_rg_pay = (RadioGroup) view.findViewById(TwUtils.addRInfo("id", "eltator_rg_pay"));
        eltator_rb_wx_pay = (RadioButton) view.findViewById(TwUtils.addRInfo("id", "eltator_rb_wx_pay"));
        eltator_rb_wx_pay.setChecked(true);
        eltator_rb_ali_pay = (RadioButton) view.findViewById(TwUtils.addRInfo("id", "eltator_rb_ali_pay"));
        eltator_btn_confirm_pay = (Button) view.findViewById(TwUtils.addRInfo("id", "eltator_btn_confirm_pay"));
        eltator_btn_confirm_pay.setOnClickListener(this);
        eltator_tv_waite_hint = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_waite_hint"));
        eltator_ll_waite_pay = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_waite_pay"));


        JSONObject paramsJsObj = new JSONObject();
        try {
            paramsJsObj.put("SDK_PURCHASE_ID", "12");
            paramsJsObj.put("ornum", mPayParams.getOrderID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addViewInflateFinishReport(view, true, "SDK_PURCHASE", paramsJsObj);

    }

    private void setNotifyPaomadeng() {
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("pmd")
                .addParams("uname", "" + TWSDK.getInstance().getUser().getUserID())
                .addParams("phpsessid", TWSDK.getInstance().getUser().getToken()).build()
                .execute(new Callback<NoticeBean>(NoticeBean.class) {

                    @Override
                    protected void onError(int ret, String msg) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    protected void onNext(NoticeBean bean) {


                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
        Constants.TWPAYDIALOGSHOWING = false;
    }


    @Override
    public void onClick(View v) {
        Constants.TWPAYDIALOGSHOWING = true;
        if (v == eltator_iv_close_dia) {
            dismiss();
            TWSDK.getInstance().onResult(33, "pay cancel");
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
                    boolean isEnterAlipay = alipay(payControl);
                    if (!isEnterAlipay) {
                        return;
                    }
                    isWxPay = true;
                } else {
                    ToastUtils.toastShow(getActivity(), "请选择支付方式");
                }
            } else {
                boolean isEnter = weChatPay();
                if (!isEnter) {
                    return;
                }

            }
        }
    }

    private boolean weChatPay() {
        //检测是否安装了微信
        if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            ToastUtils.toastShow(getActivity(), "您的手机没有安装微信");
            eltator_tv_waite_hint.setText("您的手机没有安装微信");
            eltator_ll_waite_pay.setVisibility(View.GONE);
            return false;
        }
        // 渠道1 ，68 判断是否开启走我们的服务器
        if (TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator()) {

            TwHttpUtils.getInstance().post().url(BaseService.PAY_WFT_WAY)
                    .addDo("zhipay_wx_wap")
                    .isShowprogressDia(true, getActivity())
                    .addParams("json", "1")
                    .build()
                    .execute(new CallBackAdapter<WxPlatform>(WxPlatform.class) {

                        @Override
                        protected void onError(int ret, String msg) {

                            payFailDeal(msg);
                        }

                        @Override
                        protected void onNext(WxPlatform bean) {
                            Log.i("eltator", "微信支付方式：" + bean.getPlatform());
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
        twLoadingDialog = new TwLoadingDialog();
        twLoadingDialog.showCustomDialogForLoading(getActivity(), "正在启动支付");
        TwHttpUtils.getInstance().postBASE_PAY_URL()
                .addDo("zhipay_wx")
                .addParams("ext", mPayParams.getOrderID())
                .addParams("serverid", mPayParams.getServerId())
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .addParams("paymoney", (int) mPayParams.getPrice() + "")
                .isShowprogressDia(true, getActivity())
                .build()
                .execute(new CallBackAdapter<AlipayOrderResult>(AlipayOrderResult.class) {

                    @Override
                    protected void onError(int ret, String msg) {
                        payFailDeal(msg);
                        if (twLoadingDialog != null) {
                            twLoadingDialog.cancelCustomDialogForLoading();
                        }

                    }

                    @Override
                    protected void onNext(AlipayOrderResult bean) {
                        initTwPay(bean);

                    }
                });
    }

    private void initTwPay(AlipayOrderResult bean) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token_id", bean.getToken_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ZFTSdk.getInstance().pay("wx h5 proxy pay", jsonObject,new CallBack() {
            @Override
            public void onSucceed() {

                String msg = "支付成功";
                TWSDK.getInstance().onResult(10, "pay success");
                int code = 10;
                EventBus.getDefault().post(new PayResultEvent(code, msg));
                if (twLoadingDialog != null) {
                    twLoadingDialog.cancelCustomDialogForLoading();
                }
            }

            @Override
            public void onFailed(OrderException e) {

                e.printStackTrace();

                Log.e("error", e.getMessage() + ">>" + e.getErrorCode());
                TWSDK.getInstance().onResult(11, "pay fail");
                String msg = "支付失败";
                int code = 11;
                EventBus.getDefault().post(new PayResultEvent(code, msg));
                if (twLoadingDialog != null) {
                    twLoadingDialog.cancelCustomDialogForLoading();
                }

            }
        });
    }

    private void webWxPay() {
        TwHttpUtils.getInstance().postBASE_PAY_URL()
                .addDo("wap_xw")
                .addParams("serverid", mPayParams.getServerId())
                .addParams("ext", mPayParams.getOrderID())
                .addParams("paymoney", mPayParams.getPrice() + "")
                .isShowprogressDia(true, getActivity())
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .build()
                .execute(new CallBackAdapter<RechargeWebJavaBean>(RechargeWebJavaBean.class) {

                    @Override
                    protected void onError(int ret, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onNext(RechargeWebJavaBean bean) {
                        Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                        intent.putExtra("bg", "wei");
                        intent.putExtra("pay_url", bean.getPay_url());
                        startActivityForResult(intent, 123);
                    }
                });
    }

    private void hywWXPay() {
        TwHttpUtils.getInstance().postBASE_PAY_URL()
                .addDo("sdk_heepay_wx")
                .isShowprogressDia(true, getActivity())
                .addParams("serverid", mPayParams.getServerId())
                .addParams("ext", mPayParams.getOrderID())
                .addParams("paymoney", mPayParams.getPrice() + "")
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .build()
                .execute(new CallBackAdapter<HeepayInfo>(HeepayInfo.class) {

                    @Override
                    protected void onError(int ret, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onNext(HeepayInfo bean) {
                        HeepayPlugin.pay(getActivity(), bean.getToken_id() + "," + bean.getAgent_id()
                                + "," + bean.getAgent_bill_id() + "," + "30");
                    }
                });
    }

    private void wftWXPay() {
        TwHttpUtils.getInstance().postBASE_PAY_URL()
                .addDo("wft_wx")
                .addParams("ext", mPayParams.getOrderID())
                .addParams("serverid", mPayParams.getServerId())
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .addParams("paymoney", (int) mPayParams.getPrice() + "")
                .isShowprogressDia(true, getActivity())
                .build()
                .execute(new CallBackAdapter<AlipayOrderResult>(AlipayOrderResult.class) {

                    @Override
                    protected void onError(int ret, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onNext(AlipayOrderResult result) {
                        // 请求 json构造
                        RequestMsg msg = new RequestMsg();
                        msg.setMoney((int) mPayParams.getPrice());
                        msg.setTokenId(result.getToken_id());
                        msg.setOutTradeNo(result.getOrderid());
                        // 支付渠道 微信wap;
                        msg.setTradeType(MainApplication.PAY_WX_WAP);
                        PayPlugin.unifiedH5Pay(getActivity(), msg);
                    }
                });
    }

    private void payFailDeal(String msg) {
        TwLoadingDialog.cancelDialogForLoading();
        ToastUtils.toastShow(getActivity(), msg);
        TWSDK.getInstance().onResult(11, "pay fail");
        dismiss();
    }

    private boolean alipay(final TwControlAllPay payControl) {
        if ((TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator()) && !"117".equals(agentTypeID)) {
            TwHttpUtils.getInstance().postBASE_PAY_URL()
                    .addDo("alipay_aop")
                    .addParams("serverid", mPayParams.getServerId())
                    .addParams("paymoney", (int) mPayParams.getPrice() + "")
                    .addParams("username", TWSDK.getInstance().getUser().getUsername())
                    .addParams("orderid", mPayParams.getOrderID())
                    .isShowprogressDia(true, getActivity())
                    .build()
                    .execute(new CallBackAdapter<AliPayParams>(AliPayParams.class) {

                        @Override
                        protected void onError(int ret, String msg) {

                            payFailDeal(msg);

                        }

                        @Override
                        protected void onNext(AliPayParams bean) {
                            TwLoadingDialog.cancelDialogForLoading();
                            payControl.alipay(bean.getOrderString());
                        }
                    });

            return true;

        } else {

            // 检测是否安装了支付宝
            if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
                ToastUtils.toastShow(getActivity(), "您的手机没有安装支付宝");
                eltator_ll_waite_pay.setVisibility(View.GONE);
                return false;
            } else {
                webAlipay();
                return true;
            }
        }
    }

    private void webAlipay() {
        TwHttpUtils.getInstance().postBASE_PAY_URL()
                .addDo("heepay_alipay")
                .addParams("serverid", mPayParams.getServerId())
                .addParams("paymoney", mPayParams.getPrice() + "")
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .addParams("ext", mPayParams.getOrderID())
                .isShowprogressDia(true, getActivity())
                .build()
                .execute(new CallBackAdapter<RechargeWebJavaBean>(RechargeWebJavaBean.class) {

                    @Override
                    protected void onError(int ret, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onNext(RechargeWebJavaBean bean) {
                        Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                        intent.putExtra("bg", "alipay");
                        intent.putExtra("pay_url", bean.getPay_url());
                        startActivityForResult(intent, 123);
                    }
                });
    }

    private void upmpPay(final TwControlAllPay payControl) {
        TwHttpUtils.getInstance().postBASE_PAY_URL()
                .addDo("unionpay")
                .addParams("serverid", mPayParams.getServerId())
                .addParams("paymoney", mPayParams.getPrice() + "" + "")
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .addParams("ext", mPayParams.getOrderID())
                .isShowprogressDia(true, getActivity())
                .build()
                .execute(new CallBackAdapter<AlipayOrderResult>(AlipayOrderResult.class) {

                    @Override
                    protected void onError(int ret, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onNext(AlipayOrderResult result) {
                        Log.i("eltator", "upmpPay");
                        TwLoadingDialog.cancelDialogForLoading();
                        payControl.setAlipayId(result.getOrderid());
                        payControl.upmpPay(mContext);
                    }
                });
    }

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

        ToastUtils.toastShow(getActivity(), msg);
        dismiss();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("eltator", "onActivityResult pay");
        getOrderResult();
    }

    private void getOrderResult() {
        if ((!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) || "117".equals(agentTypeID)) {
            TwLoadingDialog.showDialogForLoading(getActivity(), "支付结果查询中", true);
            String key = "YOUR_PAY_QUERY_KEY";
            long time = System.currentTimeMillis();
            String sign = MD5.getMD5String(TwBaseInfo.gAppKey + time);
            TwHttpUtils.getInstance().post().url(BaseService.PAYQUERY)
                    .addDo("Payquery")
                    .addParams("orderid", mPayParams.getOrderID())
                    .addParams("time", time + "")
                    .addParams("sign", sign)
                    .addParams("flag", MD5.getMD5String(MD5.getMD5String(time + key) + key))
                    .addParams("key", key)
                    .build()
                    .execute(new CallBackAdapter<CommenHttpResult>(CommenHttpResult.class) {

                        @Override
                        protected void onError(int ret, String msg) {
                            payFailDeal(msg);
                        }

                        @Override
                        protected void onNext(CommenHttpResult result) {
                            TwLoadingDialog.cancelDialogForLoading();
                            ToastUtils.toastShow(getActivity(), result.getMsg());
                            TWSDK.getInstance().onResult(10, "pay success");
                            dismiss();
                        }
                    });
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        Constants.TWPAYDIALOGSHOWING = false;
        if (mFrameAnim != null) {
            mFrameAnim.stop();
            mFrameAnim = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (twLoadingDialog != null) {
            twLoadingDialog.cancelCustomDialogForLoading();
        }

    }
}
