/*
 * Reply bean whose "data" array is parsed into notices; getNotices never returns null.
 */
package sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the "get_gg" action: {"ret":1,"msg":"...","data":[{"id":..,"title":..,"time":..,
 * "url":..,"readState":0}]}, the notices of the logged-in user.
 */
public class NoticeData extends CheckResultBean {

    /**
     * Maps the JSON key data onto this field, whose Java name differs.
     */
    @SerializedName("data")
    private List<Notice> notices;

    public NoticeData() {
    }

    public List<Notice> getNotices() {
        // When the reply had no data array, an empty list is created and kept, so callers can loop
        // without a null check and later calls return that same list.
        if (notices == null) {
            notices = new ArrayList<>();
        }
        return notices;
    }

    public static class Notice implements Serializable {

        private String id;

        private String title;

        private String time;

        private String url;

        /** 0 = unread, 1 = read. */
        private int readState;

        public Notice() {
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }

        public int getReadState() {
            return readState;
        }

        /**
         * Gives readState under a second name; both return the same 0 or 1.
         */
        public int getType() {
            return readState;
        }
    }
}
