/*
 * Shows a notice page in a WebView inside a dialog whose size follows an aspect ratio given in the
 * arguments. The page address arrives as the tag passed to show, which stores it in noticeUrl.
 * initViews then loads that address and sends navigation to any other address out of the WebView.
 * onStart sizes the window to 90% of the screen's shorter side, scaled by the ratio.
 */
package app.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;

import sdk.game.entry.net.config.AppConfig;
import com.eltator.gamesdk.manager.ChannelControlManager;
import app.support.ResUtil;

public class NoticeDialog extends BaseDialogFragment {
    private WebView webView;
    private ImageView closeButton;
    private TextView titleView;
    private String noticeUrl;

    @Override
    public String getLayoutName() {
        return "eltator_dialog_activity";
    }


    @Override
    public void initViews(View view) {
        webView = (WebView) view.findViewById(ResUtil.getResId("id", "eltator_webview_notice"));
        closeButton = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDialog.this.dismiss();
            }
        });
        // noticeUrl is already set here: show stores it right after committing the fragment
        // transaction, and the view is only built when that transaction runs.
        webView.loadUrl(noticeUrl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the notice page itself loads in place; other links open in the web activity
                if (getActivity() == null || getActivity().isFinishing()) {
                    return true;
                }
                if (!url.equals(noticeUrl)) {
                    getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", url));
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        });

        titleView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));
        // Same channel rule as the account dialog: only channels other than "1" and "68", where
        // isEltator() is false, get the flat 0xFF3389EC title.
        if (!(AppConfig.channelId.equals("1") || AppConfig.channelId.equals("68") || ChannelControlManager.isEltator())) {

            titleView.setBackgroundColor(0xFF3389EC);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("portalsdk", "news dialog dismiss");

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A missing "aspect_ratio" key reads as 0, which makes the second dimension 0. A null
            // argument bundle throws, and the catch below leaves the default window size.
            double ratio = getArguments().getFloat("aspect_ratio");
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            if (getDialog() == null) {
                return;
            }
            Window window = getDialog().getWindow();
            if (null != window) {
                int width;
                int height;
                // Landscape example: 1920x1080 with ratio 1.5 gives height 972 and width 1458.
                // Portrait 1080x1920 with the same ratio gives width 972 and height 1458. A square
                // screen takes the portrait branch.
                if (metrics.widthPixels > metrics.heightPixels) {
                    height = (int) (metrics.heightPixels * 0.9);
                    width = (int) (height * ratio);
                } else {
                    width = (int) (metrics.widthPixels * 0.9);
                    height = (int) (width * ratio);
                }
                getDialog().getWindow().setLayout(width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The tag doubles as the notice address and is logged at error level.
        noticeUrl = tag;
        Log.e("portalsdk", tag);
    }
}
