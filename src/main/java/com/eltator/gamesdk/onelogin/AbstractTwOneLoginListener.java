/*
 * Callback base whose methods are all empty, so a subclass overrides only the events it needs: the
 * pre-token result, auth activity creation, the token result and three navigation requests.
 */
package com.eltator.gamesdk.onelogin;

public abstract class AbstractTwOneLoginListener {
    public void onPreGetTokenSuccess(String phone, boolean isRequestToken) {
    }

    public void onPreGetTokenFail(int errorCode, String errorMessage) {

    }

    public void onAuthActivityCreate() {

    }

    public void onRequestTokenSuccess(String processId, String token, String authcode) {
    }

    public void onRequestTokenFail(int errorCode, String errorMessage) {

    }

    public void gotoAccountLogin() {
    }

    public void gotoRegister() {
    }

    public void gotoOrderPhoneLogin() {
    }
}
