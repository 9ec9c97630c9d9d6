/*
 * Moves OkHttp results from its background thread to the main thread: each OkHttp entry point
 * packs the outcome into a Message, arg1 being 1 for success or else an error code and obj the
 * body or error text, and posts it to a Handler on the main Looper, which dispatches to the
 * abstract hooks.
 */
package com.eltator.gamesdk.okhttp3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public abstract class EltatorCallBack implements Callback {

    public abstract void onResponse(String body);

    public abstract void onFail(Exception exception, int errorCode);

    public abstract void onFail(Exception exception);

    protected abstract void onFailShowOnUi(Exception exception, int errorCode);

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure gets arg1 0, which is neither 301 nor 303, so it also reaches
        // onFailShowOnUi.
        Message message = Message.obtain();
        message.obj = e.getMessage();
        message.arg1 = 0;
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, Response response) {
        Message message = Message.obtain();
        try {
            // Only status 200 counts as success; a 500, for example, sets arg1 to 500 and obj to
            // the HostAddress and status message text.
            if (response.code() == 200) {
                if (response.body() != null && response.isSuccessful()) {
                    // string() reads the whole body here on the OkHttp thread and closes it, so
                    // the handler only receives text.
                    message.obj = response.body().string();
                    message.arg1 = 1;
                } else {
                    message.arg1 = 301;
                    message.obj = "response.body 异常";
                }
            } else {
                String hostAddress = response.header("HostAddress", "HostAddress is null");
                if (response == null || response.body() == null) {
                    message.obj = "网络异常";
                } else {
                    message.obj = "HostAddress:" + hostAddress + "\nMessage" + ":" + response.message();
                    response.body().close();
                }
                message.arg1 = response.code();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("eltator", "" + e.getMessage());
            message.obj = e.getMessage();
            // Any exception while reading becomes code 303 with its message, which may be null.
            message.arg1 = 303;
        }
        handler.sendMessage(message);
    }

    // 切回主线程分发结果；301 和 303 不在界面上提示
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                onResponse((String) msg.obj);
            } else {
                onFail(new Exception((String) msg.obj));
                onFail(new Exception((String) msg.obj), msg.arg1);
                if (msg.arg1 != 301 && msg.arg1 != 303)
                    onFailShowOnUi(new Exception((String) msg.obj), msg.arg1);
            }
        }
    };


}
