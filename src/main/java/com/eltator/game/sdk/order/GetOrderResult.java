/*
 * Result of an order request: extends CheckResultBean with a TWOrder payload, plus a playero
 * string that can only be read here.
 */
package com.eltator.game.sdk.order;

import sdk.game.entry.net.bean.CheckResultBean;

public class GetOrderResult extends CheckResultBean {

    private TWOrder data;
    private String playero;

    public TWOrder getData() {
        return data;
    }

    public void setData(TWOrder data) {
        this.data = data;
    }

    public String getPlayero() {
        return playero;
    }
}
