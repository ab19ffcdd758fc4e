/*
 * A lexical token that takes its prefix, infix and declaration parsing from the ParserSymbol it
 * was created with, along with its precedence, kind and printed name, so one symbol object decides
 * how each token of its kind behaves.
 */
package COM.zenvenix.engines.rules.parser;

// token that delegates its parsing to its symbol
final class DelegatingNode extends LexicalToken {
    private ParserSymbol wrapped;

    DelegatingNode(Tokenizer tok, int type,
                          ParserSymbol symbol) {
        super(tok, type);
        this.wrapped = symbol;
    }

    ParseNode parsePrefix(ExpressionParser px)
            throws ParseException2 {
        return wrapped.parseStart(px);
    }

    /**
     * left is the operand already parsed before this token.
     */
    ParseNode parseInfix(ExpressionParser px, ParseNode left)
            throws ParseException2 {
        return wrapped.parseInfix(px, left);
    }

    ParseNode parsePostfix(ExpressionParser px)
            throws ParseException2 {
        return wrapped.compileInfix(px);
    }

    DeclarationNode parseDeclaration(RuleParser parser)
            throws ParseException2 {
        return wrapped.compileDeclaration(parser);
    }


    final ParserSymbol getSymbol() { return wrapped; }
    final int getPrecedence() {
        return wrapped.getPrecedence();
    }
    final int getKind() {
        return wrapped.getKind();
    }
    /**
     * Prints the symbol's name rather than any text the tokenizer read.
     */
    public final String toString() {
        return wrapped.getName();
    }
}
