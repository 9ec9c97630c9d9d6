package sdk.game.base.net.request;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.eltator.gamesdk.widget.LoadingDialog;
import sdk.game.base.app.AppUtil;
import sdk.game.base.http.HttpCallback;
import app.http.HttpClient;
import sdk.game.base.net.config.AppConfig;
import sdk.game.base.ui.common.ToastUtil;
import sdk.core.SdkManager;
import sdk.lib.net.core.HttpResponse;

public class RequestTask implements DialogInterface.OnCancelListener {

    private RequestCallback callback;
    private int retryCount;
    private Request request;

    public RequestTask(Request request, int retryCount) {
        this.request = request;
        this.retryCount = retryCount;
    }

    public HttpResponse post(String url, int retryCount, String body) {
        return HttpClient.getInstance().post(url, retryCount, body);
    }

    public void start() {

        Context context = AppConfig.context;
        if (context == null) {
            context = SdkManager.getInstance().getApplication();
        }
        if (context != null && callback != null && !AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(context, "");
            callback.onError(555, "");
        } else {
            if (request.requestParams.isShowLoading()) {
                String message = request.requestParams.getMessage();
                LoadingDialog.show(request
                        .requestParams.getActivity(), message, true);

            }
            sendRequest();
        }
    }

    public void start(RequestCallback callback) {
        this.callback = callback;
        start();
    }


    public void retry() {
        start();
    }


    private void sendRequest() {

        if (request.headers.containsKey("")) {
            Log.i("sdk_http", "" + request.headers.get(""));
        }
        Log.i("sdk_http", "url-" + request.url + "\n" + request.body);

        HttpClient.getInstance().requestAsync(request.url, retryCount, request.body, new HttpCallback() {
            @Override
            public void handleSuccess(String data) {
                try {
                    if (request.headers.containsKey("")) {
                        if (!request.headers.get("").equals("reg_msg")) {
                            Log.i("sdk_http", "" + request.headers.get(""));
                            LoadingDialog.dismiss();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("sdk_http", "callWithOkHttp:" + e.getMessage());
                }


                if (callback != null) {
                    callback.onSuccess(data, request.url, request);
                }

                Log.i("sdk_http", request.url + "\n" + data);
            }

            @Override
            protected void handleFailure(Exception e, int code) {
                if (callback != null) {
                    callback.onFailure(code, e.getMessage());
                }
            }

            @Override
            public void handleError(Exception e, int code) {
                LoadingDialog.dismiss();
                if (callback != null) {
                    callback.onError(code, e.getMessage());
                }
            }

            @Override
            public void handleException(Exception e) {
                try {
                    LoadingDialog.dismiss();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        });
    }

    public HttpResponse postRequest() {
        return post(request.url, retryCount, request.body);
    }

    @Override
    public void onCancel(DialogInterface dialog) {


    }
}
