package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * A sign before one operand: "-" (31) negates it, "+" (30) leaves it as it is. Either way the
 * operand must be a number, a duration or a money amount.
 */
final class SignOperation extends UnaryOperation {
    SignOperation(LexicalToken start, int op, ParseNode operand) {
        super(start, op, operand);
    }

    final Statement evaluateUnary(ExpressionCompiler compiler, Statement operand)
            throws NdModelException {
        if (getOperator() == 31)
            return compiler.negate(getSourceLocation(), operand);
        return compiler.numeric(getSourceLocation(), operand);
    }
}
