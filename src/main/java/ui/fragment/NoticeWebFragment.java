/*
 * Fragment showing the newest notice page in a WebView. When a NoticeData event arrives, it loads
 * the first notice's URL and remembers it as the home URL. Links containing that URL stay in the
 * WebView. Other links open in the web activity, wrapped in a signed login address unless they
 * already carry session and time parameters, and only when a logged-in user ID exists. The first
 * visible layout reports event code "480".
 */
package ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import event.dispatch.EventDispatcher;
import app.report.ReportSdk;
import sdk.game.entry.net.config.AppConfig;
import sdk.util.Md5Util;
import sdk.model.NoticeData;
import app.support.ResUtil;

import com.eltator.gamesdk.activity.TwCommonWebActivity;

public class NoticeWebFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private View rootView;
    private WebView webView;
    private Context context;
    private String homeUrl;
    // prefix carrying the user's session and signature, the target link is appended, encoded, after "&url="
    private String loginUrl = "";
    {
        // Built once when the fragment is created, so its time stays fixed for the fragment's
        // life; with no login response it is empty. The sign is an MD5 over the session ID, the
        // time in seconds and the user ID, followed by a constant.
        loginUrl = AppConfig.loginResponse == null ? "" : "https://www.acme.example/api/hdlogin/sdk_android.php" + "?phpsessid=" + AppConfig.loginResponse.getSessionId() + "&userid="
                + AppConfig.loginResponse.getUserId() + "&time=" + System.currentTimeMillis() / 1000 + "&sign=" + Md5Util.md5(AppConfig.loginResponse.getSessionId() +
                (System.currentTimeMillis() / 1000) + AppConfig.loginResponse.getUserId() + "SIGN_SECRET_PLACEHOLDER")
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
        EventDispatcher.getInstance().register(this);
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
        EventDispatcher.getInstance().unregister(this);
    }

    // the notices loaded by the host dialog: the newest one shows on this page
    public void onEventMainThread(NoticeData noticeData) {
        // An empty notice list leaves the page as it is.
        if (webView != null && !noticeData.getNotices().isEmpty()) {
            homeUrl = noticeData.getNotices().get(0).getUrl();
            webView.loadUrl(homeUrl);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (isVisible()) {
            ReportSdk.getInstance().trackEvent("480");
            if (rootView != null)
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void initWebView(View view) {
        webView = (WebView) view.findViewById(ResUtil.getResId("id", "eltator_wv_notice"));
        WebSettings settings = webView.getSettings();
        // The page runs with JavaScript on, cached content ahead of the network, a wide viewport
        // and an initial scale of 70 percent.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高顺序
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 缓存
        webView.setWebViewClient(new NoticeWebViewClient());
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(70);
    }

    class NoticeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The method always returns true, so the WebView never navigates on its own, and links
            // under the home URL are loaded explicitly.
            if (homeUrl != null && url.contains(homeUrl)) {
                view.loadUrl(url);
            } else {
                // 打开登陆
                if (getActivity() != null && AppConfig.loginResponse != null && AppConfig.loginResponse.getUserId() != null) {
                    // URLs that already contain phpsessid= and time= are only logged and passed on
                    // unchanged. Any other URL is encoded and appended after the prefix; for
                    // example, "a b" becomes "a%20b".
                    if (url.contains("phpsessid=") && url.contains("time=")) {
                        Log.e("AcmeSdk", "in params url : " + url);
                    } else {
                        url = loginUrl + Uri.encode(url);
                    }
                    // Without an activity or a user ID, a link that is not under the home URL is
                    // dropped.
                    startActivity(new Intent(context, TwCommonWebActivity.class).putExtra("url", url));
                }

            }
            return true;
        }
    }
}
