/*
 * A property entity that records its owning class and an optional array of parameter types, and
 * dispatches to visitPropertyRef.
 */
package COM.zenvenix.objects.rules;

public class PropertyRef extends BaseObject implements Property
{
  private ClassEntity owner;
  private TypeDescriptor[] parameters;

  public void accept( Visitor r ) throws ModelException
  {
    r.visitPropertyRef( this );
  }

  public ClassEntity getOwner() throws ModelException
  {
    return owner;
  }

  public void setOwner( ClassEntity c ) throws ModelException
  {
    owner = c;
  }

  public TypeDescriptor[] getParameters() throws ModelException
  {
    return parameters;
  }

  public void setParameters( TypeDescriptor[] r ) throws ModelException
  {
    parameters = r;
  }

  /**
   * Only a null array counts as parameterless; an empty array of length 0 gives false.
   */
  public boolean isParameterless() throws ModelException
  {
    boolean b;
    if ( parameters != null )
      b = false;
    else
      b = true;
    return b;
  }

}
