/*
 * Holds the operand of a "create" expression. Compiling evaluates that operand through
 * asExpression(false) and passes the result to resolveClassName with this node's source location.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class CreateExpression extends ParseNode {
	private ParseNode target;

	CreateExpression(LexicalToken token, ParseNode parsenode) {
		super(token, parsenode.getEndToken());
		target = parsenode;
	}

	/**
	 * Renders as (create operand), wrapping the operand's own source form.
	 */
	final String toSourceString() {
		return (new StringBuffer("(create ")).append(target.toSourceString())
				.append(")").toString();
	}

	final Statement evaluate(ExpressionCompiler expressioncompiler)
			throws NdModelException {
		Statement parsenode = target.evaluate(expressioncompiler
				.asExpression(false));
		return expressioncompiler.resolveClassName(getSourceLocation(),
				parsenode);
	}
}
