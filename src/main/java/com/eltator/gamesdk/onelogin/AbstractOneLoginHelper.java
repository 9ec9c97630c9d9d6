/*
 * Base helper for a one-login flow. Each method, including both requestToken and both preGetToken
 * overloads, is an empty no-op, so a plain subclass does nothing until it overrides them.
 */
package com.eltator.gamesdk.onelogin;

import android.app.Activity;
import android.content.Context;

public abstract class AbstractOneLoginHelper {
    /**
     * 关闭原生注册按钮
     */
    public void requestToken(Activity activity, boolean isHiddenRegister) {
    }

    public void requestToken(Activity activity, String xieyi, boolean isHiddenRegister) {
    }

    public void preGetToken() {
    }

    public void preGetToken(boolean isRequestToken) {
    }

    public void setAbstractTwOneLoginListener(AbstractTwOneLoginListener listener) {

    }
    public void init(Context context, String appid) {

    }
}
