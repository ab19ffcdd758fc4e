/*
 * Parses the "association" keyword followed by two type names, each after an expected token, into
 * one NameReference whose name joins the symbol's own name and both type names.
 */
package COM.zenvenix.engines.rules.parser;

final class AssociationKeyword extends OperatorSymbol {
    static void register() {
        new AssociationKeyword("association", 237);
    }

    private AssociationKeyword(String str, int i) {
        super(str, i);
    }

    ParseNode parseOperator(ExpressionParser expressionparser, LexicalToken token)
            throws ParseException2 {
        expressionparser.expect(234);
        NameReference namereference = expressionparser.parseTypeName();
        expressionparser.expect(235);
        NameReference namereference1 = expressionparser.parseTypeName();
        // For the types Person and Car the built name is association_from_Person_to_Car, spanning
        // from the keyword token to the current token.
        return new NameReference(token, expressionparser.getCurrent(), (new StringBuffer(String.valueOf(getName()))).append(
                "_from_").append(namereference.getName()).append("_to_")
                .append(namereference1.getName()).toString());
    }
}
