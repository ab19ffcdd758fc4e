/*
 * Registers the include keyword. The keyword parses a type name and an optional argument list into
 * an IncludeNode that spans from the keyword to the parser's current token.
 */
package COM.zenvenix.engines.rules.parser;

final class IncludeKeyword extends KeywordSymbol
{
    static void register()
    {
        new IncludeKeyword("include", 204);
    }

    private IncludeKeyword(String symbolName, int kind)
    {
        super(symbolName, kind);
    }

    private ListExpression parseArguments(RuleParser parser)
        throws ParseException2
    {
        // Parse optional argument list.

        if (parser.accept(81))
        {
            // The argument list is parsed only after token kind 81 is accepted, and a fresh
            // RuleParser over the same token stream does the parsing; without that token the
            // arguments are null.
            RuleParser    valueParser = new RuleParser(parser.getTokens());

            return valueParser.parseListOnly();
        }
        else return null;
    }

    final DeclarationNode compileKeyword(RuleParser parser, LexicalToken anchor)
        throws ParseException2
    {
        NameReference    functionName = parser.parseTypeName();
        ListExpression   arguments    = parseArguments(parser);

        return new IncludeNode(anchor, parser.getCurrent(), functionName, arguments);
    }
}
