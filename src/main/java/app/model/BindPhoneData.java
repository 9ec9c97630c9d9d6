package app.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the "bindPhoneSwitch" action: which bind-phone prompt to show at each moment.
 * A mode is the prompt's kind for BindPhoneSwitchDialog: 0 none, 1 closable, 2 forced.
 */
public class BindPhoneData extends CheckResultBean {

    /**
     * Null unless the answer carries a switchConfig object.
     */
    private SwitchConfig switchConfig;

    public BindPhoneData() {
    }

    public SwitchConfig getSwitchConfig() {
        return switchConfig;
    }

    /**
     * A mode missing from the answer stays 0, which means no prompt.
     */
    public static class SwitchConfig {

        /** 0 = the prompt was dealt with in this session. */
        private int switchState;

        /** Prompt kind for call 1 (after the login check). */
        private int normalMode;

        /** Prompt kind for call 2. */
        private int changeMode;

        /** Prompt kind for call 3 (after a payment). */
        private int forceMode;

        public SwitchConfig() {
        }

        /**
         * Lets the caller set 0 to mark the prompt as dealt with, without another request.
         */
        public void setSwitchState(int switchState) {
            this.switchState = switchState;
        }

        public int getNormalMode() {
            return normalMode;
        }

        public int getChangeMode() {
            return changeMode;
        }

        public int getForceMode() {
            return forceMode;
        }
    }
}
