/*
 * Reports the outcome of an order: success, or failure with an OrderException.
 */
package com.eltator.twsdk.order;

public interface CallBack {

    void onSucceed();

    void onFailed(OrderException e);
}
