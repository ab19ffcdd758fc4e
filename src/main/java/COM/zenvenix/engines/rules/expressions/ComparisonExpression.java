/*
 * Compiles and evaluates the four ordering comparisons between two operands as a boolean-typed
 * expression. The checking constructor makes both operands agree on one type before anything runs.
 * The unchecked constructor and rebuild serve rewrites. At run time compute evaluates both sides
 * and derives an order that is negative, zero or positive from the kinds of the two values. It
 * then maps that order through the opcode to a boolean.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.util.NdComparable;

/**
 * Ordering comparison with opcodes 22 (&lt;=), 23 (&lt;), 24 (&gt;=) or 25 (&gt;).
 */
final class ComparisonExpression extends BinaryExpression {

    ComparisonExpression(ExpressionCompiler compiler, FrameContext span, int op, Statement left, Statement right)
        throws NdModelException {
        super(compiler, span, compiler.getBooleanType(), op, left, right);
        // This runs after super, so getLeft and getRight already hold the operands to convert.
        checkOperands(compiler);
    }

    /**
     * Performs no type checking; rewrites build it from operands that are already checked.
     */
    ComparisonExpression(NdType type, int op, Statement left, Statement right) {
        super(type, op, left, right);
    }

    private ComparisonExpression(ComparisonExpression original, Statement left, Statement right) {
        super(original, left, right);
    }

    final BinaryExpression rebuild(Statement left, Statement right) {
        return new ComparisonExpression(this, left, right);
    }

    /**
     * The left operand must be of a comparable type. The right one is converted to the left's
     * type, or else the left one to the right's type.
     */
    private void checkOperands(ExpressionCompiler compiler) throws NdModelException {
        compiler.checkComparable(getLeft());
        // The right operand is converted to the left's type first. Only when that yields null is
        // the left converted to the right's type, and if both fail an incompatible-types error is
        // raised.
        Statement right = compiler.convertTo(getLeft().getResultType(), getRight(), true);
        if (right != null) {
            setOperands(compiler, getLeft(), right);
        } else {
            Statement left = compiler.convertTo(getRight().getResultType(), getLeft(), true);
            if (left == null)
                throw compiler.incompatibleTypesError(getLocation(), getLeft().getResultType(), getRight().getResultType());
            setOperands(compiler, left, getRight());
        }
        // The whole expression is checked only after setOperands has installed the converted
        // operands.
        compiler.checkStatement(this);
    }

    public final Statement rewrite(ExpressionSubstitution substitution) {
        return substituteSides(substitution);
    }

    /**
     * A null operand has no order, so the result is null.
     */
    final Object compute(RuleActivation activation) throws NdValueException {
        Object left = getLeft().evaluate(activation);
        Object right = getRight().evaluate(activation);
        // Both sides are evaluated before this test, so a null left still evaluates the right.
        if (left == null || right == null)
            return null;
        int order;
        // Value kinds are tried in this order: NdComparable, two Longs, any two Numbers as
        // doubles, two Strings; a mixed pair such as a Long and a String is an internal error.
        // Example: Long 3 and Integer 5 fail the Long test and fall through to doubles 3.0 and
        // 5.0, giving order -1.
        if (left instanceof NdComparable && right instanceof NdComparable)
            order = ((NdComparable) left).compareTo((NdComparable) right);
        else if (left instanceof Long && right instanceof Long)
            order = ((Long) left).compareTo((Long) right);
        else if (left instanceof Number && right instanceof Number)
            order = compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
        else if (left instanceof String && right instanceof String)
            order = ((String) left).compareTo((String) right);
        else
            throw NdBaseObject.internalError("not comparable: " + left + ", " + right);
        // Example: order -1 with opcode 24 (>=) gives false, and with opcode 23 (<) gives true.
        switch (getOpcode()) {
            case 22:
                return toBoolean(order <= 0);
            case 23:
                return toBoolean(order < 0);
            case 24:
                return toBoolean(order >= 0);
            case 25:
                return toBoolean(order > 0);
            default:
                throw NdBaseObject.internalError("bad op");
        }
    }

    private static int compare(double left, double right) {
        // A NaN on either side makes both tests false, so the order is 0.
        return left < right ? -1 : (left > right ? 1 : 0);
    }

    public VisitResult accept(DescriptionBuilder builder) {
        return ExpressionConverter.convertComparison(this, builder);
    }
}
