package game.sdk.account.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One saved or server-listed account: the account name (JSON "uname") and its password. The
 * local account lists keep the same pair as key/value.
 */
public class Account implements Serializable {

    /**
     * Gson reads and writes this field under the JSON name given here, so the Java field name can
     * change without touching the wire format.
     */
    @SerializedName("uname")
    private String account;

    @SerializedName("pwd")
    private String password;

    /** Registration type; 1 = a YYB (Tencent app store) account. */
    private int type;

    private boolean rememberPassword;

    public Account() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return account;
    }

    public String getUserName() {
        return account;
    }

    /**
     * setKey and setValue fill the same fields as setAccount and setPassword, taking a local
     * list's key/value pair.
     */
    public void setKey(String key) {
        this.account = key;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setValue(String value) {
        this.password = value;
    }

    public int getType() {
        return type;
    }

    /**
     * Same field as getType.
     */
    public int getRegType() {
        return type;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    @Override
    public String toString() {
        return "Account{account=" + account + ", password=" + password + ", type=" + type
                + ", rememberPassword=" + rememberPassword + "}";
    }
}
