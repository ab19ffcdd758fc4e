/*
 * Parses "if" in two places, both reading a condition, token 123, a then-part and an optional
 * else-part after token 124. Inside expressions it builds an IfExpression; as a declaration it
 * builds a RuleDeclaration through parseIfTail.
 */
package COM.zenvenix.engines.rules.parser;

final class IfKeyword extends OperatorSymbol {
    static void register() {
        new IfKeyword("if", 122);
    }

    private IfKeyword(String str, int i) {
        super(str, i);
    }

    ParseNode parseOperator(ExpressionParser expressionparser, LexicalToken token)
            throws ParseException2 {
        ParseNode parsenode = expressionparser.parseOperandLevel1();
        expressionparser.expect(123);
        ParseNode parsenode1 = expressionparser.parseListOrItem();
        expressionparser.skipIfMatches(parsenode1);
        ParseNode parsenode2 = null;
        if (expressionparser.accept(124))
            parsenode2 = expressionparser.parseListOrItem();
        return new IfExpression(token, expressionparser.getCurrent(),
                parsenode, parsenode1, parsenode2);
    }

    /**
     * The five leading arguments go unchanged into the RuleDeclaration; only the condition,
     * then-part and optional else-part are parsed here.
     */
    static DeclarationNode parseIfTail(RuleParser ruleparser,
            LexicalToken token, NameReference namereference, boolean flag,
            ParseNode parsenode, int i, ParseNode parsenode1)
            throws ParseException2 {
        ParseNode parsenode2 = ruleparser.parseOperandLevel1();
        ruleparser.expect(123);
        ParseNode parsenode3 = ruleparser.parseListOrItem();
        ruleparser.skipIfMatches(parsenode3);
        ParseNode parsenode4 = null;
        if (ruleparser.accept(124))
            parsenode4 = ruleparser.parseListOrItem();
        return new RuleDeclaration(token, ruleparser.getCurrent(), namereference,
                flag, parsenode, i, parsenode1, parsenode2, parsenode3,
                parsenode4);
    }

    DeclarationNode compileDeclaration(RuleParser ruleparser) throws ParseException2 {
        // The start token is captured before expect consumes the keyword, so the declaration's
        // span includes the if itself.
        LexicalToken token = ruleparser.getCurrent();
        ruleparser.expect(getKind());
        // A bare if declaration has no leading parts, so null, false, null, 0 and null are passed
        // for them.
        return parseIfTail(ruleparser, token, null, false, null, 0, null);
    }
}
