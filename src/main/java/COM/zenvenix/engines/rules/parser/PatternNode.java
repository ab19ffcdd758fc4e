/*
 * Declaration node for a pattern variable over instances of a type, optionally drawn from a
 * collection and filtered by a condition. exitScope creates the NdPattern, and evaluateExtra then
 * compiles the condition, alternative and action into it, so exitScope must run first.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdPattern;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * Parse node for a pattern control over a range of instances.
 */

final class PatternNode extends DeclarationNode {
	private NameReference typeRef;
	private ParseNode condition;
	private ParseNode collection;
	private NdPattern pattern;

	PatternNode(LexicalToken start, LexicalToken end, NameReference name, NameReference typeRef, ParseNode condition,
			ParseNode collection) {
		super(start, end, name);
		this.typeRef = typeRef;
		this.condition = condition;
		this.collection = collection;
	}

	String toSourceString() {
		return new StringBuffer("(").append(getType().toSourceString()).append(" is any ")
				.append(typeRef.toSourceString())
				.append((collection != null) ? new StringBuffer(" in ").append(collection.toSourceString()).toString()
						: "")
				.append((condition != null) ? new StringBuffer(" such that ").append(condition.toSourceString())
						.toString() : "").append(")").toString();
	}

	void exitScope(FunctionalItemCompiler compiler) throws NdModelException {
		pattern = new NdPattern(compiler, getSourceLocation(), getTypeName(), typeRef.resolveBinding(compiler));
	}

	Statement evaluateExtra(ExpressionCompiler compiler) throws NdModelException {
		Statement conditionExpr = null;
		ExpressionCompiler workCompiler = compiler.withPatterns();
		// With a collection, the condition, which may be null, is folded into the collection test;
		// without one, the condition alone is the test.
		if (collection != null)
			conditionExpr = collection.evaluateCombined(workCompiler, pattern, condition);
		else if (condition != null)
			conditionExpr = condition.evaluateAndStore(workCompiler, pattern);
		if (conditionExpr != null)
			pattern.setCondition(compiler, conditionExpr);
		if (collection != null) {
			// The alternative is compiled with the outer compiler, not the pattern-aware one.
			Statement alternativeExpr = collection.evaluateNoScope(compiler);
			pattern.setAlternative(compiler, alternativeExpr);
		}
		if (condition != null) {
			// When a collection exists the condition is compiled again for the action, because
			// conditionExpr then holds the combined test; otherwise the same statement is reused.
			Statement actionExpr = (collection != null) ? condition.evaluateAndStore(workCompiler, pattern)
					: conditionExpr;
			pattern.setAction(compiler, actionExpr);
		}
		return null;
	}
}
