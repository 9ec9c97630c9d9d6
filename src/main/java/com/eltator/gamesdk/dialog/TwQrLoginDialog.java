/*
 * Runs a QR-code login confirmation dialog that asks the server to approve a scanned token and
 * then waits for a final answer. The token comes from the arguments; a 60-second timer flips the
 * dialog into an expired state. A button tap sends an "affirm" request, then keeps sending "poll"
 * requests while the status is pending. Status 100 closes the dialog and notifies the listener;
 * any other status or a failed request closes it with a toast. The poll thread reads the `timeout`
 * flag and `timeOutHandler`; `onDismiss` nulls the handler, and the poll thread treats that as its
 * signal to stop.
 */
package com.eltator.gamesdk.dialog;

import app.dialog.BaseDialogFragment;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sdk.core.SdkManager;
import app.support.LogUtils;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestManager;
import com.eltator.gamesdk.net.model.QRLoginBean;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.entry.ui.toast.ToastUtil;
import app.support.ResUtil;

public class TwQrLoginDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Arguments key the caller must fill; `initViews` reads it unguarded, so the dialog needs an
     * arguments Bundle before it is shown.
     */
    public static final String QR_TOKEN = "qr_token";//二维码token

    /**
     * 请求参数step
     */
    public static final String AFFIRM = "affirm";
    public static final String POLL = "poll";

    /**
     * Volatile because a background poll thread reads it; `onDismiss` sets it to null, and that
     * null ends the polling.
     */
    private volatile Handler timeOutHandler;//扫码60秒超时

    private String token;
    private TextView eltator_tv_top_content;
    private Button eltator_btn_qr_login;
    private ImageView eltator_iv_close_dia;
    private Dialog mLoadingDialog;//加载框
    /**
     * Set only by the 60 s timer and read by the poll thread and `onClick`; once true, a button
     * tap closes the dialog instead of sending a request.
     */
    private volatile boolean timeout;//是否超时

    private QrLoginSuccessListener qrLoginSuccessListener;

    @Override
    public String getLayoutName() {
        return "eltator_dialog_qr_login";
    }

    @Override
    public void initViews(View view) {
        // Requires the arguments set at creation; a null Bundle here throws before any view is
        // bound.
        token = getArguments().getString(QR_TOKEN);
        LogUtils.i("token:" + token);

        eltator_tv_top_content = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_content"));
        eltator_btn_qr_login = view.findViewById(ResUtil.getResId("id", "eltator_btn_qr_login"));
        eltator_btn_qr_login.setOnClickListener(this);
        eltator_iv_close_dia = view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        timeOutHandler = new Handler();
        // Fires once, 60000 ms after the views are built, unless `onDismiss` removes it first. It
        // marks the flow expired, closes any spinner and relabels the button.
        timeOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeout = true;
                        dismissLoadingDialog();
                        eltator_tv_top_content.setText("二维码已过期，请重新扫码登录");
                        eltator_btn_qr_login.setText("确定");
                    }
                });
            }
        }, 60000);
    }

    /**
     * Sends one scanQrOpt request carrying the token, the step and the current session's account
     * and token. The callback chooses the next move from scanStatus: 100 is success, 101 or 102
     * schedules another POLL call, and any other value ends the flow.
     */
    private void loopCheckQrLoginState(String step) {
        RequestManager.getInstance().newPassportBuilder()
                .setTag("scanQrOpt")
                .addParam("token", token)
                .addParam("step", step)
                .addParam("uname", SdkManager.getInstance().getSession().getAccount())
                .addParam("phpsessid", SdkManager.getInstance().getSession().getToken())
                .build()
                .start(new JsonCallback<QRLoginBean>(QRLoginBean.class) {
                    @Override
                    protected void onFailure(int ret, String msg) {
                        TwQrLoginDialog.this.dismissLoadingDialog();
                        TwQrLoginDialog.this.dismiss();
                        ToastUtil.show(AppConfig.context, msg);
                    }

                    @Override
                    protected void onSuccess(QRLoginBean qrLoginBean) {
                        int scanStatus = qrLoginBean.getData().getScanStatus();

                        LogUtils.i("qr scanStatus:" + scanStatus);

                        // Spinner and dialog are closed before the listener runs, so the listener
                        // sees the dialog already gone. The toast casts AppConfig.context to
                        // Activity, so that context has to be an Activity.
                        if (scanStatus == 100) {
                            LogUtils.i("qr login success");

                            TwQrLoginDialog.this.dismissLoadingDialog();
                            TwQrLoginDialog.this.dismiss();

                            if (null != qrLoginSuccessListener) {
                                qrLoginSuccessListener.qrLoginSuccess();
                            }

                            ToastUtil.showLong((Activity) AppConfig.context, "扫码登录成功，本机账号已退出登录");
                        } else {
                            if (scanStatus == 101 || scanStatus == 102) {
                                LogUtils.i("qr login wait, request");

                                // Pending states retry after a 2000 ms sleep on a fresh thread,
                                // one new thread per poll. Polling has no count limit; it ends on a
                                // final status, an error, the 60-second timeout or the dialog's
                                // dismissal.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                            // Checked after the sleep so that a timeout or
                                            // dismissal during the 2 s wait sends no further
                                            // request.
                                            if (!timeout && timeOutHandler != null) {
                                                loopCheckQrLoginState(POLL);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                // Any status other than 100, 101 or 102 counts as a final failure;
                                // the server's msg is shown.
                                LogUtils.i("qr login fail");

                                TwQrLoginDialog.this.dismissLoadingDialog();
                                TwQrLoginDialog.this.dismiss();

                                ToastUtil.show(AppConfig.context, qrLoginBean.getMsg());
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == eltator_btn_qr_login) {
            // Disabled at once so a second tap cannot start a second affirm/poll chain.
            eltator_btn_qr_login.setEnabled(false);

            if (timeout) {
                dismiss();
            } else {
                showLoadingDialog();

                loopCheckQrLoginState(AFFIRM);
                LogUtils.info("eltator", "qr login");
            }
        } else if (v == eltator_iv_close_dia) {
            dismiss();
        }
    }

    /**
     * 显示加载框
     */
    private void showLoadingDialog() {
        // Built from AppConfig.context, not the fragment's view, so it needs that context to be
        // an Activity able to host a window.
        View loadingView = LayoutInflater.from(AppConfig.context).inflate(ResUtil.getResourceId(AppConfig.context, "layout", "eltator_dialog_loading"), null);

        TextView tvMsg = loadingView.findViewById(ResUtil.getResourceId(AppConfig.context, "id", "tv_loadview_msg"));
        tvMsg.setText("正在登录，请稍候...");

        mLoadingDialog = new Dialog(AppConfig.context, ResUtil.getResourceId(AppConfig.context, "style", "tw_CustomDialog"));
        // Back can cancel the spinner, but that does not stop requests already in flight or
        // scheduled.
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(loadingView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();
    }

    /**
     * 关闭加载框
     */
    private void dismissLoadingDialog() {
        // Nulling after cancel lets the timer and a callback both call this; the second call does
        // nothing.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    public void setQrLoginSuccessListener(QrLoginSuccessListener qrLoginSuccessListener) {
        this.qrLoginSuccessListener = qrLoginSuccessListener;
    }

    /**
     * Invoked only on status 100, after the dialog has been dismissed.
     */
    public interface QrLoginSuccessListener {
        void qrLoginSuccess();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A request already sent still completes, but the check after the next sleep finds the
        // handler null and stops.
        if (null != timeOutHandler) {
            timeOutHandler.removeCallbacksAndMessages(null);
            timeOutHandler = null;
        }
    }
}
