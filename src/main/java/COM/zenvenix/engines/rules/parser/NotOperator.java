/*
 * Registers the unary "not" under kind 12 and wraps its operand in a UnaryExpression that carries
 * that kind and the operator token.
 */
package COM.zenvenix.engines.rules.parser;

final class NotOperator extends UnaryOperatorRule {
    static void register() {
        new NotOperator("not", 12);
    }

    private NotOperator(String str, int i) {
        super(str, i);
    }

    final ParseNode applyUnary(LexicalToken token, ParseNode parsenode) {
        return new UnaryExpression(token, getKind(), parsenode);
    }
}
