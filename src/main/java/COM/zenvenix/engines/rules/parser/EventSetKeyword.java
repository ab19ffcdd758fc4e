/*
 * Parses an 'eventset' declaration: a name, then a required token of kind 70, then an event list.
 * The result is an EventSetStatement spanning from the keyword to the current token.
 */
package COM.zenvenix.engines.rules.parser;

final class EventSetKeyword extends KeywordSymbol {
    private EventSetKeyword(String name, int prec) {
        super(name, prec);
    }

    static void registerEventSet() {
        new EventSetKeyword("eventset", 202);
    }

    final DeclarationNode compileKeyword(
            RuleParser parser, LexicalToken opToken) throws ParseException2 {
        NameReference esName = parser.parseName();
        parser.expect(70);
        // The list is read by a fresh RuleParser on the same token source.
        ListExpression eventList = (new RuleParser(parser.getTokens())).parseList();

        return new EventSetStatement(opToken, parser.getCurrent(),
                esName, eventList);
    }
}
