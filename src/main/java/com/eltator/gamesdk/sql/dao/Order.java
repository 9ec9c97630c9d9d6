/*
 * A mutable holder for one stored order row. It has a no-argument constructor plus a getter and
 * setter for each field, so it can be filled one column at a time.
 */
package com.eltator.gamesdk.sql.dao;

/**
 * 订单实体：对应 eltator_order_table 的一行（id, order_id, pay_params）
 */
public class Order {
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    //订单号
    private String orderId;
    //支付参数
    private String payParams;

    public Order() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayParams() {
        return payParams;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }
}
