package app.data.model;

import java.io.Serializable;
import java.util.List;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * One payment of the user, a row of the pay records list (action "get_yb_list").
 */
public class PayRecordItem implements Serializable {

    /**
     * Field names are the keys of one entry in the answer.
     */
    private String title;

    private String time;

    private String money;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Answer of "get_yb_list": {"ret":1,"msg":"...","data":[{"title":..,"time":..,"money":..}]}.
     */
    public static class ListResponse extends CheckResultBean {

        /**
         * Has no default, so it is null unless the answer fills it.
         */
        private List<PayRecordItem> data;

        public List<PayRecordItem> getData() {
            return data;
        }
    }
}
