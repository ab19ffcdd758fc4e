/*
 * Maps each of "it", "he" and "she" to an ItExpression on the keyword token without reading
 * further input, so all three compile to the same this reference.
 */
package COM.zenvenix.engines.rules.parser;

final class PronounKeyword extends OperatorSymbol {
    static void register() {
        new PronounKeyword("it", 160);
        new PronounKeyword("he", 162);
        new PronounKeyword("she", 163);
    }

    private PronounKeyword(String str, int i) {
        super(str, i);
    }

    final ParseNode parseOperator(ExpressionParser expressionparser,
            LexicalToken token) {
        return new ItExpression(token);
    }
}
