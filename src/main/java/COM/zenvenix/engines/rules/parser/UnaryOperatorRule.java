/*
 * Base for prefix operators; the operand is parsed by parseItem at the caller's minimum
 * precedence, so following infix operators at or above that minimum bind into the operand.
 */
package COM.zenvenix.engines.rules.parser;

/**
 * Base of classes that parse expression operators with a single operand.
 */
abstract class UnaryOperatorRule extends OperatorSymbol {
	static void initPrefixRules() {
		CreateKeyword.registerCreate();
		DeleteKeyword.registerDelete();
		RawOperator.register();
		NotOperator.register();
	}

	UnaryOperatorRule(String name, int type) {
		super(name, type);
	}

	abstract ParseNode applyUnary(LexicalToken token, ParseNode operand);

	final ParseNode parseOperator(ExpressionParser parser, LexicalToken tok) throws ParseException2 {
		return applyUnary(tok, parser.parseItem());
	}
}
