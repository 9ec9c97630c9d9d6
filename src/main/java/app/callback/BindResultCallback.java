/*
 * Receives a bind outcome: a BindResult on success, else code and message.
 */
package app.callback;

import app.model.BindResult;

public interface BindResultCallback {
    /**
     * 绑定结果
     */
    void onSuccess(BindResult result);

    /**
     * 出错
     */
    void onFail(int code, String msg);
}
