package com.eltator.twsdk.order.wxwap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.hardy.bus.BusMessage;

import app.support.LogUtils;
import com.eltator.twsdk.bean.PayResult;
import com.eltator.twsdk.order.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：微信支付Activity，实现微信H5支付
 **/
@SuppressLint("JavascriptInterface")
public class WXH5PayActivity extends Activity {
    protected ProgressDialog progressDialog = null;
    private WebView webView;
    /**
     * Redirect budget: once loadCount reaches 10, the next intercepted URL destroys the WebView
     * and submits the order.
     */
    private int maxLoadCount = 10;
    private int loadCount;
    /**
     * False until the first onResume loads payUrl; once true, onResume submits instead. It is
     * saved under the key "flg".
     */
    private boolean urlLoaded;
    /**
     * 外部链接
     **/
    private String payUrl;
    /**
     * 是否已经调起了微信
     **/
    boolean launchedWeixin;
    /**
     * 需要提交的订单
     **/
    private JSONObject requestOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Restores the flag after recreation, so the page is not loaded again and the next
        // onResume submits the order.
        if (savedInstanceState != null) {
            urlLoaded = savedInstanceState.getBoolean("flg");
        }

        Intent intent = getIntent();
        if (intent.hasExtra("pay_url")) {
            payUrl = intent.getStringExtra("pay_url");
        }
        if (intent.hasExtra("request_order")) {
            try {
                // On bad JSON, an unknown_fail result is posted but the activity carries on with
                // requestOrder null, so submitOrder later also posts null_fail.
                requestOrder = new JSONObject(intent.getStringExtra("request_order"));
            } catch (JSONException e) {
                cn.hardy.bus.MessageBus.getInstance()
                        .post(new BusMessage("pay_result_notice",
                                new PayResult(ErrorCode.unknown_fail, e.getMessage())));
            }
        }
        instantiateWebView();
        // The dialog is cancelable and stays up until onDestroy dismisses it.
        showLoading(true, "正在打开微信", this);
        Log.w(this.getClass().getSimpleName(), "onCreate");
    }

    /**
     * 初始化webview
     **/
    private void instantiateWebView() {
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        // Hides the zoom buttons only on API 17; other versions keep the default.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setLoadWithOverviewMode(true);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mDensity = dm.densityDpi;
        // Maps 120, 160 and 240 dpi to CLOSE, MEDIUM and FAR zoom. Any other density keeps the
        // default zoom.
        if (mDensity == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.setWebViewClient(new PayWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
        });
    }

    private class PayWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * 拦截weixin://链接并调起微信，加载次数过多时提交订单
         **/
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.i("url : " + url);
            if (url.startsWith("weixin://")
                    && !launchedWeixin) {
                launchedWeixin = true;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Checked before the increment, so calls 1 to 10 pass and the 11th call, with
            // loadCount at 10, destroys the view and submits. The count keeps growing, so every
            // later call also meets the test.
            if (loadCount >= maxLoadCount && view != null) {
                view.destroy();
                submitOrder();
            }
            loadCount++;
            // The default result lets the WebView load the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onPageLoadFinished();

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.w(this.getClass().getSimpleName(), "onReceivedError:" + error.getErrorCode() + "," + error.getDescription());
            super.onReceivedError(view, request, error);
        }
    }

    private void onPageLoadFinished() {
    }

    /**
     * 提交订单
     **/
    private void submitOrder() {
        // requestOrder is null when the intent had no order or its JSON failed to parse.
        if (requestOrder != null) {
            new WxH5OrderService().createOrder(requestOrder);
        } else {
            cn.hardy.bus.MessageBus.getInstance()
                    .post(new BusMessage("pay_result_notice",
                            new PayResult(ErrorCode.null_fail, "args is null")));
        }
        // Finishes on both branches, so the order service or the bus message carries the outcome
        // from here on.
        this.finish();
    }

    public void dismissLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Exception ex) {
            Log.e("ProgressDialog", "dismissMyLoading " + ex);
        }
    }

    public void showLoading(boolean cancelable, String message, Context context) {
        try {
            // Nothing is shown when cancelable is false. An existing dialog is reused, and only
            // its message changes.
            if (cancelable) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(cancelable);
                }
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        } catch (Exception ex) {
            Log.e("ProgressDialog", "showNewLoading " + ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it does not outlive the activity's window.
        dismissLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当点击回退键的时候
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every key is consumed by returning true, and the back key also finishes the
            // activity.
            this.finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.w(this.getClass().getSimpleName(), "內存很低，存在回收風險");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs both on first start and on return from the external app, and this flag
        // tells the two cases apart.
        if (urlLoaded) {
            submitOrder();
        } else {
            urlLoaded = true;
            webView.loadUrl(payUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the flag that onCreate reads back under the same key.
        outState.putBoolean("flg", urlLoaded);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.w(this.getClass().getSimpleName(), "onTrimMemory：" + level);
    }
}
