/*
 * Parse node for a for-each form with a variable, an optional collection, an optional condition
 * and a required body. Compilation resolves the variable's name to a type and compiles the
 * condition, body and collection against that type. It then passes all of them to the compiler's
 * conditional builder.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class ForEachExpression extends ParseNode {
	private NameReference variable;

	private ParseNode collection;

	private ParseNode condition;

	private ParseNode body;

	ForEachExpression(LexicalToken start, LexicalToken end,
			NameReference variable, ParseNode collection, ParseNode condition,
			ParseNode body) {
		super(start, end);
		this.variable = variable;
		this.collection = collection;
		this.condition = condition;
		this.body = body;
	}

	/**
	 * A null collection or condition is left out. The body text follows with no separator, so
	 * variable x, collection c and body (b) give (for each x in c(b)).
	 */
	String toSourceString() {
		return new StringBuffer("(for each ")
				.append(variable.toSourceString())
				.append(
						collection == null ? "" : new StringBuffer(" in ")
								.append(collection.toSourceString()).toString())
				.append(
						condition == null ? "" : new StringBuffer(
								" such that ").append(
								condition.toSourceString()).toString()).append(
						body.toSourceString()).append(")").toString();
	}

	Statement evaluate(ExpressionCompiler compiler) throws NdModelException {
		// The variable's name is resolved as a type, and that type scopes both the stored
		// condition and the body. The collection is compiled last and without a scope.
		NdType type = compiler.resolveType(variable.getSourceLocation(), variable
				.getName());
		Statement conditionExpression = (condition == null) ? null
				: condition.evaluateAndStore(compiler, type);
		Statement bodyExpression = body.evaluateInScope(compiler, type);
		Statement collectionExpression = (collection == null) ? null
				: collection.evaluateNoScope(compiler);
		return compiler.conditional(getSourceLocation(), type, conditionExpression,
				collectionExpression, bodyExpression);
	}

}
