package COM.zenvenix.engines.rules.parser;

final class AdditiveOperator extends BinaryOperatorRule {
    static void register() {
        new AdditiveOperator("+", 30);
        new AdditiveOperator("-", 31);
    }

    private AdditiveOperator(String name, int kind) {
        // Level 4 lies between the comparisons (3) and the multiplicative operators (5).
        super(name, kind, 4);
    }

    final ParseNode applyBinary(ExpressionParser parser, ParseNode left, ParseNode right) {
        return new ArithmeticOperation(getKind(), left, right);
    }

    /**
     * The prefix form, a sign. Its operand is parsed at level 6, above the multiplicative
     * operators, so -a * b groups as (-a) * b and -a + b as (-a) + b.
     */
    final ParseNode parseStart(ExpressionParser parser) throws ParseException2 {
        LexicalToken start = parser.getCurrent();
        parser.expect(getKind());
        return new SignOperation(start, getKind(), parser.parseExpressionAt(6));
    }

    /**
     * Where an operand may follow (after return or a string), the sign starts that operand.
     */
    ParseNode compileInfix(ExpressionParser parser) throws ParseException2 {
        return parser.parseItem();
    }
}
