/*
 * Holds the operand of a "delete" expression. Compiling evaluates that operand through
 * asExpression(false) and passes the result to typeOf with this node's source location.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class DeleteExpression extends ParseNode {
	private ParseNode target;

	DeleteExpression(LexicalToken token, ParseNode parsenode) {
		// The node spans from the delete token to the operand's last token, so the operand must be
		// parsed before this node is built.
		super(token, parsenode.getEndToken());
		target = parsenode;
	}

	final String toSourceString() {
		return (new StringBuffer("(delete ")).append(target.toSourceString())
				.append(")").toString();
	}

	final Statement evaluate(ExpressionCompiler expressioncompiler)
			throws NdModelException {
		Statement parsenode = target.evaluate(expressioncompiler
				.asExpression(false));
		return expressioncompiler.typeOf(getSourceLocation(), parsenode);
	}
}
