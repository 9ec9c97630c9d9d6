/*
 * Typed model of a response whose data section holds five independent blocks of display settings,
 * beside a status section with two integer flags. Every nested class is a Serializable value
 * holder with getters and setters and no logic, so a key missing from the input keeps Java's
 * default: null for objects and strings, 0 for ints. Callers reach the blocks through getData() or
 * getStatusInfo() and must test each level for null before reading deeper.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Parsed response payload; the fields inherited from CheckResultBean (ret, msg) sit alongside data.
 */
public class InitBeforeBean extends CheckResultBean {

    /**
     * Stays null until setData or a parser fills it, so every read of a block first needs a null
     * check here.
     */
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * Has a getter but no setter, so in plain Java only code that writes private fields
     * reflectively, such as a JSON binder, can fill it; otherwise getStatusInfo returns null.
     */
    private StatusInfo statusInfo;

    public StatusInfo getStatusInfo() {
        return statusInfo;
    }

    /**
     * "statusInfo":{"initBeforeResult":1,"initStatus":0} as GameSdk reads it: initBeforeResult 1 =
     * the user agreement must be accepted before login (pref "agreement"); initStatus 0 = init
     * stops for a missing storage permission.
     */
    public static class StatusInfo implements Serializable {

        /**
         * An absent key leaves this at 0, so a response without it is never read as 1.
         */
        private int initBeforeResult;

        /**
         * An absent key also leaves this at 0, the value the comment above ties to stopping init,
         * so a missing key and an explicit 0 cannot be told apart.
         */
        private int initStatus;

        public int getInitBeforeResult() {
            return initBeforeResult;
        }

        public int getInitStatus() {
            return initStatus;
        }
    }

    /**
     * The five block references are independent: any one may be null while the others are set, so
     * each reader checks the block it needs, not just this container.
     */
    public static class DataDTO implements Serializable {

        private UserOnceDetailDTO userOnceDetail;
        private LogDetailDTO logDetail;
        private DeviceDetailDTO deviceDetail;
        private SaveDetailDTO saveDetail;
        private LogOutDetailDTO logOutDetail;





        /**
         * Each getter returns the stored reference itself, so changes made through it show up in
         * this DataDTO.
         */
        public UserOnceDetailDTO getUserOnceDetail() {
            return userOnceDetail;
        }

        public void setUserOnceDetail(UserOnceDetailDTO userOnceDetail) {
            this.userOnceDetail = userOnceDetail;
        }

        public LogDetailDTO getLogDetail() {
            return logDetail;
        }

        public void setLogDetail(LogDetailDTO logDetail) {
            this.logDetail = logDetail;
        }

        public DeviceDetailDTO getDeviceDetail() {
            return deviceDetail;
        }

        public void setDeviceDetail(DeviceDetailDTO deviceDetail) {
            this.deviceDetail = deviceDetail;
        }

        public SaveDetailDTO getSaveDetail() {
            return saveDetail;
        }

        public void setSaveDetail(SaveDetailDTO saveDetail) {
            this.saveDetail = saveDetail;
        }

        public LogOutDetailDTO getLogOutDetail() {
            return logOutDetail;
        }

        public void setLogOutDetail(LogOutDetailDTO logOutDetail) {
            this.logOutDetail = logOutDetail;
        }

        /**
         * The largest block; beyond the common winSwitch, title and text fields it holds extra
         * strings and two nested keyword and url pairs.
         */
        public static class UserOnceDetailDTO implements Serializable {

            /**
             * Each of the five blocks has its own winSwitch int; they share nothing, and an absent
             * key reads as 0.
             */
            private int winSwitch;
            private String gameTitle;
            private String gameText;
            private String gameText2;
            private String gameCompany;
            /**
             * May be null independently of gameService, so each needs its own null check before
             * getKeyWord or getUrl.
             */
            private GameSecretDTO gameSecret;
            private GameServiceDTO gameService;

            public String getGameText2() {
                return gameText2;
            }

            public void setGameText2(String gameText2) {
                this.gameText2 = gameText2;
            }

            public String getGameTitle() {
                return gameTitle;
            }

            public void setGameTitle(String gameTitle) {
                this.gameTitle = gameTitle;
            }

            public String getGameText() {
                return gameText;
            }

            public void setGameText(String gameText) {
                this.gameText = gameText;
            }

            public String getGameCompany() {
                return gameCompany;
            }

            public void setGameCompany(String gameCompany) {
                this.gameCompany = gameCompany;
            }

            public GameSecretDTO getGameSecret() {
                return gameSecret;
            }

            public void setGameSecret(GameSecretDTO gameSecret) {
                this.gameSecret = gameSecret;
            }

            public GameServiceDTO getGameService() {
                return gameService;
            }

            public void setGameService(GameServiceDTO gameService) {
                this.gameService = gameService;
            }

            public int getWinSwitch() {
                return winSwitch;
            }

            public void setWinSwitch(int winSwitch) {
                this.winSwitch = winSwitch;
            }

            /**
             * Has the same two fields as GameServiceDTO below yet is a distinct type, so code
             * written for one cannot take the other without a copy.
             */
            public static class GameSecretDTO  implements Serializable {

                private String keyWord;
                private String url;

                public String getKeyWord() {
                    return keyWord;
                }

                public void setKeyWord(String keyWord) {
                    this.keyWord = keyWord;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }

            /**
             * Same fields and behavior as GameSecretDTO; values set on one never appear through
             * the other.
             */
            public static class GameServiceDTO  implements Serializable {

                private String keyWord;
                private String url;

                public String getKeyWord() {
                    return keyWord;
                }

                public void setKeyWord(String keyWord) {
                    this.keyWord = keyWord;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }

        /**
         * Smallest block: the common three fields plus isMust, with no company or result text.
         */
        public static class LogDetailDTO implements Serializable {

            private int winSwitch;
            private String gameTitle;
            private String gameText;
            /**
             * An int rather than a boolean, so any value is possible; an absent key reads as 0,
             * the same as an explicit 0.
             */
            private int isMust;

            public int getIsMust() {
                return isMust;
            }

            public void setIsMust(int isMust) {
                this.isMust = isMust;
            }

            public int getWinSwitch() {
                return winSwitch;
            }

            public void setWinSwitch(int winSwitch) {
                this.winSwitch = winSwitch;
            }

            public String getGameTitle() {
                return gameTitle;
            }

            public void setGameTitle(String gameTitle) {
                this.gameTitle = gameTitle;
            }

            public String getGameText() {
                return gameText;
            }

            public void setGameText(String gameText) {
                this.gameText = gameText;
            }
        }

        /**
         * Extends the common fields with company text, a dsResultTitle and dsResultDetail pair,
         * and isMust.
         */
        public static class DeviceDetailDTO implements Serializable {

            private int winSwitch;
            private String gameTitle;
            private String gameText;
            private String gameCompany;
            /**
             * dsResultTitle and dsResultDetail are plain strings with no check that they are set
             * together; either may be null alone.
             */
            private String dsResultTitle;
            private String dsResultDetail;
            private int isMust;

            public int getIsMust() {
                return isMust;
            }

            public void setIsMust(int isMust) {
                this.isMust = isMust;
            }

            public int getWinSwitch() {
                return winSwitch;
            }

            public void setWinSwitch(int winSwitch) {
                this.winSwitch = winSwitch;
            }

            public String getGameTitle() {
                return gameTitle;
            }

            public void setGameTitle(String gameTitle) {
                this.gameTitle = gameTitle;
            }

            public String getGameText() {
                return gameText;
            }

            public void setGameText(String gameText) {
                this.gameText = gameText;
            }

            public String getGameCompany() {
                return gameCompany;
            }

            public void setGameCompany(String gameCompany) {
                this.gameCompany = gameCompany;
            }

            public String getDsResultTitle() {
                return dsResultTitle;
            }

            public void setDsResultTitle(String dsResultTitle) {
                this.dsResultTitle = dsResultTitle;
            }

            public String getDsResultDetail() {
                return dsResultDetail;
            }

            public void setDsResultDetail(String dsResultDetail) {
                this.dsResultDetail = dsResultDetail;
            }
        }

        /**
         * Close to DeviceDetailDTO but with dsResultDetail and no dsResultTitle or gameCompany, so
         * shared handling of the two cannot read a title or company here.
         */
        public static class SaveDetailDTO implements Serializable {

            private int winSwitch;
            private String gameTitle;
            private String gameText;
            private String dsResultDetail;
            private int isMust;

            public int getIsMust() {
                return isMust;
            }

            public void setIsMust(int isMust) {
                this.isMust = isMust;
            }

            public int getWinSwitch() {
                return winSwitch;
            }

            public void setWinSwitch(int winSwitch) {
                this.winSwitch = winSwitch;
            }

            public String getGameTitle() {
                return gameTitle;
            }

            public void setGameTitle(String gameTitle) {
                this.gameTitle = gameTitle;
            }

            public String getGameText() {
                return gameText;
            }

            public void setGameText(String gameText) {
                this.gameText = gameText;
            }

            public String getDsResultDetail() {
                return dsResultDetail;
            }

            public void setDsResultDetail(String dsResultDetail) {
                this.dsResultDetail = dsResultDetail;
            }
        }

        /**
         * The one block without isMust; it carries confirmGameText and an int type instead.
         */
        public static class LogOutDetailDTO implements Serializable {

            private int winSwitch;
            private String gameTitle;
            private String gameText;
            /**
             * A second text separate from gameText; it stays null when absent, so readers choosing
             * between the two must handle null.
             */
            private String confirmGameText;
            /**
             * A raw int with no constants defined here; an absent key reads as 0, the same as an
             * explicit 0.
             */
            private int type;

            public int getWinSwitch() {
                return winSwitch;
            }

            public void setWinSwitch(int winSwitch) {
                this.winSwitch = winSwitch;
            }

            public String getGameTitle() {
                return gameTitle;
            }

            public void setGameTitle(String gameTitle) {
                this.gameTitle = gameTitle;
            }

            public String getGameText() {
                return gameText;
            }

            public void setGameText(String gameText) {
                this.gameText = gameText;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getConfirmGameText() {
                return confirmGameText;
            }

            public void setConfirmGameText(String confirmGameText) {
                this.confirmGameText = confirmGameText;
            }
        }
    }
}
