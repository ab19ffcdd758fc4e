/*
 * Holds the thrown value and compiles it through asExpression(false) into the compiler's throw
 * statement at this node's location.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class ThrowExpression extends ParseNode {
    /**
     * Must not be null: unlike return, both toSourceString and evaluate use it without a null
     * check.
     */
    private ParseNode value;

    ThrowExpression(LexicalToken token, LexicalToken token1, ParseNode parsenode) {
        super(token, token1);
        value = parsenode;
    }

    String toSourceString() {
        return (new StringBuffer("(throw ")).append(value.toSourceString())
                .append(")").toString();
    }

    Statement evaluate(ExpressionCompiler expressioncompiler) throws NdModelException {
        Statement parsenode = value
                .evaluate(expressioncompiler.asExpression(false));
        return expressioncompiler.throwStatement(getSourceLocation(),
                parsenode);
    }
}
