package COM.zenvenix.engines.rules.parser;

final class OpenBraceKeyword extends KeywordBase {

    static void registerOpenBrace() {
        new OpenBraceKeyword("{", 46);
    }

    private OpenBraceKeyword(String s, int id) {
        super(s, id);
    }

    /**
     * A leading "{" hands the whole block to the parser.
     */
    final ParseNode parseLeading(ExpressionParser p) throws ParseException2 {
        return p.parseBlock();
    }
}
