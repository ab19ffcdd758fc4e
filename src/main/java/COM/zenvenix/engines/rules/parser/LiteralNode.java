/*
 * Token holding a literal value that also parses itself. As a prefix it becomes a ValueNode,
 * possibly combined with what follows it; as an infix, a string literal joins the expression
 * before it.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdValueException;

/**
 * A leaf node that references a literal value.
 */

final class LiteralNode extends LexicalToken {
	private Object literal;
	private int index;

	LiteralNode(Tokenizer host, int tokenType, Object value) {
		super(host, tokenType);
		literal = value;
		index = -1;
	}

	ParseNode parsePrefix(ExpressionParser parser) throws ParseException2 {
		LexicalToken start = parser.getCurrent();
		parser.advance();
		ParseNode targetNode = new ValueNode(this);
		ParseNode contextNode;
		// A string literal followed by an expression parsed at minimum precedence 4 becomes a
		// conjunction of both; otherwise the AVAILABLE literal followed by an operand parsed at
		// minimum precedence 6 becomes a unary node.
		if (literal instanceof String && parser.getCurrent() != null
				&& (contextNode = parser.parseWithPrecedence(4)) != null) {
			targetNode = new ConjunctionNode(targetNode, contextNode);
		} else {
			ParseNode operand;
			if (literal == NdValueException.AVAILABLE && parser.getCurrent() != null
					&& (operand = parser.parseWithPrecedence(6)) != null)
				targetNode = new UnaryOperatorNode(start, 181, operand);
		}
		return targetNode;
	}

	ParseNode parseInfix(ExpressionParser parser, ParseNode contextNode) throws ParseException2 {
		if (literal instanceof String && parser.getMinPrecedence() <= 4) {
			return new ConjunctionNode(contextNode, parser.parseItem());
		}
		return null;
	}

	ParseNode parsePostfix(ExpressionParser parser) throws ParseException2 {
		return parser.parseItem();
	}

	final DeclarationNode parseDeclaration(RuleParser parser) throws ParseException2 {
		throw parser.declarationError();
	}

	public String toString() {
		if (literal instanceof String)
			return new StringBuffer("\"").append(literal).append("\"").toString();
		else
			return String.valueOf(literal);
	}

	final Object getLiteral() {
		return literal;
	}

	/**
	 * Must be set before a ValueNode is built from this token, because ValueNode copies the index
	 * at construction; -1 means unset.
	 */
	void setIndex(int value) {
		index = value;
	}

	final int getIndex() {
		return index;
	}
}
