/*
 * Base for declaration keywords. initKeywords runs each keyword class's registration, and
 * compileDeclaration checks for the keyword and then lets the subclass build the declaration.
 */
package COM.zenvenix.engines.rules.parser;

abstract class KeywordSymbol extends ParserSymbol {
	static void initKeywords() {
		RuleKeyword.defineRule();
		WhenKeyword.defineWhen();
		RulesetKeyword.register();
		EventSetKeyword.registerEventSet();
		IncludeKeyword.register();
		FunctionKeyword.registerFunction();
		EventKeyword.registerEvent();
		WheneverKeyword.registerWhenever();
	}

	KeywordSymbol(String s, int k) {
		super(s, k);
	}

	abstract DeclarationNode compileKeyword(RuleParser parser,
			LexicalToken startToken) throws ParseException2;

	final DeclarationNode compileDeclaration(RuleParser parser)
			throws ParseException2 {
		// The current token is captured before expect runs, so compileKeyword gets the token seen
		// on entry as its start token.
		LexicalToken token = parser.getCurrent();
		parser.expect(this.getKind());
		return compileKeyword(parser, token);
	}

}
