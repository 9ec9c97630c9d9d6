/*
 * Reply bean read from JSON by field name; it has getters only, so its values come solely from
 * parsing.
 */
package sdk.game.entry.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of "fastreg" (a generated account and password) and of "reg" (the registered user):
 * {"ret":1,"msg":"...","uname":"...","pwd":"...","uid":"...","sessionid":"..."}.
 */
public class RegisterResult extends CheckResultBean {

    private String uname;

    private String pwd;

    private String uid;

    private String sessionid;

    public RegisterResult() {
    }

    public String getUsername() {
        return uname;
    }

    public String getPassword() {
        return pwd;
    }

    public String getUserId() {
        return uid;
    }

    public String getSessionId() {
        return sessionid;
    }

    @Override
    public String toString() {
        // pwd is left out, so logging a result shows no password.
        return "RegisterResult{uname=" + uname + ", uid=" + uid + ", sessionid=" + sessionid + "}";
    }
}
