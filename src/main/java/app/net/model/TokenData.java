package app.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the state server's "login" action for a third-party channel:
 * {"ret":1,"msg":"...","platformFlag":"1"}. The flag is the login platform: "0" = the channel's own
 * login plugin, "1" = the SDK's login.
 */
public class TokenData extends CheckResultBean {

    /**
     * A string, not a number: compare with "0" and "1" using equals.
     */
    private String platformFlag;

    public TokenData() {
    }

    public String getPlatformFlag() {
        return platformFlag;
    }
}
