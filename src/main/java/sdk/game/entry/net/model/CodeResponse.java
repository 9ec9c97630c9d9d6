package sdk.game.entry.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the actions that send a verification code: {"ret":1,"msg":"...","sessionid":"..."}.
 * The session id goes back as phpsessid with the code the user types.
 */
public class CodeResponse extends CheckResultBean {

    /**
     * Gson fills this from the key "sessionid"; it is null if the answer lacks it.
     */
    private String sessionid;

    public CodeResponse() {
    }

    public String getSessionId() {
        return sessionid;
    }
}
