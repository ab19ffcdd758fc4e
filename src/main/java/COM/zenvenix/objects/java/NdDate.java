/*
 * Holds a calendar date as a plain year, a 1-based month and a day, and does all field and
 * arithmetic work by converting to and from a GregorianCalendar created by the owning NdCalendar.
 * Every constructor ends in validate(), so instances only exist with month and day in range. Month
 * and day arithmetic goes through GregorianCalendar.add, while subtractInMonths and subtractInDays
 * compute differences directly from the fields and the calendar's month lengths, day counts and
 * Julian to Gregorian switch date. Equality and ordering use only year, month and day.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.util.NdComparable;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
  * A date value held as a year, a month in the range 1..12 and a day in the range 1..31.
  * Years at or before 0 are BC years (year 0 is 1 BC).
  */

public final class NdDate extends NdCalendarValue implements NdSupportJavaClass {

    /**
     * Astronomical year: positive years are AD, 0 and below are BC (see setFromCalendar for the
     * mapping).
     */
    private int year;
    private int month;
    private int day;

    /**
     * Month constants are 1-based, unlike GregorianCalendar's 0-based months, matching the month
     * field.
     */
    public static final int JANUARY = 1;
    public static final int FEBRUARY = 2;
    public static final int MARCH = 3;
    public static final int APRIL = 4;
    public static final int MAY = 5;
    public static final int JUNE = 6;
    public static final int JULY = 7;
    public static final int AUGUST = 8;
    public static final int SEPTEMBER = 9;
    public static final int OCTOBER = 10;
    public static final int NOVEMBER = 11;
    public static final int DECEMBER = 12;

    /**
     * Weekday constants reuse GregorianCalendar's values so getWeekDay results compare directly
     * with them.
     */
    public static final int MONDAY = GregorianCalendar.MONDAY;
    public static final int TUESDAY = GregorianCalendar.TUESDAY;
    public static final int WEDNESDAY = GregorianCalendar.WEDNESDAY;
    public static final int THURSDAY = GregorianCalendar.THURSDAY;
    public static final int FRIDAY = GregorianCalendar.FRIDAY;
    public static final int SATURDAY = GregorianCalendar.SATURDAY;
    public static final int SUNDAY = GregorianCalendar.SUNDAY;

    public static final int BC = GregorianCalendar.BC;
    public static final int AD = GregorianCalendar.AD;

    NdDate(NdCalendar calendar, int year, int month, int day) {
        super(calendar);
        this.year = year;
        this.month = month;
        this.day = day;
        validate();
    }

    public NdDate(NdCalendar calendar, java.util.Date dateValue) {
        super(calendar);
        GregorianCalendar gregorianCalendar = calendar.newGregorianCalendar(null);
        gregorianCalendar.setTime(dateValue);
        setFromCalendar(gregorianCalendar);
    }

    private NdDate(NdCalendar calendar, GregorianCalendar gregorianCalendar) {
        super(calendar);
        setFromCalendar(gregorianCalendar);
    }

    /**
     * GregorianCalendar reports BC years counting up from 1 (1 BC is 1), so 1 - year maps 1 BC to
     * 0 and 2 BC to -1.
     */
    private void setFromCalendar(GregorianCalendar gregorianCalendar) {
        year = gregorianCalendar.get(GregorianCalendar.YEAR);
        // GregorianCalendar months are 0-based; add one to match the 1-based field.
        month = gregorianCalendar.get(GregorianCalendar.MONTH) + 1;
        day = gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH);
        if (gregorianCalendar.get(GregorianCalendar.ERA) == GregorianCalendar.BC) {
            year = 1 - year;
        }
        validate();
    }


    /**
     * Checks ranges only; a day is not compared with the length of its month.
     */
    private void validate() {
        NdBaseObject.assert_(month >= 1 && month <= 12);
        NdBaseObject.assert_(day >= 1 && day <= 31);
    }

    private GregorianCalendar toGregorianCalendar() {
        GregorianCalendar gregorianCalendar = getCalendar().newGregorianCalendar(null);
        // The 0-based month is restored here, and the time is forced to midnight.
        gregorianCalendar.set(year, month - 1, day, 0, 0, 0);
        // set(y, m, d, h, m, s) leaves MILLISECOND as it was, so it is cleared here; otherwise
        // getJavaDate and hashCode would carry a varying millisecond part.
        gregorianCalendar.set(GregorianCalendar.MILLISECOND, 0);
        return gregorianCalendar;
    }

    public java.util.Date getJavaDate() {
        return toGregorianCalendar().getTime();
    }

    public java.sql.Date getJavaSqlDate() {
        // The java.sql.Date constructor takes years since 1900 and a 0-based month.
        return new java.sql.Date(year - 1900, month - 1, day);
    }

    private DateAddException invalidDurationException() {
        return new DateAddException(NdStrings.getString("InvalidDurationForDateArithmetics"));
    }

    public NdDate add(NdDuration duration) throws DateAddException {
        // Only whole months and days are allowed; any time part, even a fraction, is rejected.
        if (duration.getMilliseconds() != 0 || duration.getExtraNanoseconds() != 0) {
            throw invalidDurationException();
        }
        int months = duration.getMonths();
        int days = duration.getDays();
        // A zero duration returns this instance unchanged instead of a copy.
        if (months == 0 && days == 0) {
            return this;
        }
        GregorianCalendar gregorianCalendar = toGregorianCalendar();
        // Months are added before days, and GregorianCalendar clamps the day to the new month's
        // length, so the order changes results: January 30 plus 1 month and 1 day in a non-leap
        // year gives February 28 then March 1, whereas days first would give January 31 then
        // February 28.
        if (months != 0) {
            gregorianCalendar.add(GregorianCalendar.MONTH, months);
        }
        if (days != 0) {
            gregorianCalendar.add(GregorianCalendar.DAY_OF_MONTH, days);
        }
        return new NdDate(getCalendar(), gregorianCalendar);
    }

    public NdDate subtract(NdDuration duration) throws DateAddException {
        if (duration.getMilliseconds() != 0 || duration.getExtraNanoseconds() != 0) {
            throw invalidDurationException();
        }
        int months = duration.getMonths();
        int days = duration.getDays();
        if (months == 0 && days == 0) {
            return this;
        }
        // Same order as add: months are taken off first, then days, each negated.
        GregorianCalendar gregorianCalendar = toGregorianCalendar();
        if (months != 0) {
            gregorianCalendar.add(GregorianCalendar.MONTH, -months);
        }
        if (days != 0) {
            gregorianCalendar.add(GregorianCalendar.DAY_OF_MONTH, -days);
        }
        return new NdDate(getCalendar(), gregorianCalendar);
    }

    /**
     * Both this and stampAt build an NdTimestamp from this date and the time; they differ only in
     * the boolean passed.
     */
    public NdTimestamp add(NdTime time) {
        return new NdTimestamp(this, time, false);
    }

    public NdTimestamp stampAt(NdTime time) {
        return new NdTimestamp(this, time, true);
    }

    private NdDate julianGregorianDate() {
        return getCalendar().getJulianGregorianDate();
    }

    private int julianGregorianGap() {
        return getCalendar().getJulianGregorianGap();
    }

    /**
     * Result is months and remaining days from that to this. A negative day remainder with a
     * positive month count borrows one month; example: March 5 minus January 20 gives 2 months and
     * -15 days, then 1 month and -15 + 28 = 13 days when February has 28 days.
     */
    public NdDuration subtractInMonths(NdDate that) {
        int day = this.day;
        int dayOfOtherMonth = that.day;
        int month = this.month;
        int otherMonth = that.month;
        int year = this.year;
        int otherYear = that.year;

        int dayAdjust = day - dayOfOtherMonth;
        int monthAdjust = year * 12 + month - (otherYear * 12 + otherMonth);
        if (monthAdjust > 0) {
            if (dayAdjust < 0) {
                monthAdjust--;
                // Borrowed days come from the month before this one; for January that is December,
                // so 31 is used directly.
                dayAdjust += month == 1 ? 31 : getCalendar().monthLength(year, month - 1);
            }
        } else if (monthAdjust < 0) {
            // Mirror case for a negative span: January 20 minus March 5 gives -2 months and 15
            // days, becoming -1 month and 15 - 31 = -16 days.
            if (dayAdjust > 0) {
                monthAdjust++;
                dayAdjust -= getCalendar().monthLength(year, month);
            }
        }
        // correct for the days skipped at the Julian to Gregorian switch
        NdDate gregorian = julianGregorianDate();
        // Only when this date lies in the switch year is the day count shifted by the calendar's
        // gap, depending on whether this day and the day it is measured from lie on opposite sides
        // of the skipped days.
        if (year == gregorian.year) {
            if (month == gregorian.month) {
                if (day <= gregorian.day) {
                    if (day - dayAdjust > gregorian.day + julianGregorianGap()) {
                        dayAdjust += julianGregorianGap();
                    }
                }
                if (day > gregorian.day + julianGregorianGap()) {
                    if (day - dayAdjust <= gregorian.day) {
                        dayAdjust -= julianGregorianGap();
                    }
                }
            } else if (otherMonth == gregorian.month && monthAdjust == 0) {
                if (dayOfOtherMonth <= gregorian.day) {
                    if (dayAdjust >= julianGregorianGap()) {
                        dayAdjust -= julianGregorianGap();
                    }
                } else if (dayOfOtherMonth > gregorian.day + julianGregorianGap()) {
                    if (dayAdjust <= -julianGregorianGap()) {
                        dayAdjust += julianGregorianGap();
                    }
                }
            }
        }
        return new NdDuration(getCalendar(), monthAdjust, dayAdjust, 0, 0);
    }

    public NdDuration subtractInDays(NdDate that) {
        // Within one month the plain day difference is exact, except in the switch year where the
        // calendar's dayOfYear must account for skipped days.
        if (year == that.year && month == that.month && year != julianGregorianDate().year) {
            return new NdDuration(getCalendar(), 0, day - that.day, 0, 0);
        }
        int day = getCalendar().dayOfYear(year, month, this.day);
        int otherDay = getCalendar().dayOfYear(that.year, that.month, that.day);
        // daysBeforeYear is added only across years; within one year both offsets would be equal
        // and cancel.
        if (year != that.year) {
            day += getCalendar().daysBeforeYear(year);
            otherDay += getCalendar().daysBeforeYear(that.year);
        }
        return new NdDuration(getCalendar(), 0, day - otherDay, 0, 0);
    }



    public int getEra() {
        // Year 0 and earlier are BC, matching getYearInEra.
        return year >= 1 ? AD : BC;
    }

    public int getYearInEra() {
        return year >= 1 ? year : (1 - year);  // year 0 is 1 BC, year -1 is 2 BC, etc.
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    };

    public int getMonthDay() {
        return day;
    }

    public int getWeekDay() {
        return toGregorianCalendar().get(GregorianCalendar.DAY_OF_WEEK);
    }

    public int getYearDay() {
        return toGregorianCalendar().get(GregorianCalendar.DAY_OF_YEAR);
    }

    public int getMonthWeek() {
        return toGregorianCalendar().get(GregorianCalendar.WEEK_OF_MONTH);
    }

    public int getYearWeek() {
        return toGregorianCalendar().get(GregorianCalendar.WEEK_OF_YEAR);
    }

    public int getMonthWeekDayIndex() {
        return toGregorianCalendar().get(GregorianCalendar.DAY_OF_WEEK_IN_MONTH);
    }

    public int getYearWeekDayIndex() {
        // Counts 7-day blocks from January 1 rather than calendar weeks: day 1 to 7 gives 1, day
        // 15 gives 14 / 7 + 1 = 3.
        return (getYearDay() - 1) / 7 + 1;
    }

    /**
     * Orders by year, then month, then day, returning the first non-zero difference rather than
     * just its sign; a non-NdDate argument throws ClassCastException from the cast.
     */
    public int compareTo(NdComparable o) {
        NdDate that = (NdDate)o;
        int diff = year - that.year;
        if (diff != 0) {
            return diff;
        }
        diff = month - that.month;
        if (diff != 0) {
            return diff;
        }
        diff = day - that.day;
        return diff;
    }

    public boolean equals(Object value) {
        if (!(value instanceof NdDate)) {
            return false;
        }
        NdDate d = (NdDate)value;
        if (d.year != year || d.month != month || d.day != day) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Derived from midnight of this date, so dates with equal fields hash alike under the same
        // calendar.
        return getJavaDate().hashCode();
    }

    public String toString() {
        // The flag asks the calendar for its format for dates in year 0 or earlier, i.e. BC dates.
        return this.getCalendar().getDateFormat(year <= 0 ).format(getJavaDate());
    }

    public String format(String stringpattern) {
        // Uses no explicit locale.
        return format(stringpattern, null);
    }

    public String format(String stringpattern, Locale locale) {
        return getCalendar().formatWithPattern(getJavaDate(), stringpattern, null, locale);
    }

    public String format(int defaultFormat) {
        // defaultFormat is a DateFormat style constant such as DateFormat.SHORT.
        return getCalendar().format(getJavaDate(), DateFormat.getDateInstance(defaultFormat),  null);
    }

}
