/*
 * Declares an enumeration that is both a model entity and a type, holding EnumValue entries that
 * can be listed, added, removed and looked up by key.
 */
package COM.zenvenix.objects.rules;

public interface Enumeration2 extends Entity, TypeDescriptor
{
  public abstract Object getObject() throws ModelException;

  public EnumValue[] getValues() throws ModelException;

  public void addValue( EnumValue v ) throws ModelException;

  public void removeValue( EnumValue v ) throws ModelException;

  public EnumValue lookupValue( Object name ) throws ModelException;
}
