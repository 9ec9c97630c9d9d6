package ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.sdk.message.event.bus.EventBus;
import app.report.ReportSdk;
import app.sdk.ui.data.config.AppConfig;
import app.sdk.ui.data.crypto.SignUtil;
import app.sdk.ui.util.ResUtil;

import com.eltator.gamesdk.activity.TwCommonWebActivity;

public class NoticeWebFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private View rootView;
    private WebView webView;
    private Context context;
    private String homeUrl;
    // prefix carrying the user's session and signature, the target link is appended after "&url="
    private String loginUrl = "";
    {
        loginUrl = AppConfig.userInfo == null ? "" : "http://www.acme.example/api/hdlogin/sdk_android.php" + "?phpsessid=" + AppConfig.userInfo.getSessionId() + "&userid="
                + AppConfig.userInfo.getUserId() + "&time=" + System.currentTimeMillis() / 1000 + "&sign=" + SignUtil.sign(AppConfig.userInfo.getSessionId() +
                (System.currentTimeMillis() / 1000) + AppConfig.userInfo.getUserId() + "SIGN_SECRET_PLACEHOLDER")
                + "&url=";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getInstance().register(this);
        if (rootView == null)
            rootView = inflater.inflate(ResUtil.getResId("layout", "eltator_fragment_notice_newmessage"), null);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initWebView(rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onGlobalLayout() {
        if (isVisible()) {
            ReportSdk.getInstance().report("480");
            if (rootView != null)
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void initWebView(View view) {
        webView = (WebView) view.findViewById(ResUtil.getResId("id", "eltator_wv_notice"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高顺序
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 缓存
        WebViewClient webViewClient = new NoticeWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(70);
    }

    class NoticeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (homeUrl != null && url.contains(homeUrl)) {
                view.loadUrl(url);
            } else {
                // 打开登陆
                if (getActivity() != null && AppConfig.userInfo != null && AppConfig.userInfo.getUserId() != null) {
                    if (url.contains("phpsessid=") && url.contains("time=")) {
                        Log.e("AcmeSdk", "in params url : " + url);
                    } else {
                        url = loginUrl + url;
                    }
                    startActivity(new Intent(context, TwCommonWebActivity.class).putExtra("url", url));
                }

            }
            return true;
        }
    }
}
