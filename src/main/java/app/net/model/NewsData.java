package app.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the "news" action: the notice init may show,
 * {"ret":1,"msg":"...","status":1,"type":1,"tag":"...","aspectRatio":0.6}. status 1 = there is a
 * notice; type 1 = web notice (NoticeWebDialog), 2 = picture notice (NoticeDialog); tag names the
 * dialog; aspectRatio is the picture's height to width.
 */
public class NewsData extends CheckResultBean {

    /**
     * Any value other than 1 means there is no notice.
     */
    private int status;

    private int type;

    private String tag;

    /**
     * Height over width. For example, 0.6 on a 500 px wide picture gives 300 px. It is 0 when
     * absent.
     */
    private float aspectRatio;

    public NewsData() {
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
