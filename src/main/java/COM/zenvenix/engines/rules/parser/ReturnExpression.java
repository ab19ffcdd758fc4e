/*
 * Holds the optional value of a return expression and compiles it through asExpression(false) into
 * the compiler's return statement. A null value yields a return with no operand.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class ReturnExpression extends ParseNode {
    private ParseNode value;

    ReturnExpression(LexicalToken token, LexicalToken token1, ParseNode parsenode) {
        super(token, token1);
        // May be null; both toSourceString and evaluate check for this before using it.
        value = parsenode;
    }

    String toSourceString() {
        return (new StringBuffer("(return")).append(
                value == null ? "" : new StringBuffer(" ").append(
                        value).toString()).append(")").toString();
    }

    Statement evaluate(ExpressionCompiler expressioncompiler) throws NdModelException {
        Statement parsenode = value == null ? null : value
                .evaluate(expressioncompiler.asExpression(false));
        return expressioncompiler.returnStatement(getSourceLocation(),
                parsenode);
    }
}
