/*
 * Parse-tree node that joins two operand nodes. It spans from the first operand's start token to
 * the second operand's end token, and it compiles by handing both compiled operands to the
 * compiler's conjunction builder.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class ConjunctionNode extends ParseNode {
	private ParseNode first;

	private ParseNode second;

	ConjunctionNode(ParseNode first, ParseNode second) {
		super(first.getStartToken(), second.getEndToken());
		this.first = first;
		this.second = second;
	}

	/**
	 * Writes the operands in parentheses, separated by one space and with no operator word:
	 * operands x and y give (x y).
	 */
	String toSourceString() {
		return new StringBuffer("(").append(first.toSourceString()).append(" ")
				.append(second.toSourceString()).append(")").toString();
	}

	Statement evaluate(ExpressionCompiler compiler) throws NdModelException {
		// Both operands share one non-statement compiler from asExpression(false), and the first
		// operand is compiled before the second.
		ExpressionCompiler operandCompiler = compiler.asExpression(false);
		Statement left = first.evaluate(operandCompiler);
		Statement right = second.evaluate(operandCompiler);
		return compiler.conjunction(getSourceLocation(), left, right);
	}

}
