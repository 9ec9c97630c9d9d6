package com.eltator.gamesdk.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of scanQrOpt: {"ret":1,"msg":"...","data":{"scanStatus":100}}. scanStatus 100 is a
 * confirmed login, 101 and 102 are still waiting, any other value is a failure.
 */
public class QRLoginBean extends CheckResultBean {

    /**
     * Null when the answer has no data object; check it before reading scanStatus.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements java.io.Serializable {

        /**
         * Stays 0 when missing, which counts as a failure.
         */
        private int scanStatus;

        public int getScanStatus() {
            return scanStatus;
        }
    }
}
