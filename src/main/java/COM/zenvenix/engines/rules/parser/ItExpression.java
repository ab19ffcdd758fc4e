/*
 * Represents the pronoun "it" and is also built for the other pronouns and the possessives. It
 * spans its token and the next one and compiles to the compiler's this reference at its source
 * location.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class ItExpression extends ParseNode {
    ItExpression(LexicalToken token) {
        super(token, token.getNext());
    }

    String toSourceString() {
        return "it";
    }

    Statement evaluate(ExpressionCompiler expressioncompiler) throws NdModelException {
        return expressioncompiler.thisReference(getSourceLocation());
    }
}
