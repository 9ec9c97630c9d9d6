package app.callback;

/**
 * 错误回调
 */

public interface ErrorCallback {
    /**
     * 失败
     */
    void onError(int code, String msg);
}
