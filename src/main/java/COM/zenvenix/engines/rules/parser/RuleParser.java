/*
 * Parses rule-level items by asking the current token to parse itself as a declaration. It also
 * supplies the helpers that keyword symbols call while building their nodes: the optional with,
 * initializer and returning clauses, the change-kind word, and the 'occurs' word. Each
 * optional-clause helper returns null when its introducing token is missing.
 */
package COM.zenvenix.engines.rules.parser;

// parser for rule items
final class RuleParser extends ParserBase {
    RuleParser(ScriptParser script) {
        super(script);
    }

    final ParseNode parseItem() throws ParseException2 {
        // The current token decides what kind of declaration follows; DelegatingNode passes this
        // call on to its symbol.
        return getCurrent().parseDeclaration(this);
    }

    // with a/an/some Type [: a/an/some Type] ...
    final ListExpression parseWith() throws ParseException2 {
        // The declarations after the kind-81 token are read as a list by a separate
        // QuantifiedDeclarationParser over the same tokens.
        if (accept(81)) {
            // parse quantified declarations
            QuantifiedDeclarationParser withParser =
                    new QuantifiedDeclarationParser(getTokens());
            return withParser.parseList();
        } else
            return null;
    }

    final ListExpression parseInitializer() throws ParseException2 {
        // After a kind-211 token, the parameters are read as a list by an IsAssignmentParser on
        // the same token source.
        if (accept(211)) {
            IsAssignmentParser isParms = new IsAssignmentParser(getTokens());
            return isParms.parseList();
        } else
            return null;
    }

    // returning class
    final NameReference parseReturning() throws ParseException2 {
        // "a" or "an" may come before the type, as in the text a ruleflow compiles into.
        if (accept(203))
            return getCurrentKind() == 60 || getCurrentKind() == 61 ? parseIndexedName()
                    : parseTypeName();
        else
            return null;
    }

    // needed/changed/created/deleted/initialized
    final int parseChangeKind(boolean becomes) throws ParseException2 {
        // The identifier is consumed before it is checked, so on an error the stream has already
        // moved past it.
        TypeNode verb = expectIdentifier();
        advance();
        String vs = verb.getName();

        // 'needed' gives 115 and 'changed' gives 112 in both modes.
        if (vs.equals("needed"))
            return 115;
        else if (vs.equals("changed"))
            return 112;

        // With becomes true, every other word fails; for example, parseChangeKind(true) on
        // 'created' throws, while parseChangeKind(false) returns 171.
        if (becomes)
            throw expectedError("needed/changed");
        else if (vs.equals("created"))
            return 171;
        else if (vs.equals("deleted"))
            return 172;
        else if (vs.equals("initialized"))
            return 173;
        else
            throw expectedError("needed/changed/created/deleted/initialized");
    }

    /**
     * The current token cannot start a declaration.
     */
    final ParseException2 declarationError() {
        // The exception is built but not thrown, so the caller must throw it.
        return newError(NdStrings.formatOne("ExpectedBeginningOfDeclarationButGot", getCurrent()));
    }

    // occurs/is
    final void parseOccurs() throws ParseException2 {
        TypeNode verb = expectIdentifier();
        advance();

        // Consumes one identifier, which must be 'occurs'. There is no result because the caller
        // sets the change kind itself; WheneverKeyword uses 175.
        if (!verb.getName().equals("occurs"))
            throw expectedError("occurs/is");
    }
}
