/*
 * Parse node for enabling or disabling a named target. It can print itself back as source, but
 * compiling it always raises the compiler's not-implemented error at the node's source location.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class EnableExpression extends ParseNode {
	private ParseNode target;

	private boolean enabled;

	EnableExpression(LexicalToken start, boolean enable, NameReference target) {
		super(start, target.getEndToken());
		this.target = target;
		this.enabled = enable;
	}

	/**
	 * The flag chooses the form: target text t gives (enable t) or (disable t).
	 */
	final String toSourceString() {
		return new StringBuffer("(")
				.append((this.enabled ? "enable " : "disable "))
				.append(this.target.toSourceString()).append(")").toString();
	}

	final Statement evaluate(ExpressionCompiler compiler)
			throws NdModelException {
		throw compiler.notImplementedError(this.getSourceLocation());
	}

}
