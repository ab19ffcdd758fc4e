/*
 * Registers four binary operators, *, /, mod and div, each passing 5 to the superclass. Each one
 * combines its two operands into an ArithmeticOperation tagged with its own kind.
 */
package COM.zenvenix.engines.rules.parser;

final class MultiplicativeOperator extends BinaryOperatorRule {
    static void register() {
        new MultiplicativeOperator("*", 32);
        new MultiplicativeOperator("/", 33);
        new MultiplicativeOperator("mod", 35);
        new MultiplicativeOperator("div", 34);
    }

    private MultiplicativeOperator(String str, int i) {
        super(str, i, 5);
    }

    final ParseNode applyBinary(ExpressionParser expressionparser,
            ParseNode parsenode, ParseNode parsenode1) {
        return new ArithmeticOperation(getKind(), parsenode, parsenode1);
    }
}
