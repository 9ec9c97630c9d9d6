package com.eltator.gamesdk.callback;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * What the chat web view cannot do on its own: pick a file for an upload field and place a call
 * for a tel: link. The host screen does both and hands the picked file back through the view.
 */
public interface OpenFileChooseProcessCallBack {

    /**
     * filePathCallback must always be answered, with null when nothing is picked, or the page's
     * file field stops responding.
     */
    void openFileChoose(WebView webView, ValueCallback<Uri[]> filePathCallback, String acceptType);

    void callPhone(String phoneNumber);
}
