package app.model;

import java.io.Serializable;
import java.util.List;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * One gift code of the user, a row of the "my gift codes" list (action "gamecode").
 */
public class GiftCode implements Serializable {

    /**
     * Field names are the keys of one entry in the answer.
     */
    private String name;

    private String endTime;

    private String content;

    private String code;

    public String getName() {
        return name;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getContent() {
        return content;
    }

    public String getCode() {
        return code;
    }

    /**
     * Answer of "gamecode": {"ret":1,"msg":"...","data":[{"name":..,"endTime":..,"content":..,"code":..}]}.
     */
    public static class ListResponse extends CheckResultBean {

        /**
         * Has no default, so it is null unless the answer fills it.
         */
        private List<GiftCode> data;

        public List<GiftCode> getData() {
            return data;
        }
    }
}
