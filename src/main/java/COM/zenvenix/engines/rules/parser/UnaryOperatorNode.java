/*
 * Compiles a unary operation. The operand arrives already compiled, and the compiler combines it
 * with this node's operator code and source location into the result Statement.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class UnaryOperatorNode extends UnaryOperation {
    UnaryOperatorNode(LexicalToken start, int code, ParseNode expr) {
        super(start, code, expr);
    }

    final Statement evaluateUnary(ExpressionCompiler cc, Statement expr) throws NdModelException {
        return cc.unaryOp(getSourceLocation(), getOperator(), expr);
    }
}
