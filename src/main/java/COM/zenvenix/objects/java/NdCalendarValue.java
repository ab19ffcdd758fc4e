package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdComparable;

/**
 * Base of the date, time, timestamp and duration values: each value keeps the calendar that made
 * it, which gives its rules, zone and formats.
 */
public abstract class NdCalendarValue implements NdComparable {

    private NdCalendar calendar;

    NdCalendarValue(NdCalendar calendar) {
        this.calendar = calendar;
    }

    public NdCalendar getCalendar() {
        return calendar;
    }
}
