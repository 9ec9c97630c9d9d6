/*
 * Runs one built Request. start checks connectivity, may show a loading dialog, then posts the
 * body asynchronously through OkHttpManger and routes the outcome to the RequestCallback. The
 * callback and Request are kept between runs, so retry resends the identical url and body,
 * including the time and sign fixed when the builder built it. The "do" parameter, read through
 * getAction, drives logging and decides whether a success closes the dialog. postRequest offers a
 * call that returns the okhttp3 Response directly instead.
 */
package sdk.game.base.net.request;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.eltator.gamesdk.okhttp3.EltatorCallBack;
import com.eltator.gamesdk.okhttp3.OkHttpManger;
import com.eltator.gamesdk.widget.LoadingDialog;
import sdk.game.base.app.AppUtil;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.entry.ui.toast.ToastUtil;
import sdk.core.SdkManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public class RequestTask implements DialogInterface.OnCancelListener {

    private RequestCallback callback;
    private int retryCount;
    private Request request;

    public RequestTask(Request request, int retryCount) {
        this.request = request;
        this.retryCount = retryCount;
    }

    public Response post(String url, int retryCount, String body) throws IOException {
        return OkHttpManger.getInstance().execute(url, retryCount, body);
    }

    public void start() {

        Context context = AppConfig.context;
        if (context == null) {
            context = SdkManager.getInstance().getApplication();
        }
        // The offline short-circuit needs both a context and a callback: it shows a toast, reports
        // code 555 through onError and sends nothing. With no callback set, the request is sent
        // even when the network check would fail.
        if (context != null && callback != null && !AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(context, "网络异常，请检查网络设置");
            callback.onError(555, "网络异常，请检查网络设置");
        } else {
            // The dialog uses the activity and message given to setLoading; closing it is left to
            // the response handlers below.
            if (request.requestParams.isShowLoading()) {
                String message = request.requestParams.getMessage();
                LoadingDialog.show(request
                        .requestParams.getActivity(), message, true);

            }
            sendRequest();
        }
    }

    /**
     * The callback's setRequest receives the Request before the network check, so it already holds
     * it when the first result arrives.
     */
    public void start(RequestCallback callback) {
        this.callback = callback;
        if (callback != null) {
            callback.setRequest(request);
        }
        start();
    }


    /**
     * Reuses the stored callback and the already built url and body; nothing is rebuilt or
     * re-signed.
     */
    public void retry() {
        start();
    }


    private void sendRequest() {

        final String action = getAction();
        if (action != null) {
            Log.i("sdk_http", "" + action);
        }
        Log.i("sdk_http", "url-" + request.url);

        // retryCount and the prepared body are passed through unchanged; each override below maps
        // an outcome to one RequestCallback method.
        OkHttpManger.getInstance().postAsynBackString(request.url, retryCount, request.body, new EltatorCallBack() {
            @Override
            public void onResponse(String data) {
                try {
                    // On success, the dialog is closed only when the request has a "do" action
                    // other than "reg_msg". With no "do" parameter, or with "reg_msg", the dialog
                    // stays up after onSuccess.
                    if (action != null) {
                        if (!action.equals("reg_msg")) {
                            Log.i("sdk_http", "" + action);
                            LoadingDialog.dismiss();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("sdk_http", "callWithOkHttp:" + e.getMessage());
                }


                // onSuccess receives the raw response string, the url and the Request, whether or
                // not the dialog was closed above.
                if (callback != null) {
                    callback.onSuccess(data, request.url, request);
                }

                Log.i("sdk_http", request.url);
            }

            // Reports through onFailure and leaves the dialog alone, unlike onFail(Exception,
            // int), which closes it and reports through onError.
            @Override
            protected void onFailShowOnUi(Exception e, int code) {
                if (callback != null) {
                    callback.onFailure(code, e.getMessage());
                }
            }

            @Override
            public void onFail(Exception e, int code) {
                LoadingDialog.dismiss();
                if (callback != null) {
                    callback.onError(code, e.getMessage());
                }
            }

            @Override
            public void onFail(Exception e) {
                try {
                    LoadingDialog.dismiss();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        });
    }

    /**
     * Returns the okhttp3 Response or throws IOException, without the network check, dialog or
     * callback that start uses.
     */
    public Response postRequest() throws IOException {
        return post(request.url, retryCount, request.body);
    }

    /**
     * The action the request was built with (param "do"), or null.
     */
    private String getAction() {
        Map<String, String> params = request.requestParams.getParams();
        return params != null ? params.get("do") : null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {


    }
}
