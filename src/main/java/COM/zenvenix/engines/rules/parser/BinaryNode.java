/*
 * Parse node for a value followed by a unit name; compiling it evaluates the value, finds the
 * named unit for that value's type and emits a unit conversion.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.TypePair;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * Parse node applying a named unit to a value.
 */

final class BinaryNode extends ParseNode {
	private ParseNode left;
	private NameReference operator;

	BinaryNode(LexicalToken start, LexicalToken end, ParseNode left, NameReference operator) {
		super(start, end);
		this.left = left;
		this.operator = operator;
	}

	String toSourceString() {
		return new StringBuffer("(").append(left.toSourceString()).append(" ").append(operator.toSourceString())
				.append(")").toString();
	}

	Statement evaluate(ExpressionCompiler compiler) throws NdModelException {
		// The left side is compiled as an expression first because the unit lookup needs its type.
		Statement value = left.evaluate(compiler.asExpression(false));
		TypePair metaValue = compiler.lookupUnit(operator.getSourceLocation(), operator.getName(), value.getType());
		return compiler.unitConversion(getSourceLocation(), value, metaValue);
	}
}
