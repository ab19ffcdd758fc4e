/*
 * Parses an "at least N" or "at most N" quantifier into a QuantifierNode. It reads a positive
 * count, a type name, an optional operand after token 213, an optional clause and a satisfies
 * part.
 */
package COM.zenvenix.engines.rules.parser;

final class AtKeyword extends OperatorSymbol {
    static void register() {
        new AtKeyword("at", 126);
    }

    private AtKeyword(String str, int i) {
        super(str, i);
    }

    ParseNode parseOperator(ExpressionParser expressionparser, LexicalToken token)
            throws ParseException2 {
        // quantifier kind: "at least" or "at most"
        int i;
        if (expressionparser.accept(91))
            i = 66;
        else if (expressionparser.accept(90)) {
            i = 67;
        } else
            throw expressionparser.eitherExpectedError("least", "most");
        // expectSatisfies receives false only for a count of exactly 1, e.g. false for "at least
        // 1" and true for "at most 3".
        int j = expressionparser.parsePositiveInteger();
        NameReference namereference = expressionparser.parseTypeName();
        // Stays null when token 213 does not follow the type name.
        ParseNode parsenode = null;
        if (expressionparser.accept(213))
            parsenode = expressionparser.parseOperandLevel6();
        ParseNode parsenode1 = expressionparser.parseOptionalClause();
        ParseNode parsenode2 = expressionparser.expectSatisfies(j != 1);
        return new QuantifierNode(token, expressionparser.getCurrent(), i, j,
                namereference, parsenode1, parsenode, parsenode2);
    }
}
