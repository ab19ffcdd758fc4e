/*
 * Parses a ruleset declaration into a RuleSetDeclaration spanning from the keyword to the current
 * token. It reads a checked name, an initializer, a returning name and token 70, then the rule
 * list.
 */
package COM.zenvenix.engines.rules.parser;

final class RulesetKeyword extends KeywordSymbol {
	static void register() {
		new RulesetKeyword("ruleset", 201);
	}

	private RulesetKeyword(String str, int i) {
		super(str, i);
	}

	final DeclarationNode compileKeyword(RuleParser ruleparser, LexicalToken token)
			throws ParseException2 {
		NameReference namereference = ruleparser.parseCheckedName();
		ListExpression listexpression = ruleparser.parseInitializer();
		NameReference namereference1 = ruleparser.parseReturning();
		ruleparser.expect(70);
		// the rule bodies are parsed by a fresh parser over the same tokens
		ListExpression listexpression1 = (new RuleParser(ruleparser.getTokens())).parseList();
		return new RuleSetDeclaration(token, ruleparser.getCurrent(),
				namereference, listexpression, namereference1, listexpression1);
	}
}
