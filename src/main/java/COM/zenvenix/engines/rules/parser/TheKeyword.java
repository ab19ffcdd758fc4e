/*
 * Parses a primary expression, token 80 and then an operand into a MemberAccess. The later operand
 * becomes the accessed object and the first expression the member, so the two appear in reverse of
 * their source order.
 */
package COM.zenvenix.engines.rules.parser;

final class TheKeyword extends OperatorSymbol {
    static void register() {
        new TheKeyword("the", 64);
    }

    private TheKeyword(String str, int i) {
        super(str, i);
    }

    final ParseNode parseOperator(ExpressionParser expressionparser,
            LexicalToken token) throws ParseException2 {
        ParseNode parsenode = expressionparser.parsePrimaryExpr();
        expressionparser.expect(80);
        ParseNode parsenode1 = expressionparser.parseOperandLevel6();
        return new MemberAccess(token, parsenode1.getEndToken(), parsenode1, parsenode);
    }
}
