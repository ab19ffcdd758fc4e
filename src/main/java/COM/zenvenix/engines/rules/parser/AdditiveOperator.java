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
}
