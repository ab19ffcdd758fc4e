/*
 * Represents a while or until loop with a condition and a body. Evaluation compiles the condition
 * and then the body, using separate asExpression(false) and asExpression(true) views of the
 * compiler, and passes both to the compiler's isTest.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

// while or until loop
final class WhileUntilNode extends ParseNode {
    private ParseNode condition, body;
    private boolean until;

    WhileUntilNode(LexicalToken startToken,
                          LexicalToken endToken,
                          ParseNode condition,
                          ParseNode body,
                          boolean until) {
        super(startToken, endToken);
        this.condition = condition;
        this.body = body;
        this.until = until;
    }

    /**
     * The output is, for example, 'until (x) body', where x and body are the parts' own printed
     * forms.
     */
    String toSourceString() {
        return new StringBuffer(until ? "until" : "while").
                append(" (").append(condition.toSourceString()).
                append(") ").append(body.toSourceString()).
                toString();
    }

    Statement evaluate(ExpressionCompiler compiler)
            throws NdModelException {
        // The condition is compiled first, so if it throws, the body is never compiled.
        Statement conditionCode = condition.evaluate(compiler.asExpression(false));
        Statement bodyCode = body.evaluate(compiler.asExpression(true));

        // isTest takes the while mode: "while" repeats while the condition is true, "until" while it is false.
        return compiler.isTest(getSourceLocation(), conditionCode, !until, bodyCode);
    }
}
