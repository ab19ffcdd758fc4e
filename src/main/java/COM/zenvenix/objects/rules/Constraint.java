/*
 * Wraps a RuleTypedValue expression as a pattern. Reads and writes of the expression go through
 * accessCheck, and a replacement fires notifyChange with the old and new values. Property queries
 * are answered through the constraint's own type, as returned by getType.
 */
package COM.zenvenix.objects.rules;

public class Constraint extends BaseObject implements Pattern
{
  private RuleTypedValue body;

  public void accept( Visitor r ) throws ModelException
  {
    r.visitConstraint( this );
  }

  public RuleTypedValue getExpression() throws ModelException
  {
    accessCheck( "constraint", 0, null );
    return body;
  }

  public void setExpression( RuleTypedValue r ) throws ModelException
  {
    String aspect = "constraint";
    // If accessCheck throws, body is left unchanged and no change is fired.
    accessCheck( aspect, 1, r );
    RuleTypedValue oldValue = body;
    body = r;
    notifyChange( aspect, oldValue, r );
  }

  public void setName( String s ) throws ModelException, NameException
  {
    String aspect = "constraint";
    accessCheck( aspect, 1, s );
    throw new RuntimeException( "NIY" );
  }

  public Property[] getProperties() throws ModelException
  {
    String aspect = "properties";
    accessCheck( aspect, 0, null );
    TypeDescriptor t = getType();
    // Casts without checking the type code, so getType must return a ClassEntity here;
    // lookupProperty below checks first.
    return ( (ClassEntity) t ).getProperties();
  }

  public Property lookupProperty( String s ) throws ModelException
  {
    String aspect = "lookupProperty";
    accessCheck( aspect, 0, null );
    Property pd = null;
    TypeDescriptor t = getType();
    // only class types carry properties
    if ( t.getTypeCode() == 2 )
      pd = ( (ClassEntity) t ).lookupProperty( s );
    // Null for non-class types, or when lookupProperty finds no match.
    return pd;
  }

}
