/*
 * Shows a web page in a dialog whose URL is the tag passed to show(), which show() stores before
 * initView loads it. The page's own URL reloads inside the dialog, and any other link opens
 * TwCommonWebActivity. onStart sizes the window from the screen's short side and the
 * "aspect_ratio" argument.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class TwActivityDialog extends BaseDialogFragment {
    private WebView eltator_wv_notice;
    /**
     * URL shown by the dialog, set only in show(). The WebView client compares every navigation
     * against it to decide whether it stays in the dialog.
     */
    private String mPath;
    private TextView eltator_tv_top_title;
    private ImageView eltator_iv_close_dia;


    @Override
    public String getLayoutId() {
        return "eltator_dialog_activity";

    }

    @Override
    public void initView(View view) {
        eltator_wv_notice = (WebView) view.findViewById(TwUtils.addRInfo("id", "eltator_webview_notice"));
        eltator_iv_close_dia = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        eltator_wv_notice.loadUrl(mPath);
        eltator_wv_notice.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation, so with no live activity the link is
                // dropped and nothing is started.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return true;
                }
                // Only exact string equality keeps a URL in the dialog. mPath with a trailing
                // slash added, or any redirect to another URL, counts as different and opens
                // TwCommonWebActivity with the URL in the "url" extra.
                if (!url.equals(mPath)) {
                    getActivity().startActivity(new Intent(getActivity(),TwCommonWebActivity.class).putExtra("url",url));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        eltator_tv_top_title = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Channels "1" and "68" and the isEltator() case keep the layout's own title background.
        // Every other channel gets this blue.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            eltator_tv_top_title.setBackgroundColor(0xFF3389EC);
        }
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // initView reads this field, so the dialog must be opened through show() with the page URL
        // as the tag.
        mPath = tag;
        Log.e("eltator",tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("eltator", "news dialog dismiss");
    }
    @Override
    public void onStart() {
        super.onStart();
        try {
            // getFloat returns 0 when the key is absent, which gives a zero width in landscape or
            // a zero height in portrait. Null arguments throw here and land in the catch, leaving
            // the default window size.
            double aspect_ratio = getArguments().getFloat("aspect_ratio");
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Without a dialog or window the size is left untouched and no error is raised.
            if (getDialog() != null && getDialog().getWindow() != null) {
                int params_width;
                int params_height;
                // The ratio scales the short side's 90%. In landscape 1080 tall, height is 972 and
                // a ratio of 0.5 gives width 486. In portrait 1080 wide, width is 972 and height
                // is 486.
                if (dm.widthPixels > dm.heightPixels) {
                    params_height = (int) (dm.heightPixels * 0.9);
                    params_width = (int) (params_height * aspect_ratio);
                } else {
                    params_width = (int) (dm.widthPixels * 0.9);
                    params_height = (int) (params_width * aspect_ratio);
                }
                getDialog().getWindow().setLayout(params_width, params_height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
