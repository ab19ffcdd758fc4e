/*
 * Exercises NdCalendar and its date, time, timestamp and duration values: arithmetic, differences,
 * week lookups, parsing and printing. Durations are built as units(unit, count). The expected
 * strings and sums show what each unit code counts, such as 2 for months, 5 for days and 10 for
 * hours. The four-number NdDuration constructor takes months, days, milliseconds and nanoseconds.
 */
package COM.zenvenix.objects.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class NdCalendarTest {

    private static final TimeZone PARIS = TimeZone.getTimeZone("Europe/Paris");

    /**
     * Every test but the Paris one uses this calendar; its UTC zone has no daylight-saving shifts.
     */
    private final NdCalendar calendar = new NdCalendar(TimeZone.getTimeZone("UTC"), Locale.US);

    private NdDuration units(int unit, long count) {
        return new NdDuration(calendar, unit, count);
    }

    private NdDate date(int year, int month, int day) {
        return calendar.date(year, month, day);
    }

    @Test
    public void datesMoveByMonthsThenDays() throws Exception {
        // A month added to 31 January 2000 stops at 29 February, the last day of that leap month.
        assertEquals(date(2000, 2, 29), date(2000, 1, 31).add(units(2, 1)));
        // Months are added before days: 30 January 2001 plus a month clamps to 28 February, and
        // then a day gives 1 March.
        assertEquals(date(2001, 3, 1), date(2001, 1, 30).add(new NdDuration(calendar, 1, 1, 0, 0)));
        // A year back from 1 March 2000 gives 1 March 1999, and a day back from that gives 28
        // February, since 1999 is not leap.
        assertEquals(date(1999, 2, 28), date(2000, 3, 1).subtract(units(1, 1)).subtract(units(5, 1)));
        assertEquals(date(2000, 1, 4), date(2000, 1, 1).add(units(5, 3)));
        assertTrue(date(2000, 1, 31).compareTo(date(2000, 2, 1)) < 0);
        assertTrue(date(2001, 1, 1).compareTo(date(2000, 12, 31)) > 0);
    }

    @Test
    public void dayAndMonthDifferencesFollowTheCalendarRules() {
        // 1 March 2000 to 1 March 2001 spans no 29 February, so the difference is 365 days.
        assertEquals(units(5, 365), date(2001, 3, 1).subtractInDays(date(2000, 3, 1)));
        // The century from 1900 has 24 leap days, 1904 to 1996, because 1900 is not leap: 36500 +
        // 24 = 36524.
        assertEquals(units(5, 36524), date(2000, 1, 1).subtractInDays(date(1900, 1, 1)));
        // 1582 loses the ten days after 4 October.
        assertEquals(units(5, 355), date(1583, 1, 1).subtractInDays(date(1582, 1, 1)));
        // 4 and 15 October 1582 follow each other, one day apart.
        assertEquals(units(5, 1), date(1582, 10, 15).subtractInDays(date(1582, 10, 4)));
        // 1500 counts as leap although it is a century year not divisible by 400, so years before
        // the switch use the every-fourth-year rule.
        assertTrue(calendar.isLeap(1500) && !calendar.isLeap(1700) && calendar.isLeap(2000));
        assertEquals(31, calendar.monthLength(2001, 8));
        assertEquals(30, calendar.monthLength(2001, 9));

        // Months come first, then days. 20 January plus one month is 20 February; 8 days to the
        // end of February 2001 plus 5 more reach 5 March, 13 in all. Backwards, 5 March minus a
        // month is 5 February, which is 16 days after 20 January.
        assertEquals(new NdDuration(calendar, 1, 13, 0, 0), date(2001, 3, 5).subtractInMonths(date(2001, 1, 20)));
        assertEquals(new NdDuration(calendar, -1, -16, 0, 0), date(2001, 1, 20).subtractInMonths(date(2001, 3, 5)));
    }

    /**
     * monthWeekDay takes the week that holds the first of the month, here starting on Sunday 29
     * July, so its Monday falls in the previous month.
     */
    @Test
    public void weekDaysAreFoundByWeekOfTheMonth() {
        // 1 August 2001 is a Wednesday; US weeks start on Sunday.
        assertEquals(date(2001, 7, 30), calendar.monthWeekDay(2001, 8, 1, NdDate.MONDAY));
        // The first Monday of August 2001 is the 6th, so the second is the 13th.
        assertEquals(date(2001, 8, 13), calendar.indexedMonthWeekDay(2001, 8, 2, NdDate.MONDAY));
        assertEquals(NdDate.WEDNESDAY, date(2001, 8, 1).getWeekDay());
    }

    @Test
    public void badDatesAndDurationsAreRefused() {
        try {
            // Month 13 fails an internal assertion, not a parse error.
            date(2000, 13, 1);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Internal error: assertion failed", e.getMessage());
        }
        try {
            calendar.date("31st of Smarch");
            fail();
        } catch (ParseException e) {
            assertEquals("The date or time cannot be read at \"31st of Smarch\"", e.getMessage());
        }
        // tryParseDate gives null instead of throwing, and the text left over after the date, the
        // x, makes it fail.
        assertNull(calendar.tryParseDate("2000-01-31x"));
        try {
            // units(10, 1), one hour, cannot be added to a date.
            date(2000, 1, 1).add(units(10, 1));
            fail();
        } catch (DateAddException e) {
            assertEquals("Only months and days can be added to or subtracted from a date", e.getMessage());
        }
        try {
            // A time takes no day unit.
            calendar.time(10, 0, 0).subtract(units(5, 1));
            fail();
        } catch (DateAddException e) {
            assertEquals("Months and days cannot be added to or subtracted from a time", e.getMessage());
        }
    }

    @Test
    public void textIsReadByTheFirstFormatThatTakesItAll() throws Exception {
        // The formats are tried in turn; the first one that reads the text in full gives the date,
        // and an explicit pattern may be given instead.
        assertEquals(date(2000, 1, 31), calendar.date("Jan 31, 2000"));
        assertEquals(date(2000, 1, 31), calendar.date("31-Jan-2000"));
        assertEquals(date(2000, 1, 31), calendar.date("2000-01-31", "yyyy-MM-dd"));
        assertEquals(calendar.time(23, 5, 0), calendar.time("23:05:00"));
        assertEquals(calendar.timestamp(2000, 1, 31, 23, 0, 0), calendar.timestamp("31-Jan-2000 23:00:00"));

        // A zone named in the text stays with the time.
        NdTime eastern = calendar.time("14:30:00 EST");
        assertEquals(14, eastern.getHour());
        // EST is five hours behind UTC, a raw offset of -18000000 milliseconds, and the hour stays
        // 14 as written.
        assertEquals(-5 * 3600000, eastern.getTimeZone().getRawOffset());
    }

    @Test
    public void timesWrapAroundMidnightAndCountTheDays() throws Exception {
        NdTime time = calendar.time(10, 30, 0);
        // 10:30 plus 15 hours is 25:30, kept as 1:30 with a day offset of 1 and printed with (+1
        // day); 11 hours back reaches 23:30 the day before.
        NdTime late = time.add(units(10, 15));
        assertEquals(1, late.getHour());
        assertEquals(1, late.getDayOffset());
        assertEquals("1:30:00 AM (+1 day)", late.toString());
        assertEquals(-1, time.subtract(units(10, 11)).getDayOffset());
        // 12:00 minus 10:30 comes out as 90 of unit 12, which counts minutes.
        assertEquals(units(12, 90), calendar.time(12, 0, 0).subtract(time));
        assertTrue(time.compareTo(calendar.time(9, 0, 0)) > 0);

        NdTime withNanos = time.add(units(16, 1500));
        // The expected difference keeps the nanosecond part apart from the milliseconds: -1
        // millisecond and 1500 nanoseconds.
        assertEquals(new NdDuration(calendar, 0, 0, -1, 1500), withNanos.subtract(time.add(units(15, 1000))));
    }

    @Test
    public void aZonedTimeFromAJavaDateKeepsTheWallClock() {
        NdCalendar paris = new NdCalendar(PARIS, Locale.US);
        // 12:30 UTC on 1 July 2000 is 14:30 summer time in Paris.
        Date summer = new Date(962454600000L);
        NdTime time = new NdTime(paris, summer, PARIS);
        NdTimestamp stamp = new NdTimestamp(paris, summer, PARIS);

        // The hour is the Paris wall clock, and the time taken from the timestamp compares equal
        // to it.
        assertEquals(14, time.getHour());
        assertTrue(time.inDaylightSavings());
        assertEquals(0, time.compareTo(stamp.getTime()));
        // getJavaDate of a time holds only the milliseconds into the UTC day, that is, the instant
        // modulo MILLIS_PER_DAY.
        assertEquals(summer.getTime() % NdTime.MILLIS_PER_DAY, time.getJavaDate().getTime());
    }

    @Test
    public void timestampsMoveByCalendarUnitsAndSubtractByDayBoundaries() {
        NdTimestamp stamp = calendar.timestamp(2000, 1, 31, 23, 0, 0);
        // A month added to 31 January at 23:00 clamps to 29 February and keeps the time of day.
        assertEquals(calendar.timestamp(2000, 2, 29, 23, 0, 0), stamp.add(units(2, 1)));
        // 23:00 plus a day and three hours crosses midnight into 2 February at 02:00.
        assertEquals(calendar.timestamp(2000, 2, 2, 2, 0, 0), stamp.add(units(5, 1).add(units(10, 3))));
        assertEquals(calendar.timestamp(2000, 1, 30, 22, 0, 0), stamp.subtract(units(5, 1).add(units(10, 1))));

        NdTimestamp nextDay = calendar.timestamp(2000, 2, 1, 1, 0, 0);
        // The two timestamps lie two hours apart across midnight, and subtractInDays gives that as
        // -2 or 2 hours.
        assertEquals(units(10, -2), stamp.subtractInDays(nextDay));
        assertEquals(units(10, 2), nextDay.subtractInDays(stamp));
        // 20 January to 5 March 2000 is a month and 14 days, since February 2000 has 29 days.
        assertEquals(new NdDuration(calendar, 1, 14, 0, 0),
                calendar.timestamp(2000, 3, 5, 12, 0, 0).subtractInMonths(calendar.timestamp(2000, 1, 20, 12, 0, 0)));
        assertTrue(stamp.compareTo(nextDay) < 0);

        java.sql.Timestamp sql = new java.sql.Timestamp(1000);
        sql.setNanos(123456789);
        NdTimestamp fromSql = new NdTimestamp(calendar, sql);
        // The Timestamp keeps whole seconds in its time and the fraction in nanos, so 1 second
        // plus 123456789 nanoseconds gives 1123 milliseconds; the round trip equals the original,
        // and Timestamp.equals compares nanos as well.
        assertEquals(1123, fromSql.getMillisecondsSinceOrigin());
        assertEquals(sql, fromSql.getJavaSqlTimestamp());
    }

    @Test
    public void durationsNormalizePrintAndCompareByApproximateLength() {
        assertEquals("2 years", units(1, 2).toString());
        // 14 months print as they are, not as a year and 2 months.
        assertEquals("14 months 3 days", units(2, 14).add(units(5, 3)).toString());
        // 5400 of unit 13 prints as 90 minutes, not as 1 hour 30 minutes.
        assertEquals("90 minutes", units(13, 5400).toString());
        assertEquals("1 second 500 milliseconds", units(14, 1500).toString());
        assertEquals("500 milliseconds", units(14, 500).toString());
        assertEquals("6 hours", units(10, 2).multiply(3).toString());
        // 2 days minus 1 of unit 3 plus 5 days prints 0, so unit 3 counts weeks of 7 days.
        assertEquals("0", units(5, 2).subtract(units(3, 1)).add(units(5, 5)).toString());

        NdDuration borrowed = new NdDuration(calendar, 0, 0, 0, -1);
        // -1 nanosecond is stored as -1 millisecond plus 999999 nanoseconds, so the nanosecond
        // part is not negative here.
        assertEquals(-1, borrowed.getMilliseconds());
        assertEquals(999999, borrowed.getExtraNanoseconds());

        // By approximate length a month equals 31 days and exceeds 30, and 25 hours exceed one
        // day.
        assertEquals(0, units(2, 1).compareTo(units(5, 31)));
        assertTrue(units(2, 1).compareTo(units(5, 30)) > 0);
        assertTrue(units(10, 25).compareTo(units(5, 1)) > 0);
    }
}
