/*
 * Wraps one operand and converts its computed value to the expression's type when evaluated. Both
 * constructors adopt the operand. rewrite builds a new node only when the operand's rewrite
 * returns a different statement. compute evaluates the operand first, then passes a non-null
 * result to the type's convertValue.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;

final class ConversionExpression extends Statement
{
    private Statement operand;

    ConversionExpression(ExpressionCompiler compiler, FrameContext frame, NdType type,
                         Statement value )
    {
  super( frame, type );
  operand = adopt( value );
    }

    private ConversionExpression( ConversionExpression original, Statement value)
    {
  super( original );
  operand = adopt( value );
    }

    final String describe()
    {
        StringBuffer output = new StringBuffer();
        output.append( operand );
        output.append( " as a " );
        output.append( getType() );
        return output.toString();
    }

    final boolean isEqualTo( Statement b )
    {
        if ( ! ( b instanceof ConversionExpression) ) return false;
        ConversionExpression other = (ConversionExpression)b;
        // Types are compared by identity, so an equal operand with a different target type is
        // still a different expression.
        if ( getType() != other.getType() ) return false;
        if ( ! operand.isEqualTo( other.operand ) ) return false;
        return true;
    }

    public final Statement rewrite(ExpressionSubstitution substitution)
    {
  Statement v1 = this.operand.rewrite( substitution );
  // Returning this when the operand is unchanged keeps the existing node, so a caller can tell by
  // reference that nothing was rewritten.
  return v1 == this.operand ? this : new ConversionExpression( this, v1 );
    }

    final Object compute(RuleActivation activation) throws NdValueException
    {
        final Object value = operand.evaluate( activation );
        // A null operand value is returned as null without calling convertValue.
        if ( value == null ) return null;
        return getType().convertValue( value );
    }

    final boolean isSimple(ExpressionCompiler compiler)
    {
  return false;
    }

    final Statement getOperand() { return operand; }

    public VisitResult accept( DescriptionBuilder converter )
    {
  return ExpressionConverter.convertConversion( this, converter );
    }
}
