/*
 * Parses "its", "his" or "her" followed by a primary expression as a member access on an implicit
 * "it". Thus "its name" reads name as a member of it, spanning from the keyword to the
 * expression's end.
 */
package COM.zenvenix.engines.rules.parser;

final class PossessiveKeyword extends OperatorSymbol {
    static void register() {
        new PossessiveKeyword("its", 164);
        new PossessiveKeyword("his", 165);
        new PossessiveKeyword("her", 166);
    }

    private PossessiveKeyword(String str, int i) {
        super(str, i);
    }

    ParseNode parseOperator(ExpressionParser expressionparser, LexicalToken token)
            throws ParseException2 {
        ParseNode parsenode = expressionparser.parsePrimaryExpr();
        return new MemberAccess(token, parsenode.getEndToken(),
                new ItExpression(token), parsenode);
    }
}
