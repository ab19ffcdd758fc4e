/*
 * Parses the right side of an infix "as" as a name and wraps the left operand and that name in a
 * CastNode.
 */
package COM.zenvenix.engines.rules.parser;

final class AsOperator extends OperatorRule {
    static void register() {
        new AsOperator("as", 84);
    }

    private AsOperator(String str, int i) {
        super(str, i, 6);
    }

    ParseNode parseRight(ExpressionParser expressionparser,
            ParseNode parsenode) throws ParseException2 {
        NameReference namereference = expressionparser.parseName();
        return new CastNode(parsenode, namereference);
    }
}
