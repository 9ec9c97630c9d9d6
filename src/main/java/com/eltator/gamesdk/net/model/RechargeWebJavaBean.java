package com.eltator.gamesdk.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the web pay actions (wap_xw, heepay_alipay): the pay page to open,
 * {"ret":1,"pay_url":"..."}.
 */
public class RechargeWebJavaBean extends CheckResultBean {

    /**
     * Named as the JSON key pay_url; null when the answer lacks it.
     */
    private String pay_url;

    public String getPay_url() {
        return pay_url;
    }
}
