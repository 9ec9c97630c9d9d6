package com.eltator.mobile.eventbus;

/**
 * Posted on the event bus by the live chat screen; code 1 means the chat was opened.
 */
public class LiveChatEvent {

    /**
     * Set once in the constructor; the event has no setters.
     */
    private int code;

    private String msg;

    public LiveChatEvent(int code, String msg) {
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
