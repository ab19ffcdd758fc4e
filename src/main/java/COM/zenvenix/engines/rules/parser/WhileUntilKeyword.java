package COM.zenvenix.engines.rules.parser;

final class WhileUntilKeyword extends OperatorSymbol {

    static void registerWhileUntil() {
        new WhileUntilKeyword("while", 214);
        new WhileUntilKeyword("until", 215);
    }

    private WhileUntilKeyword(String name, int id) {
        super(name, id);
    }

    final ParseNode parseOperator(ExpressionParser p, LexicalToken start) throws ParseException2 {
        ParseNode cond = p.parseOperandLevel1();
        p.expect(209);
        ParseNode body = p.parseListOrItem();
        // The condition comes before the expected separator and the body after it. The flag is
        // true for "until" (215) and false for "while".
        return new WhileUntilNode(start, p.getCurrent(), cond, body, getKind() == 215);
    }
}
