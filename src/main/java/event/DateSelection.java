package event;

/**
 * The year and month picked for the pay records, posted on the event bus by
 * SelectPayRecordDateDialog when the user confirms.
 */
public class DateSelection {

    /**
     * Both fields stay 0 until set, so an unset month reads as 0.
     */
    private int year;

    private int month;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
