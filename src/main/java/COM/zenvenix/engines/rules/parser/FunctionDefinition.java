/*
 * Compiles a function declaration in three stages: exitScope creates the function object,
 * finishContext sets its parameters, return type and frame class, and evaluateExtra compiles the
 * body. The function field stays null until exitScope runs, so that call must come before the
 * other two.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdFunction;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * Parse node for a function def.
 */

final class FunctionDefinition extends FunctionDefinition2 {
	private NdFunction function;

	FunctionDefinition(LexicalToken start, LexicalToken end, NameReference name, ListExpression parameters,
			NameReference returnType, ListExpression body) {
		super(start, end, name, parameters, returnType, body);
	}

	String toSourceString() {
		return formatWith("function");
	}

	void exitScope(FunctionalItemCompiler compiler) throws NdModelException {
		requireDefinitionContext(compiler);
		function = new NdFunction(compiler, getSourceLocation(), getType().getName());
	}

	void finishContext(FunctionalItemCompiler compiler) throws NdModelException {
		function.setSignature(compiler, createParameters(compiler, function), resolveReturnType(compiler));
		function.createFrameClass(new ExpressionCompiler(compiler, function));
	}

	Statement evaluateExtra(ExpressionCompiler compiler) throws NdModelException {
		ExpressionCompiler bodyCompiler = new ExpressionCompiler(compiler, function);
		Statement bodyExpr = getBody().evaluateInScope(bodyCompiler, null);
		// A returned value is checked for only when the declared return type is not the compiler's
		// void type.
		bodyExpr.checkReturn(bodyCompiler, function.getReturnType() != bodyCompiler.getVoidType());
		function.setBody(bodyCompiler, bodyExpr);
		return null;
	}
}
