package event;

/**
 * Posted on the event bus after the server confirmed a logout ("unlogin").
 */
public class LogoutEvent {

    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public LogoutEvent() {
    }
}
