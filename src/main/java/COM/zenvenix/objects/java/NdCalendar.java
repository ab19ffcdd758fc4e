/*
 * Provides a calendar tied to one time zone and locale that creates, formats and parses NdDate,
 * NdTime and NdTimestamp values and supplies the day arithmetic those values rely on. The
 * constructor fixes the zone and locale, builds fixed US-English patterns and the four locale
 * styles, and loads an optional compatibility pattern; the default formatters stay unset until a
 * setter gives them a pattern. isLeap, monthLength, daysBeforeYear and dayOfYear apply Julian
 * rules up to the switch date and Gregorian rules after it, removing the gap days. Parsing tries a
 * fixed series of formats in turn, demands that one consume the whole text, and reads any parsed
 * zone back through ParseCalendar.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

public final class NdCalendar extends NdBaseObject implements NdSupportJavaClass
{
    /**
     * Zone given to every format built here and used by format() whenever the caller passes no
     * zone.
     */
    private TimeZone          timeZone;
    private Locale locale;
    /**
     * Last date counted under Julian rules; isLeap, daysBeforeYear and dayOfYear compare years and
     * months against it.
     */
    private NdDate            julianGregorianDate;
    /**
     * Number of days dropped at the switch; daysBeforeYear subtracts it for every later year and
     * dayOfYear for later days of the switch year.
     */
    private int               julianGregorianGap;
    /**
     * The first seven formats below use fixed US-English patterns, and the others use the locale's
     * SHORT, MEDIUM, LONG and FULL styles; all carry the calendar's zone once the constructor has
     * run.
     */
    private DateFormat        dateWithEraFormat, dayMonthYearFormat,
                              shortDateFormat, mediumDateFormat, longDateFormat, fullDateFormat,
                              timeZoneFormat, hourMinuteSecondFormat,
                              shortTimeFormat, mediumTimeFormat, longTimeFormat, fullTimeFormat,
                              dateTimeEraZoneFormat, dateTimeZoneFormat, dateTimeFormat,
                              shortDateTimeFormat, mediumDateTimeFormat,
                              longDateTimeFormat, fullDateTimeFormat;

    /**
     * Formatters built from caller-given patterns; while one is null, the matching getXxxFormat
     * method falls back to a medium style format.
     */
    private SimpleDateFormat  defaultDateFormatter, defaultTimeFormatter,
                              defaultTimestampFormatter;

    /**
     * Upper bounds on days per year and per month, read through the package-level getters.
     */
    private int                           maxDaysInYear = 366, maxDaysInMonth = 31;

    /**
     * Unit codes that continue past 14, the millisecond code in getUnitName, so that getUnits and
     * getUnitName can cover sub-millisecond units.
     */
    public static final int               MICROSECOND = 15, NANOSECOND = 16;

    /**
     * Locale names for months and weekdays, used by the name lookups and by month(String) and
     * weekDay(String).
     */
    private DateFormatSymbols             formatSymbols;

    /**
     * Base name of the resource bundle that holds the compatibility patterns, resolved under this
     * class's package path.
     */
    private static final String compatDateFormatsResource = "NdCompatDateFormats";

      // Optional date format loaded from a resource bundle.
    private DateFormat                    compatDateFormat;

	/**
	 * Loads the compatibility medium date format for the locale, trying
	 * language and country, then language, then the plain key.
	 */
	private SimpleDateFormat loadCompatDateFormat(final Locale locale)
	{
		// Turns the dotted package name into a slash path, so the bundle is looked up next to this
		// class.
		final String packagename = NdBeanInfo.getPackageName(NdCalendar.class).replace('.', '/');
		final String bundlename = packagename + "/" + NdCalendar.compatDateFormatsResource;
		PropertyResourceBundle bundle = null;

		// A missing bundle, or one that is not property based (the cast fails), is reported on
		// standard error and rethrown unchecked, which aborts the constructor.
		try
		{
			bundle = (PropertyResourceBundle) ResourceBundle.getBundle(bundlename);
		}
		catch (final Exception e)
		{
			System.err.println(NdStrings.formatWithTwoArgs("ExceptionReadCompatibilityDateFormatsResourceFile", bundlename, e.toString()));
			throw new RuntimeException(NdStrings.formatWithTwoArgs("ExceptionReadCompatibilityDateFormatsResourceFile", bundlename, e.toString()));
		}

		String patternName = "CompatMediumDateFormat";
		final String language = locale.getLanguage();
		final String country = locale.getCountry();
		String pattern = null;

		try
		{
			// A locale fr_CA, for example, tries the key CompatMediumDateFormat_fr_CA first.
			pattern = (String) bundle.getObject(patternName + '_' + language + '_' + country);
		}
		catch (final MissingResourceException e)
		{
			try
			{
				pattern = (String) bundle.getObject(patternName + '_' + language);
			}
			catch (final MissingResourceException e1)
			{
				try
				{
					pattern = (String) bundle.getObject(patternName);
				}
				catch (final MissingResourceException e2)
				{
				}
			}
		}

		SimpleDateFormat format = null;
		if (pattern != null) {
	    	// The pattern is interpreted with the given locale, so month and day names in it
	    	// follow that language.
	    	format = new SimpleDateFormat(pattern, locale);
		}

		return format;
	}

    /**
     * Builds every fixed and locale-style format once and pins it to the given zone, so later
     * parsing needs no per-call setup; the default formatters start unset.
     */
    public NdCalendar(final TimeZone zone, final Locale locale)
    {
        super();
        this.timeZone = zone;
        this.locale = locale;

        this.formatSymbols = new DateFormatSymbols(this.locale);

        // Sets the switch to 4 October 1582 with a 10-day gap, so the next Gregorian date is 15
        // October.
        this.julianGregorianDate = new NdDate(this, 1582, 10, 4);
        this.julianGregorianGap = 10;
        this.dateWithEraFormat = new SimpleDateFormat("dd-MMM-yyyy G", Locale.US);
        this.dateWithEraFormat.setTimeZone(zone);
        this.dayMonthYearFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        this.dayMonthYearFormat.setTimeZone(zone);

        this.hourMinuteSecondFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        this.hourMinuteSecondFormat.setTimeZone(zone);

        this.timeZoneFormat = new SimpleDateFormat("HH:mm:ss z", Locale.US);
        this.timeZoneFormat.setTimeZone(zone);

        this.dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
        this.dateTimeFormat.setTimeZone(zone);

        this.dateTimeZoneFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z", Locale.US);
        this.dateTimeZoneFormat.setTimeZone(zone);

        this.dateTimeEraZoneFormat = new SimpleDateFormat("dd-MMM-yyyy G HH:mm:ss z", Locale.US);
        this.dateTimeEraZoneFormat.setTimeZone(zone);

          // Locale-dependent formats in the four JDK styles.

        this.shortDateFormat =
            DateFormat.getDateInstance(DateFormat.SHORT, this.locale);
        this.shortDateFormat.setTimeZone(zone);
        this.shortTimeFormat =
            DateFormat.getTimeInstance(DateFormat.SHORT, this.locale);
        this.shortTimeFormat.setTimeZone(zone);
        this.shortDateTimeFormat =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, this.locale);
		this.shortDateTimeFormat.setTimeZone(zone);

        this.mediumDateFormat =
            DateFormat.getDateInstance(DateFormat.MEDIUM, this.locale);
        this.mediumDateFormat.setTimeZone(zone);

        this.mediumTimeFormat =
            DateFormat.getTimeInstance(DateFormat.MEDIUM, this.locale);
        this.mediumTimeFormat.setTimeZone(zone);

        this.mediumDateTimeFormat =
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, this.locale);
		this.mediumDateTimeFormat.setTimeZone(zone);

        this.longDateFormat =
            DateFormat.getDateInstance(DateFormat.LONG, this.locale);
        this.longDateFormat.setTimeZone(zone);
        this.longTimeFormat =
            DateFormat.getTimeInstance(DateFormat.LONG, this.locale);
        this.longTimeFormat.setTimeZone(zone);
        this.longDateTimeFormat =
            DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, this.locale);
		this.longDateTimeFormat.setTimeZone(zone);

        this.fullDateFormat =
            DateFormat.getDateInstance(DateFormat.FULL, this.locale);
        this.fullDateFormat.setTimeZone(zone);
        this.fullTimeFormat =
            DateFormat.getTimeInstance(DateFormat.FULL, this.locale);
        this.fullTimeFormat.setTimeZone(zone);
        this.fullDateTimeFormat =
            DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, this.locale);
		this.fullDateTimeFormat.setTimeZone(zone);

		// Loaded last; a missing bundle throws from here, while a missing key only leaves the
		// format null.
		this.compatDateFormat = this.loadCompatDateFormat(locale);
 		if (this.compatDateFormat != null)
			this.compatDateFormat.setTimeZone(zone);

        this.defaultDateFormatter = null;
        this.defaultTimeFormatter = null;
        this.defaultTimestampFormatter = null;
    }

    /**
     * Returns the shared date object itself rather than a new one.
     */
    public NdDate getJulianGregorianDate()
    {
        return this.julianGregorianDate;
    }

    public int getJulianGregorianGap()
    {
        return this.julianGregorianGap;
    }

    /**
     * Lets package code move the switch date and gap; the assert_ call demands a non-null date and
     * a gap of zero or more.
     */
    void setJulianGregorianDate(final NdDate julianGregorianDate, final int julianGregorianGap)
    {
        assert_(julianGregorianDate != null && julianGregorianGap >= 0);

        this.julianGregorianDate = julianGregorianDate;
        this.julianGregorianGap = julianGregorianGap;
    }

    /**
     * Builds a new GregorianCalendar in this calendar's zone and locale on each call, so the value
     * comes from the locale's week rules.
     */
    public int getFirstDayOfWeek()
    {
        return this.newGregorianCalendar((TimeZone) null).getFirstDayOfWeek();
    }

    public int getMinimalDaysInFirstWeek()
    {
        return this.newGregorianCalendar((TimeZone) null).getMinimalDaysInFirstWeek();
    }

    /**
     * Every year divisible by 4 is leap up to and including the switch year; after it, century
     * years must also divide by 400, so 1500 is leap, 1900 is not and 2000 is.
     */
    public boolean isLeap(final int year)
    {
        if (year % 4 != 0)
            return false;

          // Gregorian Calendar:

        if (year <= this.julianGregorianDate.getYear() ||
                year % 100 != 0)
            return true;

        if (year % 400 != 0)
            return false;

        return true;
    }

    /**
     * Expects months 1 to 12: up to July odd months have 31 days and even 30, and from August the
     * parity flips, so month 8 gives 31 and month 9 gives 30.
     */
    public int monthLength(final int year, final int month)
    {
        if (month == 2)
        {
            if (this.isLeap(year))
                return 29;
            else
                return 28;
        }
        else if (month < 8)
        {
            if (month % 2 == 0)
                return 30;
            else
                return 31;
        }
        else
        {
            if (month % 2 == 0)
                return 31;
            else
                return 30;
        }
    }

    /**
     * Counts days in all years before the given one: 365 per year plus one per fourth year, less
     * century years from 1700 on unless divisible by 400, less the gap once the switch year is
     * passed.
     */
    int daysBeforeYear(final int year)
    {
        final int y = year - 1;

        // Century corrections start after 1600, so for year 2001 y16 is 400: 2000*365 + 500 - 4 +
        // 1 - 10 = 730487.
        final int y16 = y >= 1600 ? y - 1600 : 0;
        // Any year after the switch year, measured from the previous year y, loses the gap days
        // once.
        final int julianMinus = y >= this.julianGregorianDate.getYear() ? - this.julianGregorianGap : 0;

        return (y * 365 + y / 4 - y16 / 100 + y16 / 400 + julianMinus);
    }

      // Zero-based day of the year, skipping the Julian-Gregorian gap in the switch year.
    int dayOfYear(final int year, final int month, final int day)
    {
        int dayOfYear = (month - 1) * 31 + day - 1;

        if (month < 3)
            return dayOfYear;

        // February is 28 or 29 days, so months after it lose 3 or 2 of the assumed 62 days.
        if (this.isLeap(year))
            dayOfYear -= 2;
        else
            dayOfYear -= 3;

        if (month < 4)
            return dayOfYear;
        else if (month < 8)
        {
            // From April to July every second month is short by one; May 1 common is 4*31 - 3 - 1
            // = 120.
            dayOfYear -= (month - 3) / 2;
            return dayOfYear;
        }

          // Gregorian Calendar:

        final NdDate jgDate = this.julianGregorianDate;
        final int jgYear = jgDate.getYear();
        final int jgMonth = jgDate.getMonth();

        // Reached only for months from August on, since earlier months have returned; in 1582, 15
        // October is past 4 + 10, so it loses 10 days: 9*31 + 14 - 3 - 10 - 3 = 277.
        if (year == jgYear && (month > jgMonth || month == jgMonth &&
                day > jgDate.getMonthDay() + this.julianGregorianGap))
            dayOfYear -= this.julianGregorianGap;

        // From August the short months fall on even months; August 1 common is 7*31 - 3 - 2 = 212.
        dayOfYear -= (month - 4) / 2;
        return dayOfYear;
    }

    /**
     * Returns a new array each call, holding the same codes that getUnitName accepts, from years
     * down to nanoseconds.
     */
    public int[] getUnits()
    {
        return new int[] { 1, 2,
        3, 5,
                           10, 12, 13,
                           14, NdCalendar.MICROSECOND, NdCalendar.NANOSECOND };
    }

    /**
     * Maps each unit code to its English singular or plural name; any other code raises an
     * internal error.
     */
    public String getUnitName(final int unit, final boolean plural)
    {
        switch (unit)
        {
        case 1:
            if (plural)
                return "years";
            else
                return "year";
        case 2:
            if (plural)
                return "months";
            else
                return "month";
        case 3:
            if (plural)
                return "weeks";
            else
                return "week";
        case 5:
            if (plural)
                return "days";
            else
                return "day";
        case 10:
            if (plural)
                return "hours";
            else
                return "hour";
        case 12:
            if (plural)
                return "minutes";
            else
                return "minute";
        case 13:
            if (plural)
                return "seconds";
            else
                return "second";
        case 14:
            if (plural)
                return "milliseconds";
            else
                return "millisecond";
        case NdCalendar.MICROSECOND:
            if (plural)
                return "microseconds";
            else
                return "microsecond";
        case NdCalendar.NANOSECOND:
            if (plural)
                return "nanoseconds";
            else
                return "nanosecond";
        default:
            throw internalError("Bad unit");
        }
    }

    int getMaxDaysInYear()
    {
        return this.maxDaysInYear;
    }

    int getMaxDaysInMonth()
    {
        return this.maxDaysInMonth;
    }

    /**
     * A null zone falls back to this calendar's zone; the locale always comes from this calendar.
     */
    GregorianCalendar newGregorianCalendar(final TimeZone timeZone)
    {
        return new GregorianCalendar(timeZone == null ? this.timeZone : timeZone, this.locale);
    }

    public NdDate currentDate()
    {
        return new NdDate(this, new Date());
    }

    /**
     * The flag decides whether the current time carries this calendar's zone or no zone at all.
     */
    public NdTime currentTime(final boolean zoneFlag)
    {
        return new NdTime(this, new Date(), zoneFlag ? this.timeZone : null);
    }

    public NdTimestamp currentTimestamp(final boolean zoneFlag)
    {
        return new NdTimestamp(this, new Date(), zoneFlag ? this.timeZone : null);
    }

    public NdDate date(final int year, final int month, final int day)
    {
        return new NdDate(this, year, month, day);
    }

    /**
     * Treats the year as its January, so week ordinals count from the first week of the year.
     */
    public NdDate yearWeekDay(final int year, final int weekOrdinal, final int weekDay)
    {
        return this.monthWeekDay(year, 1, weekOrdinal, weekDay);
    }

    /**
     * Builds the date from the locale's week rules: week 1 contains day minimalDaysInFirstWeek of
     * the month, and the result is reached by adding days to that date.
     */
    public NdDate monthWeekDay(final int year, final int month, final int weekOrdinal, final int weekDay)
    {
        final int minimalDaysInFirstWeek = this.getMinimalDaysInFirstWeek();
        final int firstDayOfWeek = this.getFirstDayOfWeek();

          // The first week is the one containing this day of the month.
        final NdDate firstWeekDate = new NdDate(this, year, month, minimalDaysInFirstWeek);

        firstWeekDate.getWeekDay();

        // Position of that day within a week starting on firstDayOfWeek; with first day 1 and the
        // date on weekday 4, this gives 3.
        final int startWeekDay = (firstWeekDate.getWeekDay() + 7 - firstDayOfWeek) % 7;

        // Can be negative, placing the date before the month; with the values above, week 2
        // weekday 2 gives 7 + 1 - 3 = 5, and week 1 gives -2.
        final int days =
            (weekOrdinal - 1) * 7 + (weekDay + 7 - firstDayOfWeek) % 7 - startWeekDay;

        try
        {
            // A failed add is turned into an internal error, so callers never see
            // DateAddException.
            return firstWeekDate.add(new NdDuration(this, 0, days, 0L, 0));
        }
        catch (final DateAddException q)
        {
            throw internalError("date add");
        }
    }

      // Counts weeks from the first day of the month.
    public NdDate indexedMonthWeekDay(final int year, final int month, final int weekOrdinal, final int weekDay)
    {
        final NdDate date = new NdDate(this, year, month, 1);

        final int days = (weekOrdinal - 1) * 7 + (weekDay + 7 - date.getWeekDay()) % 7;

        try
        {
            return date.add(new NdDuration(this, 0, days, 0L, 0));
        }
        catch (final DateAddException q)
        {
            throw internalError("date add");
        }
    }

    public NdDate indexedYearWeekDay(final int year, final int weekOrdinal, final int weekDay)
    {
        return this.indexedMonthWeekDay(year, 1, weekOrdinal, weekDay);
    }

    /**
     * A null duration gives 0; otherwise its millisecond count, cast to int, becomes the last
     * constructor argument.
     */
    public NdTime time(final int hour, final int minute, final int second, final TimeZone timeZone, final NdDuration microsecond)
    {
        return new NdTime(this, hour, minute, second, 0, 0, timeZone,
                          microsecond == null ? 0 : (int) microsecond.getMilliseconds());
    }

    public NdTime time(final int hour, final int minute, final int second)
    {
        return new NdTime(this, hour, minute, second, 0, 0, (TimeZone) null, 0);
    }

    public NdTimestamp timestamp(final int year, final int month, final int day,
                                 final int hour, final int minute, final int second, final TimeZone timeZone)
    {
        return new NdTimestamp(this, year, month, day, hour, minute, second, timeZone);
    }

    public NdTimestamp timestamp(final int year, final int month, final int day,
                                 final int hour, final int minute, final int second)
    {
        return new NdTimestamp(this, year, month, day, hour, minute, second, (TimeZone) null);
    }

    public NdDate date(final Date date)
    {
        return new NdDate(this, date);
    }

    public NdTime time(final Date date)
    {
        return new NdTime(this, date);
    }

    public NdTimestamp timestamp(final Date date)
    {
        return new NdTimestamp(this, date);
    }

    /**
     * Returns null while no default pattern is set.
     */
    public String getDefaultDateFormat()
    {
        if (this.defaultDateFormatter == null)
            return null;
        else
            return this.defaultDateFormatter.toPattern();
    }

    /**
     * Null clears the formatter so that the medium style is used again; a pattern is bound to this
     * calendar's locale and zone, and SimpleDateFormat rejects an invalid one with
     * IllegalArgumentException.
     */
    public void setDefaultDateFormat(final String defaultDateFormat)
    {
        if (defaultDateFormat == null)
            this.defaultDateFormatter = null;
        else
        {
            this.defaultDateFormatter = new SimpleDateFormat(defaultDateFormat, this.locale);
            this.defaultDateFormatter.setTimeZone(this.timeZone);
        }
    }

    public String getDefaultTimeFormat()
    {
        if (this.defaultTimeFormatter == null)
            return null;
        else
            return this.defaultTimeFormatter.toPattern();
    }

    public void setDefaultTimeFormat(final String defaultTimeFormat)
    {
        if (defaultTimeFormat == null)
            this.defaultTimeFormatter = null;
        else
        {
            this.defaultTimeFormatter = new SimpleDateFormat(defaultTimeFormat, this.locale);
            this.defaultTimeFormatter.setTimeZone(this.timeZone);
        }
    }

    public String getDefaultTimestampFormat()
    {
        if (this.defaultTimestampFormatter == null)
            return null;
        else
            return this.defaultTimestampFormatter.toPattern();
    }

    public void setDefaultTimestampFormat(final String defaultTimestampFormat)
    {
        if (defaultTimestampFormat == null)
            this.defaultTimestampFormatter = null;
        else
        {
            this.defaultTimestampFormatter =
                new SimpleDateFormat(defaultTimestampFormat, this.locale);
            this.defaultTimestampFormatter.setTimeZone(this.timeZone);
        }
    }

    /**
     * Returns the given format itself when no zone is passed; otherwise it returns a new format in
     * that zone, leaving the shared one untouched.
     */
    private DateFormat adaptFormat(final DateFormat format, final boolean usesEra, final TimeZone timeZone)
    {

          // Here we add an era or time zone specifier to the pattern when a time zone is given.

        if (timeZone == null)
            return format;

        DateFormat localFormat;

        if (format instanceof SimpleDateFormat)
        {
            String pattern = ((SimpleDateFormat) format).toPattern();

            // Adds an era field after the last year letter when asked and absent, so a pattern
            // such as "MMM d, y h:mm a" becomes "MMM d, y G h:mm a".
            if (usesEra && pattern.indexOf('G') < 0)
            {
                final int yearPosition = pattern.lastIndexOf('y');
                pattern = pattern.substring(0, yearPosition + 1) + " G" +
                          pattern.substring(yearPosition + 1);
            }
            // A zone field is appended when missing, so the output names the zone the value is
            // shown in.
            if (pattern.indexOf('z') < 0)
                pattern += " z";

            localFormat = new SimpleDateFormat(pattern, this.locale);
        }
        else
            localFormat = (DateFormat) format.clone();

        localFormat.setTimeZone(timeZone);
        return localFormat;
    }

    /**
     * Passes no zone to adaptFormat, so the era flag has no effect here and the shared medium date
     * format is returned as is.
     */
    DateFormat getDateFormat(final boolean usesEra)
    {
        if (this.defaultDateFormatter != null)
            return this.defaultDateFormatter;
        else
            return this.adaptFormat(this.mediumDateFormat, usesEra, null);
    }

    /**
     * A default formatter set by the caller takes precedence over the zone-adapted medium time
     * format.
     */
    DateFormat getTimeFormat(final TimeZone timeZone)
    {
        if (this.defaultTimeFormatter != null)
            return this.defaultTimeFormatter;
        else
            return this.adaptFormat(this.mediumTimeFormat, false, timeZone);
    }

    DateFormat getTimestampFormat(final boolean usesEra, final TimeZone timeZone)
    {
        if (this.defaultTimestampFormatter != null)
            return this.defaultTimestampFormatter;
        else
            return this.adaptFormat(this.mediumDateTimeFormat, usesEra, timeZone);
    }

    /**
     * Builds a new SimpleDateFormat on each call; a null locale means this calendar's locale.
     */
    String formatWithPattern(final Date date, final String pattern, final TimeZone timeZone, final Locale l)
    {
        Locale locale = l;

        if (locale == null)
            locale = this.locale;

        return this.format(date, new SimpleDateFormat(pattern, locale), timeZone);
    }

    /**
     * Sets the zone on the format passed in, so a shared format keeps that zone for later calls
     * until it is set again.
     */
    String format(final Date date, final DateFormat format, final TimeZone timeZone)
    {
        if (timeZone == null)
        	format.setTimeZone(this.timeZone);
        else
        	format.setTimeZone(timeZone);           
        return format.format(date);
    }

    /**
     * Accepts a result only when the whole text was consumed: parsing "12-Jan-2020x" with
     * dd-MMM-yyyy stops at index 11 and throws with the remainder "x" and offset 11.
     */
    private Date parseStrict(final DateFormat format, final String text)
    throws ParseException
    {
        final ParsePosition parsePosition = new ParsePosition(0);
        Date               date = null;

        try
        {
            // This parse overload signals failure by returning null rather than throwing a
            // ParseException.
            date = format.parse(text, parsePosition);
        }
        catch (final RuntimeException q)
        {
              // Produce a new condition rather than rethrow.
            throw new RuntimeException(
                NdStrings.formatWithArg("JDKParsingError", text));
        }

        if (date == null || parsePosition.getIndex() < text.length())
        {
            throw new ParseException(
                NdStrings.formatWithArg("DateParseError", text.substring(parsePosition.getIndex())),
                parsePosition.getIndex());
        }

        return date;
    }

    /**
     * The result of parseStrict is never null here, since a null date throws instead.
     */
    private NdDate parseDate(final String text, final DateFormat format) throws ParseException
    {
        final Date date = this.parseStrict(format, text);
        assert_(date != null);
        return new NdDate(this, date);
    }

    /**
     * Turns a parse failure into null, so a caller can try the next format; runtime errors still
     * propagate.
     */
    private NdDate parseDateOrNull(final String text, final DateFormat format)
    {
        try
        {
            return this.parseDate(text, format);
        }
        catch (final ParseException q)
        {
            return null;
        }
    }

    /**
     * Installs a ParseCalendar on the format to learn whether the text named a zone; the format
     * keeps that calendar after the call.
     */
    private NdCalendarValue parseCalendarValue(final String text,
            final DateFormat format, final Locale locale, final boolean hasDate)
    throws ParseException
    {
        TimeZone timeZone = null;
        Date date;
        int dstOffset = 0;

        final Calendar formatCalendar = format.getCalendar();

        if (formatCalendar instanceof GregorianCalendar)
        {
            // The new calendar copies only the zone of the format's calendar and takes the given
            // locale.
            final ParseCalendar parseCalendar = new ParseCalendar(formatCalendar, locale);
            format.setCalendar(parseCalendar);
            date = this.parseStrict(format, text);
            timeZone = parseCalendar.getZone();
            dstOffset = parseCalendar.getDstOffset();
        }
        else
            date = this.parseStrict(format, text);

        assert_(date != null);

        // With a date part the result is a timestamp; otherwise a time that also keeps the parsed
        // DST offset.
        if (hasDate)
            return new NdTimestamp(this, date.getTime(), 0, timeZone);
        else
            return new NdTime(this, date, timeZone, dstOffset);
    }

    private NdTime parseTime(final String text, final DateFormat format, final Locale locale)
    throws ParseException
    {
        // The cast holds because a false flag makes parseCalendarValue build an NdTime.
        return (NdTime) this.parseCalendarValue(text, format, locale, false);
    }

    private NdTime parseTimeOrNull(final String text, final DateFormat format, final Locale locale)
    {
        try
        {
            return this.parseTime(text, format, locale);
        }
        catch (final ParseException q)
        {
            return null;
        }
    }

    private NdTimestamp parseTimestamp(final String text, final DateFormat format, final Locale locale)
    throws ParseException
    {
        // The cast holds because a true flag makes parseCalendarValue build an NdTimestamp.
        return (NdTimestamp) this.parseCalendarValue(text, format, locale, true);
    }

    private NdTimestamp parseTimestampOrNull(final String text, final DateFormat format, final Locale locale)
    {
        try
        {
            return this.parseTimestamp(text, format, locale);
        }
        catch (final ParseException q)
        {
            return null;
        }
    }

    /**
     * Parses with a new pattern format in the given locale and this calendar's zone; text that
     * does not fully match throws ParseException.
     */
    public NdDate date(final String s, final String pattern, final Locale locale)
    throws ParseException
    {
        final DateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(this.timeZone);
        return this.parseDate(s, format);
    }

    public NdDate date(final String s, final String pattern)
    throws ParseException
    {
        return this.date(s, pattern, this.locale);
    }

    /**
     * Tries the locale styles from short to full, then the compatibility pattern if one was
     * loaded, then "dd-MMM-yyyy"; only the last try, with the era, lets its ParseException reach
     * the caller.
     */
    public NdDate date(final String s)
    throws ParseException
    {
        NdDate date = this.parseDateOrNull(s, this.shortDateFormat);
        if (date != null)
            return date;
        date = this.parseDateOrNull(s, this.mediumDateFormat);
        if (date != null)
            return date;
        date = this.parseDateOrNull(s, this.longDateFormat);
        if (date != null)
            return date;
        date = this.parseDateOrNull(s, this.fullDateFormat);
        if (date != null)
            return date;
		if (this.compatDateFormat != null)
		{
			date = this.parseDateOrNull(s, this.compatDateFormat);
			if (date != null)
				return date;
		}
        date = this.parseDateOrNull(s, this.dayMonthYearFormat);
        if (date != null)
            return date;

          // This may throw an exception:
        date = this.parseDate(s, this.dateWithEraFormat);
        assert_(date != null);

        return date;
    }

    /**
     * Returns null instead of throwing ParseException; runtime errors raised during parsing still
     * propagate.
     */
    public NdDate tryParseDate(final String s)
    {
        try
        {
            return this.date(s);
        }
        catch (final ParseException q)
        {
            return null;
        }
    }

    public NdTime time(final String s, final String pattern, final Locale locale)
    throws ParseException
    {
        final DateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(this.timeZone);
        return this.parseTime(s, format, locale);
    }

    public NdTime time(final String s, final String pattern)
    throws ParseException
    {
        return this.time(s, pattern, this.locale);
    }

    /**
     * Tries the locale time styles, then the US "HH:mm:ss"; the final US pattern with a zone is
     * the only try whose failure is thrown.
     */
    public NdTime time(final String s)
    throws ParseException
    {
        NdTime time = this.parseTimeOrNull(s, this.shortTimeFormat, this.locale);
        if (time != null)
            return time;
        time = this.parseTimeOrNull(s, this.mediumTimeFormat, this.locale);
        if (time != null)
            return time;
        time = this.parseTimeOrNull(s, this.longTimeFormat, this.locale);
        if (time != null)
            return time;
        time = this.parseTimeOrNull(s, this.fullTimeFormat, this.locale);
        if (time != null)
            return time;

        // The US formats pass Locale.US to the parse calendar as well, matching their English zone
        // names.
        time = this.parseTimeOrNull(s, this.hourMinuteSecondFormat, Locale.US);
        if (time != null)
            return time;

          // This may throw an exception:
        time = this.parseTime(s, this.timeZoneFormat, Locale.US);
        assert_(time != null);

        return time;
    }

    public NdTime tryParseTime(final String s)
    {
        try
        {
            return this.time(s);
        }
        catch (final ParseException q)
        {
            return null;
        }
    }

    public NdTimestamp timestamp(final String s, final String pattern, final Locale locale)
    throws ParseException
    {
        final DateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(this.timeZone);
        return this.parseTimestamp(s, format, locale);
    }

    public NdTimestamp timestamp(final String s, final String pattern)
    throws ParseException
    {
        return this.timestamp(s, pattern, this.locale);
    }

    /**
     * Tries the locale date-time styles, then the US patterns without and with a zone; the pattern
     * with era and zone is the last try and may throw.
     */
    public NdTimestamp timestamp(final String s)
    throws ParseException
    {
        NdTimestamp timestamp = this.parseTimestampOrNull(s, this.shortDateTimeFormat, this.locale);
        if (timestamp != null)
            return timestamp;
        timestamp = this.parseTimestampOrNull(s, this.mediumDateTimeFormat, this.locale);
        if (timestamp != null)
            return timestamp;
        timestamp = this.parseTimestampOrNull(s, this.longDateTimeFormat, this.locale);
        if (timestamp != null)
            return timestamp;
        timestamp = this.parseTimestampOrNull(s, this.fullDateTimeFormat, this.locale);
        if (timestamp != null)
            return timestamp;

        timestamp = this.parseTimestampOrNull(s, this.dateTimeFormat, Locale.US);
        if (timestamp != null)
            return timestamp;
        timestamp = this.parseTimestampOrNull(s, this.dateTimeZoneFormat, Locale.US);
        if (timestamp != null)
            return timestamp;

          // This may throw an exception:
        timestamp = this.parseTimestamp(s, this.dateTimeEraZoneFormat, Locale.US);
        assert_(timestamp != null);

        return timestamp;
    }

    public NdTimestamp tryParseTimestamp(final String s)
    {
        try
        {
            return this.timestamp(s);
        }
        catch (final ParseException q)
        {
            return null;
        }
    }

    /**
     * Expects months 1 to 12 and indexes the locale's month names from zero.
     */
    public String monthName(final int month)
    {
        return this.formatSymbols.getMonths()[month - 1];
    }

    public String shortMonthName(final int month)
    {
        return this.formatSymbols.getShortMonths()[month - 1];
    }

    /**
     * Indexes the weekday names directly, so 1 to 7 are the valid values and index 0 holds no
     * name.
     */
    public String weekDayName(final int weekDay)
    {
        return this.formatSymbols.getWeekdays()[weekDay];
    }

    public String shortWeekDayName(final int weekDay)
    {
        return this.formatSymbols.getShortWeekdays()[weekDay];
    }

    /**
     * Returns the first index whose name matches the text ignoring case, or -1 when none does.
     */
    private int indexOfIgnoreCase(final String s, final String[] names)
    {
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equalsIgnoreCase(s))
                return i;
        }

        return -1;
    }

    /**
     * Tries full month names, then short ones, in this calendar's locale; "march" in an English
     * locale gives index 2 and returns 3.
     */
    public int month(final String month)
    {
        int index;

        // The name arrays hold a thirteenth entry, and the index < 12 test rejects a match on it,
        // so the empty string gives -1.
        if ((index = this.indexOfIgnoreCase(month, this.formatSymbols.getMonths())) >= 0 &&
                index < 12)
            return index + 1;

        if ((index = this.indexOfIgnoreCase(month, this.formatSymbols.getShortMonths())) >= 0 &&
                index < 12)
            return index + 1;

        return -1;
    }

    public int weekDay(final String weekDay)
    {
        int index;

        // The weekday arrays leave index 0 empty, so requiring an index of 1 or more keeps an
        // empty string from matching it.
        if ((index = this.indexOfIgnoreCase(weekDay, this.formatSymbols.getWeekdays())) >= 1)
            return index;

        if ((index = this.indexOfIgnoreCase(weekDay, this.formatSymbols.getShortWeekdays())) >= 1)
            return index;

        return -1;
    }

      // Calendar installed on a format while parsing, to read back the parsed
      // zone and DST offsets.
    private static class ParseCalendar extends GregorianCalendar
    {
        /**
         * Copies only the zone of the given calendar; other settings come from GregorianCalendar
         * defaults for the locale.
         */
        ParseCalendar(Calendar calendar, final Locale locale)
        {
            super(calendar.getTimeZone(), locale);
        }

        TimeZone getZone()
        {
            // Set only when the parsed text contained a zone. Since Java 8 a zone name sets only
            // DST_OFFSET and makes the named zone this calendar's zone.
            if (!this.isSet(ZONE_OFFSET))
                return this.isSet(DST_OFFSET) ? this.getTimeZone() : null;

            // Takes the first ID the JDK lists for the parsed raw offset, so the result matches
            // the offset rather than the zone name written in the text.
            final String[] zoneIDs = TimeZone.getAvailableIDs(this.internalGet(ZONE_OFFSET));

            if (zoneIDs.length > 0)
                return TimeZone.getTimeZone(zoneIDs[0]);
            else
                return null;
        }

		/**
		 * Gives 0 when the text set no DST offset, so callers need no null check.
		 */
		int getDstOffset()
		{
        	if (!this.isSet(DST_OFFSET))
        		return 0;

			return this.internalGet(DST_OFFSET);
    	}
	}
}
