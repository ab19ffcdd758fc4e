/*
 * Keeps a registry of currencies keyed by three-letter name for one locale, and converts money
 * text to and from amounts. The constructor first reads separators, grouping size and a default
 * format mode from the locale's currency format. It then registers a fixed set of currencies and
 * gives five of them symbols; other codes in the static unitCodes table are registered on first
 * lookup with two decimals. parse strips parentheses, a leading currency name or symbol, a minus
 * sign, the digits and a trailing currency, builds a BigDecimal and asks the found currency for an
 * amount. formatDecimal and patchDecimalString go the other way, applying the locale's separators
 * to a BigDecimal string, while the rounding and format modes are only stored and returned here.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

//
// Registry of currencies, with the parsing and formatting rules taken
// from a locale.
//
public final class NdCurrencyManager extends NdBaseObject
    implements NdSupportJavaClass
{
    /**
     * May be null; then initFormatFromLocale leaves the separators unset, and parse falls back to
     * '.' with no grouping separator.
     */
    private Locale locale;
    /**
     * Maps each registered name to its NdCurrency; registering the same name again replaces the
     * entry through Hashtable.put.
     */
    private Hashtable currencies;

    /**
     * These fields keep the objects created in the constructor, even if register later stores a
     * new currency under the same name.
     */
    private NdCurrency dollar;
    private NdCurrency euro;
    private NdCurrency yen;
    private NdCurrency pound;
    /**
     * Registered under the name "???", which parse can read because it lets '?' start a currency
     * name.
     */
    private NdCurrency missingCurrency;

    /**
     * Starts as the dollar; the setter accepts any value, including null.
     */
    private NdCurrency defaultMappingCurrency;

    /**
     * Holds one of the ROUND_ constants, ROUND_HALF_EVEN by default; the setter does not check the
     * value.
     */
    private int roundingMode;

    /**
     * A bit set built from the FORMAT_ constants below, first set by initFormatFromLocale.
     */
    private int formatMode;

    // Symbols for symbolic format style.
    public static final char SYMBOL_DOLLAR = (char)0x24;    // ($) U.S. dollar
    /**
     * parse recognizes these only through findCurrencyBySymbol, after the constructor assigns them
     * to currencies.
     */
    public static final char SYMBOL_POUND = (char)0xa3;     // (£) Pound sterling
    public static final char SYMBOL_GENERIC = (char)0xa4;   // (¤) Currency symbol
    public static final char SYMBOL_YEN = (char)0xa5;       // (¥) Japanese yen
    public static final char SYMBOL_EURO = (char)0x20ac;    // (€) Euro
    
    //
    // Rounding modes for arithmetics with NdMoneyAmount objects.
    //
    public static final int ROUND_CEILING =    2; // Round towards positive infinity.
    /**
     * The values equal those of the same-named rounding constants in java.math.BigDecimal, from
     * ROUND_UP 0 to ROUND_HALF_EVEN 6.
     */
    public static final int ROUND_DOWN =       1; // Round towards zero.
    public static final int ROUND_FLOOR =      3; // Round towards negative infinity.
    public static final int ROUND_HALF_DOWN =  5; // Round towards nearest neighbor.
    public static final int ROUND_HALF_EVEN =  6; // Round towards nearest neighbor.
    public static final int ROUND_HALF_UP =    4; // Round towards nearest neighbor.
    public static final int ROUND_UP =         0; // Round away from zero.

    // Format modes control the position and negation style on output.
    public static final int FORMAT_LEFT =       0;
    public static final int FORMAT_RIGHT =      1;
    /**
     * Bit 0 holds the currency position; each _MASK isolates one field, so a mode can be tested as
     * (mode & FORMAT_POS_MASK) == FORMAT_RIGHT.
     */
    public static final int FORMAT_POS_MASK =   1;

    public static final int FORMAT_ISO =        0;
    /**
     * Bit 1 chooses between the ISO name and the symbol.
     */
    public static final int FORMAT_SYMBOL =     2;
    public static final int FORMAT_TYPE_MASK =  2;

    public static final int FORMAT_MINUS =       0;
    /**
     * Bit 2 chooses between a minus sign and parentheses for negative values.
     */
    public static final int FORMAT_PARENTHESES = 4;
    public static final int FORMAT_NEGATE_MASK = 4;

    /**
     * These combinations leave the negation bit at zero, so each implies minus-sign negation;
     * FORMAT_SYMBOL_RIGHT, for example, is 1 | 2 = 3.
     */
    public static final int FORMAT_ISO_LEFT = 
          FORMAT_LEFT | FORMAT_ISO;

    public static final int FORMAT_ISO_RIGHT = 
          FORMAT_RIGHT | FORMAT_ISO;

    public static final int FORMAT_SYMBOL_LEFT = 
          FORMAT_LEFT | FORMAT_SYMBOL;

    public static final int FORMAT_SYMBOL_RIGHT = 
          FORMAT_RIGHT | FORMAT_SYMBOL;

    // These are derived from the locale.
    private DecimalFormatSymbols decimalFormatSymbols;
    /**
     * With decimalFormatSymbols, this keeps its default of zero and null when the locale is null
     * or yields no DecimalFormat; null symbols make patchDecimalString return its input unchanged.
     */
    private int groupingSize;


    /**
     * Reads the locale format before the registry exists, which works because initFormatFromLocale
     * touches no currency. Each registerCurrency call parses the rate string, if any, and stores
     * the currency under its name.
     */
    public NdCurrencyManager(Locale loc)
             {
        super();

        locale = loc;
        initFormatFromLocale();

        roundingMode = ROUND_HALF_EVEN;

        currencies = new Hashtable();

        // JPY, ITL and PTE get zero decimals, all others here two; a null rate string gives the
        // currency a null rate.
        missingCurrency = registerCurrency("???", 2, null);
        dollar = registerCurrency("USD", 2, null);
        euro = registerCurrency("EUR", 2, "1.0");
        yen = registerCurrency("JPY", 0, null);
        pound = registerCurrency("GBP", 2, null);

        registerCurrency("ATS", 2, "13.7603"); // Austrian schilling
        registerCurrency("BEF", 2, "40.3399"); // Belgian franc
        registerCurrency("FIM", 2, "5.94573"); // Finnish markka
        registerCurrency("FRF", 2, "6.55957"); // French franc
        registerCurrency("DEM", 2, "1.95583"); // German mark
        registerCurrency("IEP", 2, "0.787564"); // Irish pound (punt)
        registerCurrency("ITL", 0, "1936.27"); // Italian lira
        registerCurrency("LUF", 2, "40.3399"); // Luxembourg franc
        registerCurrency("NLG", 2, "2.20371"); // Netherlands guilder
        registerCurrency("PTE", 0, "200.482"); // Portuguese escudo
        registerCurrency("ESP", 2, "166.386"); // Spanish peseta

        // Add the symbols for the common currencies.
        dollar.setSymbol(SYMBOL_DOLLAR);
        // The same value as SYMBOL_EURO. Symbols are set only for these five here;
        // findCurrencyBySymbol compares each registered currency's getSymbol with the parsed
        // character.
        euro.setSymbol((char)0x20ac);
        yen.setSymbol(SYMBOL_YEN);
        pound.setSymbol(SYMBOL_POUND);

        missingCurrency.setSymbol(SYMBOL_GENERIC);

        defaultMappingCurrency = dollar;
    }

    /**
     * Returns null for an unknown name, but a code from unitCodes that is not yet registered is
     * registered with two decimals and returned.
     */
    public NdCurrency lookup(String name)
    {
        return findCurrencyByName(name);
    }

    /**
     * Same search as lookup, but an unknown name throws NdInvalidCurrencyException instead of
     * returning null.
     */
    public NdCurrency find(String name)
    {
        return requireCurrency(name);
    }
    
    public NdCurrency getEuro()
    {
        return euro;
    }

    public NdCurrency getDollar()
    {
        return dollar;
    }

    public NdCurrency getYen()
    {
        return yen;
    }

    public NdCurrency getMissingCurrency()
    {
        return missingCurrency;
    }

    /**
     * Replaces any currency already stored under the name; the new one has no rate.
     */
    public NdCurrency register(String name, int decimals)
    {
        return registerCurrency(name, decimals, null);
    }

    public int getRoundingMode()
    {
        return roundingMode;
    }

    public void setRoundingMode(int mode)
    {
        roundingMode = mode;
    }

    public int getFormatMode()
    {
        return formatMode;
    }

    public void setFormatMode(int mode)
    {
        formatMode = mode;
    }

    public NdCurrency getDefaultMappingCurrency()
    {
        return defaultMappingCurrency;
    }

    public void setDefaultMappingCurrency(NdCurrency currency)
    {
        defaultMappingCurrency = currency;
    }


    //
    // Returns the encoded codes of all currency names recognized here.
    //
    public static int[] getUnits()
    {
        // Returns the static array itself, not a copy, so writes by a caller change what
        // findCurrencyByName recognizes.
        return unitCodes;
    }

    //
    // Each monetary unit is represented by three characters.
    //
    public static String getUnitName(int unit)
    {
        // For a code from getUnits this gives back the three-letter name, e.g. 5591876 decodes to
        // "USD".
        return decodeName(unit);
    }

    //
    // Finds the currency for an encoded unit code.
    //
    public NdCurrency findCurrency(int unit)
    {
        // Decodes the code and searches like find, so an unknown code throws
        // NdInvalidCurrencyException.
        return requireCurrency(decodeName(unit));
    }

    // Packs the three character name into one int for fast comparison.
    private static int encodeName(String name)
    {
        // Each character takes one byte position: "USD" is (85 << 16) + (83 << 8) + 68 = 5591876.
        // A name shorter than three characters makes charAt throw StringIndexOutOfBoundsException;
        // characters after the third are ignored.
        return (name.charAt(0) << 16) +
               (name.charAt(1) << 8) +
               name.charAt(2);
    }

    // This is a low level decoding back to the three character name.
    private static String decodeName(int unit)
    {
        // Inverse of encodeName for ASCII names; the last two characters are masked to seven bits,
        // the first comes from all bits above bit 15.
        return new StringBuffer()
               .append((char)(unit >> 16))
               .append((char)((unit >> 8) & 0x7f))
               .append((char)(unit & 0x7f))
               .toString();
    }

    //
    // Add grouping symbols and correct fraction symbol.
    //
    public static String patchDecimalString(String v,
                                            DecimalFormatSymbols dfs,
                                            int groupingSize)
    {
        // Null symbols mean no locale format was read, so the string is returned as is.
        if (dfs == null)
            return v;

        int i;
        // i ends as the index where the integer digits stop: the decimal point, else the exponent
        // marker, else the string end. replace swaps one char for one, so i stays valid.
        i = v.indexOf('.');
        if (i >= 0) {
            v = v.replace('.', dfs.getDecimalSeparator());
        }
        else
            i = v.indexOf('E');

        if (i < 0)
            i = v.length();

        // A grouping size of zero or less keeps the replaced decimal separator but inserts no
        // grouping.
        if (groupingSize <= 0) {
            return v;
        }

        // Walks left one group at a time and stops at the string start or a non-digit such as '-';
        // inserting at i never shifts the characters left of it. With size 3 and ',' as separator,
        // "1234567.89" has i = 7, becomes "1234,567.89" at i = 4 and "1,234,567.89" at i = 1,
        // while "-1234" gives "-1,234".
        i = i - groupingSize;
        while ((i > 0) && (Character.isDigit(v.charAt(i-1)))) {
            v = v.substring(0, i) +
                dfs.getGroupingSeparator() +
                v.substring(i);
            i = i - groupingSize;
        }
        return v;
    }

    //
    // Formats a decimal with the locale's separators.
    //
    String formatDecimal(BigDecimal value)
    {
        // BigDecimal.toString may use E notation; patchDecimalString then groups the digits left
        // of the point, or of the 'E' when there is no point.
        String v = value.toString();
        return patchDecimalString(v, decimalFormatSymbols, groupingSize);
    }

    private void initFormatFromLocale()
    {
        // FORMAT_ISO_RIGHT is the fallback when the locale is null or its currency format is not a
        // DecimalFormat.
        formatMode = FORMAT_ISO_RIGHT;

        if (locale == null)
            return;

        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
        if (!(numberFormat instanceof DecimalFormat))
            return;

        DecimalFormat decimalFormat = (DecimalFormat)numberFormat;

        decimalFormatSymbols =
            decimalFormat.getDecimalFormatSymbols();

        groupingSize = decimalFormat.getGroupingSize();

        // The type bit always stays FORMAT_ISO here; only position and negation come from the
        // locale. An empty positive prefix means the currency follows the amount, so FORMAT_RIGHT,
        // and a negative prefix starting with '(' gives FORMAT_PARENTHESES: prefixes "" and "-"
        // give 1, while "$" and "($" give 4.
        formatMode = FORMAT_MINUS | FORMAT_ISO_LEFT;
        String positivePrefix = decimalFormat.getPositivePrefix();
        String negativePrefix = decimalFormat.getNegativePrefix();
        formatMode |= (positivePrefix.length() == 0 ? FORMAT_RIGHT : FORMAT_LEFT);
        formatMode |= (negativePrefix.startsWith("(") ? FORMAT_PARENTHESES : FORMAT_MINUS);
    }

    //
    // Builds the exception reported for unparsable money input.
    //
    private ParseException parseFailure(String s)
    {
        // The error offset is always 0, whichever position failed.
        return new ParseException(
            NdStrings.formatWithArg("CannotParseMoney", s), 0);
    }

    //
    // Accepts the currency as name or symbol, either before or after the
    // amount, and a minus sign or parentheses for negative values.
    //
    public NdMoneyAmount parse(String input)
             throws java.text.ParseException
    {
        // minus and negatedParen each negate once, so a minus inside parentheses gives a positive
        // amount.
        boolean negatedParen = false;
        boolean minus = false;
        // Kept so that error messages show the input as the caller passed it.
        String original = input;

        // Clean up the input string.
        input = input.trim();
        // A blank string fails here, before charAt(0) is read.
        if (input.length() == 0)
            throw parseFailure(input);
        // Is the value surrounded by parentheses.
        if ((input.charAt(0) == '(') && input.endsWith(")")) {
            negatedParen = true;
            input = input.substring(1, input.length() - 1);
            // "()" fails here rather than at the charAt(0) below.
            if (input.length() == 0)
                throw parseFailure(original);
        }
        // A currency name or symbol may come first.
        NdCurrency currency = null;
        // A letter or '?' must start a three-letter name such as "USD" or "???"; the digits may
        // follow directly, as in "USD5", since only the first three characters are taken.
        if (Character.isLetter(input.charAt(0)) || (input.charAt(0) == '?')) {
            if (input.length() < 3)
                throw parseFailure(original);
            currency = findCurrencyByName(input.substring(0, 3));
            if (currency == null)
                throw parseFailure(original);
            // It is ok to parse out the delimiting space.
            input = input.substring(3).trim();
        }
        else {
           // A leading symbol is only removed when it is a known currency symbol.
           currency = findCurrencyBySymbol(input.charAt(0));
           // An unknown leading character stays in place for the minus and digit checks, with
           // currency still null.
           if (currency != null) {
               input = input.substring(1).trim();
           }
        }
        // The minus sign is next.
        // Together with parentheses it cancels the negation.
        if (input.length() > 0 && input.charAt(0) == '-') {
            // The sign must follow any leading currency and touch the digits: "-USD 5" and "- 5
            // USD" both fail the digit check below.
            minus = !minus;
            input = input.substring(1);
        }
        // The amount digits come next.
        if (input.length() == 0 || !Character.isDigit(input.charAt(0)))
            throw parseFailure(original);

        // Accept the locale's grouping separator, and a plain space where
        // the locale uses a non breaking space.
        char groupSeparator0 = decimalFormatSymbols == null
                                  ? 0
                                  : decimalFormatSymbols.getGroupingSeparator();
        // Non breaking space.
        char groupSeparator1 = groupSeparator0 == (char)0xa0 ? ' ' : groupSeparator0;
        // With no locale symbols both grouping characters are char 0, so no grouping separator is
        // accepted and only '.' marks decimals. Where the locale groups with a non-breaking space,
        // a plain space is accepted too.
        char decimalSeparator = decimalFormatSymbols == null
                                  ? '.'
                                  : decimalFormatSymbols.getDecimalSeparator();

        int i;
        StringBuffer importValue = new StringBuffer();
        // Copies digits, skips grouping separators and rewrites the locale decimal separator as
        // '.', stopping at the first other character. With grouping '.' and decimal ',', "1.234,5"
        // gives "1234.5".
        next_char:
        for (i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                importValue.append(c);
            }
            else if ((c == groupSeparator0) || (c == groupSeparator1))
                ;
            else if (c == decimalSeparator) {
                // importValue holds only digits and '.', so finding a '.' means a decimal
                // separator was already seen.
                if (importValue.toString().indexOf('.') >= 0)
                    throw parseFailure(original);
                // Use '.' as the decimal point for BigDecimal.
                importValue.append('.');
            }
            else
                break next_char;
        }
        //
        // Keep the unparsed part of the input string (suffix).
        //
        input = input.substring(i).trim();
       // importValue never holds 'E', so toBigDecimal passes it straight to the BigDecimal
       // constructor.
       BigDecimal a = toBigDecimal(importValue.toString());
       if (minus)
           a = a.negate();
       if (negatedParen)
           a = a.negate();
       // Without a leading currency, the suffix must name it.
       if (currency == null) {
           // A currency is needed on exactly one side: "5 USD" finds it here, while "USD 5 USD"
           // fails at the final check because its suffix is not empty.
           if (input.length() == 0)
               throw parseFailure(original);
           if (Character.isLetter(input.charAt(0)) || (input.charAt(0) == '?')) {
               if (input.length() < 3)
                   throw parseFailure(original);
               currency = findCurrencyByName(input.substring(0, 3));
               if (currency == null)
                   throw parseFailure(original);
               input = input.substring(3).trim();
           }
           else {
               currency = findCurrencyBySymbol(input.charAt(0));
               if (currency != null) {
                   input = input.substring(1).trim();
               }
           }
       }
       if ((currency == null) || (input.length() > 0))
           throw parseFailure(original);
       // Trace of "(USD 1,234.50)" with ',' grouping: the parentheses set negatedParen, "USD"
       // gives the dollar, the digits give "1234.50", the suffix is empty, and the dollar builds
       // the amount -1234.50.
       return currency.newAmount(a);
    }

    private NdCurrency findCurrencyBySymbol(char symbol)
    {
        // Hashtable enumeration order is unspecified, so if two currencies share a symbol either
        // may be returned.
        for (Enumeration e = currencies.elements(); e.hasMoreElements();) {
            NdCurrency currency = (NdCurrency)e.nextElement();
            if (currency.getSymbol() == symbol)
                return currency;
        }
        return null;
    }

    //
    // Converts a decimal string, which may use E notation, to a BigDecimal.
    //
    static BigDecimal toBigDecimal(String input)
    {
        // Expands E notation into plain digits before the BigDecimal constructor sees it; a string
        // without 'E', or with 'E' at index 0, passes through unchanged.
        int expIndex = input.indexOf('E');
        
        if (expIndex > 0) {
            int exp = Integer.parseInt(input.substring(expIndex + 1));
            int pIndex = input.indexOf('.');
            // The mantissa must have one integer digit, optionally after a minus sign, as in
            // "1.25E4" or "-1.25E4".
            assert_((pIndex == 1) || ((pIndex == 2) && (input.charAt(0) == '-')));
            String v;
            // Negative exponent: "1.25E-3" starts as "0.", exp becomes -2, two zeros give "0.00",
            // then the digits "1" and "25" give "0.00125".
            if (exp < 0) {
                // Keep the sign, then put zeros after the decimal point.
                v = input.substring(0, pIndex - 1) + "0.";
                exp++;
                while (exp < 0) {
                    v = v + '0';
                    exp++;
                }
                v = v + input.substring(pIndex - 1, pIndex) + input.substring(pIndex + 1, expIndex);
            }
            else if (pIndex + 1 + exp >= expIndex) {
                v =  input.substring(0, pIndex)
                     + input.substring(pIndex + 1, expIndex);
                while (pIndex + 1 + exp > expIndex) {
                    v = v + '0';
                    exp--;
                }
            }
            else {
                // The point lands inside the fraction: "1.2345E2" splits after two fraction digits
                // into "123.45".
                v =  input.substring(0, pIndex)
                     + input.substring(pIndex + 1, pIndex + 1 + exp)
                     + "."
                     + input.substring(pIndex + 1 + exp, expIndex);
            }
            input = v;
        }

        return new BigDecimal(input);
    }

    private NdCurrency
    registerCurrency(String name, int decimals, String toUSD)
    {
        // A non-null rate string must be a valid decimal, otherwise the BigDecimal constructor
        // throws NumberFormatException.
        NdCurrency currency =
            new NdCurrency(this, name, decimals,
                           (toUSD == null ? null : toBigDecimal(toUSD)));
        currencies.put(name, currency);
        return currency;
    }

    private NdCurrency
    findCurrencyByName(String name)
    {
        // Registered names are found directly; any other name is created, with two decimals and no
        // rate, only if its packed form is in unitCodes. An unregistered name shorter than three
        // characters makes encodeName throw.
        NdCurrency currency =
                (NdCurrency)currencies.get(name);
        if (currency == null) {
            // Fast search for small list of names.
            int u = encodeName(name);
            // A linear scan comparing the packed int against each entry of the fixed table.
            for (int i = 0; i < unitCodes.length; i++) {
                if (u == unitCodes[i])
                    // Try to register it. This can never fail.
                    currency = registerCurrency(name, 2, null);
            }
        }
        return currency;
    }

    private NdCurrency
    requireCurrency(String name)
    {
        NdCurrency currency = findCurrencyByName(name);
        if (currency == null)
            throw new NdInvalidCurrencyException(
                NdStrings.formatWithArg("InvalidCurrencyName", name));
        return currency;
    }

    // Encoded names of all recognized currencies.
    private final static int[] unitCodes = {
        encodeName("ADP"),
        encodeName("AED"),
        encodeName("AFA"),
        encodeName("ALL"),
        encodeName("AMD"),
        encodeName("ANG"),
        encodeName("AON"),
        encodeName("ARS"),
        encodeName("ATS"),
        encodeName("AUD"),
        encodeName("AWG"),
        encodeName("AZM"),
        encodeName("BBD"),
        encodeName("BDT"),
        encodeName("BEF"),
        encodeName("BGL"),
        encodeName("BHD"),
        encodeName("BIF"),
        encodeName("BMD"),
        encodeName("BND"),
        encodeName("BOB"),
        encodeName("BRL"),
        encodeName("BSD"),
        encodeName("BTN"),
        encodeName("BWP"),
        encodeName("BYB"),
        encodeName("BZD"),
        encodeName("CAD"),
        encodeName("CHF"),
        encodeName("CLF"),
        encodeName("CLP"),
        encodeName("CNY"),
        encodeName("COP"),
        encodeName("CRC"),
        encodeName("CUP"),
        encodeName("CVE"),
        encodeName("CYP"),
        encodeName("CZK"),
        encodeName("DEM"),
        encodeName("DJF"),
        encodeName("DKK"),
        encodeName("DOP"),
        encodeName("DZD"),
        encodeName("ECS"),
        encodeName("EEK"),
        encodeName("EGP"),
        encodeName("ESP"),
        encodeName("ETB"),
        encodeName("EUR"),
        encodeName("FIM"),
        encodeName("FJD"),
        encodeName("FKP"),
        encodeName("FRF"),
        encodeName("GBP"),
        encodeName("GEK"),
        encodeName("GHC"),
        encodeName("GIP"),
        encodeName("GMD"),
        encodeName("GNF"),
        encodeName("GRD"),
        encodeName("GTQ"),
        encodeName("GWP"),
        encodeName("GYD"),
        encodeName("HKD"),
        encodeName("HNL"),
        encodeName("HRK"),
        encodeName("HTG"),
        encodeName("HUF"),
        encodeName("IDR"),
        encodeName("IEP"),
        encodeName("ILS"),
        encodeName("INR"),
        encodeName("IQD"),
        encodeName("IRR"),
        encodeName("ISK"),
        encodeName("ITL"),
        encodeName("JMD"),
        encodeName("JOD"),
        encodeName("JPY"),
        encodeName("KES"),
        encodeName("KGS"),
        encodeName("KHR"),
        encodeName("KMF"),
        encodeName("KPW"),
        encodeName("KRW"),
        encodeName("KWD"),
        encodeName("KYD"),
        encodeName("KZT"),
        encodeName("LAK"),
        encodeName("LBP"),
        encodeName("LKR"),
        encodeName("LRD"),
        encodeName("LSL"),
        encodeName("LTL"),
        encodeName("LUF"),
        encodeName("LVL"),
        encodeName("LVR"),
        encodeName("LYD"),
        encodeName("MAD"),
        encodeName("MDL"),
        encodeName("MGF"),
        encodeName("MKD"),
        encodeName("MMK"),
        encodeName("MNT"),
        encodeName("MOP"),
        encodeName("MRO"),
        encodeName("MTL"),
        encodeName("MUR"),
        encodeName("MVR"),
        encodeName("MWK"),
        encodeName("MXN"),
        encodeName("MYR"),
        encodeName("MZM"),
        encodeName("NAD"),
        encodeName("NGN"),
        encodeName("NIO"),
        encodeName("NLG"),
        encodeName("NOK"),
        encodeName("NPR"),
        encodeName("NZD"),
        encodeName("OMR"),
        encodeName("PAB"),
        encodeName("PEN"),
        encodeName("PGK"),
        encodeName("PHP"),
        encodeName("PKR"),
        encodeName("PLZ"),
        encodeName("PTE"),
        encodeName("PYG"),
        encodeName("QAR"),
        encodeName("ROL"),
        encodeName("RUR"),
        encodeName("RWF"),
        encodeName("SAR"),
        encodeName("SBD"),
        encodeName("SCR"),
        encodeName("SDD"),
        encodeName("SDP"),
        encodeName("SEK"),
        encodeName("SGD"),
        encodeName("SHP"),
        encodeName("SIT"),
        encodeName("SKK"),
        encodeName("SLL"),
        encodeName("SOS"),
        encodeName("SRG"),
        encodeName("STD"),
        encodeName("SVC"),
        encodeName("SYP"),
        encodeName("SZL"),
        encodeName("THB"),
        encodeName("TMM"),
        encodeName("TND"),
        encodeName("TOP"),
        encodeName("TPE"),
        encodeName("TRL"),
        encodeName("TTD"),
        encodeName("TWD"),
        encodeName("TZS"),
        encodeName("UAK"),
        encodeName("UGX"),
        encodeName("USD"),
        encodeName("UYU"),
        encodeName("UZS"),
        encodeName("VEB"),
        encodeName("VND"),
        encodeName("VUV"),
        encodeName("WST"),
        encodeName("XAF"),
        encodeName("XCD"),
        encodeName("XEU"),
        encodeName("XOF"),
        encodeName("XPF"),
        encodeName("YER"),
        encodeName("YUN"),
        encodeName("ZAL"),
        encodeName("ZAR"),
        encodeName("ZMK"),
        encodeName("ZRN"),
        encodeName("ZWD"),
    };

}
