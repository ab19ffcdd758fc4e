/*
 * Holds a duration as separate calendar parts (months, days) and an exact part (milliseconds plus
 * extra nanoseconds), keeping extraNanoseconds in 0..999999 through normalize() after every
 * construction. Arithmetic works field by field and builds a new instance, so any carry into
 * milliseconds is done by that constructor. Ordering converts months and days to milliseconds with
 * the calendar's maximum year and month lengths, while equals compares the fields themselves, so
 * two durations can compare as 0 yet not be equal.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.util.NdComparable;

import java.util.Date;

public final class NdDuration extends NdCalendarValue implements NdSupportJavaClass {

    private int months;
    private int days;
    /**
     * May be negative; the sign of the whole exact part lives here since extraNanoseconds is kept
     * non-negative.
     */
    private long milliseconds;
    private int extraNanoseconds;

    NdDuration(NdCalendar calendar, int months, int days, long milliseconds, int extraNanoseconds) {
        super(calendar);
        this.months = months;
        this.days = days;
        this.milliseconds = milliseconds;
        this.extraNanoseconds = extraNanoseconds;
        normalize();
    }

    /**
     * Unit codes 1, 2, 3, 5, 10, 12, 13, 14, 15 and 16 are accepted. Any other code throws an
     * internal error. Only microseconds and nanoseconds leave anything for normalize() to do.
     */
    public NdDuration(NdCalendar calendar, int unit, long duration) {
        super(calendar);
        // Years and weeks become months and days, and each time unit becomes milliseconds; only
        // sub-millisecond units fill extraNanoseconds.
        switch (unit) {
            case 1: // years
                months = ((int)duration) * 12;
                break;
            case 2: // months
                months = (int)duration;
                break;
            case 3: // weeks
                days = ((int)duration) * 7;
                break;
            case 5: // days
                days = (int)duration;
                break;
            case 10: // hours
                milliseconds = duration * 3600000;
                break;
            case 12: // minutes
                milliseconds = duration * 60000;
                break;
            case 13: // seconds
                milliseconds = duration * 1000;
                break;
            case 14: // milliseconds
                milliseconds = duration;
                break;
            case 15: // microseconds
                // Example: 1500 microseconds gives 1 ms and 500000 ns; -1500 gives -1 ms and
                // -500000 ns, which normalize turns into -2 ms and 500000 ns.
                milliseconds = duration / 1000;
                extraNanoseconds = (int)(duration % 1000 * 1000);
                break;
            case 16: // nanoseconds
                milliseconds = duration / 1000000;
                extraNanoseconds = (int)(duration % 1000000);
                break;
            default:
                throw NdBaseObject.internalError("bad unit");
        }
        normalize();
    }

    /**
     * Moves whole milliseconds between the two fields until extraNanoseconds is in 0..999999,
     * keeping the total unchanged.
     */
    private void normalize() {
        while (extraNanoseconds < 0) {
            extraNanoseconds += 1000000;
            milliseconds--;
        }
        while (extraNanoseconds >= 1000000) {
            extraNanoseconds -= 1000000;
            milliseconds++;
        }
    }

    public int getMonths() {
        return months;
    }

    public int getDays() {
        return days;
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    public int getExtraNanoseconds() {
        return extraNanoseconds;
    }

    private String formatUnit(int unit, long duration) {
        // The calendar gets a plural flag only when the count is above 1.
        return duration + " " + getCalendar().getUnitName(unit, duration > 1);
    }

    public String toString() {
        String res = "";
        if (months != 0) {
            // Months divisible by 12 print as years, otherwise as months.
            if (months % 12 == 0)
                res += " " + formatUnit(1, months / 12);
            else
                res += " " + formatUnit(2, months);
        }
        if (days != 0) {
            res += " " + formatUnit(5, days);
        }
        if (milliseconds != 0) {
            // Picks the largest whole unit that divides the milliseconds: hours, then minutes,
            // otherwise whole seconds; the sub-second rest is printed separately below.
            if (milliseconds % 3600000 == 0)
                res += " " + formatUnit(10, milliseconds / 3600000);
            else if (milliseconds % 60000 == 0)
                res += " " + formatUnit(12, milliseconds / 60000);
            else if (milliseconds / 1000 != 0)
                res += " " + formatUnit(13, milliseconds / 1000);
        }
        // Sub-second rest in nanoseconds, printed in the largest exact unit; example: 90500 ms
        // gives 90 seconds here and fraction 500000000, printed as 500 milliseconds.
        int fraction = ((int)(milliseconds % 1000)) * 1000000;
        fraction += extraNanoseconds;
        if (fraction != 0) {
            if (fraction % 1000000 == 0)
                res += " " + formatUnit(14, fraction / 1000000);
            else if (fraction % 1000 == 0)
                res += " " + formatUnit(15, fraction / 1000);
            else
                res += " " + formatUnit(16, fraction);
        }
        if (res.length() == 0) {
            return "0";
        } else {
            // Each part was added with a leading space, which is dropped; an all-zero duration
            // prints "0".
            return res.substring(1);
        }
    }

    public NdDuration add(NdDuration arg) {
        // extraNanoseconds may overflow 999999 or go negative here; the constructor's normalize
        // carries it into milliseconds.
        return new NdDuration(getCalendar(), months + arg.months, days + arg.days, milliseconds + arg.milliseconds, extraNanoseconds + arg.extraNanoseconds);
    }

    public NdDuration subtract(NdDuration arg) {
        return new NdDuration(getCalendar(), months - arg.months, days - arg.days, milliseconds - arg.milliseconds, extraNanoseconds - arg.extraNanoseconds);
    }

    public NdDuration multiply(long arg) {
        // Only milliseconds are multiplied as long; months, days and nanoseconds use arg cast to
        // int.
        int i = (int)arg;
        return new NdDuration(getCalendar(), i * months, i * days, arg * milliseconds, i * extraNanoseconds);
    }

    public NdDuration invert() {
        return new NdDuration(getCalendar(), -months, -days, -milliseconds, -extraNanoseconds);
    }

    public int compareTo(NdComparable o) {
        return compare((NdDuration) o, getCalendar().getMaxDaysInYear(), getCalendar().getMaxDaysInYear());
    }

    private int totalDays() {
        NdCalendar calendar = getCalendar();
        // Example: 14 months and 3 days, with a calendar giving 366 and 31, is 1 × 366 + 2 × 31 +
        // 3 = 431 days.
        return months / 12 * calendar.getMaxDaysInYear() + months % 12 * calendar.getMaxDaysInMonth() + days;
    }

    private long totalMillis() {
        long d = (long)totalDays() * 24 * 60 * 60 * 1000;
        return d + milliseconds;
    }

    /**
     * Orders by total milliseconds, then by extra nanoseconds, whose difference carries the sign.
     */
    public int compare(NdDuration arg, int yearLength, int monthLength) {
        long myTotalMillis = totalMillis();
        long otherTotalMillis = arg.totalMillis();
        if (myTotalMillis < otherTotalMillis) {
            return -1;
        } else if (myTotalMillis > otherTotalMillis) {
            return 1;
        } else {
            return extraNanoseconds - arg.extraNanoseconds;
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof NdDuration)) {
            return false;
        }
        NdDuration that = (NdDuration)o;
        // Field by field, so 12 months and 366 days are not equal even when compare returns 0.
        return months == that.months && days == that.days && milliseconds == that.milliseconds && extraNanoseconds == that.extraNanoseconds;
    }

    public int hashCode() {
        // Hashes the total in milliseconds, so durations with equal fields hash alike.
        long milis = totalMillis();
        return new Date(milis).hashCode();
    }

}
