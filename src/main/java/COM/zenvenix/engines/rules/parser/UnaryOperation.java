package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.Token;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * Base of the nodes for an operator before one operand. The node runs from the operator token to
 * the end of the operand.
 */
abstract class UnaryOperation extends ParseNode {
    private int operator;
    private ParseNode operand;

    UnaryOperation(LexicalToken start, int operator, ParseNode operand) {
        super(start, operand.getEndToken());
        this.operator = operator;
        this.operand = operand;
    }

    String toSourceString() {
        return new StringBuffer("(").append(Token.tokenText(operator)).append(" ")
                .append(operand.toSourceString()).append(")").toString();
    }

    /**
     * Receives the operand already compiled as a value; the compiler is the caller's own.
     */
    abstract Statement evaluateUnary(ExpressionCompiler compiler, Statement operand)
            throws NdModelException;

    Statement evaluate(ExpressionCompiler compiler) throws NdModelException {
        return evaluateUnary(compiler, operand.evaluate(compiler.asExpression(false)));
    }

    final int getOperator() {
        return operator;
    }
}
