package com.eltator.mobile.eventbus;

/**
 * A payment's outcome on the event bus, for the pay screen: 10 paid, 11 failed, 33 cancelled,
 * 10033 an answer none of those (msg then carries the server's text).
 */
public class PayResultEvent {

    /**
     * The same codes TwControlAllPay posts (10, 11 or 33); fixed once built.
     */
    private int payCode;

    private String msg;

    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getMsg() {
        return msg;
    }
}
