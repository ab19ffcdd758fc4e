package COM.zenvenix.engines.rules;

/**
 * Represents the index of an indexed property. Keys are
 * composed of a value array instead of a single value.
 */

public final class NdIndexedPropertyIndex
{

  /**
   * The index values array.
   */
  private Object[] values;

  /**
   * Creates a new <code>NdIndexedPropertyIndex</code>.
   */
  NdIndexedPropertyIndex(Object[] values)
  {
    // The key holds its own copy, so later changes to the caller's array don't alter its hash or
    // equality.
    this.values = new Object[values.length];
    System.arraycopy(values, 0, this.values, 0, values.length);
  }

  /**
   * Returns the hash code.
   */
  public int hashCode()
  {
    // Sums element hashes, with null adding 0. Hashes 3 and 5 give 8 in either order.
    // Order-independence doesn't affect equality, because equals() compares position by position.
    int ret = 0;
    for (int i = 0; i < values.length; i++)
    {
      Object val = values[i];
      if (val != null) ret += values[i].hashCode();
    }
    return ret;
  }

  /**
   * Compares to other indexes.
   */
  public boolean equals(Object o)
  {

    if (! (o instanceof NdIndexedPropertyIndex))
      return false;
    NdIndexedPropertyIndex val = (NdIndexedPropertyIndex) o;

    // Compare the array lengths
    if (val.values.length != values.length)
      return false;

    // Compare the values
    for (int i = 0; i < values.length; i++)
    {
      Object ourVal = values[i];
      Object herVal = val.values[i];
      // A null entry equals only a null entry at the same position.
      if (ourVal == null && herVal != null)
        return false;
      if (ourVal != null && herVal == null)
        return false;
      if (ourVal != null && herVal != null)
        if (! ourVal.equals(herVal))
          return false;
    }

    return true;

  }

  /**
   * Returns the value array.
   */
  public Object[] getValues()
  {
    return this.values;
  }

  /**
   * Final implementation for internal use.
   */
  final Object[] getValueArray()
  {
    return values;
  }

}
