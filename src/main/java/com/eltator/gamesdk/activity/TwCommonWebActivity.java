/*
 * Builds a full-screen WebView in code, turns on JavaScript and DOM storage, and loads the "url"
 * extra. When the extra is empty it shows a toast and closes. Back moves through the page history
 * before it leaves the activity.
 */
package com.eltator.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.game.entry.ui.toast.ToastUtil;

/**
 * The SDK's web page: shows extra "url" (agreements, notices, the service and forum pages).
 */
public class TwCommonWebActivity extends Activity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView; asking for a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String url = getIntent().getStringExtra("url");
        Log.i("eltator", "web page : " + url);

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        // An empty or missing url ends the activity before anything loads.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(this, "页面地址为空");
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Goes back a page while there is history; otherwise the activity closes as usual.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
