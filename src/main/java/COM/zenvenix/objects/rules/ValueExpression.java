/*
 * A leaf expression node holding one literal value, with constructors that box float, double, int
 * and long.
 */
package COM.zenvenix.objects.rules;

public class ValueExpression extends ExpressionNode implements ValueHolder
{
  private Object value;

  public ValueExpression()
  {}

  public ValueExpression( float v )
  {
    this.value = new Float( v );
  }

  public ValueExpression( double v )
  {
    this.value = new Double( v );
  }

  public ValueExpression( int v )
  {
    this.value = new Integer( v );
  }

  public ValueExpression( long v )
  {
    this.value = new Long( v );
  }

  public ValueExpression( Object v )
  {
    this.value = v;
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue( Object v )
  {
    this.value = v;
  }

  /**
   * Dispatches to visitGroup, not the visitNode call that ExpressionNode makes, so visitors reach
   * value leaves through a separate callback.
   */
  public void accept( ExpressionVisitor ev ) throws ModelException
  {
    ev.visitGroup( this );
  }

}
