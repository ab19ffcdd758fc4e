/*
 * Evaluates the six arithmetic operators of the rule language over numbers, money and date, time,
 * timestamp and duration values. The constructor calls resolveType once; it picks the result type
 * from the operands' static types or raises a model error for a pair it does not support. compute
 * later evaluates both operands, returns null if either is null, and dispatches on those same
 * static types to the date, time, timestamp, duration, money, integer or real helper. Its casts
 * and assert_ calls hold only because resolveType already refused every other combination.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.java.NdDate;
import COM.zenvenix.objects.java.NdDuration;
import COM.zenvenix.objects.java.NdMoneyAmount;
import COM.zenvenix.objects.java.NdTime;
import COM.zenvenix.objects.java.NdTimestamp;
import COM.zenvenix.objects.java.DateAddException;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
 * Arithmetic node: plus 30, minus 31, multiply 32, divide 33, integer divide 34, modulo 35.
 * resolveType fixes the result type at compile time, and compute dispatches on the static
 * operand types, not on runtime classes.
 */
final class ArithmeticExpression extends BinaryExpression
{
    ArithmeticExpression(ExpressionCompiler cio,
                         FrameContext         span,
                         int                op,
                         Statement     left,
                         Statement     right)
    throws NdModelException
    {
        // The void type is only a placeholder. resolveType reads the operand types through getLeft
        // and getRight, which exist only after super has stored them, so the real type is set on
        // the next line.
        super(cio, span, cio.getVoidType(), op, left, right);
        setType(resolveType(cio));
    }

    /**
     * Copy constructor used by rebuild. It takes its settings from other and attaches new operands
     * without calling resolveType again.
     */
    private ArithmeticExpression(ArithmeticExpression other,
                                 Statement       left,
                                 Statement       right)
    {
        super(other, left, right);
    }

    /**
     * Returns a new node over the given operands, built through the private copy constructor, so
     * no type check is repeated on the new operands.
     */
    final BinaryExpression rebuild(Statement left, Statement right)
    {
        return new ArithmeticExpression(this, left, right);
    }

    /**
     * Arithmetic has no operator-specific rewrite, so the substitution is applied to both sides
     * through substituteSides.
     */
    public final Statement rewrite(ExpressionSubstitution substitution)
    {
        return substituteSides(substitution);
    }

    /**
     * Both operands must pass checkNumeric. The result is Long only when both are Long, otherwise
     * Double; for example Long + Double is typed Double, and compute then evaluates 2 + 1.5 as
     * 3.5.
     */
    private NdType commonNumericType(ExpressionCompiler cio)
        throws NdModelException
    {
        cio.checkNumeric(getLeft());
        cio.checkNumeric(getRight());

        // Types are compared by reference, so an operand counts as Long only if its type is the
        // very object returned by cio.getLongType().
        if (getLeft().getType() == cio.getLongType() &&
                getRight().getType() == cio.getLongType())
        {
            return cio.getLongType();
        }
        else
        {
            return cio.getDoubleType();
        }
    }

    /**
     * Chooses the result type per opcode from the left and right static types, or throws a model
     * error. The order of the branches matters: the left type is tested first for plus and minus,
     * and the right type is tested first for multiply.
     */
    private NdType resolveType(ExpressionCompiler cio) throws NdModelException
    {
        switch (getOpcode())
        {
            case 30: // plus
                // A Date on the left accepts only a Time, which yields a Timestamp, or a Duration,
                // which yields a Date.
                if (getLeft().getType() == cio.getDateType())
                {
                    if (getRight().getType() == cio.getTimeType())
                    {
                        // Date + Time = Timestamp
                        return cio.getTimestampType();
                    }
                    else if (getRight().getType() == cio.getDurationType())
                    {
                        // Date + Duration = Date
                        return cio.getDateType();
                    }
                    else
                    {
                        // Any other right operand after a Date, such as Date + Date, is a type
                        // mismatch.
                        throw cio.incompatibleTypesError(
                            getLocation(), getLeft().getType(), getRight().getType());
                    }
                }
                else if (getLeft().getType() == cio.getTimeType() ||
                         getLeft().getType() == cio.getTimestampType() ||
                         getLeft().getType() == cio.getDurationType())
                {
                    // Time, Timestamp and Duration accept only an added Duration and keep their
                    // own type, so Time + Duration is a Time.
                    if (getRight().getType() == cio.getDurationType())
                    {
                        return getLeft().getType();
                    }
                    throw cio.incompatibleTypesError(
                        getLocation(), getLeft().getType(), getRight().getType());
                }
                else if (getLeft().getType() == cio.getMoneyAmountType())
                {
                    if (getRight().getType() == cio.getMoneyAmountType())
                    {
                        return getLeft().getType();
                    }
                    // Money can be added only to money. A mixed pair such as Money + Long is
                    // refused here and does not reach numeric promotion.
                    throw cio.incompatibleTypesError(
                        getLocation(), getLeft().getType(), getRight().getType());
                }
                else
                {
                    // Any other left type falls through to commonNumericType, so both sides must
                    // pass checkNumeric.
                    return commonNumericType(cio);
                }

            case 31: // minus
                // Date and Timestamp allow only a Duration to be subtracted; subtracting one Date
                // from another Date, or one Timestamp from another, gets the dedicated error
                // below.
                if (getLeft().getType() == cio.getDateType() ||
                        getLeft().getType() == cio.getTimestampType())
                {
                    if (getRight().getType() == cio.getDurationType())
                    {
                        return getLeft().getType();
                    }
                    else if (getRight().getType() == getLeft().getType())
                    {
                        // A same-type subtraction of Date or Timestamp gets its own message naming
                        // the type, which is different from the generic mismatch error.
                        throw cio.createError(
                            getLocation(),
                            NdStrings.formatOne("CannotSubtractFromWithOperator",
                                                getLeft().getType()));
                    }
                    else
                    {
                        throw cio.incompatibleTypesError(
                            getLocation(), getLeft().getType(), getRight().getType());
                    }
                }
                else if (getLeft().getType() == cio.getTimeType() ||
                         getLeft().getType() == cio.getDurationType())
                {
                    if (getRight().getType() == cio.getDurationType())
                    {
                        // Subtracting a Duration keeps the left type, so Duration - Duration is
                        // typed Duration by this branch before the same-type branch is reached.
                        return getLeft().getType();
                    }
                    else if (getRight().getType() == getLeft().getType())
                    {
                        // Only Time - Time reaches this return, and it gives the Duration between
                        // the two times.
                        return cio.getDurationType();
                    }
                    else
                    {
                        throw cio.incompatibleTypesError(
                                getLocation(), getLeft().getType(), getRight().getType());
                    }
                }
                else if (getLeft().getType() == cio.getMoneyAmountType())
                {
                    if (getRight().getType() == cio.getMoneyAmountType())
                    {
                        return getLeft().getType();
                    }
                    throw cio.incompatibleTypesError(
                        getLocation(), getLeft().getType(), getRight().getType());
                }
                else
                {
                    return commonNumericType(cio);
                }

            case 32: // multiply
                // Multiply looks only at the right operand for Duration or Money, so the scalar
                // must be on the left. Duration * 3 does not match here and falls through to
                // commonNumericType.
                if (getRight().getType() == cio.getDurationType())
                {
                    // Integer(left) * Duration(right) = Duration
                    if (getLeft().getType() == cio.getLongType())
                    {
                        return cio.getDurationType();
                    }
                    else
                    {
                        // A Double factor such as 1.5 * Duration is refused; only a Long count may
                        // scale a Duration.
                        throw cio.invalidTypeError2(getLeft(), cio.getLongType());
                    }
                }
                else if (getRight().getType() == cio.getMoneyAmountType())
                {
                    // Any numeric left operand, Long or Double, may scale money, and the product
                    // stays money.
                    cio.checkNumeric(getLeft());
                    return cio.getMoneyAmountType();
                }
                else
                {
                    return commonNumericType(cio);
                }

            case 33: // divide

                // Money / Money is a Double ratio and Money / number is Money. A number divided by
                // Money goes to the else branch, where checkNumeric judges the Money operand.
                if (getLeft().getType() == cio.getMoneyAmountType())
                {
                    if (getRight().getType() == cio.getMoneyAmountType())
                    {
                        // The ratio of money is a number.
                        return cio.getDoubleType();
                    }
                    else
                    {
                        cio.checkNumeric(getRight());
                        return cio.getMoneyAmountType();
                    }
                }
                else
                {
                    // A division always promotes to a double.
                    cio.checkNumeric(getLeft());
                    // Even 7 / 2 with two Long operands is typed Double and evaluates to 3.5.
                    // Truncating division is the separate opcode 34.
                    cio.checkNumeric(getRight());
                    return cio.getDoubleType();
                }

            case 34: // integer divide
            case 35: // modulo
                // Integer divide and modulo need both operands to be exactly Long. A Double
                // operand is a compile-time type error rather than being truncated.
                cio.checkType(getLeft(), cio.getLongType());
                cio.checkType(getRight(), cio.getLongType());
                return cio.getLongType();

            default:
                // Any other opcode cannot come from a well-formed node and is reported as an
                // internal error.
                throw NdBaseObject.internalError("bad op");
        }
    }

    /**
     * Handles Date plus Time, which gives a Timestamp, and Date plus or minus a Duration, which
     * gives a Date. A DateAddException from the Duration cases is rethrown through
     * context.wrapError with its own message, so it is reported against the current rule
     * activation.
     */
    private Object computeDateArithmetic(RuleActivation context,
                                         NdDate         left,
                                         Object         oRight)
    throws NdUnavailableValueException
    {
        switch (getOpcode())
        {
            case 30:
                if (getRight().getType().isTime())
                {
                    return left.add((NdTime)oRight);
                }

                // Here the right operand is not a Time, and for Date plus resolveType allowed only
                // a Duration otherwise.
                NdBaseObject.assert_(getRight().getType().isDuration());
                try
                {
                    return left.add((NdDuration)oRight);
                }
                catch (DateAddException e)
                {
                    throw context.wrapError(e, e.getMessage());
                }

            case 31:
                // Minus on a Date accepts only a Duration, because resolveType already refused
                // Date - Date.
                NdBaseObject.assert_(getRight().getType().isDuration());
                try
                {
                    return left.subtract((NdDuration) oRight);
                }
                catch (DateAddException e)
                {
                    throw context.wrapError(e, e.getMessage());
                }

            default:
                throw NdBaseObject.internalError("bad op");
        }
    }

    /**
     * Handles Time plus a Duration, Time minus a Duration and Time minus a Time. Each
     * DateAddException is wrapped through the activation in the same way as for dates.
     */
    private Object computeTimeArithmetic(RuleActivation context,
                                         NdTime         left,
                                         Object         oRight)
    throws NdUnavailableValueException
    {
        switch (getOpcode())
        {
            case 30:
                // Only duration may be on the right.

                NdBaseObject.assert_(getRight().getType().isDuration());
                try
                {
                    return left.add((NdDuration)oRight);
                }
                catch (DateAddException e)
                {
                    throw context.wrapError(e, e.getMessage());
                }

            case 31:
                try
                {
                    // Time - Time is legal, and produces a duration.
                    if (getRight().getType().isTime())
                    {
                        // Time - Time returns a duration, which matches the Duration type chosen
                        // in resolveType.
                        return left.subtract((NdTime)oRight);
                    }

                    NdBaseObject.assert_(getRight().getType().isDuration());
                    return left.subtract((NdDuration) oRight);
                }
                catch (DateAddException e)
                {
                    throw context.wrapError(e, e.getMessage());
                }

            default:
                throw NdBaseObject.internalError("bad op");
        }
    }

    /**
     * Timestamp plus or minus a Duration. This helper takes no activation because it wraps no
     * error.
     */
    private Object computeTimestampArithmetic(NdTimestamp   left,
                                              Object        oRight)
    throws NdUnavailableValueException
    {
        switch (getOpcode())
        {
            case 30:
                NdBaseObject.assert_(getRight().getType().isDuration());
                return left.add((NdDuration)oRight);

            case 31:
                NdBaseObject.assert_(getRight().getType().isDuration());
                return left.subtract((NdDuration)oRight);

            default:
                throw NdBaseObject.internalError("bad op");
        }
    }

    private NdDuration computeDurationArithmetic(NdDuration   left,
                                              Object        oRight)
    {
        // The assert and the cast come before the switch, so they cover both plus and minus.
        NdBaseObject.assert_(getRight().getType().isDuration());
        NdDuration right = (NdDuration)oRight;

        switch (getOpcode())
        {
            case 30:
                return left.add(right);

            case 31:
                return left.subtract(right);

            default:
                throw NdBaseObject.internalError("bad op");
        }
    }

    /**
     * Uses IEEE double arithmetic: 1 / 0 gives Infinity and 0 / 0 gives NaN, with no error, unlike
     * the integer path. Opcodes 34 and 35 never come here, because resolveType types them as Long.
     */
    private Double computeReal(double left, double right)
    {
        double result = 0;

        switch (getOpcode())
        {
            case 30:    result = left + right;  break;
            case 31:    result = left - right;  break;
            case 32:    result = left * right;  break;
            case 33:    result = left / right;  break;
            default:
                throw NdBaseObject.internalError("operation not supported on reals");
        }

        return new Double(result);
    }

    /**
     * Uses Java long arithmetic, which wraps on overflow without an error. Opcode 34 truncates
     * toward zero and 35 takes the sign of the dividend: -7 div 2 is -3 and -7 mod 2 is -1. Opcode
     * 33 is absent because numeric division always goes to computeReal, and a zero divisor must be
     * excluded by the caller.
     */
    private Long computeInteger(long left, long right)
    {
        long result = 0;

        switch (getOpcode())
        {
            case 30:    result = left + right;  break;
            case 31:    result = left - right;  break;
            case 32:    result = left * right;  break;
            case 34:    result = left / right;  break;
            case 35:    result = left % right;  break;
            default:
                throw NdBaseObject.internalError("operation not supported on integers");
        }

        return new Long(result);
    }

    /**
     * Evaluates both operands, then picks a helper from the static types fixed by resolveType, not
     * from the classes of the runtime values.
     */
    final Object compute(RuleActivation context) throws NdValueException
    {
        // A null left value makes the whole result null, and in that case the right operand is not
        // evaluated at all.
        Object oLeft = evaluateNullable(context, getLeft());
        if (oLeft == null)
            return null;

        Object oRight = evaluateNullable(context, getRight());
        if (oRight == null)
            return null;

        switch (getOpcode())
        {
            case 30:
            case 31:
                // For plus and minus the left static type alone picks the helper. The right
                // operand was already constrained by resolveType.
                if (getLeft().getType().isDate())
                {
                    return
                        computeDateArithmetic(context, (NdDate) oLeft, oRight);
                }
                else if (getLeft().getType().isTime())
                {
                    return
                        computeTimeArithmetic(context, (NdTime) oLeft, oRight);
                }
                else if (getLeft().getType().isTimestamp())
                {
                    return
                        computeTimestampArithmetic((NdTimestamp) oLeft, oRight);
                }
                else if (getLeft().getType().isDuration())
                {
                    return
                        computeDurationArithmetic((NdDuration) oLeft, oRight);
                }
                else if (getLeft().getType().isMoney())
                {
                    // Money plus or minus money. resolveType guaranteed that both sides are
                    // NdMoneyAmount.
                    return (getOpcode() == 30) ?
                            ((NdMoneyAmount)oLeft).add((NdMoneyAmount)oRight) :
                            ((NdMoneyAmount)oLeft).subtract((NdMoneyAmount)oRight);
                }
                else
                {
                    NdBaseObject.assert_(getLeft().getType().isNumeric());
                    NdBaseObject.assert_(getRight().getType().isNumeric());

                    // Two Long operands stay exact in long arithmetic. Otherwise both are widened
                    // through doubleValue, so 2 + 1.5 gives 3.5.
                    if (getLeft().getType().isInteger() &&
                        getRight().getType().isInteger())
                    {
                        return computeInteger(((Long)oLeft).longValue(),
                                                ((Long)oRight).longValue());
                    }
                    else
                    {
                        return computeReal(((Number)oLeft).doubleValue(),
                                           ((Number)oRight).doubleValue());
                    }
                }

            case 32:
                if (getRight().getType().isDuration())
                {
                    // The cast to Long holds because resolveType required the left factor of a
                    // Duration product to be exactly Long.
                    return ((NdDuration)oRight).multiply(
                        ((Long)oLeft).longValue());
                }
                else if (getRight().getType().isMoney())
                {
                    // The factor is passed as a Number, so it may be a Long or a Double.
                    return ((NdMoneyAmount)oRight).multiply((Number)oLeft);
                }
                else
                {
                    NdBaseObject.assert_(getLeft().getType().isNumeric());
                    NdBaseObject.assert_(getRight().getType().isNumeric());
                    if (getLeft().getType().isInteger() &&
                        getRight().getType().isInteger())
                    {
                        return computeInteger(((Long)oLeft).longValue(),
                                              ((Long)oRight).longValue());
                    }
                    else
                    {
                        return computeReal(((Number)oLeft).doubleValue(),
                                           ((Number)oRight).doubleValue());
                    }
                }

            case 33:
                if (getLeft().getType().isMoney())
                {
                    // Money / Money produces a plain number, boxed as Double to match its Double
                    // static type.
                    if (getRight().getType().isMoney())
                    {
                        // The division of two money values is a number.
                        return new Double(
                            ((NdMoneyAmount)oLeft).divide((NdMoneyAmount)oRight));
                    }
                    else
                    {
                        // Money divided by a Long or Double stays money.
                        return ((NdMoneyAmount)oLeft).divide((Number)oRight);
                    }
                }
                else
                {
                    NdBaseObject.assert_(getLeft().getType().isNumeric());
                    NdBaseObject.assert_(getRight().getType().isNumeric());
                    // Numeric division always goes through computeReal, even for two Longs: 7 / 2
                    // gives 3.5 and 1 / 0 gives Infinity rather than an error.
                    return computeReal(((Number)oLeft).doubleValue(),
                                        ((Number)oRight).doubleValue());
                }

            case 34:
            case 35:
                NdBaseObject.assert_(getLeft().getType().isInteger());
                NdBaseObject.assert_(getRight().getType().isInteger());

                long left = ((Long)oLeft).longValue();
                long right = ((Long)oRight).longValue();

                // The divisor is checked before computeInteger, because Java long / 0 and % 0
                // throw ArithmeticException. Here a zero divisor instead becomes a rule error with
                // the DivideBy0 message and no cause.
                if (right != 0)
                {
                    return computeInteger(left, right);
                }
                else
                {
                    throw context.wrapError(null, NdStrings.lookup("DivideBy0"));
                }

            default:
                throw NdBaseObject.internalError("bad op");
        }
    }

    /**
     * Description building is delegated to ExpressionConverter.convertArithmetic.
     */
    public VisitResult accept(DescriptionBuilder visitor)
    {
        return ExpressionConverter.convertArithmetic(this, visitor);
    }
}
