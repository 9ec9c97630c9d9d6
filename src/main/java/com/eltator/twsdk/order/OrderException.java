/*
 * Checked exception for order failures that carries an integer code, such as an ErrorCode
 * constant, next to the usual message and cause. Each constructor mirrors one of Exception's and
 * adds the code.
 */
package com.eltator.twsdk.order;

public class OrderException extends Exception {

    private int errorCode;

    public OrderException(int errorCode) {
        this.errorCode = errorCode;
    }

    public OrderException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public OrderException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public OrderException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
