package sdk.game.entry.net.config;

import android.content.Context;

import sdk.game.entry.net.bean.LoginResponse;

/**
 * Static settings of the running SDK, filled by SdkInitializer.initChannel from the game's init
 * parameters, and the user of the last login. One field per value: the channel id, the logo flag,
 * the game id (appId), the app key (also the sign key), the game's activity, the OAID and the
 * logged-in user are each read and written under the one name below.
 */
public class AppConfig {

    /** Channel id (meta ELTATOR_CHANNELID, 0 → "67"). "1" and "68" are the SDK's own channels. */
    public static String channelId;

    /** Logo flag (meta ELTATOR_LOGO); "1" = channel build without the SDK's logo. */
    public static String logoFlag;

    /** Game id (meta ELTATOR_GAME_ID), sent as appid. */
    public static String appId;

    /** App key; the request sign is md5(appKey + time). */
    public static String appKey;

    /** The game's activity handed to init. */
    public static Context context;

    /**
     * WeChat app id, copied from the game's init parameters.
     */
    public static String wxAppId;

    /**
     * QQ app id, copied from the game's init parameters.
     */
    public static String qqAppId;

    /** OAID from the MSA device-id SDK, sent as oaid. */
    public static String oaid;

    /** The user of the last successful login (null before login). */
    public static LoginResponse loginResponse;

    /**
     * Like the other fields here, this is null until set. Static fields are shared by the whole
     * process and reset only when it restarts.
     */
    public static String userId;

    /** Encrypted device data, sent as des_data when set. */
    public static String desData;

    /** Request type sent as mtype. */
    public static String mType;

    /** 1 = the account can be upgraded (AccountDialog). */
    public static int accountType;

    public static String agentId;

    /** Appended to the device id handed to the Cocos script. */
    public static String deviceIdSuffix = "";

    /** 1 = PolicyPermissionRequestManager explains each permission group before the system request. */
    public static int policyPermissionSwitch;
}
