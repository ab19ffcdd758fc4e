package COM.zenvenix.objects.base;

import COM.zenvenix.objects.java.NdCalendar;
import COM.zenvenix.objects.java.NdCurrencyManager;

/**
 * The settings that values are read and converted under: the calendar of dates and times and the
 * currency manager of money amounts.
 */
public interface NdEnvironment
{
	public NdCalendar getCalendar();
	public NdCurrencyManager getCurrencyManager();
}
