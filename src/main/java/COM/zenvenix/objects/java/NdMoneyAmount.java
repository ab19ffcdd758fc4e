package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.util.NdComparable;

import java.math.BigDecimal;

/**
 * Represents a monetary amount in some currency.
 * Instances are immutable; operations that change
 * the value return a new instance.
 */
public final class NdMoneyAmount
extends NdBaseObject
implements NdComparable, NdSupportJavaClass
{
    /**
     * The scale of this value is the amount's precision. equals compares it, and
     * getDecimalPrecision reports it.
     */
    private BigDecimal decimalValue;
    private NdCurrency currency;
    /**
     * Intermediate scale used in chained conversions before the final rounding. Conversions always
     * round HALF_UP, unlike arithmetic, which uses the manager's rounding mode.
     */
    private static final int DIVISION_SCALE = 8;
    private static final int ROUNDING_MODE_CODE = BigDecimal.ROUND_HALF_UP;

    /**
     * The value goes through its string form, so any Number is parsed the same way. A negative
     * precision falls back to the currency's precision.
     */
    NdMoneyAmount(NdCurrency currency, Number value, int decimalPrecision)
    {
        super();
        this.currency = currency;
        this.decimalValue = NdCurrencyManager.toBigDecimal(value.toString());
        if (decimalPrecision < 0)
        {
            // negative means default to the currency precision
            decimalPrecision = this.currency.getDecimalPrecision();
        }
        this.decimalValue = decimalValue.setScale(decimalPrecision, this.currencyManager().getRoundingMode());
    }

    /**
     * Stores the value as given, with no rescaling, so the caller decides the scale.
     */
    NdMoneyAmount(NdCurrency currency, BigDecimal decimalValue)
    {
        super();
        this.currency = currency;
        this.decimalValue = decimalValue;
    }

    /**
     * Returns a string in a form suitable for human-readable display.
     */
    public String toString()
    {
        String currencyName, separator;
        int formatMode = currencyManager().getFormatMode();
        // Format bits: 2 shows the symbol (when it is not Character.MIN_VALUE), 4 puts negatives
        // in parentheses, 1 puts the name after the value. For example, mode 6 with symbol '$' and
        // a formatted value of -12.50 gives "($12.50)".
        if (((formatMode & 2) == 2) &&
            (this.currency.getSymbol() != Character.MIN_VALUE))
        {
            currencyName = String.valueOf(this.currency.getSymbol());
            separator = "";
        } else {
            currencyName = this.currency.getName();
            separator = " ";
        }
        String value = currencyManager().formatDecimal(this.decimalValue);
        String prefix = "";
        String suffix = "";
        if (((formatMode & 4) == 4) && (this.decimalValue.signum() < 0)) {
            // negative amounts are shown in parentheses instead of with a minus sign
            value = value.substring(1, value.length()); // drop the leading minus sign
            prefix = "(";
            suffix = ")";
        }
        // now place the symbol or name on the correct side of the amount
        if ((formatMode & 1) == 0)
        {
            return new StringBuffer(prefix).append(currencyName).append(separator).append(value).append(suffix).toString();
        } else {
            return new StringBuffer(prefix).append(value).append(separator).append(currencyName).append(suffix).toString();
        }
    }

    /**
     * Currencies are compared by identity, and BigDecimal.equals also compares scale, so 1.0 and
     * 1.00 are unequal. compareTo can return 0 where equals is false.
     */
    public boolean equals(Object otherObject)
    {
        if (!(otherObject instanceof NdMoneyAmount))
        {
            return false;
        }
        NdMoneyAmount other = (NdMoneyAmount) otherObject;
        if ((other.currency == this.currency) &&
            other.decimalValue.equals(this.decimalValue))
        {
            return true;
        }
        return false;
    }

    public int hashCode()
    {
        return this.decimalValue.hashCode() + this.currency.hashCode();
    }

    public int compareTo(NdComparable otherObject)
    {
        NdMoneyAmount other = (NdMoneyAmount) otherObject;
        // Each side is scaled toward the other currency by multiplying only, so no division
        // rounding affects the order. Any other NdComparable type throws ClassCastException.
        return valueIn(other.currency).compareTo(other.valueIn(this.currency));
    }

    /**
     * Gets a reference to the current value of the <code>currency</code> property.
     */
    public NdCurrency getCurrency()
    {
        return this.currency;
    }

    public NdCurrencyManager getCurrencyManager()
    {
        return this.currency.getCurrencyManager();
    }

    /**
     * Gets a reference to the current value of the <code>decimalValue</code> property.
     */
    public BigDecimal getDecimalValue()
    {
        return this.decimalValue;
    }

    /**
     * Gets a primitive double reference to the current value of the <code>decimalValue</code> property.
     */
    public double getValue()
    {
        return this.decimalValue.doubleValue();
    }

    /**
     * Gets the number of digits after the decimal point of the <code>decimalValue</code> property.
     */
    public int getDecimalPrecision()
    {
        return this.decimalValue.scale();
    }

    /**
     * Add the given value.  That value may be in a different
     * currency than this value.  The result is in this object's
     * currency.
     * Throws NullPointerException if otherAmount is null.
     */
    public NdMoneyAmount add(NdMoneyAmount otherAmount)
    {
        BigDecimal otherValue = convertedValueOf(otherAmount);
        BigDecimal result = this.decimalValue.add(otherValue);
        return new NdMoneyAmount(this.currency, result);
    }

    /**
     * Subtract the given value.  That value may be in a different
     * currency than this value.  The result is in this object's
     * currency.
     * Throws NullPointerException if otherAmount is null.
     */
    public NdMoneyAmount subtract(NdMoneyAmount otherAmount)
    {
        BigDecimal otherValue = convertedValueOf(otherAmount);
        BigDecimal result = this.decimalValue.subtract(otherValue);
        return new NdMoneyAmount(this.currency, result);
    }

    /**
     * Multiply the given value by this value, for example
     * to apply a percentage.
     * All parameters must be non-null.
     */
    public NdMoneyAmount multiply(Number otherValue)
    {
        BigDecimal result = this.decimalValue.multiply(NdCurrencyManager.toBigDecimal(otherValue.toString()));
        // this needs some clean up on the decimal precision
        // as the result from a multiply may have more
        // digits after the decimal point.  It is
        // reduced to the working scale of this amount.
        if (result.scale() > this.decimalValue.scale())
        {
            result = result.setScale(workingScale(), this.currencyManager().getRoundingMode());
        }
        return new NdMoneyAmount(this.currency, result);
    }

    /**
     * Divide this value by the given value, for example
     * to prorate an amount.
     * All parameters must be non-null.
     */
    public NdMoneyAmount divide(Number otherValue)
    {
        // Rounded to the working scale. A zero divisor throws ArithmeticException.
        BigDecimal result = this.decimalValue.divide(NdCurrencyManager.toBigDecimal(otherValue.toString()), workingScale(), this.currencyManager().getRoundingMode());
        return new NdMoneyAmount(this.currency, result);
    }

    /**
     * Divides this amount by the given value, and returns a floating point
     * result.  The given value may be in a different currency than this value.
     * Conversion rates are used as necessary to get the two values in the
     * same currency so the number has meaning.
     * All parameters must be non-null.
     */
    public double divide(NdMoneyAmount otherAmount)
    {
        BigDecimal myValue = valueIn(otherAmount.currency);
        BigDecimal otherValue = otherAmount.valueIn(this.currency);
        // This is double division, so a zero other amount gives Infinity or NaN rather than an
        // exception.
        return myValue.doubleValue()/otherValue.doubleValue();
    }

    /**
     * Return a value that is the negative of this value.
     */
    public NdMoneyAmount invert()
    {
        return new NdMoneyAmount(this.currency, this.decimalValue.negate());
    }

    /**
     * Return a money amount that represents this money amount
     * when converted to the given currency.  If the currency is
     * the same, only the precision is adjusted.
     *
     * The scale adjustment value lets callers control the
     * number of decimals of the result.
     *
     * Throws NullPointerException if the target currency is null and
     * we are not already in the same currency.
     */
    public NdMoneyAmount convertedTo(NdCurrency toCurrency, int scaleAdjustment)
    {
        NdMoneyAmount result;
        // Currency identity, not equality, decides whether a conversion is needed.
        if (toCurrency == this.currency)
        {
            result = preciseAt(scaleAdjustment);
        } else {
            result = new NdMoneyAmount(toCurrency, convertedDecimal(toCurrency, scaleAdjustment));
        }
        return result;
    }

    public NdMoneyAmount convertedTo(NdCurrency toCurrency)
    {
        // Dereferences toCurrency even when it is this amount's currency, so null always throws
        // here.
        return convertedTo(toCurrency, toCurrency.getDecimalPrecision());
    }

    /**
     * Return an equivalent money amount rounded off
     * to the the number of decimal digits after the
     * decimal point specified by the given value.
     */
    public NdMoneyAmount preciseAt(int decimalAmount)
    {
        // Returning the same instance relies on instances being immutable.
        if (decimalAmount == this.decimalValue.scale())
        {
            return this;
        }
        return new NdMoneyAmount(this.currency, this.decimalValue.setScale(decimalAmount, this.currencyManager().getRoundingMode()));
    }

    private BigDecimal convertedValueOf(NdMoneyAmount otherAmount)
    {
        BigDecimal result;
        if (otherAmount.currency != this.currency)
        {
            // need to convert the other amount into my currency
            result = otherAmount.convertedDecimal(this.currency, workingScale());
        } else {
            result = otherAmount.decimalValue;
        }
        return result;
    }

    private BigDecimal convertedDecimal(NdCurrency toCurrency, int scaleAdjustment)
    {
        // do sanity check, then shorten the expressions to
        // make this much clearer
        BigDecimal result = this.decimalValue;
        NdCurrency fromCurrency = this.currency;
        // Precondition: the currencies differ. convertedTo only calls this in that case.
        assert_(toCurrency != fromCurrency);
        NdCurrency missingCurrency = currencyManager().getMissingCurrency();
        // With no rate for the missing currency, the number is kept unchanged and only rescaled.
        if (((fromCurrency == missingCurrency) || (toCurrency == missingCurrency)) &&
            (missingCurrency.getExchangeRateDecimal() == null))
        {
            // bail out
            // no exchange rate for this currency
            return result.setScale(scaleAdjustment, ROUNDING_MODE_CODE);
        }
        NdCurrency euroCurrency = currencyManager().getEuro();
        // A source with a euro factor is first brought to euro. It divides straight to the final
        // scale when euro is the target, and otherwise keeps DIVISION_SCALE decimals for the next
        // step.
        if ((fromCurrency.getEuroFactorDecimal() != null) && (fromCurrency != euroCurrency))
        {
            if (toCurrency == euroCurrency)
            {
                result = result.divide(fromCurrency.getEuroFactorDecimal(), scaleAdjustment, ROUNDING_MODE_CODE);
            } else {
                result = result.divide(fromCurrency.getEuroFactorDecimal(), DIVISION_SCALE, ROUNDING_MODE_CODE);
            }
            fromCurrency = euroCurrency;
        }
        // A target with a euro factor is reached through euro: apply the exchange rates into euro,
        // then multiply by the target's factor.
        if (toCurrency.getEuroFactorDecimal() != null)
        {
            if (fromCurrency != euroCurrency)
            {
                result = result.multiply(fromCurrency.requireExchangeRate());
                if (toCurrency == euroCurrency)
                {
                    result = result.divide(euroCurrency.requireExchangeRate(), scaleAdjustment, ROUNDING_MODE_CODE);
                } else {
                    result = result.divide(euroCurrency.requireExchangeRate(), DIVISION_SCALE, ROUNDING_MODE_CODE);
                }
            }
            if (toCurrency != euroCurrency)
            {
                result = result.multiply(toCurrency.getEuroFactorDecimal());
                // make sure we are at the right number of decimal places
                result = result.setScale(scaleAdjustment, ROUNDING_MODE_CODE);
            }
        } else {
            // only one conversion factor to go
            result = result.multiply(fromCurrency.requireExchangeRate());
            // For example, 10.00 with source rate 2, target rate 4 and scale 2 gives 10.00 × 2 / 4
            // = 5.00.
            result = result.divide(toCurrency.requireExchangeRate(), scaleAdjustment, ROUNDING_MODE_CODE);
        }
        // poor man's test to make sure the correct precision is reached.
        assert_(result.scale() == scaleAdjustment);
        return result;
    }

    /**
     * Gets this value scaled so that it can be compared with
     * an amount in the given currency scaled the other way.
     */
    private BigDecimal valueIn(NdCurrency otherCurrency)
    {
        // Uses multiplication only, so the result is exact but has a higher scale. It is only
        // meant for comparing two amounts.
        if (this.currency == otherCurrency)
        {
            return this.decimalValue;
        }
        BigDecimal result = this.decimalValue;
        if (this.currency.getEuroFactorDecimal() != null)
        {
            if (otherCurrency.getEuroFactorDecimal() != null)
            {
                return result.multiply(otherCurrency.getEuroFactorDecimal());
            } else {
                result = result.multiply(currencyManager().getEuro().requireExchangeRate());
            }
        } else {
            result = result.multiply(this.currency.requireExchangeRate());
        }
        if (otherCurrency.getEuroFactorDecimal() != null)
        {
            result = result.multiply(otherCurrency.getEuroFactorDecimal());
        }
        return result;
    }

    /**
     * Get a working scale for the current object.
     * We will use the larger number of decimal digits
     * for either the current value or the current currency.
     */
    private int workingScale()
    {
        // For example, 1.2345 in a two-decimal currency gives 4.
        return Math.max(this.decimalValue.scale(), this.currency.getDecimalPrecision());
    }

    private NdCurrencyManager currencyManager()
    {
        return this.currency.getCurrencyManager();
    }
}
