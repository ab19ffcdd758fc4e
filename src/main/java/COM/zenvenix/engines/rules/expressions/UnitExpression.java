/*
 * Turns a number into a duration or a money amount in a given unit, with its type taken from the
 * unit pair's first type. compute turns the operand's number into either an NdDuration built with
 * the agent's calendar or an amount of the currency found by the unit's index. For money, it uses
 * the scale recorded at construction.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.TypePair;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.java.NdDuration;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

final class UnitExpression extends Statement
{
    private Statement operand;
    private TypePair unit;
    private int scale;

    /**
    * Check argument type and constructs the expression with the type.
    */
    UnitExpression(ExpressionCompiler compiler, FrameContext frame, Statement v1, TypePair u)
          throws NdModelException
    {
        super( frame, u.getFirstType() );
        operand = adopt( v1 );
        unit = u;
        // Capture scale of operand if constant
        scale = v1 instanceof ConstantExpression ? ( (ConstantExpression)v1 ).getScale() : -1;
        // The numeric check runs after adoption and scale capture, so a non-numeric operand fails
        // with NdModelException from here.
        compiler.checkNumeric( v1 );
    }

    private UnitExpression( UnitExpression original, Statement value)
    {
  super( original );
  operand = adopt( value );
        unit    = original.unit;
        // The scale is copied rather than read again, so a rewritten operand that is no longer a
        // constant still produces amounts with the original digits after the decimal point.
        scale   = original.scale;
    }

    final String describe()
    {
        StringBuffer output = new StringBuffer();
        output.append( operand );
        output.append( " " );
        output.append( unit );
        return output.toString();
    }

    final boolean isEqualTo( Statement b )
    {
        if ( ! ( b instanceof UnitExpression) ) return false;
        UnitExpression other = (UnitExpression)b;
        // The unit pair is compared by identity, and the scale is not compared.
        if ( unit != other.unit ) return false;
        if ( ! operand.isEqualTo( other.operand ) ) return false;
        return true;
    }

    public final Statement rewrite(ExpressionSubstitution substitution)
    {
  Statement v1 = this.operand.rewrite( substitution );
  return v1 == this.operand ? this : new UnitExpression( this, v1 );
    }

    final Object compute(RuleActivation activation)
        throws NdValueException
    {
        final Number number = (Number)operand.evaluate( activation );

        // For durations only the long part of the number is used: a Double 2.7 gives a duration of
        // 2 units, because Number.longValue truncates.
        if ( getType().isDuration() )
      return new NdDuration( getAgent().getCalendar(),
                                 unit.getIndex(), number.longValue() );

        NdBaseObject.assert_( getType().isMoney() );

        // For example, a constant 12.50 with scale 2 gives newAmount(12.50, 2) from the currency
        // at unit.getIndex(); a non-constant operand passes a scale of -1.
        return getAgent().getCurrencyManager().findCurrency( unit.getIndex() ).
                                 newAmount( number, scale );
    }

    final Statement getOperand() { return operand; }

    public VisitResult accept( DescriptionBuilder converter )
    {
  return ExpressionConverter.convertUnit( this, converter );
    }
}
