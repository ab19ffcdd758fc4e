/*
 * A plain named, typed value. Its setters skip the accessCheck and notifyChange calls that
 * ClassDefinition and Constraint make, and accept does nothing.
 */
package COM.zenvenix.objects.rules;

public class TypedElement extends BaseObject implements TypedValue
{
  private String name;
  private TypeDescriptor type;

  public String getName() throws ModelException
  {
    return name;
  }

  public void setName( String s ) throws ModelException
  {
    name = s;
  }

  public TypeDescriptor getType() throws ModelException
  {
    return type;
  }

  public void setType( TypeDescriptor r ) throws ModelException
  {
    type = r;
  }

  public void accept( Visitor r ) throws ModelException
  {}
}
