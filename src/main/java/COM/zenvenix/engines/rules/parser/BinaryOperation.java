/*
 * Builds a node for an operator between two operand nodes. It compiles by evaluating the left
 * operand and then the right one, passes both results to the subclass's evaluateBinary, and
 * toSourceString prints the whole in parentheses, for example (a + b).
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.Token;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * Base of the nodes for an operator between two operands. The node spans both operands.
 */
abstract class BinaryOperation extends ParseNode {
    private int operator;
    private ParseNode left;
    private ParseNode right;

    BinaryOperation(int operator, ParseNode left, ParseNode right) {
        super(left.getStartToken(), right.getEndToken());
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    String toSourceString() {
        return new StringBuffer("(").append(left.toSourceString()).append(" ")
                .append(Token.tokenText(operator)).append(" ")
                .append(right.toSourceString()).append(")").toString();
    }

    /**
     * Receives the operands already compiled as values; the compiler is the caller's own.
     */
    abstract Statement evaluateBinary(ExpressionCompiler compiler, Statement left, Statement right)
            throws NdModelException;

    Statement evaluate(ExpressionCompiler compiler) throws NdModelException {
        // The operands are compiled through compiler.asExpression(false), while evaluateBinary
        // builds the operator's result with the caller's own compiler.
        ExpressionCompiler operandCompiler = compiler.asExpression(false);
        Statement leftResult = left.evaluate(operandCompiler);
        return evaluateBinary(compiler, leftResult, right.evaluate(operandCompiler));
    }

    final int getOperator() {
        return operator;
    }
}
