package app.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the "update" action (update.php). code 1 = a new version is offered. updateType:
 * "1" silent download, "2" update dialog, "3" forced update dialog (no close). downloadType "1"
 * opens downloadPath in the browser, anything else downloads it in the app.
 */
public class UpdateInfo extends CheckResultBean {

    /**
     * Only code 1 means a version is offered. Check it before acting on the other fields.
     */
    private int code;

    /**
     * Compare updateType with "1", "2" and "3" using equals, not ==.
     */
    private String updateType;

    private String updateTip;

    private String downloadPath;

    private String versionName;

    /**
     * Only "1" opens the browser. A null or any other value downloads in the app.
     */
    private String downloadType;

    public UpdateInfo() {
    }

    public int getCode() {
        return code;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getUpdateTip() {
        return updateTip;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadType() {
        return downloadType;
    }
}
