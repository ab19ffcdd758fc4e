/*
 * Pairs one NdObject with one NdProperty as a read-only reference: the constructor sets both
 * fields, the getters return them, and toString renders the pair for display.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

//======================================================================
// Class PropertyRef
//======================================================================

public final class PropertyRef
  extends NdBaseObject
{
  //--------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------

  private NdObject   object;
  private NdProperty property;

  //--------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------

  public PropertyRef(NdObject object, NdProperty property)
  {
    this.object   = object;
    this.property = property;
  }
  
  //--------------------------------------------------------------------
  // toString
  //--------------------------------------------------------------------

  public String toString()
  {
    // A property that is an NdVariable is printed on its own; any other property is qualified by
    // its object, so an object printing as box and a property printing as width give box.width.
    // The object is only touched in that second branch.
    return (property instanceof NdVariable) ?
      property.toString()
      :
      object.toString() + "." + property;
  }

  //--------------------------------------------------------------------
  // Object
  //--------------------------------------------------------------------

  public NdObject getObject() {return object;}

  //--------------------------------------------------------------------
  // Property
  //--------------------------------------------------------------------

  public NdProperty getProperty() {return property;}
}
