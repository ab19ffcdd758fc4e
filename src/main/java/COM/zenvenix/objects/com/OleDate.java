package COM.zenvenix.objects.com;

import java.util.Date;

/**
 * A <CODE>Date</CODE> subclass for COM (OLE) date/time values, which are
 * stored as a <CODE>double</CODE>: the integer part counts days, the
 * fractional part is the time of day.  A date can be constructed from such a
 * <CODE>double</CODE> and a <CODE>double</CODE> value can be obtained from
 * an instance.
 */
public class OleDate extends Date {
  /**
   * To make rounding work for negative as well as positive dates, this
   * number (half a second expressed in days) is added to positive values
   * and subtracted from negative values before they are truncated.
   */
  private final static double dayRoundingOffset = 1. / (24 * 60 * 60 * 2);

  /**
   * Days before the first of each month in a common year.  For a leap year,
   * 1 must be added for the months after February.
   */
  private final static int[] cumulativeDaysBeforeMonth =
  {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365,};

  /**
   * Takes an OLE date value and sets this date accordingly.
   */
  private void setFromOleDate(double oleDate) {
    long rawFloor = (long) oleDate;
    // Rounding is done in the real domain
    double roundingFactor = oleDate > 0. ?
                            dayRoundingOffset : -dayRoundingOffset;
    // For example, 1.5 becomes 1.5000058, giving day 1 and 43200.5 seconds, which truncates to
    // 12:00:00. Without the offset, a value a hair below a whole second would truncate one second
    // short.
    double rawDouble = oleDate + roundingFactor;
    long julianDate = (long) rawDouble;
    // shift OLE day 0 into the day count used below
    long dayNumber = julianDate + 693959L;
    // The fraction comes from the absolute value, so -1.25 gives day -1 at 06:00:00. This matches
    // dateToOle subtracting the time for negative values.
    double rawSeconds = Math.abs(rawDouble);
    double secondsFraction = rawSeconds - Math.floor(rawSeconds);
    long secondsSinceMidnight = (long) (secondsFraction * (24D * 60D * 60D));
    // Years and days are factored in 400 year cycles
    long fourHundredYearCycles = dayNumber / 146097;
    long r400 = dayNumber % 146097;
    // The first century of each cycle has one extra day, hence the -1. For r400 = 0, truncating
    // division still gives 0.
    long centuries = (r400 - 1) / 36524;
    long remainingDays;
    long fourYearCycles;
    // true when this four year cycle has no leap year (it starts with a century year not divisible by 400)
    boolean centuryIsDegenerate;
    if (centuries != 0) {
      remainingDays = (r400 - 1) % 36524;
      centuryIsDegenerate = true;
      // In a later century the first four-year block lacks its leap day, having 1460 days, hence
      // the +1.
      fourYearCycles = (remainingDays + 1) / 1461;
      if (fourYearCycles != 0) {
        remainingDays = (remainingDays + 1) % 1461;
        centuryIsDegenerate = false;
      }
    } else {
      centuryIsDegenerate = false;
      fourYearCycles = r400 / 1461;
      remainingDays = r400 % 1461;
    }
    // the first year of a cycle with a leap year has 366 days
    long remainingYears;
    if (!centuryIsDegenerate) {
      // The -1 absorbs the leap day. Day 0 still maps to year 0 because the division truncates
      // toward zero.
      remainingYears = (remainingDays - 1) / 365;
      if (remainingYears != 0) {
        remainingDays = (remainingDays - 1) % 365;
      }
    } else {
      remainingYears = remainingDays / 365;
      remainingDays = remainingDays % 365;
    }
    int isoYear = (int) (fourHundredYearCycles * 400 + centuries * 100 +
                         fourYearCycles * 4 + remainingYears);
    int isoMonth;
    int isoDayOfMonth;
    // Zero-based day 59 comes after 31 + 28 days.
    if (remainingYears == 0 && !centuryIsDegenerate && remainingDays == 59) {
      // February 29 of a leap year
      isoMonth = 2;
      isoDayOfMonth = 29;
    } else {
      // skip the leap day for the rest of a leap year
      if (remainingYears == 0 && !centuryIsDegenerate && remainingDays >= 59) {
        --remainingDays;
      }
      long realDays = remainingDays + 1;
      // Since cumulativeDaysBeforeMonth[k] < 32 * k, this guess never passes the true month. For
      // example, day 60 of a common year starts at month 2 and the loop moves on to March 1.
      int month = ((int) (realDays >> 5)) + 1;
      // Now just loop up to the month containing the day
      while (realDays > cumulativeDaysBeforeMonth[month]) {
        ++month;
      }
      isoMonth = month;
      isoDayOfMonth = (int) (realDays - cumulativeDaysBeforeMonth[isoMonth - 1]);
    }
    int seconds;
    int hours;
    int minutes;
    if (secondsSinceMidnight == 0) {
      seconds = hours = minutes = 0;
    } else {
      seconds = (int) (secondsSinceMidnight % 60);
      long totalMinutes = secondsSinceMidnight / 60;
      minutes = (int) (totalMinutes % 60);
      hours = (int) (totalMinutes / 60);
    }
    // The deprecated setters use the default time zone. Years are offset by 1900 and months are
    // zero-based.
    setDate(1);
    setYear(isoYear - 1900);
    setMonth(isoMonth - 1);
    setDate(isoDayOfMonth);
    setHours(hours);
    setMinutes(minutes);
    setSeconds(seconds);
  }

  /**
   * Computes OLE double based on year, month, day, hour, minute and second
   */
  public static double dateToOle(Date date) {
    int isoYear = date.getYear() + 1900;
    int isoMonth = date.getMonth() + 1;
    int isoDayOfMonth = date.getDate();
    int hours = date.getHours();
    int minutes = date.getMinutes();
    int seconds = date.getSeconds();

    boolean isLeapYear = (isoYear & 3) == 0 &&
        (isoYear % 100 != 0 || isoYear % 400 == 0);

    // isoYear / 4 - isoYear / 100 + isoYear / 400 counts leap days up to and including this
    // year's.
    long rawValue = isoYear * 365L + // base (common) year days
        isoYear / 4 - // leap days
        isoYear / 100 +
        isoYear / 400 +
        cumulativeDaysBeforeMonth[isoMonth - 1] +
        isoDayOfMonth;
    // the leap day of this year has not been reached yet before March
    if (isoMonth <= 2 && isLeapYear) {
      --rawValue;
    }
    // shift to OLE day 0
    rawValue -= 693959L;
    // Only whole seconds count; milliseconds are dropped. For example, 12:00:00 gives 43200 /
    // 86400 = 0.5.
    double timeAdjustment = (hours * 3600L + minutes * 60L + seconds) / 86400.;
    // the time of day moves away from day 0 for negative values as well
    return rawValue + (rawValue >= 0 ? timeAdjustment : -timeAdjustment);
  }

  public OleDate() {
    super();
  }

  /**
   * Construct a date object from an OLE date <CODE>double</CODE>.
   */
  public OleDate(double oleDate) {
    super(0L);
    setFromOleDate(oleDate);
  }

  /**
   * Construct a date object from milliseconds since 1/1/1970.
   */
  public OleDate(long date) {
    super(date);
  }

  /**
   * Obtains the OLE date value (days, integer and fractional part) of this date.
   */
  public double toOleDate() {
    return dateToOle(this);
  }
}
