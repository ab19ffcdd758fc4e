package COM.zenvenix.engines.rules.parser;

/**
 * Base of the keywords and signs that start an expression of their own. The keyword is consumed
 * here, and its token is handed to parseOperator as the start of the node.
 */
abstract class OperatorSymbol extends ParserSymbol {
    /**
     * Runs every prefix operator registration in this fixed order.
     */
    static void registerAll() {
        UnaryOperatorRule.initPrefixRules();
        ArticleKeyword.registerArticles();
        TheKeyword.register();
        PronounKeyword.register();
        PossessiveKeyword.register();
        OpenParenKeyword.defineOpenParen();
        IfKeyword.register();
        ForKeyword.register();
        WhileUntilKeyword.registerWhileUntil();
        SelectKeyword.defineSelect();
        TryKeyword.register();
        ReturnKeyword.defineReturn();
        ApplyOperator.registerApply();
        EnableDisableKeyword.registerEnableDisable();
        VersionKeyword.registerVersions();
        EveryOperator.registerEvery();
        AtKeyword.register();
        ExactlyKeyword.defineExactly();
        ArrayType.registerArray();
        AssociationKeyword.register();
        CollectionTerm.createBase();
    }

    OperatorSymbol(String name, int kind) {
        super(name, kind);
    }

    abstract ParseNode parseOperator(ExpressionParser parser, LexicalToken start)
            throws ParseException2;

    final ParseNode parseStart(ExpressionParser parser) throws ParseException2 {
        LexicalToken start = parser.getCurrent();
        parser.expect(getKind());
        return parseOperator(parser, start);
    }

    /**
     * Where an operand may follow, the keyword starts that operand.
     */
    ParseNode compileInfix(ExpressionParser parser) throws ParseException2 {
        return parser.parseItem();
    }
}
