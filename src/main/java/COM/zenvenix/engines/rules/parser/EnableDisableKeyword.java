/*
 * Parses "enable" or "disable" followed by a name into an EnableExpression whose flag is true only
 * for the "enable" kind, 207.
 */
package COM.zenvenix.engines.rules.parser;

final class EnableDisableKeyword extends OperatorSymbol {

    static void registerEnableDisable() {
        new EnableDisableKeyword("enable", 207);
        new EnableDisableKeyword("disable", 208);
    }

    private EnableDisableKeyword(String name, int id) {
        super(name, id);
    }

    final ParseNode parseOperator(ExpressionParser p, LexicalToken start) throws ParseException2 {
        NameReference name = p.parseName();
        return new EnableExpression(start, getKind() == 207, name);
    }
}
