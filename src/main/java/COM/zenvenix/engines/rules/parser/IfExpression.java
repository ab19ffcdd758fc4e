/*
 * Stores the condition, then-part and optional else-part of an if expression. It renders them back
 * to source form and compiles them into a ternary through the expression compiler.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class IfExpression extends ParseNode {
    private ParseNode condition;

    private ParseNode thenPart;

    /**
     * Null when the source had no else branch; both toSourceString and evaluate check for this.
     */
    private ParseNode elsePart;

    IfExpression(LexicalToken token, LexicalToken token1, ParseNode parsenode,
            ParseNode parsenode1, ParseNode parsenode2) {
        super(token, token1);
        condition = parsenode;
        thenPart = parsenode1;
        elsePart = parsenode2;
    }

    String toSourceString() {
        return (new StringBuffer("(if ")).append(condition.toSourceString())
                .append(" then ").append(thenPart.toSourceString()).append(
                        elsePart==null ? "": new StringBuffer(" else ").append(
                                elsePart.toSourceString()).toString()).append(")")
                .toString();
    }

    Statement evaluate(ExpressionCompiler expressioncompiler) throws NdModelException {
        // The condition is compiled with asExpression(false), while both branches use
        // asExpression(true), so the branches are compiled in a different mode from the test.
        Statement parsenode = condition.evaluate(expressioncompiler.asExpression(false));
        Statement parsenode1 = thenPart.evaluate(expressioncompiler.asExpression(true));
        Statement parsenode2 = elsePart==null ? null : elsePart
                .evaluate(expressioncompiler.asExpression(true));
        return expressioncompiler.ternary(getSourceLocation(), parsenode,
                parsenode1, parsenode2);
    }
}
