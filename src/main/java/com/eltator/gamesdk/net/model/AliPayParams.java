package com.eltator.gamesdk.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of alipay_aop: the signed order string for the Alipay SDK, {"ret":1,"orderString":"..."}.
 */
public class AliPayParams extends CheckResultBean {

    /**
     * Named as the JSON key; stays null when the answer lacks it.
     */
    private String orderString;

    public String getOrderString() {
        return orderString;
    }
}
