/*
 * Boolean test of whether an operand's value is, or with negation is not, an instance of a given
 * class definition. compute casts the operand's value to NdObject, asks checkType.isInstance, and
 * flips the answer when negated is set. rewrite replaces only the operand, keeping the negation
 * and class definition. Two tests are equal when their operands are equal, their negation matches
 * and they hold the same class definition object.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.objects.rules.VisitResult;

/**
 * %NdObject% <b>is (not) a</b> %Identifier%.
 */

public final
class TypeTestExpression extends Statement {

    private Statement operand;
    private boolean negated;
    /**
     * Compared by identity in isEqualTo, so two tests are equal only when they refer to the same
     * class definition object.
     */
    private AbstractClassDefinition checkType;


    TypeTestExpression(
        ExpressionCompiler compiler,
        FrameContext span,
        Statement operand,
        boolean negated,
        AbstractClassDefinition checkType)
    {
        super(span, compiler.getBooleanType());
        this.operand = adopt(operand);
        this.negated = negated;
        this.checkType = checkType;
    }


    /**
     * This is the copy used by rewrite. It keeps the span, type, check type and negation from
     * src and replaces only the operand.
     */
    private TypeTestExpression(TypeTestExpression src, Statement operand)
    {
        super(src);
        this.checkType = src.checkType;
        this.negated = src.negated;
        this.operand = adopt(operand);
    }


    final String
    describe()
    {
        return "("
            + operand
            + " is "
            + (negated ? "not " : "")
            + "a "
            + checkType
            + ")";
    }


    final boolean
    isEqualTo(Statement other)
    {
        if (false == (other instanceof TypeTestExpression))
            return false;

        TypeTestExpression ttOther = (TypeTestExpression)other;

        if (false == operand.isEqualTo(ttOther.operand)
            || negated != ttOther.negated
            || !(checkType == ttOther.checkType))
            return false;

        return true;
    }


    public final Statement
    rewrite(ExpressionSubstitution substitution)
    {
        Statement newOperand = operand.rewrite(substitution);

        // An unchanged operand returns this node rather than a copy.
        if (newOperand == operand)
            return this;

        return new TypeTestExpression(this, newOperand);
    }


    final Object
    compute(RuleActivation ll)
        throws NdValueException
    {
        // The operand must evaluate to an NdObject or null; any other value makes this cast throw
        // ClassCastException.
        NdObject obj = (NdObject)operand.evaluate(ll);
        // Comparing with != against negated works as exclusive or: an instance with negated false
        // gives true, an instance with negated true gives false, and a non-instance with negated
        // true gives true.
        return toBoolean(checkType.isInstance(obj) != negated);
    }


    final Statement
    getOperand()
    {
        return operand;
    }


    final boolean
    isNegated()
    {
        return negated;
    }


    final AbstractClassDefinition
    getCheckType()
    {
        return checkType;
    }


    public VisitResult
    accept(DescriptionBuilder adapter)
    {
        return ExpressionConverter.convertTypeTest(this, adapter);
    }
}
