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
    checkAccess( "constraint", 0, null );
    return body;
  }

  public void setExpression( RuleTypedValue r ) throws ModelException
  {
    String aspect = "constraint";
    // If checkAccess throws, body is left unchanged and no change is fired.
    checkAccess( aspect, 1, r );
    RuleTypedValue oldValue = body;
    body = r;
    // Listeners are told only after the field holds the new expression.
    fireChange( aspect, oldValue, r );
  }

  public void setName( String s ) throws ModelException, NameException
  {
    String aspect = "constraint";
    checkAccess( aspect, 1, s );
    fireChange( aspect, body, s );
    throw new RuntimeException( "NIY" );
  }

  public Property[] getProperties() throws ModelException
  {
    String aspect = "properties";
    checkAccess( aspect, 0, null );
    TypeDescriptor t = getType();
    // The type must be a ClassEntity here, or the cast throws ClassCastException. lookupProperty
    // checks the type code instead.
    return ( (ClassEntity) t ).getAllProperties();
  }

  public Property lookupProperty( String s ) throws ModelException
  {
    String aspect = "lookupProperty";
    checkAccess( aspect, 0, null );
    Property pd = null;
    TypeDescriptor t = getType();
    // only class types carry properties
    if ( t.getTypeCode() == 2 )
      pd = ( (ClassEntity) t ).findProperty( s );
    // Null for non-class types, or when findProperty finds no match.
    return pd;
  }

}
