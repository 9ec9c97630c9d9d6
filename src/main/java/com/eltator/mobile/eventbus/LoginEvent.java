package com.eltator.mobile.eventbus;

/**
 * Login state for the login dialogs on the event bus: code 1 closes them after a login, code 2
 * tells the channel dialog that phone login could not send its SMS.
 */
public class LoginEvent {

    /**
     * 1 closes the login dialogs and 2 reports the failed SMS; both fields are fixed at
     * construction.
     */
    private int code;

    private String msg;

    public LoginEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
