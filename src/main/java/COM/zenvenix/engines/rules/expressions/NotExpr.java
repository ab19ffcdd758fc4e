/*
 * Represents the logical negation of one operand, built under opcode 12 with the operand's type.
 * When a DnfExpander rewrites it, the negation is pushed inward: quantifiers negate themselves,
 * double negation cancels, logical, equality and comparison nodes are rebuilt with swapped
 * opcodes, and boolean constants flip. Other substitutions only rewrite the operand. At run time
 * compute inverts the operand value, and the negated flag chooses how unknown and null values are
 * handled.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.objects.rules.VisitResult;

/**
 * An expression that represents a not expression.
 */

public final class NotExpr extends UnaryExpr {

    // If true, an unknown operand value is rethrown as unknown.
    private boolean negated;

    /**
     * Create a not expression,
     * @param compiler The current compiler instance
     * @param span FrameContext for this expressions
     * @param operand The argument of this expression.
     */
    NotExpr(ExpressionCompiler compiler, FrameContext span, Statement operand) throws NdModelException {
        super(compiler, span, compiler.getVoidType(), 12, operand);
        // resolveType rejects a non-simple operand through checkSimpleType before adopting its
        // type, so construction can fail with NdModelException.
        setType(resolveType(compiler));
        negated = false;
    }

    /**
     * Builds a not node directly from a type, as simplifyNot does for each side of a logical
     * operand; the frame comes from the operand.
     */
    public NotExpr(NdType type, Statement operand, boolean negated) {
        super(type, 12, operand);
        this.negated = negated;
    }

    private NotExpr(NotExpr expr, Statement operand) {
        super(expr, operand);
        this.negated = expr.negated;
    }

    final UnaryExpr withOperand(Statement newOperand) {
        return new NotExpr(this, newOperand);
    }

    private NdType resolveType(ExpressionCompiler compiler) throws NdModelException {
        compiler.checkSimpleType(getOperand());
        return getOperand().getType();
    }

    private Statement simplifyNot(DnfExpander expander) {
        if (getOperand() instanceof Quantifier) {
            return ((Quantifier) getOperand()).negate();
        } else if (getOperand() instanceof NotExpr) {
            return ((NotExpr) getOperand()).getOperand();
        } else if (getOperand() instanceof LogicalExpression) {
            BinaryExpression op = (BinaryExpression) getOperand();
            // Opcode 10 becomes 11 and every other opcode becomes 10. Each side is wrapped in a
            // fresh non-negated NotExpr that is simplified first, and the combined result is then
            // rewritten again.
            int newOpCode = (op.getOpcode() == 10) ? 11 : 10;
            Statement newLeft = new NotExpr(getType(), op.getLeft(), false).rewrite(expander);
            Statement newRight = new NotExpr(getType(), op.getRight(), false).rewrite(expander);
            return new LogicalExpression(getType(), newOpCode, newLeft, newRight).rewrite(expander);
        } else if (getOperand() instanceof EqualityExpression) {
            BinaryExpression op = (BinaryExpression) getOperand();
            // Only the opcode is swapped, 21 to 20 and anything else to 21; both sides are
            // rewritten but not negated.
            int newOpCode = (op.getOpcode() == 21) ? 20 : 21;
            Statement newLeft = op.getLeft().rewrite(expander);
            Statement newRight = op.getRight().rewrite(expander);
            return new EqualityExpression(getType(), newOpCode, newLeft, newRight).rewrite(expander);
        } else if (getOperand() instanceof ComparisonExpression) {
            BinaryExpression op = (BinaryExpression) getOperand();
            int newOpCode = 0;
            // Opcodes are paired 22 with 25 and 23 with 24, so for example 23 maps to 24 and 24
            // maps back to 23.
            switch (op.getOpcode()) {
                case 22:
                    newOpCode = 25;
                    break;
                case 23:
                    newOpCode = 24;
                    break;
                case 24:
                    newOpCode = 23;
                    break;
                case 25:
                    newOpCode = 22;
                    break;
            }
            Statement newLeft = op.getLeft().rewrite(expander);
            Statement newRight = op.getRight().rewrite(expander);
            return new ComparisonExpression(getType(), newOpCode, newLeft, newRight).rewrite(expander);
        } else if (getOperand() instanceof ConstantExpression) {
            Object constantValue = ((ConstantExpression) getOperand()).getValue();
            if (constantValue == Boolean.TRUE) {
                return new ConstantExpression(getLocation(), getType(), Boolean.FALSE);
            }
            if (constantValue == Boolean.FALSE) {
                return new ConstantExpression(getLocation(), getType(), Boolean.TRUE);
            }
            // A constant that is neither Boolean.TRUE nor Boolean.FALSE is returned unchanged,
            // without rewriting.
            return this;
        } else {
            return rewriteOperand(expander);
        }
    }

    public final Statement rewrite(ExpressionSubstitution subst) {
        if (subst instanceof DnfExpander) {
            return simplifyNot((DnfExpander) subst);
        } else {
            return rewriteOperand(subst);
        }
    }

    final Object compute(RuleActivation activation) throws NdValueException {
        // With negated set, evaluateOrValue is used and the UNKNOWN marker is rethrown. Any other
        // value goes to toBoolean as the test that it is not Boolean.TRUE, so null counts as not
        // true.
        if (negated) {
            Object subvalue = getOperand().evaluateOrValue(activation);
            if (subvalue == NdValueException.UNKNOWN) {
                throw NdValueException.UNKNOWN;
            }
            return toBoolean(subvalue != Boolean.TRUE);
        } else {
            // Without negated, a null operand value stays null instead of being inverted.
            Object subvalue = getOperand().evaluate(activation);
            if (subvalue == null) {
                return null;
            }
            return toBoolean(subvalue != Boolean.TRUE);
        }
    }

    public final boolean isNegated() {
        return negated;
    }

    public VisitResult accept(DescriptionBuilder converter) {
        return ExpressionConverter.convertNot(this, converter);
    }
}
