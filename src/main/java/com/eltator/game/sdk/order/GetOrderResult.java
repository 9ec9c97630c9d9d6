package com.eltator.game.sdk.order;

import com.eltator.gamesdk.net.model.BaseData;

/**
 * Response wrapper holding an order under data; playero has a getter but no setter, so it is only
 * filled by deserialization.
 */
public class GetOrderResult extends BaseData {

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
