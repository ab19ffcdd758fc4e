/*
 * Checks money amounts made from one currency manager set to the US locale: rounding and format
 * modes, conversion through fixed euro factors and set exchange rates, lookup errors, and parsing
 * text. The rounding and format modes belong to the manager, so changing them affects the toString
 * of every amount printed afterwards. JUnit builds new fields for each test method, so rate and
 * mode changes made in one test do not reach another.
 */
package COM.zenvenix.objects.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Locale;

import org.junit.Test;

public class NdMoneyAmountTest {

    private final NdCurrencyManager manager = new NdCurrencyManager(Locale.US);
    private final NdCurrency dollar = manager.getDollar();
    private final NdCurrency euro = manager.getEuro();

    @Test
    public void amountsRoundToTheCurrencyWithTheManagersMode() {
        // Under the default mode these two halves round differently, 10.005 down and 10.015 up;
        // after ROUND_HALF_UP is set below, 10.005 gives 10.01.
        assertEquals("USD 10.00", dollar.amount(10.005).toString());
        assertEquals("USD 10.02", dollar.amount(10.015).toString());
        // 10 x 0.333 = 3.33 exactly, while 10 / 3 = 3.333... rounds to the same 3.33.
        assertEquals("USD 3.33", dollar.amount(10).multiply(new Double(0.333)).toString());
        assertEquals("USD 3.33", dollar.amount(10).divide(new Integer(3)).toString());
        assertEquals("USD 1,234,567.50", dollar.amount(1234567.5).toString());
        // The second argument sets the precision, so six decimals are kept and shown.
        assertEquals("USD 0.000010", dollar.amount(0.00001, 6).toString());
        assertEquals("USD 15,000,000,000.00", dollar.amount(1.5e10).toString());
        // 1.255 held at three decimals rounds to 1.26 at two, and then equals a plain dollar
        // amount.
        assertEquals(dollar.amount(1.26), dollar.amount(1.255, 3).preciseAt(2));

        manager.setRoundingMode(NdCurrencyManager.ROUND_HALF_UP);
        // Format flags combine with a bitwise or.
        manager.setFormatMode(NdCurrencyManager.FORMAT_SYMBOL_LEFT | NdCurrencyManager.FORMAT_PARENTHESES);
        assertEquals("$10.01", dollar.amount(10.005).toString());
        assertEquals("($12.50)", dollar.amount(-12.5).toString());
        // Yen amounts show no decimals, so 100.5 rounds half up to 101.
        assertEquals("\u00a5101", manager.getYen().amount(100.5).toString());
        manager.setFormatMode(NdCurrencyManager.FORMAT_ISO_RIGHT);
        assertEquals("-12.50 USD", dollar.amount(-12.5).toString());
    }

    @Test
    public void conversionsGoThroughTheEuroFactorsAndRates() {
        NdCurrency mark = manager.find("DEM");
        NdCurrency franc = manager.find("FRF");
        // Marks reach euros through the fixed factor 1.95583, so 100 / 1.95583 = 51.129... gives
        // 51.13; marks to francs also go through the euro without any set rate.
        assertEquals(euro.amount(51.13), mark.amount(100).convertedTo(euro));
        assertEquals(franc.amount(335.39), mark.amount(100).convertedTo(franc));

        // The rates act as values in one common unit: 11 USD is 11 units, and 11 / 1.1 gives 10
        // EUR; 195.583 DEM is 100 EUR, which is 110 units and so 110 USD.
        euro.setExchangeRate(1.1);
        dollar.setExchangeRate(1.0);
        assertEquals(euro.amount(10), dollar.amount(11).convertedTo(euro));
        assertEquals(dollar.amount(110), mark.amount(195.583).convertedTo(dollar));
        assertEquals(mark.amount(195.58), dollar.amount(110).convertedTo(mark));
        // The euro argument is converted into dollars first: 1 + 11 = 12.
        assertEquals(dollar.amount(12), dollar.amount(1).add(euro.amount(10)));
        // Dividing by an amount gives a plain number: 22 / 11 dollars' worth = 2.
        assertEquals(2.0, dollar.amount(22).divide(euro.amount(10)), 0);

        // Comparison works on converted values, so 11 USD and 10 EUR compare equal.
        assertEquals(0, dollar.amount(11).compareTo(euro.amount(10)));
        assertTrue(mark.amount(2).compareTo(dollar.amount(1.1)) > 0);
        assertEquals(0, mark.amount(1.95583, 5).compareTo(euro.amount(1)));
    }

    @Test
    public void unknownCurrenciesAndMissingRatesAreRefused() {
        try {
            manager.find("XYZ");
            fail();
        } catch (NdInvalidCurrencyException e) {
            assertEquals("XYZ is not a known currency", e.getMessage());
        }
        assertNull(manager.lookup("XYZ"));
        assertSame(manager.lookup("CHF"), manager.find("CHF"));
        try {
            // The manager for this test has no rates set, so converting dollars is refused.
            dollar.amount(1).convertedTo(euro);
            fail();
        } catch (NdCurrencyException e) {
            assertEquals("The currency USD has no exchange rate, so amounts cannot be converted from or to it", e.getMessage());
        }
        try {
            manager.find("DEM").setExchangeRate(2);
            fail();
        } catch (NdCurrencyException e) {
            assertEquals("The currency DEM is fixed to the euro, so its exchange rate cannot be set", e.getMessage());
        }
        NdCurrency missing = manager.getMissingCurrency();
        // The missing currency converts to dollars one to one even though no dollar rate was set
        // here.
        assertEquals(dollar.amount(5), missing.amount(5).convertedTo(dollar));
    }

    @Test
    public void textNamesTheCurrencyBeforeOrAfterTheAmount() throws Exception {
        // The code or symbol may come before or after the number, and parentheses or a minus sign
        // make the amount negative. The precision comes from the digits written, so "$1,234.5"
        // matches precision 1 and "(EUR 5)" matches precision 0.
        assertEquals(dollar.amount(12.5), manager.parse("USD 12.50"));
        assertEquals(dollar.amount(1234.5, 1), manager.parse("$1,234.5"));
        assertEquals(euro.amount(-5, 0), manager.parse("(EUR 5)"));
        assertEquals(manager.getYen().amount(-3), manager.parse("-3 JPY"));
        assertEquals(euro.amount(12), manager.parse("12.00 \u20ac"));

        // Each input lacks a currency or a number, names an unknown code, has two currencies, or
        // has a bad number, and each must fail with the same message prefix.
        String[] bad = {"12.50", "USD", "XYZ 5", "USD 5 USD", "US 5", "USD abc", " ", "()", "USD 1.2.3"};
        for (int i = 0; i < bad.length; i++) {
            try {
                manager.parse(bad[i]);
                fail(bad[i]);
            } catch (ParseException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("The money amount"));
            }
        }
    }
}
