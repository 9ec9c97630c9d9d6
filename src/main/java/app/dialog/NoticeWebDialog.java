/*
 * Dialog that shows one notice page in a WebView. Navigation to that exact URL stays inside the
 * dialog, and any other link opens in a separate web activity. The URL arrives as the tag argument
 * of show, which stores it for initViews to load once the view is created.
 */
package app.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;

import sdk.game.entry.net.config.AppConfig;
import com.eltator.gamesdk.manager.ChannelControlManager;
import app.support.ResUtil;

/**
 * 公告文章内容显示弹窗
 */
public class NoticeWebDialog extends BaseDialogFragment {
    private String noticeUrl;

    private ImageView closeButton;
    private WebView webView;
    private TextView titleView;

    @Override
    public String getLayoutName() {
        return "eltator_dialog_notice_beforelogin";
    }


    @Override
    public void initViews(View view) {

        webView = (WebView) view.findViewById(ResUtil.getResId("id", "eltator_webview_notice"));
        closeButton = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        webView.loadUrl(noticeUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true in every case, so the WebView never navigates on its own. Links are
                // dropped once the activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // The notice URL itself reloads in place; any other URL is passed to the web
                    // activity as the "url" extra.
                    if (url.equals(noticeUrl)) {
                        view.loadUrl(url);
                    } else {
                        getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", url));
                    }
                }

                return true;
            }
        });


        titleView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));

        // Platforms "1" and "68" and the main channel keep the layout's own title background.
        if (!AppConfig.channelId.equals("1") && !AppConfig.channelId.equals("68") && !ChannelControlManager.isEltator()) {
            titleView.setBackgroundColor(0xFF3389EC);
        }

    }


    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("gamesdk", "news dialog dismiss");
    }

    @Override
    public void show(FragmentManager fragmentManager, String url) {
        super.show(fragmentManager, url);
        // Assigned right after super.show. The show transaction commits asynchronously, so the
        // field is already set when initViews loads it.
        this.noticeUrl = url;
        Log.e("gamesdk", url);
    }

}
