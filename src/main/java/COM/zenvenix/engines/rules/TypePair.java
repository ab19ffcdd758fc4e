/*
 * Holds two NdType values with a text label and an integer index, all set once by a constructor
 * that only this package can call. The types and index can be read from any package, while the
 * label can be read only inside this one and also serves as the string form.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

//======================================================================
// NdType Pair
//======================================================================

public final class TypePair
  extends NdBaseObject
{
  //--------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------

  private String   label;
  /**
   * The index is stored exactly as given; nothing here checks its range or whether another pair
   * uses the same value.
   */
  private int      index;
  private NdType   firstType;
  private NdType   secondType;

  //--------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------

  TypePair(
    NdType firstType,
    NdType secondType,
    String label,
    int    index)
  {
    // All four values are stored without null checks, and nothing in this class changes them
    // afterwards.
    this.firstType  = firstType;
    this.secondType = secondType;
    this.label      = label;
    this.index      = index;
  }

  //--------------------------------------------------------------------
  // Get label
  //--------------------------------------------------------------------

  final String getLabel() {return label;}

  //--------------------------------------------------------------------
  // Get first type
  //--------------------------------------------------------------------

  public final NdType getFirstType() {return firstType;}

  //--------------------------------------------------------------------
  // Get second type
  //--------------------------------------------------------------------

  public final NdType getSecondType() {return secondType;}

  //--------------------------------------------------------------------
  // Get index
  //--------------------------------------------------------------------

  public final int getIndex() {return index;}

  //--------------------------------------------------------------------
  // toString
  //--------------------------------------------------------------------

  public String toString()
  {
    // Returns the label as stored, so a pair built with a null label yields null here rather than
    // the text null.
    return label;
  }
}
