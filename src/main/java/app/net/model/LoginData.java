package app.net.model;

import com.google.gson.annotations.SerializedName;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the "init" action, kept as JSON in the pref INITLOGINDATA: the login-time switches of
 * this game. Each flag is 1 when on.
 */
public class LoginData extends CheckResultBean {

    /** 1 = the user agreement is accepted on install. */
    private int protocolFlag;

    /** Replaces the default agreement page when not empty. */
    private String agreementUrl;

    /** 1 = the login screen shows the agreement checkbox. */
    private int treatyFlag;

    /** 1 = real-name verification is required before login. */
    private int realNameFlag;

    /** 1 = the verification (challenge) dialog is shown; also shows the float-hide option. */
    @SerializedName("passportCheck")
    private int status;

    /** Characters the verification challenge is drawn from. */
    @SerializedName("passportCheckStr")
    private String charPool;

    /** 1 = a tap on the float button opens jumpUrl instead of the user center. */
    @SerializedName("use_mix_sdk")
    private int jumpType;

    /**
     * Read from "mix_sdk_url". It is the page a float-button tap opens when jumpType is 1.
     */
    @SerializedName("mix_sdk_url")
    private String jumpUrl;

    public LoginData() {
    }

    /**
     * A flag missing from the answer keeps the int default 0, which counts as off.
     */
    public int getProtocolFlag() {
        return protocolFlag;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public int getTreatyFlag() {
        return treatyFlag;
    }

    public int getRealNameFlag() {
        return realNameFlag;
    }

    /**
     * Read from "passportCheck". Search by that key when matching server fields.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Read from "passportCheckStr".
     */
    public String getCharPool() {
        return charPool;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
