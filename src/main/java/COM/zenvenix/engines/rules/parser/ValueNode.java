/*
 * Parse node for a constant that compiles to a constant statement carrying the value and its
 * literal index, which is -1 when the node is built directly from tokens and a value.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * A parse node representing a literal value.
 */

final class ValueNode extends ParseNode {
	private Object value;
	private int index;

	ValueNode(LiteralNode literal) {
		// The end token is the one after the literal, so the node covers just that literal.
		super(literal, literal.getNext());
		value = literal.getLiteral();
		index = literal.getIndex();
	}

	ValueNode(LexicalToken start, LexicalToken end, Object value) {
		super(start, end);
		this.value = value;
		index = -1;
	}

	String toSourceString() {
		if (value instanceof String)
			return new StringBuffer("\"").append(value).append("\"").toString();
		else
			return value.toString();
	}

	Statement evaluate(ExpressionCompiler compiler) throws NdModelException {
		return compiler.constantValue(getSourceLocation(), value, index);
	}

	final Object getValue() {
		return value;
	}

	final int getIndex() {
		return index;
	}
}
