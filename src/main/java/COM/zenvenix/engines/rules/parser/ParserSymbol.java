/*
 * Named grammar symbol tagged with a kind code that also serves as its default precedence. initAll
 * runs each symbol family's registration in a fixed sequence. The default hooks reject a symbol at
 * the start of an expression or a declaration and return null for infix use, leaving subclasses to
 * override the uses they support.
 */
package COM.zenvenix.engines.rules.parser;

abstract class ParserSymbol extends NamedSymbol {
	private int kind;

	static final int KIND_INITIAL = 0;

	static final int KIND_PREFIX = 1;

	static final int KIND_INFIX = 2;

	static final int KIND_POSTFIX = 3;

	static final int KIND_DECLARATION = 4;

	static final int KIND_STATEMENT = 5;

	static final int KIND_ATOM = 6;

	static final int KIND_SEPARATOR = 7;

	ParserSymbol(String s, int k) {
		super(s);
		this.kind = k;
	}

	static void initAll() {
		OperatorSymbol.registerAll();
		OperatorRule.initRuleGroups();
		KeywordToken.registerKeywords();
		ObsoleteKeyword.registerObsolete();
		ReservedKeyword.defineReservedWords();
		KeywordSymbol.initKeywords();
		OpenBraceKeyword.registerOpenBrace();
		CurrencySymbol.registerCurrencies();
	}

	ParseNode parseStart(ExpressionParser thisParser) throws ParseException2 {
		// The parser builds the error from this symbol's text, and the error is thrown rather than
		// returned.
		throw thisParser.beginningError(this.toString());
	}

	ParseNode compileInfix(ExpressionParser thisParser) throws ParseException2 {
		return null;
	}

	ParseNode parseInfix(ExpressionParser thisParser, ParseNode prefix)
			throws ParseException2 {
		return null;
	}

	DeclarationNode compileDeclaration(RuleParser thisParser)
			throws ParseException2 {
		throw thisParser.declarationError();
	}

	public final int getKind() {
		return this.kind;
	}

	/**
	 * A symbol's precedence is its kind; operator rules have a parsing level of their own.
	 */
	int getPrecedence() {
		return this.kind;
	}

}
