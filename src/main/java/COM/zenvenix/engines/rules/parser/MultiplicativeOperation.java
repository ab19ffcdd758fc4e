package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * "and" and "or" between two conditions; the compiler takes both operands as booleans.
 */
final class MultiplicativeOperation extends BinaryOperation {
    MultiplicativeOperation(int op, ParseNode left, ParseNode right) {
        super(op, left, right);
    }

    final Statement evaluateBinary(ExpressionCompiler compiler, Statement left, Statement right)
            throws NdModelException {
        return compiler.concatenation(getSourceLocation(), getOperator(), left, right);
    }
}
