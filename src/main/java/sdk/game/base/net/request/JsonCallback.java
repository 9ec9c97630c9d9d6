package sdk.game.base.net.request;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Parses the server's answer {"ret": 1, "msg": "...", ...} into the bean T with Gson.
 * ret 1 → onSuccess(T); any other ret → onErrorDetail(ret, msg, url, post data), then
 * onFailure(ret, msg). Transport errors arrive in onError(code, msg) (RequestTask also calls
 * onFailure for the ones the user should see); onError reports them through onErrorDetail too.
 */
public abstract class JsonCallback<T> extends RequestCallback {

    /** ret of a successful answer. */
    public static final int SUCCESS = 1;
    /** Code used when the answer is empty or is not the JSON of T. */
    public static final int DATA_ERROR = 10010;

    /**
     * Gson is thread-safe, so one instance serves every callback and every type.
     */
    private static final Gson gson = new Gson();

    private final Type type;

    public JsonCallback(Class<T> clazz) {
        this.type = clazz;
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    protected abstract void onSuccess(T t);

    @Override
    public void onSuccess(String data, String url, Request request) {
        // Kept for the failure reports; null when no request is passed.
        String postData = request != null ? request.body : null;
        if (TextUtils.isEmpty(data)) {
            onErrorDetail(DATA_ERROR, "数据异常:json is null", url, postData);
            onFailure(DATA_ERROR, "数据异常:json is null");
            return;
        }
        int ret;
        String msg;
        T bean;
        try {
            JSONObject json = new JSONObject(data);
            // ret is read from the raw JSON, so T need not expose it. A missing or non-numeric ret
            // becomes -1 and is handled as a server error.
            ret = json.optInt("ret", -1);
            msg = json.optString("msg");
            // T is parsed even when ret is not 1, so an error answer that Gson cannot map to T is
            // reported as DATA_ERROR, not with the server's ret.
            bean = gson.fromJson(data, type);
        } catch (Exception e) {
            Log.e("sdk_http", "parse error " + url + " : " + e.getMessage());
            onErrorDetail(DATA_ERROR, "数据异常:" + e.getMessage(), url, postData);
            onFailure(DATA_ERROR, "数据异常:" + e.getMessage());
            return;
        }
        if (ret == SUCCESS) {
            onSuccess(bean);
        } else {
            onErrorDetail(ret, msg, url, postData);
            onFailure(ret, msg);
        }
    }

    @Override
    protected void onError(int code, String msg) {
        // The request is the one RequestTask set. Without it, url and post data reach
        // onErrorDetail as null.
        onErrorDetail(code, msg, request != null ? request.url : null, request != null ? request.body : null);
    }

    /**
     * Every failed request (server ret other than 1, unreadable answer, transport error) with
     * the url and the form it posted; the hook for failure reports.
     */
    public void onErrorDetail(int code, String msg, String url, String params) {
        Log.w("sdk_http", "request failed code=" + code + " msg=" + msg + " url=" + url);
    }
}
