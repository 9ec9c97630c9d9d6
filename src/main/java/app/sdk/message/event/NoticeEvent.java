package app.sdk.message.event;

/**
 * Posted on the event bus when a notice was reported read; the code "0" says the unread count
 * changed.
 */
public class NoticeEvent {

    private final String code;

    /**
     * The code is fixed when the event is posted.
     */
    public NoticeEvent(String code) {
        this.code = code;
    }
}
