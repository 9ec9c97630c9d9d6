package sdk.model;

import java.io.Serializable;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the "gameEvent" action: {"ret":1,"msg":"...","data":{"eventInfo":{"status":true,
 * "icon":"...","address":"..."}}}, the running event the float button advertises. Handed to the
 * user center in a Bundle, so it is Serializable.
 */
public class GameEventBean extends CheckResultBean {

    /**
     * data and eventInfo are null when the answer lacks them, so check each level before calling
     * isStatus.
     */
    private Data data;

    public GameEventBean() {
    }

    public Data getData() {
        return data;
    }

    /**
     * Nested parts must stay Serializable for the bean to travel in a Bundle.
     */
    public static class Data implements Serializable {

        private EventInfo eventInfo;

        public Data() {
        }

        public EventInfo getEventInfo() {
            return eventInfo;
        }
    }

    public static class EventInfo implements Serializable {

        /** true = an event is running; the float button shows icon. */
        private boolean status;

        /** Image of the event (a GIF). */
        private String icon;

        /** Page of the event. */
        private String address;

        public EventInfo() {
        }

        /**
         * false when absent, so no event is advertised.
         */
        public boolean isStatus() {
            return status;
        }

        public String getIcon() {
            return icon;
        }

        public String getAddress() {
            return address;
        }
    }
}
