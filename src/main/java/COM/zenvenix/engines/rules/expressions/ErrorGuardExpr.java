/*
 * Wraps a single operand so that evaluation errors are contained, with the behaviour chosen by
 * opcode 180 or 181. The expression takes its operand's type. When a rewrite changes the operand,
 * the node copies itself through withOperand. Evaluation is dispatched by opcode in compute.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
 * An expression that represents the error guard expressions
 */
final class ErrorGuardExpr extends UnaryExpr {

    /**
     * Create an error guard expression.
     */
    ErrorGuardExpr(ExpressionCompiler compiler, FrameContext span, int op, Statement operand) throws NdModelException {
        // The void type is only a placeholder; it is replaced by the operand's type once the base
        // constructor has adopted the operand.
        super(compiler, span, compiler.getVoidType(), op, operand);
        // Opcode 180 also marks this node fixed.
        if (op == 180) {
            setFixed(true);
        }
        setType(getOperand().getType());
    }

    private ErrorGuardExpr(ErrorGuardExpr guard, Statement operand) {
        super(guard, operand);
    }

    final UnaryExpr withOperand(Statement newOperand) {
        return new ErrorGuardExpr(this, newOperand);
    }

    public final Statement rewrite(ExpressionSubstitution subst) {
        return rewriteOperand(subst);
    }

    final Object compute(RuleActivation activation) throws NdValueException {
        switch (getOpcode()) {
            case 180:
                // Opcode 180 evaluates the operand through evaluateInScope.
                return getOperand().evaluateInScope(activation);
            case 181:
                // Opcode 181 turns a value error raised by the operand into a null result; other
                // exceptions still propagate.
                try {
                    return getOperand().evaluate(activation);
                } catch (NdValueException e) {
                    return null;
                }
            // Any other opcode is an internal error, since the constructor passes op through
            // without checking it.
            default:
                throw NdBaseObject.internalError("bad op");
        }
    }

    public VisitResult accept(DescriptionBuilder converter) {
        return ExpressionConverter.convertErrorGuard(this, converter);
    }
}
