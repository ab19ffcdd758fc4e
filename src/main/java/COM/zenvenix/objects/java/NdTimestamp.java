package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.util.NdComparable;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

//
// Implements an exact date and time.
//
public final class NdTimestamp
    extends NdCalendarValue
    implements NdSupportJavaClass
{
    //
    // Counts the milliseconds from the reference UTC January 1, 1970
    // time.
    //
    private long millisecondsSinceOrigin;

    //
    // Counts the extra nanoseconds over the millisecond count.
    //
    private int  extraNanoseconds;

    //
    // The timezone for this object.  If null, then local for this
    // calendar system is assumed.
    //
    private TimeZone timeZone;

    //
    // The date without regard to time of day.
    //
    private NdDate date;

    //
    // The time of day without regard to the date.
    //
    private NdTime time;

    //
    // Create an NdTimestamp from the specified java.util.Date value and time zone.
    //
    NdTimestamp(NdCalendar  calendar,
	        Date        date,
		TimeZone    timeZone)
    {
	super(calendar);
	// java.util.Date holds milliseconds only, so extraNanoseconds stays 0. Date and time are
	// derived later on demand.
	millisecondsSinceOrigin = date.getTime();
	this.timeZone           = timeZone;
	this.date               = null;
	this.time               = null;
    }

    //
    // Create an NdTimestamp from the specified java.util.Date value.
    //
    public NdTimestamp(NdCalendar  calendar,
		       Date        date)
    {
	this(calendar, date, null);
    }

    //
    // Create an NdTimestamp from the specified java.sql.Timestamp value.
    // This will be interpretted as a local timestamp.
    //
    public NdTimestamp(NdCalendar  calendar,
		       Timestamp   timestamp)
    {
	super(calendar);
	long javaMillis  = timestamp.getTime();
	int  javaNanos   = timestamp.getNanos();
	millisecondsSinceOrigin =
	    javaMillis;
	// getTime already counts the whole milliseconds of the nanos, so only the remainder in [0,
	// 999999] is kept apart. For example, 123456789 gives 456789.
	extraNanoseconds = javaNanos % 1000000;
	date             = null;
	time             = null;
    }

    //
    // Create the event for the specified date and time
    // specified by the year month, day, hour, minute, second
    // value in the specified time zone.
    //
    NdTimestamp(NdCalendar calendar,
		int        year,
		int        month,
		int        day,
		int        hour,
		int        minute,
		int        second,
		TimeZone   timeZone)
    {
	super(calendar);
	this.date = new NdDate(calendar, year, month, day);
	this.time = new
	    NdTime(calendar, hour, minute, second, 0, 0, timeZone, 0);
	// The time is built with zero milliseconds, nanoseconds and DST offset. If the zone is in
	// daylight time at that moment, the offsets differ, and resolveFields, without adjustment,
	// clears date and time to re-derive them from the instant.
	resolveFields(false);
    }

    //
    // Create an NdTimestamp using the specified date and time objects.
    // If allowOffsetAdjust is set, then the date will be allowed to
    // slide differently from the time of day to maintains its time zone.
    //
    NdTimestamp(NdDate date, NdTime time, boolean allowOffsetAdjust)
    {
	super(date.getCalendar());
	// Get the day offset for the time value.
	int dayOffset = time.getDayOffset();
	// A time value can carry whole days beyond [0, one day). They move to the date so that
	// resolveFields sees an in-range time of day. With dayOffset 1, the date gains a day and the
	// time loses 86400000 ms.
	if (dayOffset != 0) {
	    // Adjust time to fit in the [0, one day) range.
	    try {
		date = date.add(new NdDuration(getCalendar(), 0, dayOffset, 0L, 0));
		// The long literal keeps the product from overflowing int, which would happen from 25 days
		// on.
		time = time.subtract(new NdDuration(getCalendar(), 0, 0, dayOffset * 86400000L, 0));
	    } catch (DateAddException e) {
		// Should never happen.
		throw NdBaseObject.internalError("add error: " + e);
	    }
	}
	this.date = date;
	this.time = time;
	resolveFields(allowOffsetAdjust);
    }

    //
    // Create an NdTimestamp from the milliseconds and time zone value. This
    // constructor requires the date and the time to be undefined.
    //
    NdTimestamp(NdCalendar   calendar,
		long         milliseconds,
		int          nanoseconds,
		TimeZone     timeZone)
    {
	super(calendar);
	millisecondsSinceOrigin = milliseconds;
	extraNanoseconds        = nanoseconds;
	this.timeZone           = timeZone;
	this.date               = null;
	this.time               = null;
	// Callers pass sums and differences of nanosecond counts, which can fall outside [0, 999999].
	normalizeNanoseconds();
    }

    //
    // This method makes sure that the extra nanoseconds run between
    // the 0 to 999999 range by transferring some value to the
    // milliseconds since origin value.  We are assuming the increment
    // is less than plus or minus 1 milliseconds since that's as
    // far as we can tell right now.
    //
    private void normalizeNanoseconds()
    {
	// Only one step is taken, so the input must lie in [-1000000, 2000000). A sum or difference of
	// two values already in [0, 999999] always does. For example, -250000 becomes 750000 and the
	// milliseconds drop by one.
	if (extraNanoseconds < 0) {
	    extraNanoseconds += 1000000;
	    millisecondsSinceOrigin--;
	} else if (extraNanoseconds >= 1000000) {
	    extraNanoseconds -= 1000000;
	    millisecondsSinceOrigin++;
	}
    }

    //
    // This method resolves the date and time fields combination if
    // they don't fit together.  For instance, one -- date or time --
    // is using daylight savings value while the other is not.  In
    // this case, a time shift might occur since the time value needs
    // to stay the same.
    //
    private void resolveFields(boolean allowOffsetAdjust)
    {
	// The time value decides the zone of the whole timestamp.
	timeZone = time.getTimeZone();
	Calendar javaCalendar =
	    getCalendar().newGregorianCalendar(timeZone);
	// Calendar months count from 0 and ours from 1, so month 3 is passed as 2.
	javaCalendar.set(date.getYear(),
			 date.getMonth() - 1,
			 date.getMonthDay(),
			 time.getHour(),
			 time.getMinute(),
			 time.getSecond());
	// Setting six fields leaves the calendar's millisecond field as it was, so it is cleared here.
	// The time's own milliseconds are added just below.
	javaCalendar.set(Calendar.MILLISECOND, 0);
	millisecondsSinceOrigin =
	    javaCalendar.getTime().getTime() + time.getMilliseconds();
	extraNanoseconds = time.getRawNanos();
	// The time fields carry the DST offset they were built with. When the zone's offset at the
	// computed instant differs, the fields and the instant disagree. With adjustment, the instant
	// shifts by the difference: fields built with 0 where the zone gives 3600000 move 3600000 ms
	// later. Otherwise date and time are cleared and recomputed from the instant on demand.
	if (javaCalendar.get(Calendar.DST_OFFSET) != time.getDaylightSavings()) {
	    // We'll have to adjust the time value since there a mismatched
	    // time value, ie. DST +1 versus normal value for instance.
	    if (allowOffsetAdjust && timeZone != null) {
		// Keep current local time but adjust day boundary
		// time value to match new DST value, ie.
		millisecondsSinceOrigin +=
		    javaCalendar.get(Calendar.DST_OFFSET) -
		    time.getDaylightSavings();
	    } else {
		// Flush the lazy evaluated calendar fields to allow recomputation.
		date = null;
		time = null;
	    }
	}
    }

    //
    // Creates the Calendar object corresponding to our timestamp and
    // the original calendar system which determined the type of Calendar.
    //
    private GregorianCalendar createCalendar()
    {
	GregorianCalendar javaCalendar =
	    getCalendar().newGregorianCalendar(timeZone);
	javaCalendar.setTime(new Date(millisecondsSinceOrigin));
	return javaCalendar;
    }

    //
    // This method compute the date and time from the timestamp. Most of time,
    // it will be called lazily, ie. when the date and time value are first
    // requested.
    //
    private void computeDateAndTime()
    {
	// date and time are always set or cleared together, so date alone tells whether both are
	// computed.
	if (date != null)
	    return;
	Calendar javaCalendar = createCalendar();
	date = new NdDate(getCalendar(),
			  javaCalendar.get(Calendar.YEAR),
			  javaCalendar.get(Calendar.MONTH) + 1,
			  javaCalendar.get(Calendar.DATE));
	// Passing the instant's actual DST offset makes the time agree with the instant when it is fed
	// back through resolveFields.
	time = new NdTime(getCalendar(),
			  javaCalendar.get(Calendar.HOUR_OF_DAY),
			  javaCalendar.get(Calendar.MINUTE),
			  javaCalendar.get(Calendar.SECOND),
			  javaCalendar.get(Calendar.MILLISECOND),
			  extraNanoseconds,
			  timeZone,
			  javaCalendar.get(Calendar.DST_OFFSET));
    }

    //
    // Returns the Java date value using the java.util.Date class.
    //
    public Date getJavaDate()
    {
	return new Date(millisecondsSinceOrigin);
    }

    //
    // Returns the Java Timestamp value using the java.sql.Timestamp class.
    //
    public Timestamp getJavaSqlTimestamp()
    {
	Timestamp javaTimestamp = new Timestamp(millisecondsSinceOrigin);
	// new Timestamp(ms) stores the sub-second milliseconds as nanos. Adding extraNanoseconds in
	// [0, 999999] keeps the sum below one second: 123 ms gives 123000000, and adding 456 gives
	// 123000456.
	javaTimestamp.setNanos(javaTimestamp.getNanos() + extraNanoseconds);
	return javaTimestamp;
    }

    //
    // Returns the value's date without the time of day values.
    //
    public NdDate getDate()
    {
	computeDateAndTime();
	return date;
    }

    //
    // Returns the value's time value without the date values.
    //
    public NdTime getTime()
    {
	computeDateAndTime();
	return time;
    }

    //
    // Returns the value's era, ie. current or common for Gregorian calendar system.
    //
    public int getEra()
    {
	return getDate().getEra();
    }

    //
    // Returns value's year within its era (based 1).
    //
    public int getYearInEra()
    {
	return getDate().getYearInEra();
    }

    //
    // Returns date's year value (based 1).
    //
    public int getYear()
    {
	return getDate().getYear();
    }

    //
    // Returns date's month in the year value (based 1).
    //
    public int getMonth()
    {
	return getDate().getMonth();
    }

    //
    // Returns date's day in the month value (based 1).
    //
    public int getMonthDay()
    {
	return getDate().getMonthDay();
    }

    //
    // Returns date's day in the week value (based 1).
    //
    public int getWeekDay()
    {
	return getDate().getWeekDay();
    }

    //
    // Returns date's day in the year value (based 1).
    //
    public int getYearDay()
    {
	return getDate().getYearDay();
    }

    //
    // Returns date's day of the month divided by 7 + 1.
    //
    public int getMonthWeek()
    {
	return getDate().getMonthWeek();
    }

    //
    // Returns date's day of the year divided by 7 + 1.
    //
    public int getYearWeek()
    {
	return getDate().getYearWeek();
    }

    //
    // Returns date's [1, 2 ... 6] week day increasing index for a specific
    // month and year.
    //
    public int getMonthWeekDayIndex()
    {
	return getDate().getMonthWeekDayIndex();
    }

    //
    // Returns date's [1, 2... 6] week day increasing index for a specific year.
    //
    public int getYearWeekDayIndex()
    {
	return getDate().getYearWeekDayIndex();
    }

    //
    // Returns time's hour value [0-23] (base 0).
    //
    public int getHour()
    {
	return getTime().getHour();
    }

    //
    // Returns time's minute within hour value [0-59] (base 0).
    //
    public int getMinute()
    {
	return getTime().getMinute();
    }

    //
    // Returns time's second within minute value [0-59] (base 0).
    //
    public int getSecond()
    {
	return getTime().getSecond();
    }

    //
    // Returns time's millisecond within second value [0-999] (base 0).
    //
    public int getMilliseconds()
    {
	return getTime().getMilliseconds();
    }

    //
    // Returns time's microsecond within millisecond value [0-999] (base 0).
    //
    public int getMicroseconds()
    {
	return getTime().getMicroseconds();
    }

    //
    // Returns time's nanosecond within microsecond value [0-999] (base 0).
    //
    public int getNanoseconds()
    {
	return getTime().getNanoseconds();
    }

    //
    // Returns 0 for AM, and 1 for PM.
    //
    public int getAmPm()
    {
	return getTime().getAmPm();
    }

    //
    // Returns time value's hour value within a 12-hour clock.
    //
    public int getAmPmHour()
    {
	return getTime().getAmPmHour();
    }

    //
    // Returns time value's daylight savings offset as a time duration
    // or null if the local time is not in daylight savings.
    //
    public NdDuration getDaylightOffset()
    {
	return getTime().getDaylightOffset();
    }

    //
    // Gets a flag indicating whether the value is in daylight savings time,
    // ie. whether the daylight offset is not null.
    //
    public boolean inDaylightSavings()
    {
	return getTime().inDaylightSavings();
    }

    //
    // This method returns the time zone associated with this time value.
    //
    public TimeZone getTimeZone()
    {
	return timeZone;
    }

    //
    // This method returns the milliseconds since origin value of this
    // timestamp.
    //
    public long getMillisecondsSinceOrigin()
    {
	return millisecondsSinceOrigin;
    }

    //
    // This method returns the extra nanoseconds value of this
    // timestamp, over the milliseconds since origin.
    //
    public int getExtraNanoseconds()
    {
	return extraNanoseconds;
    }

    //
    // Adds input time duration to the value and returns the result.
    //
    public NdTimestamp add(NdDuration duration)
    {
	// Shortcut if not months or days deltas.
	int months = duration.getMonths();
	int days   = duration.getDays();
	// Without calendar units the result is plain instant arithmetic in the same zone. The
	// nanosecond sum stays within normalizeNanoseconds' one-step range when both parts are in [0,
	// 999999].
	if (months == 0 && days == 0)
	    return new NdTimestamp(getCalendar(),
				   millisecondsSinceOrigin + duration.getMilliseconds(),
				   extraNanoseconds +
				   duration.getExtraNanoseconds(),
				   timeZone);

	try {
	    // Slow route for month changes.
	    NdDate newDate =
		getDate().add(new NdDuration(getCalendar(), months, days, 0L, 0));
	    // Months and days go to the date, and milliseconds and nanoseconds go to the time of day.
	    NdTime newTime =
		getTime().add(new NdDuration(getCalendar(),
					     0,
					     0,
					     duration.getMilliseconds(),
					     duration.getExtraNanoseconds()));
	    // Date and time move separately, and the constructor folds any days the time carries into
	    // the date. Because adjustment is off, a DST change across the move makes the fields
	    // re-derive from the instant.
	    return new NdTimestamp(newDate, newTime, false);
	} catch (DateAddException e) {
	    throw NdBaseObject.internalError("add error: " + e);
	}
    }

    //
    // Subtracts the specified time duration to the value and returns the result.
    //
    public NdTimestamp subtract(NdDuration duration)
    {
	// Shortcut if not months or days deltas.
	int months = duration.getMonths();
	int days   = duration.getDays();
	// This mirrors add. The nanosecond difference lies in [-999999, 999999] when both parts are in
	// [0, 999999].
	if (months == 0 && days == 0)
	    return new NdTimestamp(getCalendar(),
				   millisecondsSinceOrigin -
				   duration.getMilliseconds(),
				   extraNanoseconds -
				     duration.getExtraNanoseconds(),
				   timeZone);

	try {
	    // Slow route for month changes.
	    NdDate newDate =
		getDate().subtract(new NdDuration(getCalendar(), months, days, 0L, 0));
	    NdTime newTime =
		getTime().subtract(new NdDuration(getCalendar(),
						  0,
						  0,
						  duration.getMilliseconds(),
						  duration.getExtraNanoseconds()));
	    // Days carried by the time fold into the date here, as in add.
	    return new NdTimestamp(newDate, newTime, false);
	} catch (DateAddException e) {
	    throw NdBaseObject.internalError("subtract error: " + e);
	}
    }


    //
    // This private method computes the time duration between two timestamps.
    // The flag determines whether the time duration should use a day or a month
    // basic unit for date diffences.
    //
    private NdDuration subtractFields(NdTimestamp timestamp,
				      boolean inMonths)
    {
	// Use dates' diff but careful when there's mismatch between our
	// time value and the timestamp's value as they fall within two
	// different days, for example. A shift up or down from our respective
	// day boundaries might be needed.
	NdDate date       = getDate();
	NdDate refDate    = timestamp.getDate();
	// ourTime and refTime are each timestamp's offset from the instant its own date's getJavaDate
	// returns.
	long   dayTime    = date.getJavaDate().getTime();
	long   refJavaDate = refDate.getJavaDate().getTime();
	long   ourTime    = millisecondsSinceOrigin - dayTime;
	long refTime = timestamp.millisecondsSinceOrigin - refJavaDate;
	// Adjust ref day boundary to fit ours if needed
	if (dayTime < refJavaDate && ourTime > refTime) {
	    // Our day is earlier but our time of day is later, so the reference date moves back one
	    // day to give the day count and the time offset the same sign. With ours on Jan 1 at 23:00
	    // and the reference on Jan 2 at 01:00, refDate becomes Jan 1 and refTime 25 h. The result
	    // is then 0 days and -2 h rather than -1 day and +22 h.
	    try {
		refDate = refDate.subtract(new NdDuration(getCalendar(), 0, 1, 0L, 0));
	    } catch (DateAddException e) {
		// Should never occur.
		NdBaseObject.assert_(false);
	    }
	    refJavaDate = refDate.getJavaDate().getTime();
	    // Recompute new reference time trailer.
	    refTime = timestamp.millisecondsSinceOrigin - refJavaDate;
	} else if (dayTime > refJavaDate && ourTime < refTime) {
	    // Adjust ref day boundary to fit ours if needed
	    try {
		// This is the mirror case: our day is later but our time of day is earlier, so the
		// reference date moves forward one day.
		refDate = refDate.add(new NdDuration(getCalendar(), 0, 1, 0L, 0));
	    } catch (DateAddException e) {
		// Should never occur.
		NdBaseObject.assert_(false);
	    }
	    refJavaDate = refDate.getJavaDate().getTime();
	    // Recompute new reference time trailer.
	    refTime = timestamp.millisecondsSinceOrigin - refJavaDate;
	}

	// Use the day or months delta and then add the hour, minute, second
	// milliseconds offset since the two dates' boundary should now match.
	NdDuration delta = (inMonths ?
	    date.subtractInMonths(refDate) : date.subtractInDays(refDate));

	// Compute the time offset too if needed.
	if (ourTime != refTime ||
	    extraNanoseconds != timestamp.extraNanoseconds) {
	    // Skipped when both time parts match, which leaves the pure day or month delta.
	    NdDuration timeOffset =
		new NdDuration(getCalendar(),
			       0,
			       0,
			       ourTime - refTime,
			       extraNanoseconds - timestamp.extraNanoseconds);
	    // Add this offset to the date/month part.
	    delta = delta.add(timeOffset);
	}
	return delta;
    }

    //
    // Implements the subtraction operator for the timestamp value by returning
    // a time duration of the difference between this value and the input.
    // Uses month based intervals.
    //
    public NdDuration subtractInMonths(NdTimestamp timestamp)
    {
	return subtractFields(timestamp, true);
    }

    //
    // Implements the subtraction operator for the timestamp value by returning
    // a time duration of the difference between this value and the input.
    // Uses day based intervals.
    //
    public NdDuration subtractInDays(NdTimestamp timestamp)
    {
	return subtractFields(timestamp, false);
    }

    //
    // This method implements the subtraction operator for the time value by returning
    // a time duration of the difference between this value and the input.  This method
    // uses the Java time value only for grain.
    //
    public NdDuration subtractInMilliseconds(NdTimestamp timestamp)
    {
	// This is the plain instant difference, ignoring calendar units, and the nanosecond part may
	// be negative.
	return new NdDuration(getCalendar(),
			      0,
			      0,
			      millisecondsSinceOrigin -
			        timestamp.millisecondsSinceOrigin,
			      extraNanoseconds -
				timestamp.extraNanoseconds);
    }

    //
    // This method removes the time zone information and returns the
    // local time.
    //
    public NdTimestamp stripTimeZone()
    {
	// Adjustment is off, so if the zoneless time's DST offset disagrees with the calendar, the
	// fields re-derive from the instant.
	return new NdTimestamp(getDate(), getTime().stripTimeZone(), false);
    }

    ////////////////////////////////////////////////////////////////////
    // Methods from NdComparable
    ////////////////////////////////////////////////////////////////////

    //
    // This method compares the value with another value and returns -1,
    // 0, or +1 depending on whether this value is lesser than, equal
    // to, or greater than the compared object.  Note that objects set in a
    // time zone are invariably compared for their internal millisecond and
    // extra nanoseconds values.
    //
    public int compareTo(NdComparable obj)
    {
	// Any other type throws ClassCastException. Zones are ignored, so values at the same instant
	// in different zones compare as 0 although equals tells them apart.
	NdTimestamp cmp = (NdTimestamp) obj;
	if (millisecondsSinceOrigin < cmp.millisecondsSinceOrigin) {
	    return -1;
	} else if (millisecondsSinceOrigin > cmp.millisecondsSinceOrigin) {
	    return 1;
	} else if (extraNanoseconds < cmp.extraNanoseconds) {
	    return -1;
	} else if (extraNanoseconds > cmp.extraNanoseconds) {
	    return 1;
	} else {
	    return 0;
	}
    }

    ////////////////////////////////////////////////////////////////////
    // Other Methods
    ////////////////////////////////////////////////////////////////////

    //
    // Returns true if the input object is an NdTimestamp that has the
    // same value as ours.
    //
    public boolean equals(Object obj)
    {
	if (!(obj instanceof NdTimestamp)) return false;
	NdTimestamp compared = (NdTimestamp) obj;
	// Zones are compared by reference, so distinct TimeZone instances with the same rules make
	// this false.
	if (millisecondsSinceOrigin == compared.millisecondsSinceOrigin &&
	    extraNanoseconds == compared.extraNanoseconds &&
	    timeZone == compared.timeZone)
	    return true;
	else
	    return false;
    }

    //
    // This method defines a hash code for the object based on the
    // milliseconds since origin, consistent with equals.
    //
    public int hashCode()
    {
	// Only the milliseconds are hashed. Equal objects share them, so their hash codes agree.
	return (new Date(millisecondsSinceOrigin)).hashCode();
    }

    //
    // Returns a string representation of the value.
    //
    public String toString()
    {
	// Reading the year forces date and time to be computed, and years of 0 or less select a
	// different format.
	return getCalendar().
	    getTimestampFormat(getYear() <= 0, timeZone).
		format(getJavaDate());
    }

    //
    // Returns a string representing the String value as expressed
    // using the specified format pattern and the current system
    // locale.
    //
    public String format(String pattern)
    {
	return format(pattern, null);
    }

    //
    // Returns a string representing the String value as expressed
    // using the specified format pattern and the specified locale.
    //
    public String format(String pattern, Locale locale)
    {
	return getCalendar().formatWithPattern(getJavaDate(),
					       pattern,
					       timeZone,
					       locale);
    }

    //
    // Returns a string representing the String value as expressed
    // using the specified format style for both date and time.
    //
    public String format(int formatStyle)
    {
	return getCalendar().
	    format(getJavaDate(), 
		   DateFormat.getDateTimeInstance(formatStyle, formatStyle),
		   timeZone);
    }
}
