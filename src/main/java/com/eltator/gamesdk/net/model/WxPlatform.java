package com.eltator.gamesdk.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of zhipay_wx_wap: which WeChat pay route the server picks, {"ret":1,"platform":"0"}.
 * "0" Heepay, "1" SwiftPass, "2" web pay page, "3" ZFT.
 */
public class WxPlatform extends CheckResultBean {

    /**
     * Kept as text, so compare with "0" to "3", not with numbers.
     */
    private String platform;

    public String getPlatform() {
        return platform;
    }
}
