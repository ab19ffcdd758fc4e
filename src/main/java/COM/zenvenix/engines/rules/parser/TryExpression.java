/*
 * Parse node for a try form with a body, catch clauses and an optional finally block. Compilation
 * compiles the body in statement mode and resolves each catch pattern's name to an exception
 * class. It compiles each handler in a scope of that class, then hands the body, classes, handlers
 * and finally code to the compiler's specializedCall builder.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

import java.util.Vector;

final class TryExpression extends ParseNode {
	private ParseNode body;

	/**
	 * Holds CatchNode elements in source order; toSourceString and evaluate cast each one.
	 */
	private Vector catches;

	private ParseNode finallyBlock;

	TryExpression(LexicalToken start, LexicalToken end, ParseNode body,
			Vector catches, ParseNode finallyBlock) {
		super(start, end);
		this.body = body;
		this.catches = catches;
		this.finallyBlock = finallyBlock;
	}

	String toSourceString() {
		String text = new StringBuffer("(try ").append(body.toSourceString())
				.toString();
		for (int i = 0; i < catches.size(); i++) {
			text = new StringBuffer(String.valueOf(text)).append(
					((CatchNode) catches.elementAt(i)).toSourceString())
					.toString();
		}
		if (finallyBlock != null) {
			text = new StringBuffer(String.valueOf(text)).append("(finally: ")
					.append(finallyBlock.toSourceString()).append(")")
					.toString();
		}
		return new StringBuffer(String.valueOf(text)).append(")").toString();
	}

	Statement evaluate(ExpressionCompiler compiler) throws NdModelException {
		Statement bodyExpression = body.evaluate(compiler.asExpression(true));
		AbstractClassDefinition[] exceptionClasses = new AbstractClassDefinition[catches
				.size()];
		Statement[] handlers = new Statement[catches.size()];
		for (int i = 0; i < catches.size(); i++) {
			CatchNode catchNode = (CatchNode) catches.elementAt(i);
			// exceptionClasses[i] must be resolved before handlers[i], because the handler is
			// compiled in that class's scope. Both arrays stay index-aligned by catch position,
			// and an empty catch list gives zero-length arrays.
			exceptionClasses[i] = compiler.checkExceptionClassName(catchNode.getPattern()
					.getSourceLocation(), catchNode.getPattern().getName());
			handlers[i] = catchNode.getHandler().evaluateInScope(compiler,
					exceptionClasses[i]);
		}
		// A missing finally block is passed on as null.
		Statement finallyExpression = finallyBlock == null ? null
				: finallyBlock.evaluate(compiler.asExpression(true));
		return compiler.specializedCall(getSourceLocation(), bodyExpression,
				exceptionClasses, handlers, finallyExpression);
	}

}
