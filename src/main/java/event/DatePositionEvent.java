package event;

/**
 * The row tapped in SelectDatePopup's year or month list, posted on the event bus.
 */
public class DatePositionEvent {

    private int position;

    /**
     * position is the tapped row's index; it is not range-checked here.
     */
    public DatePositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
