/*
 * Holds a class definition for the rule model: an optional superclass, a meta type and a Vector of
 * declared properties. Property reads first call accessCheck with 0 and null. An addition passes 1
 * and the new property to accessCheck, then calls notifyChange. getProperties joins the declared
 * list with whatever the superclass's getProperties returns.
 */
package COM.zenvenix.objects.rules;

import java.util.Vector;

public class ClassDefinition extends BaseObject implements StaticObject
{
  private ClassEntity superclass;
  private Block metaType;
  private Vector declaredProperties = new Vector();

  public void accept( Visitor r ) throws ModelException
  {
    r.visitClassDefinition( this );
  }

  public ClassEntity getSuperclass() throws ModelException
  {
    return superclass;
  }

  public void setSuperclass( ClassEntity c ) throws ModelException
  {
    this.superclass = c;
  }

  /**
   * Returns a new array copied from the Vector, so a caller that changes the array does not change
   * the stored list.
   */
  public Property[] getDeclaredProperties() throws ModelException
  {
    String aspect = "declaredProperties";
    accessCheck( aspect, 0, null );
    Property[] result = new Property[declaredProperties.size()];
    declaredProperties.copyInto( result );
    return result;
  }

  /**
   * Clears the list first, then adds each entry through addDeclaredProperty, so each one is
   * access-checked and announced; a null array just clears. If a check throws partway, the list
   * keeps only the entries added before it.
   */
  public void setDeclaredProperties( Property[] l )
      throws ModelException
  {
    declaredProperties.removeAllElements();
    int count = ( l != null ) ? l.length : 0;
    for ( int i = 0; i < count; i++ )
    {
      Property v = l[i];
      addDeclaredProperty( v );
    }
  }

  public Property getDeclaredProperty( int i ) throws ModelException
  {
    throw new RuntimeException( "NIY" );
  }

  public void setDeclaredProperty( int i, Property v )
      throws ModelException
  {
    throw new RuntimeException( "NIY" );
  }

  public void addDeclaredProperty( Property v ) throws ModelException
  {
    String aspect = "addDeclaredProperty";
    accessCheck( aspect, 1, v );
    declaredProperties.addElement( v );
    notifyChange( aspect, null, v );
  }

  public Property[] getInheritedProperties() throws ModelException
  {
    String aspect = "inheritedProperties";
    accessCheck( aspect, 0, null );
    // The superclass must be set before this is called; getProperties tests it before calling
    // here.
    return this.superclass.getProperties();
  }

  public Property getInheritedProperty( int i ) throws ModelException
  {
    String aspect = "inheritedProperties";
    accessCheck( aspect, 0, null );
    return this.superclass.getProperties()[i];
  }

  /**
   * Returns both the local properties and the properties derived from the class
   * heirachy.
   */
  public Property[] getProperties() throws ModelException
  {
    String aspect = "properties";
    accessCheck( aspect, 0, null );

    Property[] localProperties = getDeclaredProperties();
    int count1 = localProperties.length;

    // With no superclass set there are no inherited properties.
    Property[] inheritedProperties = ( superclass != null ) ? getInheritedProperties() : new Property[0];
    int count2 = inheritedProperties.length;

    // Declared entries come first. With 2 declared and 3 inherited properties the result has
    // length 5, and the inherited ones sit at 2 to 4.
    Property[] result = new Property[count1 + count2];
    System.arraycopy( localProperties, 0, result, 0, count1 );
    System.arraycopy( inheritedProperties, 0, result, count1, count2 );

    return result;
  }

  public Property getProperty( int i ) throws ModelException
  {
    String aspect = "properties";
    accessCheck( aspect, 0, null );
    // Rebuilds the whole merged array on every call, so index i follows the
    // declared-then-inherited order.
    return getProperties()[i];
  }

  public Block getMetaType() throws ModelException
  {
    return this.metaType;
  }

  public void setMetaType( Block m ) throws ModelException
  {
    this.metaType = m;
  }

  public void setName( String s ) throws ModelException,
      NameException
  {
    throw new RuntimeException( "NIY" );
  }

}
