/*
 * Plain holder of init values: every field has a getter and a setter with no checks or defaults,
 * so a value that was never set reads back as null.
 */
package sdk.game.entry.init;

import android.app.Activity;

/**
 * The game's init settings, read from its manifest meta-data by GameSdk and handed to
 * SdkInitializer.initChannel, which copies them into AppConfig.
 */
public class InitParams {

    /**
     * Holds a reference to the game's activity for as long as this object is kept.
     */
    private Activity activity;

    private String gameId;

    private String appKey;

    private String channelId;

    private String qqAppId;

    private String wxAppId;

    private String logo;

    public InitParams() {
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
