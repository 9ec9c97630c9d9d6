package sdk.model;

import java.io.Serializable;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the "getGameCss" action: the game's customer-service contacts and the user center's
 * links, {"ret":1,"msg":"...","service":{...},"cssStyle":{...}}. Passed between dialogs in a
 * Bundle, so every part is Serializable.
 */
public class GameCssBean extends CheckResultBean {

    /**
     * Service and CssStyle must stay Serializable, or serializing the bean for a Bundle fails with
     * NotSerializableException.
     */
    private Service service;

    /**
     * Null when the answer lacks "cssStyle", as service is when it lacks "service". Check them
     * before reading any field.
     */
    private CssStyle cssStyle;

    public GameCssBean() {
    }

    public Service getService() {
        return service;
    }

    public CssStyle getCssStyle() {
        return cssStyle;
    }

    /** Customer-service contacts. */
    public static class Service implements Serializable {

        /** Hotline number to dial. */
        private String phone;

        /** WeChat official account, copied to the clipboard. */
        private String wxgzh;

        /** QQ number of the service. */
        private String qq;

        /** Key of the QQ group (the k= of the group link). */
        private String qqGroup;

        /** Page of the online (live) chat. */
        private String chatUrl;

        public Service() {
        }

        public String getPhone() {
            return phone;
        }

        public String getWxgzh() {
            return wxgzh;
        }

        public String getQq() {
            return qq;
        }

        public String getQqGroup() {
            return qqGroup;
        }

        public String getChatUrl() {
            return chatUrl;
        }
    }

    /** Links and marks of the user center. */
    public static class CssStyle implements Serializable {

        /** Official website page. */
        private String websiteUrl;

        /** Forum page. */
        private String forumUrl;

        /** 1 = there is a new message for the user. */
        private int newMessage;

        public CssStyle() {
        }

        public String getWebsiteUrl() {
            return websiteUrl;
        }

        public String getForumUrl() {
            return forumUrl;
        }

        /**
         * 0 when absent, meaning no new message.
         */
        public int getNewMessage() {
            return newMessage;
        }
    }
}
