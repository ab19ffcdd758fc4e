/*
 * Stands for the object the current activation is working on. compute reads that object from the
 * activation and, when it is non-null, asserts that its runtime type is assignable to the declared
 * type. Under a Rete compiler, rewrite hands the node to visitStaticReference; any other
 * substitution leaves it unchanged.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.rete.ReteRuleCompiler;
import COM.zenvenix.util.NdBaseObject;

public final class CurrentObjectExpression extends ItBaseExpression
{
    private NdType type;

    CurrentObjectExpression(ExpressionCompiler compiler, FrameContext frame, NdType type)
    {
  super( compiler, frame, type );
  this.type = type;
    }

    final boolean isEqualTo( Statement b )
    {
        if ( ! ( b instanceof CurrentObjectExpression) ) return false;
  CurrentObjectExpression other = ( CurrentObjectExpression)b;
  // Two nodes match when they hold the same type instance.
  if( type != other.type ) return false;
  return true;
    }

    /*
    * A Rete compiler may substitute the current object; otherwise it stays unchanged.
    */
    public final Statement rewrite(ExpressionSubstitution ex)
    {
  if ( ex instanceof ReteRuleCompiler)
      return ( (ReteRuleCompiler) ex ).visitStaticReference( this );
  return this;
    }

    final Object compute(RuleActivation engine) throws NdValueException
    {
        final Object object = engine.getValue();
  if ( object != null )
      NdBaseObject.assert_( getAgent().getValueType( object ).isAssignableTo( getType() ) );
  return object;
    }
}
