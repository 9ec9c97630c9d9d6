package com.eltator.gamesdk.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Order answer of the pay actions that hand a token to a pay SDK (wft_wx, zhipay_wx, unionpay):
 * {"ret":1,"token_id":"...","orderid":"..."}.
 */
public class AlipayOrderResult extends CheckResultBean {

    /**
     * Underscored names match the JSON keys token_id and orderid; renaming them breaks the
     * mapping.
     */
    private String token_id;

    private String orderid;

    public String getToken_id() {
        return token_id;
    }

    public String getOrderid() {
        return orderid;
    }
}
