/*
 * Parses "try" followed by a body, zero or more catch clauses and an optional finally part into a
 * TryExpression. At least one catch or a finally must be present.
 */
package COM.zenvenix.engines.rules.parser;

import java.util.Vector;

final class TryKeyword extends OperatorSymbol {
    static void register() {
        new TryKeyword("try", 230);
    }

    private TryKeyword(String str, int i) {
        super(str, i);
    }

    /**
     * A catch clause is token 231, a name, token 81 and a body that validateBlock checks. The node
     * spans from the catch token to the current token.
     */
    private ParseNode parseCatchClause(ExpressionParser expressionparser) throws ParseException2 {
        LexicalToken token = expressionparser.getCurrent();
        expressionparser.expect(231);
        NameReference namereference = expressionparser.parseName();
        expressionparser.expect(81);
        ParseNode parsenode = expressionparser.parseListOrItem();
        expressionparser.validateBlock(parsenode);
        return new CatchNode(token, expressionparser.getCurrent(), namereference, parsenode);
    }

    final ParseNode parseOperator(ExpressionParser expressionparser,
            LexicalToken token) throws ParseException2 {
        ParseNode parsenode = expressionparser.parseListOrItem();
        Vector vector = new Vector();
        // Catches are collected only while the current token is 231, so every catch must come
        // before the finally part.
        while (expressionparser.getCurrentKind()==231)
            vector.addElement(parseCatchClause(expressionparser));
        ParseNode parsenode1 = null;
        if (expressionparser.accept(232))
            parsenode1 = expressionparser.parseListOrItem();
        if (vector.size()==0 && parsenode1==null)
            throw expressionparser.expectedError("catch/finally");
        else
            return new TryExpression(token, expressionparser.getCurrent(), parsenode, vector, parsenode1);
    }
}
