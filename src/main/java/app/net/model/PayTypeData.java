package app.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the "retPayType" action, the pay types of this game
 * ({"ret":1,"msg":"...","wxpay":1,"alipay":1}; 1 = offered). GameSdk keeps it for the pay screen.
 */
public class PayTypeData extends CheckResultBean {

    private int wxpay;

    private int alipay;

    public PayTypeData() {
    }

    public boolean isWxPay() {
        // Only exactly 1 counts. A missing key (0) or any other number means not offered.
        return wxpay == 1;
    }

    public boolean isAliPay() {
        return alipay == 1;
    }
}
