/*
 * Registers 'old' and 'new' as operator symbols. Either one parses the name that follows and
 * returns a UnaryExpression2 recording the keyword token, the current token, this symbol's
 * precedence, and that name.
 */
package COM.zenvenix.engines.rules.parser;

// old and new
final class VersionKeyword extends OperatorSymbol {

    private VersionKeyword(String name, int prec) {
        super(name, prec);
    }

    static void registerVersions() {
        new VersionKeyword("old", 100);
        new VersionKeyword("new", 101);
    }

    final ParseNode parseOperator(ExpressionParser px, LexicalToken opToken)
                throws ParseException2 {
        NameReference target = px.parseName();
        return new UnaryExpression2(opToken, px.getCurrent(), getPrecedence(),
                target);
    }
}
