/*
 * Parses "." as an infix operator whose right side is a single primary expression. The
 * MemberAccess node spans from the left operand's first token to the right operand's last.
 */
package COM.zenvenix.engines.rules.parser;

final class MemberAccessKeyword extends OperatorRule {

    static void registerDot() {
        new MemberAccessKeyword(".", 40);
    }

    private MemberAccessKeyword(String s, int code) {
        super(s, code, 7);
    }

    ParseNode parseRight(ExpressionParser p, ParseNode left) throws ParseException2 {
        ParseNode operand = p.parsePrimaryExpr();
        return new MemberAccess(left.getStartToken(), operand.getEndToken(), left, operand);
    }
}
