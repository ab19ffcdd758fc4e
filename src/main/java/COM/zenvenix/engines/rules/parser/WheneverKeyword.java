/*
 * Parses a 'whenever' rule. It reads an operand that must start with a token of kind 60, 61 or 64,
 * then either a kind-70 token followed by a change-kind word or the word 'occurs', then the
 * required kind-209 token and a body, and builds a WheneverRule. parseWheneverBody is static and
 * takes a name reference, which compileKeyword passes as null.
 */
package COM.zenvenix.engines.rules.parser;

// whenever statement
final class WheneverKeyword extends KeywordSymbol {
    private WheneverKeyword(String name, int prec) {
        super(name, prec);
    }

    static void registerWhenever() {
        new WheneverKeyword("whenever", 170);
    }

    final DeclarationNode compileKeyword(
            RuleParser parser, LexicalToken wheneverToken)
            throws ParseException2 {
        return parseWheneverBody(parser, wheneverToken, null);
    }

    static final DeclarationNode parseWheneverBody(RuleParser parser, LexicalToken wheneverToken, NameReference nameRef)
            throws ParseException2 {
        ParseNode condition;
        int changeKind;
        ParseNode body;

        int kind = parser.getCurrentKind();
        // The start token is only checked here; parseOperandLevel4 reads the whole operand.
        if (kind == 60 || kind == 61 || kind == 64)
            condition = parser.parseOperandLevel4();
        else
            throw parser.expectedError("a/an/the");

        if (parser.accept(70)) {
            // Because becomes is false, created, deleted and initialized are also allowed here.
            changeKind = parser.parseChangeKind(false);
        } else {
            parser.parseOccurs();
            changeKind = 175;
        }

        parser.expect(209);
        body = parser.parseListOrItem();

        return new WheneverRule(wheneverToken, parser.getCurrent(),
                condition, changeKind, body, nameRef);
    }
}
