/*
 * Negates the value of one operand and keeps the operand's type. The constructor starts with the
 * void type, checks the adopted operand with checkNumericOrDuration, and only then copies the
 * operand's type onto the node. compute chooses the negation by the operand's type and returns
 * null for a null operand.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.java.NdDuration;
import COM.zenvenix.objects.java.NdMoneyAmount;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
* Negation of a numeric, duration or money expression.
*/
final class NegateExpression extends UnaryExpr
{
    /**
    * Takes its type from the operand.
    */
    NegateExpression(ExpressionCompiler compiler, FrameContext frame, Statement value)
    throws NdModelException
    {
  super( compiler, frame, compiler.getVoidType(), 31, value );
  compiler.checkNumericOrDuration( getOperand() );
  // The type is set after the check, so a rejected operand throws NdModelException before the node
  // takes the operand's type.
  setType( getOperand().getType() );
    }

    private NegateExpression( NegateExpression expression, Statement value)
    {
  super( expression, value );
    }

    final UnaryExpr withOperand(Statement expr1)
    { return new NegateExpression( this, expr1 ); }

    public final Statement rewrite(ExpressionSubstitution substitution)
    { return rewriteOperand( substitution ); }

    final Object compute(RuleActivation engine) throws NdValueException
    {
  final Object x = getOperand().evaluate( engine );
  if ( x == null ) return null;
  if ( getOperand().getType().isDuration() )
      return ( (NdDuration)x ).invert();
  if ( getOperand().getType().isMoney() )
      return ( (NdMoneyAmount)x ).invert();
  // For example, a Long 5 becomes a Long -5. A real operand, the only case left, is asserted and
  // returned as a negated Double.
  if ( getOperand().getType().isInteger() )
      return new Long( - ( (Long)x ).longValue() );
  NdBaseObject.assert_( getOperand().getType().isReal() );
  return new Double( - ( (Double)x ).doubleValue() );
    }

    public VisitResult accept( DescriptionBuilder converter )
    {
  return ExpressionConverter.convertNegate( this, converter );
    }
}
