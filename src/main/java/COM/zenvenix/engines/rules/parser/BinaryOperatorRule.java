/*
 * Base for infix operator rules: once the operator token is consumed, the right operand is parsed
 * one precedence level higher and handed to the subclass, which builds the node.
 */
package COM.zenvenix.engines.rules.parser;

/**
 * Base of classes that parse binary operations in expressions.
 */

abstract class BinaryOperatorRule extends OperatorRule {
	static void initInfixRules() {
		AdditiveOperator.register();
		LogicalOperator.registerOperators();
		EqualityOperator.registerEquality();
		ComparisonKeyword.defineComparisons();
		MultiplicativeOperator.register();
		AssignOperator.registerAssignOperators();
	}

	BinaryOperatorRule(String name, int type, int precedence) {
		super(name, type, precedence);
	}

	abstract ParseNode applyBinary(ExpressionParser parser, ParseNode left, ParseNode right) throws ParseException2;

	final ParseNode parseRight(ExpressionParser parser, ParseNode leftOperand) throws ParseException2 {
		// Parsing the right side at precedence + 1 makes operators of equal precedence group to
		// the left.
		return applyBinary(parser, leftOperand, parser.parseExpressionAt(getPrecedence() + 1));
	}
}
