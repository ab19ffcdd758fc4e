package COM.zenvenix.objects.base;

import COM.zenvenix.objects.java.NdCalendar;
import COM.zenvenix.objects.java.NdCurrencyManager;

import java.util.Locale;

/**
 * <p>
 * Provides the calendar, locale and currency manager used for localization.
 *
 </p>
 */
public interface LocalizationContext
  {
/**
 * No null rule is stated for any of these accessors.
 */
NdCalendar getCalendar();

NdCurrencyManager getCurrencyManager();


Locale getLocale();
  }
