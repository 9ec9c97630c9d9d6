package sdk.game.entry.net.bean;

/**
 * The logged-in user, as the login actions answer it and as AppConfig.loginResponse keeps it:
 * {"ret":1,"msg":"...","uname":"...","pwd":"...","uid":"...","sessionid":"...","reg":1,...}.
 * uname is the account (user name), pwd its password, uid the user id, sessionid the PHP session
 * sent back as phpsessid, reg 1 for a newly registered user.
 */
public class LoginResponse extends CheckResultBean {

    /**
     * Gson maps fields by name, so each field name must match its JSON key. Renaming one silently
     * leaves it null.
     */
    private String uname;

    private String pwd;

    private String uid;

    private String sessionid;

    /**
     * Gson leaves an absent int at 0, so a missing reg reads as an existing user.
     */
    private int reg;

    private String level;

    private String token;

    private String loginType;

    private String target;

    private String bindState;

    /**
     * When absent this is 0, and no phone binding is required.
     */
    private int bindMode;

    public LoginResponse() {
    }

    /**
     * getUsername, getUserName, getUname and getAccount all return the same field, uname.
     */
    public String getUsername() {
        return uname;
    }

    public String getUserName() {
        return uname;
    }

    public String getUname() {
        return uname;
    }

    public String getAccount() {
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

    /**
     * Same value as getSessionId; it goes back to the server as phpsessid.
     */
    public String getPhpSessionId() {
        return sessionid;
    }

    /** 1 = the account was just registered. */
    public int getNewUserFlag() {
        return reg;
    }

    public String getLevel() {
        return level;
    }

    public String getToken() {
        return token;
    }

    /** "dialog" = the login is not finished: the login dialog (or the auto-login popup) shows again. */
    public String getLoginType() {
        return loginType;
    }

    public String getTarget() {
        return target;
    }

    /** Phone binding state: "0" = not bound, "1" = bound. */
    public String getBindState() {
        return bindState;
    }

    /**
     * Same value as getBindState.
     */
    public String getBindStatus() {
        return bindState;
    }

    /** 1 = binding a phone is required before play. */
    public int getBindMode() {
        return bindMode;
    }
}
