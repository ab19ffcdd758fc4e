package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.LocatedException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.RuleExpression;

final class UnaryOperatorNode extends UnaryOperation {
    UnaryOperatorNode(Token start, int code, ParseNode expr) {
        super(start, code, expr);
    }

    /**
     * Receives the compiled operand and applies the operator code kept from parsing, reporting
     * errors at this node.
     */
    final RuleExpression applyOperator(ExpressionCompiler cc, RuleExpression expr) throws LocatedException {
        return cc.unaryOp(getSourceLocation(), getOperator(), expr);
    }
}
