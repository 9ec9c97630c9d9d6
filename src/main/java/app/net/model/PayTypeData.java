package app.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the "retPayType" action, the pay types of this game ({"ret":1,"msg":"..."}). GameSdk
 * keeps it as it comes.
 */
public class PayTypeData extends CheckResultBean {

    public PayTypeData() {
    }
}
