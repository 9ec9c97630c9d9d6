/*
 * A WebView that loads a chat page once and links page actions back to the host. initWebView sets
 * up the view. It registers a JavaScript bridge named "imagelistner" and a client that injects
 * back-button hooks after every page load. Its chrome client hands file-picker requests to
 * OpenFileChooseProcessCallBack and keeps the pending ValueCallback. The host must forward
 * onActivityResult to this view, which completes and clears that callback. tel: links go to
 * callPhone. Other links are loaded inside this view, except the one that follows canGoBackView.
 */
package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.eltator.gamesdk.callback.JavascriptInterCallBack;
import com.eltator.gamesdk.callback.OpenFileChooseProcessCallBack;

public class LiveChatView extends WebView {

    /**
     * Invoked when page script calls closeActivity on the bridge; if it is null the call is
     * ignored.
     */
    private JavascriptInterCallBack javascriptInterCallBack;
    /**
     * Receives both file-chooser requests and phone numbers taken from tel: links.
     */
    private OpenFileChooseProcessCallBack openFileChooseProcessCallBack;
    /**
     * Pending single-file callback from the openFileChooser variants; completed and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Pending multi-file callback from onShowFileChooser; also completed and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> uploadFiles;

    private Context context;
    /**
     * Guards liveChatViewLoadUrl so the page loads only once until onDestroy resets it.
     */
    private boolean isLoadStart = false;

    public LiveChatView(Context context) {
        super(context);
        this.context = context;
        initWebView();
    }

    public void setJavascriptInterCallBack(JavascriptInterCallBack javascriptInterCallBack) {
        this.javascriptInterCallBack = javascriptInterCallBack;
    }

    public void setOpenFileChooseProcessCallBack(OpenFileChooseProcessCallBack openFileChooseProcessCallBack) {
        this.openFileChooseProcessCallBack = openFileChooseProcessCallBack;
    }

    private void initWebView() {
        // Makes the view fill a RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本
        getSettings().setSupportZoom(true); // 支持缩放
        getSettings().setBuiltInZoomControls(true);
        getSettings().setUseWideViewPort(true); // 扩大比例的缩放
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setLoadWithOverviewMode(true);
        /**
         * 启用支持javascript
         */
        getSettings().setJavaScriptEnabled(true);
        // 允许JS弹窗
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // This is the last layout algorithm set, so NARROW_COLUMNS replaces the SINGLE_COLUMN set
        // above.
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setDomStorageEnabled(true);
        // The bridge name must match the window.imagelistner used by the scripts injected in
        // hookBackButtons.
        addJavascriptInterface(new JavascriptInterfaces(context), "imagelistner");
        setWebViewClient(new NewWebViewClient());
        // A WebView holds one chrome client, so the custom one set below replaces this plain one.
        setWebChromeClient(new WebChromeClient());
        getSettings().setBlockNetworkImage(false);
        // 设置允许执行混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ this lets an https page load http resources.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
            //当页面出现alert弹窗时，源生Android webview处理js alert弹窗消息
            @Override
            public boolean onJsAlert (WebView view, String url, String message, JsResult result) {
                Log.i("www", "onJsAlert" + url + "---" + message + "---" + result.toString());
                return super.onJsAlert(view, url, message, result);
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("www", "onJsConfirm" + url + "---" + message + "---" + result.toString());
                return super.onJsConfirm(view, url, message, result);
            }

            //Android webview上传文件功能
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.i("test", "openFileChooser 1");
                // Kept so onActivityResult can deliver the picked file later.
                uploadFile = uploadMsg;
                if (openFileChooseProcessCallBack != null) {
                    openFileChooseProcessCallBack.openFileChoose(null,uploadFiles,acceptType);
                }
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                Log.i("test", "openFileChooser 2");
                uploadFile = uploadMsgs;
                if (openFileChooseProcessCallBack != null) {
                    openFileChooseProcessCallBack.openFileChoose(null,uploadFiles,"");
                }
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadFile = uploadMsg;
                if (openFileChooseProcessCallBack != null) {
                    openFileChooseProcessCallBack.openFileChoose(null,uploadFiles,acceptType);
                }
            }
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Stored until onActivityResult delivers the chosen file or null.
                uploadFiles = filePathCallback;
                if (openFileChooseProcessCallBack != null) {
                    openFileChooseProcessCallBack.openFileChoose(webView,uploadFiles,"");
                }
                // Returning true tells the WebView the app will answer through filePathCallback,
                // which must then be called once, even with null.
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download is not done in this view; the URL is handed to another app through
                // an ACTION_VIEW intent.
                Uri uri = Uri.parse(url);
                Log.i("eltator","DownloadListener uri : " + uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setAllowFileAccessFromFileURLs(false);
        }
        /**
         * 支持文件读取
         */
        getSettings().setAllowFileAccess(true);
    }

    private void setLoadUrl(String url) {
        loadUrl(url);
    }

    private void hookBackButtons() {
        try {
            // Each script hooks the first element with one class name (bnt-back, goBack or back)
            // so that clicking it calls closeActivity on the bridge. The three run separately, so
            // a page using any one of the names is hooked.
            loadUrl("javascript:(function(){"+ "var btnback=document.getElementsByClassName(\"bnt-back\")[0];"+"btnback.onclick=function(){"+ "window.imagelistner.closeActivity(); " + "};" + "})();" + "");
            loadUrl("javascript:(function(){"+ "var btnback=document.getElementsByClassName(\"goBack\")[0];"+"btnback.onclick=function(){"+ "window.imagelistner.closeActivity(); " + "};" + "})();" + "");
            loadUrl("javascript:(function(){"+ "var btnback=document.getElementsByClassName(\"back\")[0];"+"btnback.onclick=function(){"+ "window.imagelistner.closeActivity(); " + "};" + "})();" + "");
        }catch (Exception e){
            e.printStackTrace();
            Log.e("eltator", e.getMessage() + "---bnt-back is null");
        }
    }

    public void liveChatViewLoadUrl(String url) {
        // Only the first call loads; later calls are ignored until onDestroy.
        if (!isLoadStart) {
            isLoadStart = true;
            loadUrl(url);
        }
    }

    public void onDestroy() {
        isLoadStart = false;
        // Loading about:blank replaces the chat page, and the reset flag lets the next
        // liveChatViewLoadUrl load again.
        loadUrl("about:blank");
    }


    /**
     * Set by canGoBackView so the next shouldOverrideUrlLoading lets the WebView handle that
     * navigation itself.
     */
    private boolean isWebViewGoBack;
    /**
     * 判断webview是否能返回
     */
    public void canGoBackView(){
        // Does nothing when the history is empty.
        if (canGoBack()) {
            isWebViewGoBack = true;
            goBack();
        }
    }

    /**
     * On OK, only request code 0 is handled. On cancel, both pending callbacks get null whatever
     * the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                Uri uri = null;
                if (uploadFile != null) {
                    // If data is null, uri stays null.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        uri = data.getData();
                    }
                    uploadFile.onReceiveValue(uri);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        uri = data.getData();
                    }
                    // Multi-file callers always get a one-element array, e.g. one picked file
                    // gives {thatUri}, and no data gives {null}.
                    uploadFiles.onReceiveValue(new Uri[]{uri});
                    uploadFiles = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (uploadFile != null) {
                // Null tells the WebView the pick was cancelled. Clearing the field lets a later
                // chooser request start fresh.
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }

            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    /**
     * js通信接口
     */
    public class JavascriptInterfaces{
        public JavascriptInterfaces(Context context) {
        }

        //对外暴露的方法，供JS调用
        @JavascriptInterface
        public void closeActivity() {
            // Bridge methods run on a WebView background thread, not the main thread, so the
            // callback does too.
            Log.i("eltator", "JavascriptInterfaces -- openImage（）");
            if (javascriptInterCallBack != null) {
                javascriptInterCallBack.javascriptInterfacesListern();
            }
        }
    }

    class NewWebViewClient extends WebViewClient {
        //监听页面加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("www", "onPageFinished" + url);
            // Each page load builds a new DOM without the earlier handlers, so the hooks are
            // injected again after every load.
            hookBackButtons();
        }

        /**
         * 拦截Url请求
         * @param view
         * @param url
         * @return
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("eltator","NewWebViewClient url : " + url);
            if(url.startsWith("tel:")) {
                String mobile = url.substring(url.lastIndexOf("/") + 1);
                Log.e("mobile----------->", mobile);
                if (!TextUtils.isEmpty(mobile)) {
                    if (openFileChooseProcessCallBack != null) {
                        openFileChooseProcessCallBack.callPhone(mobile);
                    }
                }
                return true;
            }else {
                // After canGoBackView, one URL passes through (false lets the WebView load it) and
                // the flag resets.
                if (isWebViewGoBack) {
                    isWebViewGoBack = false;
                    return false;
                }else {
                    // Any other link is loaded into this same view, and true tells the WebView it
                    // is handled.
                    view.loadUrl(url);
                    return true;
                }
            }
        }
    }
}
