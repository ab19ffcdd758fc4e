package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;

/**
 * Specifies a currency known to an <code>NdCurrencyManager</code>.
 * <p>
 * Instances of this class cannot be created directly from outside this package.
 */
public final class NdCurrency extends NdBaseObject implements NdSupportJavaClass {

  private NdCurrencyManager manager;
  private String name;
  private int decimalPrecision;

  /**
   * Null means no euro factor; getEuroFactor then reports 0.
   */
  private BigDecimal euroFactor;

  /**
   * Null means no exchange rate: getExchangeRate reports 0 and requireExchangeRate throws.
   */
  private BigDecimal exchangeRate;
  private char symbol;
  private PropertyChangeSupport propertyChangeSupport;

  NdCurrency(NdCurrencyManager manager, String name, int decimalPrecision, BigDecimal euroFactor) {
    super();
    this.manager = manager;
    this.name = name;
    this.decimalPrecision = decimalPrecision;
    this.euroFactor = euroFactor;
    this.exchangeRate = null;
    // Symbol 0 means this currency defines no symbol.
    this.symbol = (char)0;
    propertyChangeSupport = new PropertyChangeSupport(this);
  }

  NdCurrency(NdCurrencyManager manager, String name, int decimalPrecision) {
    this(manager,name,decimalPrecision,null);
  }

  /**
   * Provides visual representation of this currency instance. 
   */
  public String toString() { 
    return this.name; 
  }

  /**
   * Returns the name of this currency, as known to the currency manager that defined this currency. 
   */
  public String getName() { 
    return name; 
  }

  /**
   * If this currency defines a visual symbol, this method returns it; otherwise, this method returns 0. 
   */
  public char getSymbol() { 
    return symbol; 
  }
  
  /**
  * Returns the currency manager responsible for this currency. 
  */
 public NdCurrencyManager getCurrencyManager() { 
   return manager; 
 }

  /**
   * Returns the decimal precision of this currency.
   */
  public int getDecimalPrecision() {
    return decimalPrecision;
  }

  /**
   * Specifies a decimal precision to use with this currency,
   * overriding this currency's previous decimal precision. 
   * @param decimalPrecision the number of decimal places to use.
   */
  public void fixDecimalPrecision(int decimalPrecision) {
    this.decimalPrecision = decimalPrecision;
  }

  BigDecimal getEuroFactorDecimal() { 
    return euroFactor; 
  }

  /**
   * Returns the conversion factor used to convert this currency amount to an equivalent
   * amount in the Euro currency; or 0 if that information is not available.
   */
  public double getEuroFactor() { 
    if (euroFactor == null) { 
      return 0D; 
    } else { 
      return euroFactor.doubleValue(); 
    }
  }

  void setExchangeRateDecimal(BigDecimal exchangeRate) {
    this.exchangeRate = exchangeRate;
  }

  BigDecimal getExchangeRateDecimal() {
    return exchangeRate;
  }

  /**
   * Sets the exchange rate for this currency.
   * <p>
   * This method fails if a conversion factor to the euro has already been set
   * for this currency, unless this currency is the euro itself.
   * A value not greater than 0 clears the exchange rate.
   * An <code>exchangeRate</code> property change is fired when the value changes.
   */
  public void setExchangeRate(double exchangeRate) {
    // Once a euro factor is set, only the currency the manager returns from getEuro may still take
    // an exchange rate; manager is only dereferenced when euroFactor is set.
    if ((euroFactor != null) && (this != manager.getEuro())) {
      throw new NdCurrencyException(NdStrings.formatWithArg("CannotSetExchangeRate", this));
    }
    // Read as a double before the change, so a previously cleared rate compares as 0.
    double oldvalue = getExchangeRate();
    // Passes the double's decimal string, e.g. "1.1", to parseDecimal; zero or negative input
    // clears the rate.
    this.exchangeRate = exchangeRate > 0D ? NdCurrencyManager.toBigDecimal(String.valueOf(exchangeRate)) : null;
    double newvalue = getExchangeRate();
    // Equal values, e.g. setting 0 while no rate is set, fire no event.
    if (oldvalue != newvalue) {
      propertyChangeSupport.firePropertyChange("exchangeRate",new Double(oldvalue),new Double(newvalue));
    }
  }

  /**
   * Returns the exchange rate for this currency, or 0 if none is set.
   */
  public double getExchangeRate() {
    return exchangeRate == null ? 0D : exchangeRate.doubleValue();
  }

  /**
   * Creates a new <code>NdMoneyAmount</code> object using this currency
   * with the value of the parameter <code>amount</code>, specifying a decimal precision.
   */
  public NdMoneyAmount newAmount(Number amount, int decimalPrecision) { 
    return new NdMoneyAmount(this, amount, decimalPrecision); 
  }

  /**
   * Creates a new <code>NdMoneyAmount</code> object using this 
   * currency with the value of the parameter <code>amount</code>.
   */
  public NdMoneyAmount newAmount(BigDecimal amount) {
    return new NdMoneyAmount(this, amount);
  }
  
  /**
   * Creates a new <code>NdMoneyAmount</code> object using this 
   * currency with the value of the parameter <code>amount</code>, specifying a decimal precision.
   */
  public NdMoneyAmount amount(double amount, int decimalPrecision) { 
    return new NdMoneyAmount(this, new Double(amount), decimalPrecision); 
  }
  
  /**
   * Creates a new <code>NdMoneyAmount</code> object using this 
   * currency with the value of the parameter <code>amount</code>.
   * The decimal precision of the new amount object is this currency's decimal precision.
   */
  public NdMoneyAmount amount(double amount) { 
    // Uses the precision current at call time, so fixDecimalPrecision only affects amounts created
    // afterwards.
    return new NdMoneyAmount(this, new Double(amount), decimalPrecision); 
  }

  /**
   * Sets the conversion factor from this currency to the Euro currency
   * and clears this currency's exchange rate.
   * @param euroFactor number of Euros one unit of this currency is worth.
   */
  public void addToEuro(double euroFactor) {
    // Clearing the rate here means that, for any currency but the euro, later setExchangeRate
    // calls throw.
    this.euroFactor = NdCurrencyManager.toBigDecimal(String.valueOf(euroFactor));
    exchangeRate = null;
  }

  /**
   * Conversions get a non-null rate or an NdCurrencyException naming this currency.
   */
  BigDecimal requireExchangeRate() {
    if (exchangeRate == null) {
      throw new NdCurrencyException(NdStrings.formatWithArg("CannotConvertCurrency", this));
    }
    return exchangeRate;
  }

  void setSymbol(char symbol) { 
    this.symbol = symbol; 
  }

  /**
   * Registers a listener for <code>exchangeRate</code> property change events for this currency.
   */
   public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
    propertyChangeSupport.addPropertyChangeListener(l);
  }

  /**
   * Removes a listener for <code>exchangeRate</code> property change events for this currency.
   */
  public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
    propertyChangeSupport.removePropertyChangeListener(l);
  }
}
