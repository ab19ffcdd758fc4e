/*
 * Represents a binary arithmetic node: evaluateBinary receives both operands already compiled to
 * Statements and hands them, with this node's operator code and source location, to the compiler's
 * arithmetic builder, which produces the result.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

// arithmetic operation
final class ArithmeticOperation extends BinaryOperation {
    ArithmeticOperation(int op, ParseNode left, ParseNode right) {
        super(op, left, right);
    }

    final Statement evaluateBinary(ExpressionCompiler compiler,
                                     Statement left,
                                     Statement right)
            throws NdModelException {
        return compiler.arithmetic(getSourceLocation(), getOperator(), left, right);
    }
}
