package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.util.NdComparable;

import java.sql.Time;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

// implementation note: a time value is kept in four parts:
//
// time of the day, expressed as milliseconds since midnight;
// additional nanoseconds below one millisecond;
// daylight-savings offset in milliseconds (0 = none);
// time zone, which may be null.


/**
 * NdTime encapsulates time values to millisecond precision;
 * values may be associated with a time zone.
 *
 */

public final class NdTime extends NdCalendarValue
    implements NdSupportJavaClass {

    // integral number of milliseconds since midnight
    // all times are treated as if they were on 1/1/1970
    private long millis;
    // additional number of nanoseconds since midnight
    // guaranteed betwen 0 and 1000000-1
    private int nanos;
    // daylight-savings offset in millis (0 = none)
    private int daylightSavings;
    /**
     * May be null. A null zone on either side makes comparisons use raw millis.
     */
    private TimeZone timeZone;

    // constants
    static final long MILLIS_PER_SECOND = 1000;
    /**
     * Derived units: an hour is 3,600,000 ms and a day is 86,400,000 ms.
     */
    static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
    // large positive offset, a whole number of days, added before dividing
    // so that negative millis values give correct time components
    private static final long EPOCH_OFFSET_MILLIS = 4611686018371200000L;
    public static final int AM = 0;
    public static final int PM = 1;

    // the millis include the daylight-savings offset in effect for the
    // given date in the given time zone, which is also kept separately.
    NdTime (NdCalendar calendar, Date dv, TimeZone timeZone) {
        super(calendar);
        Calendar bc = getCalendar().newGregorianCalendar(timeZone);
        bc.setTime(dv);
        // The wall-clock fields already reflect daylight time, so the offset is only kept apart.
        // For 14:30 with a one-hour offset, millis is 52,200,000 and getHour reports 14.
        daylightSavings = bc.get(bc.DST_OFFSET);      
        millis = bc.get(bc.HOUR_OF_DAY) * MILLIS_PER_HOUR +
            bc.get(bc.MINUTE) * MILLIS_PER_MINUTE +
            bc.get(bc.SECOND) * MILLIS_PER_SECOND +
            bc.get(bc.MILLISECOND);
        this.timeZone = timeZone;
	nanos = 0;
    }

    // the given daylight-savings offset is added to the millis and kept.
    NdTime (NdCalendar calendar, Date dv, TimeZone timeZone, int daylightSavings) {
        super(calendar);
        Calendar bc = getCalendar().newGregorianCalendar(timeZone);
        bc.setTime(dv);
        millis = bc.get(bc.HOUR_OF_DAY) * MILLIS_PER_HOUR +
            bc.get(bc.MINUTE) * MILLIS_PER_MINUTE +
            bc.get(bc.SECOND) * MILLIS_PER_SECOND +
            bc.get(bc.MILLISECOND) +
	    daylightSavings;
        this.timeZone = timeZone;
        this.daylightSavings = daylightSavings;
	nanos = 0;
    }

    public NdTime (NdCalendar calendar, Date dv) {
        this (calendar, dv, null, 0);
    }

    // create a time object from the specified components;
    // time zone may be null, daylightSavings is an offset in millis (0 = none)
    NdTime (NdCalendar calendar, int hour, int minute, int second, int milliseconds, int nanoseconds, TimeZone timeZone, int daylightSavings) {
        super (calendar);
	// Computed in int arithmetic with no range checks on the parts. For 1:02:03.004 the result is
	// 3,723,004. Nanoseconds must already be below 1,000,000.
	millis = ((hour * 3600) + (minute * 60) + second ) * 1000 + milliseconds;
	this.timeZone = timeZone;
        this.daylightSavings = daylightSavings;
	nanos = nanoseconds;
	checkNanos();
    }

    // create a new time object by explicitly specifying the millis
    // and the nanos.
    // this constructor *does* modify the specified millis and nanos values
    // to ensure that the resulting object is valid!
    NdTime (NdCalendar calendar, long millis, int nanos, TimeZone timeZone, int daylightSavings) {
	super(calendar);
	this.millis = millis;
	this.nanos = nanos;
	this.timeZone = timeZone;
        this.daylightSavings = daylightSavings;
	// Carries at most one millisecond, so only nanos between -1,000,000 and 1,999,999 can be
	// repaired. For example, -1 becomes 999,999 and millis drops by one. Anything further out
	// fails checkNanos.
	normalizeNanos();
	checkNanos();
    }

    private void normalizeNanos() {
	// make sure that 0<=nanos<1000000 by carrying into millis
	if (nanos<0){
	    nanos += 1000000;
	    millis -= 1;
	} else 
	    if (nanos>=1000000) {
		nanos -= 1000000;
		millis += 1;
	    }
    }

    private void checkNanos() 
    {
	NdBaseObject.assert_(nanos >= 0 && nanos < 1000000);
    }

    // calendar for this time of day on 1 January 1970 in the time zone,
    // or on 1 July 1970 when daylight time is requested and an offset is set
    private GregorianCalendar getCalendarTime(boolean useDaylightTime)
    {
	GregorianCalendar bc = getCalendar().newGregorianCalendar(timeZone);
	// The hour, minute and second are reduced modulo a day, so any day offset is lost here.
	bc.set(1970,
               (useDaylightTime && daylightSavings != 0) ? bc.JULY : bc.JANUARY,
               1,
               getHour(),
               getMinute(),
               getSecond()
               );
	bc.set(bc.MILLISECOND,getMilliseconds());
        // Without daylight time, the offset added at construction is taken back out.
        if (daylightSavings != 0 && !useDaylightTime) {
            bc.add(bc.MILLISECOND, -daylightSavings);
        }
	return bc;
    }

    // get the calendar time as in getCalendarTime and convert to epoch millis.
    private long getEpochMillis()
    {
	return getCalendarTime(false).getTime().getTime();
    }


    /**
     * return the time as a Java Date value.
     */
    public Date getJavaDate() {
	return getCalendarTime(false).getTime();
    }

    /**
     * return the time as a java.sql.time object.
     */
    public Time getJavaSqlTime() {
        // Milliseconds and nanoseconds are dropped.
        return new Time (getHour(), getMinute(), getSecond());
    }

    /**
     * return the time zone of the current value.
     */
    public TimeZone getTimeZone() {
	return timeZone;
    }


    long getRawMillis() {
	return millis;
    }

    int getRawNanos() {
	return nanos;
    }

    
    /**
     * return an integral number, indicating how many days this time
     * value is away from calendar midnight on January 1st 1970;
     * (-n denotes n days before; +n denotes n days after) computed
     * without regard to daylight savings.
     */
    public int getDayOffset()
    {
	// Java division truncates toward zero. Adding a positive whole number of days keeps the
	// dividend positive so the result floors. For millis = -1, the day offset is -1 and the time
	// reads 23:59:59.999, and 90,000,000 gives +1 day at 01:00.
	long epochOffsetDays = EPOCH_OFFSET_MILLIS / MILLIS_PER_DAY;
	long v = (EPOCH_OFFSET_MILLIS + millis)/MILLIS_PER_DAY - epochOffsetDays;
	return (int)v;
    }

    /**
     * return the hour component of the current value in 24-hour base.
     */
    public int getHour() {
        // Uses the same offset, so the result is always 0..23, even for negative millis.
        return (int) ((millis + EPOCH_OFFSET_MILLIS) / MILLIS_PER_HOUR % 24);
    }

    /**
     * return the minute component of the current value in 24-hour base.
     */
    public int getMinute() {
        return (int) ((millis + EPOCH_OFFSET_MILLIS) / MILLIS_PER_MINUTE % 60);
    }

    /**
     * return the second component of the current value in 24-hour base.
     */
    public int getSecond() {
        return (int) ((millis + EPOCH_OFFSET_MILLIS) / MILLIS_PER_SECOND % 60);
    }

    /**
     * return the millisecond component of the current value.
     */
    public int getMilliseconds() {
        return (int) ((millis + EPOCH_OFFSET_MILLIS) % MILLIS_PER_SECOND);
    }

    /**
     * return the microsecond component of the current value.
     */
    public int getMicroseconds()
    {
	// Includes the millisecond part. 123 ms plus 456,789 nanos gives 123,456 microseconds and
	// 123,456,789 nanoseconds, both within int range.
	return getMilliseconds()*1000+nanos/1000;
    }

    /**
     * return the nanosecond component of the current value.
     */
    public int getNanoseconds()
    {
	return getMilliseconds()*1000000+nanos;
    }

    /**
     * return 0 (AM) if the current time is in the morning;
     * 1 (PM) if the current time is in the afternoon.
     */
    public int getAmPm() {
        return (getHour() < 12) ? AM : PM;
    }

    /**
     * return the hour component of the current value in 12-hour base.
     */
    public int getAmPmHour() {
        int hour = getHour() % 12;
        // Both 0 and 12 map to 12.
        return (hour == 0) ? 12 : hour;
    }

    /**
     * Returns the daylight savings offset as a duration in milliseconds.
     */
    public NdDuration getDaylightOffset()
    {
        return new NdDuration(getCalendar(),0,0,daylightSavings,0);
    }

    /**
     * Returns whether this time carries a daylight savings offset.
     */
    public boolean inDaylightSavings()
    {
        if (daylightSavings == 0)
            return false;
        return true;    // it was on.        
    }
    
    /* returns the raw daylight savings offset.
    */
    int getDaylightSavings()
    {
        return daylightSavings;
    }


//	**********************
//	comparison and arithmetics	
//	**********************

    private void checkDuration(NdDuration theDuration) throws DateAddException
    {
	// Only pure millisecond and nanosecond durations are allowed. Any month or day part throws.
	if ((theDuration.getMonths() !=0) || (theDuration.getDays()!=0))
	{
	    throw new DateAddException(NdStrings.getString("InvalidDurationForTimeArithmetics"));
	}
    }

    /**
     * add an {@link NdDuration}.
     *
     * @exception DateAddException if the duration contains
     *   non-zero months or days
     */
    public NdTime add (NdDuration duration)
        throws DateAddException 
    {
	checkDuration(duration);
        // no need to use a GregorianCalendar since the time is already
        // in milliseconds.
        long newMillis = millis + duration.getMilliseconds();
	int newNanos = nanos + duration.getExtraNanoseconds();
	return new NdTime (getCalendar(), newMillis, newNanos, timeZone,
                           daylightSavings);
    }

    /**
     * subtract an {@link NdDuration}.
     *
     * @exception DateAddException if the duration contains
     *   non-zero months or days
     */
    public NdTime subtract (NdDuration duration)
        throws DateAddException 
    {
	checkDuration(duration);
        // no need to use a GregorianCalendar since the time is already
        // in milliseconds.
        long newMillis = millis - duration.getMilliseconds();
	int newNanos = nanos - duration.getExtraNanoseconds();
	return new NdTime (getCalendar(), newMillis, newNanos, timeZone,
                           daylightSavings);
    }

    // are two milliseconds values, taken in two different time zones,
    // equal or not?  If not, how far apart are they?
    private long millisDifference (NdTime that) {
        // If either zone is null, raw millis are compared with any daylight offsets still
        // included.
        if (timeZone == null || that.timeZone == null)
            return millis - that.millis;
        // Zones are compared by identity. Two equal but distinct zone objects take the
        // absolute-instant path.
        if (that.timeZone != timeZone) {
	    // different time zones: materialize both as absolute
	    // instants and compare those
	    return (getEpochMillis() - that.getEpochMillis());
        } else {
            // With the same zone, daylight offsets are removed, so summer and winter values
            // compare on standard time.
            return (millis - daylightSavings) - (that.millis - that.daylightSavings);
        }
    }

    /**
     * return the duration between this time and another.
     * Result will be negative when this time is earlier than a subtracted one.
     */
    public NdDuration subtract (NdTime that) {

	// difference of nanoseconds is guaranteed between -999999 and 999999
	long difference = millisDifference (that);
	if (nanos == that.nanos) {
	    return new NdDuration(getCalendar(), 0, 0, difference, 0);
	} else {
	    // A temporary NdTime is used only to borrow the nanosecond carry. A 5 ms difference with
	    // nanos 100 against 300,000 gives -299,900, which becomes 4 ms and 700,100 nanos.
	    NdTime difTime = new NdTime 
		(getCalendar(), difference, (int)(nanos) - (int)(that.nanos),
                 timeZone, 0);
	    return new NdDuration
		(getCalendar(), 0, 0, difTime.millis, difTime.nanos);
	}
    }

    public NdTime stripTimeZone () {
	// Drops the zone and the offset field, but millis keep any offset already added.
	return new NdTime (getCalendar(), millis, nanos, null, 0);
    }

    public int compareTo (NdComparable another) {

        // Throws ClassCastException for anything other than NdTime.
        NdTime anotherTime = (NdTime) another;

        // can't cast the millisecond difference to int since that
        // might overflow Integer.MIN_VALUE or Integer.MAX_VALUE!
        long diff = millisDifference (anotherTime);
        if (diff < 0)
            return -1;
        if (diff > 0)
            return 1;
        // millis were equal, compare nanos
        if ((long) nanos < (long) anotherTime.nanos)
            return -1;
        if ((long) nanos > (long) anotherTime.nanos)
            return 1;
        return 0;
    }

    

    /*
     * two times are equal when all components match and they share
     * the same time zone instance.
     */
    public boolean equals (Object anotherObject) {

        // different classes => different values
        if  (! (anotherObject instanceof NdTime) )
            return false;

        NdTime anotherTime = (NdTime) anotherObject;
        
        // Uses raw fields and zone identity. Times that compareTo treats as equal across zones can
        // still be unequal here.
        if (this.millis == anotherTime.millis &&
            this.nanos == anotherTime.nanos &&
            this.daylightSavings == anotherTime.daylightSavings &&
            this.timeZone == anotherTime.timeZone)
            return true;
        else
            return false;
    }

    public int hashCode ()
    {
	// hash on the milliseconds via a Date; nanos are not used
	return new Date(millis).hashCode();
    }

    public String toString() {

        // format the time of day, then append the day offset if any
	String result = 
	getCalendar().getTimeFormat(timeZone).format(getCalendarTime(true).getTime());

	int dayOffset = getDayOffset();
	if (dayOffset != 0) {
	    // Produces, for example, " (+2 days)" or " (-1 day)".
	    result += (" (" + (dayOffset > 0 ? "+" + dayOffset : ""+dayOffset) + 
		       (Math.abs(dayOffset) > 1 ? " days" : " day") + ")");
	}

	return result;
    }

    /**
     * express this value in a given pattern, as understood by
     * java.text.SimpleDateFormat.
     *
     * @param pattern  a valid pattern for SimpleDateFormat
     */
    public String format (String pattern)
    {
     	return format(pattern,null);
    }	    

    /**
     * express this value in a given pattern for the given locale.
     */
    public String format (String pattern, Locale locale)
    {
	return
            getCalendar().formatWithPattern
            (getCalendarTime(true).getTime(), pattern, timeZone, locale);
    }
    
    // format with a predefined DateFormat time style, such as DateFormat.SHORT
    public String format (int simpleDateFormat) 
    {
	return
            getCalendar().format
            (getCalendarTime(true).getTime(),
             DateFormat.getTimeInstance(simpleDateFormat), timeZone);
    }
}
