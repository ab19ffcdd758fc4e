/*
 * Registers the four compound assignment operators, each with its own kind number, as binary rules
 * whose application builds a BinaryOperation2 node from that kind and both operands.
 */
package COM.zenvenix.engines.rules.parser;

final class AssignOperator extends BinaryOperatorRule
{
    static void registerAssignOperators()
    {
        new AssignOperator("+=", 220);
        new AssignOperator("-=", 221);
        new AssignOperator("*=", 222);
        new AssignOperator("/=", 223);
    }

    private AssignOperator(String symbolName, int kind)
    {
        super(symbolName, kind, 2);
    }

    final ParseNode applyBinary(ExpressionParser parser, ParseNode left, ParseNode right)
    {
        return new BinaryOperation2(getKind(), left, right);
    }
}
