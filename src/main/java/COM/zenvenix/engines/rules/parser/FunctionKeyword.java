/*
 * Parses a 'function' declaration in a fixed order: a name, an optional parameter list, an
 * optional returning type, a required kind-70 token, and then the body list. These are wrapped in
 * a FunctionDefinition spanning from the keyword to the current token; parms and returnType are
 * null when their clause is absent.
 */
package COM.zenvenix.engines.rules.parser;

// function declarations
final class FunctionKeyword extends KeywordSymbol {
    private FunctionKeyword(String name, int prec) {
        super(name, prec);
    }

    static void registerFunction() {
        new FunctionKeyword("function", 200);
    }

    final DeclarationNode compileKeyword(
            RuleParser parser, LexicalToken opToken) throws ParseException2 {
        NameReference name = parser.parseName();
        ListExpression parms = parser.parseInitializer();
        NameReference returnType = parser.parseReturning();
        parser.expect(70);
        ListExpression body = parser.parseListOnly();

        return new FunctionDefinition(opToken, parser.getCurrent(),
                name, parms, returnType, body);
    }
}
