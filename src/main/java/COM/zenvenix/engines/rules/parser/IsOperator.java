/*
 * Parses the right side of an infix "is". After an article (token 60, 61 or 62, optionally
 * preceded by "not") it reads a type name and an optional item and builds an IsTypeExpression.
 * Otherwise it parses a further operand at level 3 and builds a plain BinaryExpression.
 */
package COM.zenvenix.engines.rules.parser;

final class IsOperator extends OperatorRule {
    static void register() {
        new IsOperator("is", 70);
    }

    private IsOperator(String str, int i) {
        super(str, i, 2);
    }

    ParseNode parseRight(ExpressionParser expressionparser,
            ParseNode parsenode) throws ParseException2 {
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = false;
        // "not" directly followed by an article: a negated type test
        if ((expressionparser.getCurrentKind()==12)
                && (expressionparser.getCurrentLine()==60||expressionparser.getCurrentLine()==61)) {
            // The two advances consume the not and the article together; flag2 records the
            // negation and flag1 the article. A not before anything other than tokens 60 or 61,
            // including token 62, is left to the comparison path.
            expressionparser.advance();
            expressionparser.advance();
            flag2 = true;
            flag1 = true;
        }
        if (expressionparser.accept(60)||expressionparser.accept(61))
            flag1 = true;
        else
            flag = expressionparser.accept(62);
        // without an article this is a plain comparison
        if (!flag1 && !flag) {
            ParseNode parsenode1 = expressionparser.parseExpressionAt(3);
            return new BinaryExpression(getKind(), parsenode, parsenode1);
        }
        NameReference namereference = expressionparser.parseTypeName();
        ParseNode parsenode2 = expressionparser.parseOptionalItem();
        return new IsTypeExpression(parsenode, expressionparser.getCurrent(),
                flag2, flag, namereference, parsenode2);
    }
}
