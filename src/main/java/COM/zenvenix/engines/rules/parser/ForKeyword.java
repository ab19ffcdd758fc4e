/*
 * Parses a "for" loop header into a ForEachExpression. It reads an expected token, a type name, an
 * optional operand after token 213 and an optional clause, then token 209 and the body as a list
 * or single item.
 */
package COM.zenvenix.engines.rules.parser;

final class ForKeyword extends OperatorSymbol {
    static void register() {
        new ForKeyword("for", 211);
    }

    private ForKeyword(String str, int i) {
        super(str, i);
    }

    ParseNode parseOperator(ExpressionParser expressionparser, LexicalToken token)
            throws ParseException2 {
        expressionparser.expect(212);
        NameReference namereference = expressionparser.parseTypeName();
        // Left null when token 213 is absent.
        ParseNode parsenode = null;
        if (expressionparser.accept(213))
            parsenode = expressionparser.parseOperandLevel6();
        ParseNode parsenode1 = expressionparser.parseOptionalClause();
        expressionparser.expect(209);
        ParseNode parsenode2 = expressionparser.parseListOrItem();
        return new ForEachExpression(token, expressionparser.getCurrent(),
                namereference, parsenode, parsenode1, parsenode2);
    }
}
