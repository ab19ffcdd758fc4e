/*
 * Compiles, simplifies and evaluates a two-operand equality test whose result is the compiler's
 * boolean type. The compiling constructor calls checkOperands, which converts one operand to the
 * other's type and stores the final pair through setOperands before the whole node is checked.
 * rewrite simplifies the test for a DnfExpander by folding boolean constants, removing opcode-12
 * unary operands and spreading the test over opcode 10 or 11 logical operands; any other
 * substitution only replaces operands. compute sends opcodes 20, 70 and 21 either to a test
 * against special marker values or to a plain value comparison, and opcode 21 gives the opposite
 * result.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdEnumeration;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.util.NdComparable;

final class EqualityExpression extends BinaryExpression {

    /**
     * Compiling constructor: super stores the raw operands first, so checkOperands can read them
     * through getLeft and getRight before it replaces them with converted ones.
     */
    EqualityExpression(ExpressionCompiler compiler, FrameContext span, int i, Statement left, Statement right)

        throws NdModelException

    {
        
        super(compiler, span, compiler.getBooleanType(), i, left, right);
        
        checkOperands(compiler);
        
    }



    /**
     * Builds a node without any type check; the rewrite paths and Statement.compareWith use it
     * with operands they already treat as compatible.
     */
    EqualityExpression(NdType type, int i, Statement left, Statement right)
    {
        super(type, i, left, right);
    }



    private EqualityExpression(EqualityExpression original, Statement left, Statement right)

    {

        super(original, left, right);

    }



    /**
     * Returns a copy of this node's settings around new operands; the private copy constructor
     * does the copying.
     */
    final BinaryExpression rebuild(Statement left, Statement right)

    {

        return new EqualityExpression(this, left, right);

    }



    /**
     * The right operand is first converted to the left's type, and also to the unwrapped left's
     * type when unwrapping changes the left. If neither works, the left is converted to the
     * right's type, and then to the unwrapped right's type. If all of these fail, an
     * incompatible-types error is thrown.
     */
    private void checkOperands(ExpressionCompiler compiler)

        throws NdModelException

    {

        Statement left = getLeft();

        Statement convertedRight = compiler.convertTo(left.getResultType(), getRight(), true);

        Statement unwrappedLeft = compiler.unwrapValue(getLeft());

        // Stays null when unwrapping returns the same left, so a second conversion is tried only
        // for a real unwrapped form.
        Statement convertedForUnwrapped = unwrappedLeft == left ? null : compiler.convertTo(unwrappedLeft.getResultType(), getRight(), true);

        if(convertedRight == null && convertedForUnwrapped == null)

        {

            // Neither side converts the right operand; try converting the left one instead.

            Statement right = getRight();

            Statement convertedLeft = compiler.convertTo(right.getResultType(), getLeft(), true);

            if(convertedLeft == null)

            {

                // The right is reassigned here, so the type checks below compare against the
                // unwrapped right.
                right = compiler.unwrapValue(getRight());

                convertedLeft = compiler.convertTo(right.getResultType(), getLeft(), true);

            }

            if(convertedLeft == null)

            {

                throw compiler.incompatibleTypesError(getLocation(), getLeft().getResultType(), getRight().getResultType());

            }

            // A left converted to the long type may be stored against an enumeration right even
            // though the two types differ.
            if(convertedLeft.getResultType() == compiler.getLongType() && (right.getResultType() instanceof NdEnumeration))

            {

                setOperands(compiler, convertedLeft, right);

            } 

            else

            {

                // In every other case the converted left must have exactly the right's type, or an
                // inverted-expression error is thrown.
                if(convertedLeft.getResultType() != right.getResultType())

                {

                    throw compiler.invertedExpressionError(getLocation(), getOpcode(), convertedLeft.getResultType(), right.getResultType());

                }

                setOperands(compiler, convertedLeft, right);

            }

        } 

        else

        {

            // If both conversions work, a warning is raised and the direct conversion of the right
            // is used, so the unwrapped pair is dropped.
            if(convertedRight != null && convertedForUnwrapped != null)

            {

                compiler.warnAmbiguousValueProperty(getRight());

                convertedForUnwrapped = null;

            }

            if(convertedRight != null)

            {

                setOperands(compiler, left, convertedRight);

            } 

            else

            {

                setOperands(compiler, unwrappedLeft, convertedForUnwrapped);

            }

        }

        // Runs after setOperands so that the compiler checks the node with its final operands.
        compiler.checkStatement(this);

    }



    /**
     * Rewrites both operands first, then tries the simplifications in order and returns at the
     * first one that applies. For example, x 20 TRUE gives x, and x 21 TRUE gives NOT x, which is
     * then rewritten again.
     */
    private Statement rewriteEquality(DnfExpander normalizer)

    {

        Statement left = getLeft().rewrite(normalizer);

        Statement right = getRight().rewrite(normalizer);

        // Only the Boolean.TRUE and Boolean.FALSE instances are matched by identity, so any other
        // constant falls through to the later cases.
        if(right instanceof ConstantExpression)

        {

            ConstantExpression constant = (ConstantExpression)right;

            if(constant.getValue() == Boolean.TRUE)

            {

                if(getOpcode() == 20 || getOpcode() == 70)

                {

                    return left;

                }

                if(getOpcode() == 21)

                {

                    right = new NotExpr(getResultType(), left, false);

                    right = right.rewrite(normalizer);

                    return right;

                }

            } 

            else

            if (constant.getValue() == Boolean.FALSE)

            {

                // With FALSE the results swap: opcodes 20 and 70 give NOT left, and opcode 21
                // gives left unchanged.
                if(getOpcode() == 20 || getOpcode() == 70)

                {

                    right = new NotExpr(getResultType(), left, false);

                    right = right.rewrite(normalizer);

                    return right;

                }

                if(getOpcode() == 21)

                {

                    return left;

                }

            }

        }

        if(left instanceof UnaryExpr)

        {

            UnaryExpr unary = (UnaryExpr)left;

            // An opcode-12 unary operand is removed and the test flips between 20 and 21; opcode
            // 70 also becomes 21. The new node is rewritten again so that the inner operand gets
            // simplified.
            if(unary.getOpcode() == 12)

            {

                int i;

                if(getOpcode() == 20 || getOpcode() == 70)

                {

                    i = 21;

                } else

                {

                    i = 20;

                }

                left = new EqualityExpression(getResultType(), i, unary.getOperand(), right);

                return left.rewrite(normalizer);

            }

        }

        if(right instanceof UnaryExpr)

        {

            UnaryExpr unary = (UnaryExpr)right;

            if(unary.getOpcode() == 12)

            {

                int j;

                if(getOpcode() == 20 || getOpcode() == 70)

                {

                    j = 21;

                } else

                {

                    j = 20;

                }

                right = new EqualityExpression(getResultType(), j, getLeft(), unary.getOperand());

                return right.rewrite(normalizer);

            }

        }

        // An opcode 10 or 11 logical left operand (a op b) = r becomes (a = r) op (b = r), keeping
        // the same logical opcode. Rewriting the new tree then simplifies each new equality.
        if(left instanceof LogicalExpression)

        {

            BinaryExpression logical = (LogicalExpression)left;

            switch(logical.getOpcode())

            {

            default:

                break;



            case 10:

            case 11:

                EqualityExpression first = new EqualityExpression(getResultType(), getOpcode(), logical.getLeft(), right);

                EqualityExpression second = new EqualityExpression(getResultType(), getOpcode(), logical.getRight(), right);

                left = new LogicalExpression(getResultType(), logical.getOpcode(), first, second);

                return left.rewrite(normalizer);

            }

        }

        if(right instanceof LogicalExpression)

        {

            BinaryExpression logical = (LogicalExpression)right;

            switch(logical.getOpcode())

            {

            case 10:

            case 11:

                EqualityExpression first = new EqualityExpression(getResultType(), getOpcode(), left, logical.getLeft());

                EqualityExpression second = new EqualityExpression(getResultType(), getOpcode(), left, logical.getRight());

                left = new LogicalExpression(getResultType(), logical.getOpcode(), first, second);

                return left.rewrite(normalizer);

            }

        }

        // A new node is built only when an operand changed, so returning this tells callers that
        // nothing was rewritten.
        if(left != getLeft() || right != getRight())

        {

            left = new EqualityExpression(getResultType(), getOpcode(), left, right);

        } else

        {

            left = this;

        }

        return left;

    }


    public final Statement rewrite(ExpressionSubstitution substitution)
    {
        // Only a DnfExpander simplifies. Other substitutions just replace the operands.
        if(substitution instanceof DnfExpander)
        {
            return rewriteEquality((DnfExpander)substitution);
        } 
        else
        {
            return substituteSides(substitution);
        }
    }

    /**
     * The right side evaluates to one of four marker values. UNKNOWN and KNOWN test whether the
     * left, evaluated in matched scope, is UNKNOWN. UNAVAILABLE and AVAILABLE test whether the
     * left yields an NdUnavailableValueException, and an UNKNOWN left is rethrown.
     */
    private Boolean evaluateSpecial(RuleActivation activation)
        throws NdValueException
    {
        Object obj1 = getRight().evaluateOrValue(activation);
        boolean p = false;
        if(obj1 == NdValueException.UNKNOWN)
        {
            Object obj2 = getLeft().evaluateOrValueInScope(activation);
            p = obj2 == NdValueException.UNKNOWN;
        } else
        if(obj1 == NdValueException.KNOWN)
        {
            Object obj3 = getLeft().evaluateOrValueInScope(activation);
            p = obj3 != NdValueException.UNKNOWN;
        } else
        if(obj1 == NdValueException.UNAVAILABLE)
        {
            Object obj4 = getLeft().evaluateOrValue(activation);
            if(obj4 == NdValueException.UNKNOWN)
            {
                throw NdValueException.UNKNOWN;
            }
            p = obj4 instanceof NdUnavailableValueException;
        } else
        if(obj1 == NdValueException.AVAILABLE)
        {
            Object obj5 = getLeft().evaluateOrValue(activation);
            if(obj5 == NdValueException.UNKNOWN)
            {
                throw NdValueException.UNKNOWN;
            }
            p = !(obj5 instanceof NdUnavailableValueException);
        } else
        {
            throw NdBaseObject.internalError("unsupported test against special value");
        }
        NdBaseObject.assert_(getOpcode() == 70 || getOpcode() == 20 || getOpcode() == 21);
        // p is inverted only for opcode 21: with p true, opcode 21 gives FALSE and opcodes 20 and
        // 70 give TRUE.
        return toBoolean(p == (getOpcode() != 21));
    }

    /**
     * whenDifferent is used as the result and is overwritten with whenEqual on a match. Two
     * NdComparable values are compared with compareTo, and any other pair goes through
     * NdObject.areValuesEqual.
     */
    private Object evaluateEquals(RuleActivation activation, Boolean whenEqual, Boolean whenDifferent)
        throws NdValueException
    {
        Object obj = getLeft().evaluate(activation);
        Object obj1 = getRight().evaluate(activation);
        if((obj instanceof NdComparable) && (obj1 instanceof NdComparable))
        {
            if(((NdComparable)obj).compareTo((NdComparable)obj1) == 0)
            {
                whenDifferent = whenEqual;
            }
        } else
        if(NdObject.areValuesEqual(obj, obj1))
        {
            whenDifferent = whenEqual;
        } else
        {
            // The block is left early when the declared types are equal, when either value is not
            // a Number, or when the two double values differ.
            numericCheck:
            {
                if(getLeft().getResultType() == getRight().getResultType())
                {
                    break numericCheck;
                }
                if(!(obj instanceof Number) || !(obj1 instanceof Number))
                {
                    break numericCheck;
                }
                if(((Number)obj).doubleValue() != ((Number)obj1).doubleValue())
                {
                    break numericCheck;
                }
                NdBaseObject.assert_(false);
                whenDifferent = whenEqual;
            }
        }
        return whenDifferent;
    }

    /**
     * Only opcodes 20, 70 and 21 are handled, and any other opcode is an internal error. A right
     * side with a special result type always goes to evaluateSpecial.
     */
    final Object compute(RuleActivation activation)
        throws NdValueException
    {
        switch(getOpcode())
        {
        case 70:
        case 20:
            if(getRight().getResultType().isSpecial())
            {
                return evaluateSpecial(activation);
            } else
            {
                return evaluateEquals(activation, Boolean.TRUE, Boolean.FALSE);
            }

        case 21:
            if(getRight().getResultType().isSpecial())
            {
                return evaluateSpecial(activation);
            } else
            {
                return evaluateEquals(activation, Boolean.FALSE, Boolean.TRUE);
            }
        }
        throw NdBaseObject.internalError("bad op");
    }


    public VisitResult accept(DescriptionBuilder builder)
    {
        return ExpressionConverter.convertEquality(this, builder);
    }
}
