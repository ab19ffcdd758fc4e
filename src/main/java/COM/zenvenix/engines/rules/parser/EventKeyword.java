/*
 * After "event", reads token 120, the event's name, then tokens 70 and 170, and hands the rest to
 * the body parser that WheneverKeyword provides.
 */
package COM.zenvenix.engines.rules.parser;

final class EventKeyword extends KeywordSymbol {

    static void registerEvent() {
        new EventKeyword("event", 240);
    }

    private EventKeyword(String name, int id) {
        super(name, id);
    }

    final DeclarationNode compileKeyword(RuleParser p, LexicalToken start) throws ParseException2 {
        p.expect(120);
        NameReference name = p.parseName();
        p.expect(70);
        p.expect(170);
        return WheneverKeyword.parseWheneverBody(p, start, name);
    }
}
