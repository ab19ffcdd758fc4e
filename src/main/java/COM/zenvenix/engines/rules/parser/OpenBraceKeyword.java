/*
 * A "{" at the start of an expression makes the parser read a list in place of a single item.
 */
package COM.zenvenix.engines.rules.parser;

final class OpenBraceKeyword extends ParserSymbol {

    static void registerOpenBrace() {
        new OpenBraceKeyword("{", 46);
    }

    private OpenBraceKeyword(String s, int id) {
        super(s, id);
    }

    final ParseNode parseStart(ExpressionParser p) throws ParseException2 {
        return p.parseListOnly();
    }
}
