package com.eltator.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.game.entry.ui.toast.ToastUtil;

/**
 * The web pay page of the pay screen: loads extra "pay_url" and hands the page's own hand-over
 * link (weixin:// for "bg"="wei", alipays:// or alipay:// for "bg"="alipay") to the pay app. It is
 * started for a result; the pay screen asks for the order's state when it returns.
 */
public class TwWebReActivity extends Activity {

    private WebView webView;

    /**
     * Which pay app the page hands over to: "wei" WeChat, "alipay" Alipay.
     */
    private String bg;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, since a window feature cannot be requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bg = getIntent().getStringExtra("bg");
        String payUrl = getIntent().getStringExtra("pay_url");
        Log.i("eltator", "web pay " + bg + " : " + payUrl);

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // The pay page needs scripts and DOM storage to build its hand-over link. Wide viewport
        // with overview mode fits a wide page to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new PayWebViewClient());
        setContentView(webView);

        // A missing or empty URL closes the screen before anything loads.
        if (TextUtils.isEmpty(payUrl)) {
            ToastUtil.show(this, "支付地址为空");
            finish();
            return;
        }
        webView.loadUrl(payUrl);
    }

    private class PayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the web view from loading these app schemes itself. Only these
            // three prefixes leave the page; every other link loads in place.
            if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("alipay://")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app takes the link. The message names WeChat only for bg "wei"; any other
                    // bg, null included, gets the Alipay text.
                    ToastUtil.show(TwWebReActivity.this, "wei".equals(bg) ? "您的手机没有安装微信" : "您的手机没有安装支付宝");
                    finish();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and leaves the screen only from the first
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Nulled after destroy so the null check in onKeyDown skips the dead view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
