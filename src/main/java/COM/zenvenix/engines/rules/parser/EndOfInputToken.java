/*
 * Marks the end of a token stream, placed at the tokenizer's position when it is created. Parsing
 * an expression or a declaration from it throws a ParseException2 carrying the message given at
 * construction, while infix and postfix parsing return null.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.util.NdBaseObject;

public final class EndOfInputToken extends LexicalToken {
    private String message;

    EndOfInputToken(Tokenizer tokenizer, String message) {
        super(tokenizer, tokenizer.getPosition());
        this.message = message;
    }

    private ParseException2 createError() {
        return new ParseException2(message);
    }

    final ParseNode parsePrefix(ExpressionParser p) throws ParseException2 {
        // Only the prefix path asserts that a message was supplied.
        NdBaseObject.assert_(message != null);
        throw createError();
    }

    final ParseNode parseInfix(ExpressionParser p, ParseNode left) throws ParseException2 {
        return null;
    }

    final ParseNode parsePostfix(ExpressionParser p) throws ParseException2 {
        return null;
    }

    final DeclarationNode parseDeclaration(RuleParser p) throws ParseException2 {
        throw createError();
    }

    public final String toString() {
        return "";
    }
}
