/*
 * Order flow: build an order from request data, pay it, or stop.
 */
package com.eltator.twsdk.order;

public interface IOrderService<RO, O> {

    void createOrder(RO data);

    void invokePay(O order);

    void interrupt();
}
