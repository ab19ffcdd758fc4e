package COM.zenvenix.engines.rules.parser;

// token that delegates its parsing to its symbol
final class DelegatingNode extends LexicalToken {
    private Symbol wrapped;

    DelegatingNode(Tokenizer tok, int type,
                          Symbol symbol) {
        super(tok, type);
        this.wrapped = symbol;
    }

    /**
     * Parsing is forwarded unchanged, so every token of one symbol parses the same way.
     */
    ParseNode parsePrefix(ExpressionParser px)
            throws ParseException2 {
        return wrapped.parsePrefix(px);
    }

    ParseNode parseInfix(ExpressionParser px, ParseNode left)
            throws ParseException2 {
        return wrapped.parseInfix(px, left);
    }

    ParseNode compileInfix(ExpressionParser px)
            throws ParseException2 {
        return wrapped.compileInfix(px);
    }

    DeclarationNode parseDeclaration(RuleParser parser)
            throws ParseException2 {
        return wrapped.parseDeclaration(parser);
    }


    final Symbol getSymbol() { return wrapped; }
    final int getPrecedence() {
        return wrapped.getPrecedence();
    }
    /**
     * Prints the symbol name, not the token text.
     */
    public final String toString() {
        return wrapped.getName();
    }
}
