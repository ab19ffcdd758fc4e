/*
 * Precedence-climbing expression parser: each instance carries a minimum precedence, and nested
 * parsers share the token stream while each keeps its own minimum. Tokens drive the parse through
 * their parsePrefix, parseInfix and parsePostfix methods. An infix token returns null when the
 * parser's minimum is above its precedence, and that null ends the loop in parseItem.
 */
package COM.zenvenix.engines.rules.parser;

import java.util.Vector;

/**
 * The parser for an expression.
 */

final class ExpressionParser extends ParserBase {
	private int minPrecedence;

	final int getMinPrecedence() {
		return minPrecedence;
	}

	ExpressionParser(ScriptParser parser, int minPrecedence) {
		super(parser);
		this.minPrecedence = minPrecedence;
	}

	final ParseNode parseWithPrecedence(int minPrecedence) throws ParseException2 {
		return getCurrent().parsePostfix(new ExpressionParser(getTokens(), minPrecedence));
	}

	final ParseNode parseExpressionAt(int minPrecedence) throws ParseException2 {
		return new ExpressionParser(getTokens(), minPrecedence).parseItem();
	}

	final ParseNode expectSatisfies(boolean isPlural) throws ParseException2 {
		if (!accept(117) && !accept(116))
			throw expectedError(isPlural ? "satisfy" : "satisfies");
		return parseAndOrOperand();
	}

	final ParseNode parsePrimaryExpr() throws ParseException2 {
		return expectIdentifier().parsePrefix(this);
	}

	final ParseNode parseArgumentList(LexicalToken start, NameReference name) throws ParseException2 {
		Vector argVec = new Vector();
		// 45 closes the argument list, 43 separates arguments; an empty slot adds null
		if (!accept(45)) {
			do {
				// The separator or closer is not consumed here; expectEither consumes it and
				// decides whether the loop goes on.
				if (getCurrentKind() == 43 || getCurrentKind() == 45)
					argVec.addElement(null);
				else
					argVec.addElement(parseListOrItem());
			} while (expectEither(45, 43) != 45);
		}
		return new FunctionCall(start, getCurrent(), name, argVec);
	}

	final ParseException2 beginningError(String actual) {
		return newError(NdStrings.formatOne("ExpectedBeginningOfExpressionButGot", actual));
	}

	/**
	 * Example: at minimum 0, a op b op c is folded into leftOp one operator at a time until a
	 * token declines or the input ends.
	 */
	final ParseNode parseItem() throws ParseException2 {
		ParseNode node = null;
		ParseNode leftOp = getCurrent().parsePrefix(this);
		if (getCurrent() == null)
			return leftOp;
		do {
			node = getCurrent().parseInfix(this, leftOp);
			if (node != null) {
				leftOp = node;
			}
		} while (node != null && getCurrent() != null);
		return leftOp;
	}
}
