/*
 * Holds the three answer fields under their JSON key names. Nothing in the class sets them, so
 * each stays null until the answer text is parsed into this bean.
 */
package com.eltator.gamesdk.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of sdk_heepay_wx: the three values Heepay's plug-in takes,
 * {"ret":1,"token_id":"...","agent_id":"...","agent_bill_id":"..."}.
 */
public class HeepayInfo extends CheckResultBean {

    private String token_id;

    private String agent_id;

    private String agent_bill_id;

    public String getToken_id() {
        return token_id;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public String getAgent_bill_id() {
        return agent_bill_id;
    }
}
