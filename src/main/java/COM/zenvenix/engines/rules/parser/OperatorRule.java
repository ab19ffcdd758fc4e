/*
 * Base for operator symbols that carry a precedence; initRuleGroups registers the infix rules
 * first, then the remaining operator groups.
 */
package COM.zenvenix.engines.rules.parser;

/**
 * Base of classes that parse expression operators.
 */

abstract class OperatorRule extends ParserSymbol {
	private int precedence;

	final int getPrecedence() {
		return precedence;
	}

    static void initRuleGroups() {
        BinaryOperatorRule.initInfixRules();
        MemberAccessKeyword.registerDot();
        AsOperator.register();
        ArrayAccessOperator.register();
        IsOperator.register();
    }

	OperatorRule(String name, int type, int precedence) {
		super(name, type);
		this.precedence = precedence;
	}

	abstract ParseNode parseRight(ExpressionParser parser, ParseNode leftOperand) throws ParseException2;

	final ParseNode parseInfix(ExpressionParser parser, ParseNode leftOperand) throws ParseException2 {
		// Returning null without consuming the token lets an enclosing parser with a lower minimum
		// apply this operator instead.
		if (parser.getMinPrecedence() > getPrecedence())
			return null;
		parser.expect(getKind());
		return parseRight(parser, leftOperand);
	}
}
