/*
 * Adapts OkHttp's Callback so that results reach subclasses on the main thread. onFailure and
 * onResponse turn each outcome into a Message whose arg1 holds a status and whose obj holds a
 * text. A main-looper Handler then dispatches that Message to the abstract handlers.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public abstract class HttpCallback implements Callback {
    //关联主线程Handler，实现在子线程中进行网络请求时，从子线程到主线程的切换。
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success goes only to handleSuccess. Every other status reaches handleException and
            // handleError, and handleFailure also runs except for 301 and 303: a 404 or a network
            // error reaches all three, while 303 reaches two.
            if (msg.arg1 == 1) {
                handleSuccess((String) msg.obj);
            } else {
                handleException(new Exception((String) msg.obj));
                handleError(new Exception((String) msg.obj), msg.arg1);
                if (msg.arg1 != 301 && msg.arg1 != 303) {
                    handleFailure(new Exception((String) msg.obj), msg.arg1);
                }
            }
        }
    };

    /**
     * arg1==0 网络异常
     * arg1==1 成功
     * arg1==301 未知异常  res.body()不存在
     * arg1==303 处理响应时出现异常
     * <p>
     * 其他为返回的错误码
     */
    //失败时的回调
    public void onFailure(Call call, IOException e) {
        Message msg = Message.obtain();
        msg.obj = e.getMessage();
        msg.arg1 = 0;
        messageHandler.sendMessage(msg);
    }

    //收到响应时的回调
    public void onResponse(Call call, Response res) {
        Message msg = Message.obtain();
        try {
            // A 200 that has no body is reported as 301, not as success.
            if (res.code() == 200) {
                if (res.body() != null && res.isSuccessful()) {
                    String json = res.body().string();
                    msg.obj = json;
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 301;
                    msg.obj = "response.body 异常";
                }
            } else {
                // HostAddress is added by HttpClient's network interceptor; the text becomes
                // "HostAddress:<ip>\nMessage:<reason>" and arg1 the HTTP status.
                String hostAddress = res.header("HostAddress", "HostAddress is null");

                msg.obj = res == null || res.body() == null ? "网络异常" : "HostAddress:" + hostAddress + "\n" + "Message:" + res.message();
                msg.arg1 = res.code();


            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("gamesdk", "" + e.getMessage());
            msg.obj = e.getMessage();
            // Any exception while reading the response, such as a failed body read, is reported as
            // 303.
            msg.arg1 = 303;

        }
        messageHandler.sendMessage(msg);
    }

    public abstract void handleSuccess(String json);

    public abstract void handleError(Exception e, int id);

    protected abstract void handleFailure(Exception e, int id);

    public abstract void handleException(Exception e);

}
