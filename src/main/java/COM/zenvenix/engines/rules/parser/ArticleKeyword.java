/*
 * Handles the keywords "a" and "an" (kinds 60 and 61) in two places. Inside an expression, they
 * introduce a variable of a named type with an optional initial value. At declaration level, they
 * declare a named item either as an enumeration membership rule over a list, or as an object
 * variable with a type, a with-clause and an optional value.
 */
package COM.zenvenix.engines.rules.parser;

final class ArticleKeyword extends OperatorSymbol {

    static void registerArticles() {
        new ArticleKeyword("a", 60);
        new ArticleKeyword("an", 61);
    }

    private ArticleKeyword(String s, int code) {
        super(s, code);
    }

    ParseNode parseOperator(ExpressionParser p, LexicalToken start) throws ParseException2 {
        NameReference name = p.parseTypeName();
        ParseNode value = p.parseOptionalItem();
        return new VariableDeclaration(start, p.getCurrent(), name, value);
    }

    DeclarationNode compileDeclaration(RuleParser p) throws ParseException2 {
        LexicalToken start = p.getCurrent();
        // The leading keyword is consumed first so that the declared name is the next token read.
        p.expect(getKind());
        NameReference name = p.parseName();
        p.expect(70);
        if (p.accept(151)) {
            p.expect(80);
            // A level-2 ExpressionParser reads the enumeration list from the same token stream.
            ExpressionParser ep2 = new ExpressionParser(p.getTokens(), 2);
            ListExpression items = ep2.parseList();
            return new EnumerationMembershipRule(start, p.getCurrent(), name, items);
        }
        // Either article spelling is accepted here; any other token ends in an expected-token
        // error.
        if (p.accept(60) || p.accept(61)) {
            NameReference type = p.parseTypeName();
            ListExpression where = p.parseWith();
            ParseNode value = p.parseOptionalItem();
            return new ObjectVariableDeclaration(start, p.getCurrent(), name, type, where, value);
        } else {
            throw p.expectedError("a/an/one of");
        }
    }
}
