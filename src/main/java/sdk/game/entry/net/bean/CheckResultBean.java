package sdk.game.entry.net.bean;

import java.io.Serializable;

/**
 * Root of every server response: {"ret": 1, "msg": "..."}; ret 1 is success. Response beans
 * extend it and add their payload fields.
 */
public class CheckResultBean implements Serializable {

    /**
     * This has no getter. JsonCallback reads ret from the raw JSON, not from the bean.
     */
    private int ret;

    private String msg;

    public CheckResultBean() {
    }

    public String getMsg() {
        return msg;
    }
}
