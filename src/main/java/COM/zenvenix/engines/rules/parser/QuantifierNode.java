/*
 * Parse node for a quantified test over instances of a type. It records the quantifier kind, a
 * count, an optional collection and condition, and the predicate, and compiles them into one range
 * operation.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.Token;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * Parse node for a quantified expression.
 */

final class QuantifierNode extends ParseNode {
	private int quantifier;
	private int count;
	private NameReference typeRef;
	private ParseNode condition;
	private ParseNode collection;
	private ParseNode predicate;

	QuantifierNode(LexicalToken start, LexicalToken end, int quantifier, int count, NameReference typeRef,
			ParseNode condition, ParseNode collection, ParseNode predicate) {
		super(start, end);
		this.quantifier = quantifier;
		this.count = count;
		this.typeRef = typeRef;
		this.condition = condition;
		this.collection = collection;
		this.predicate = predicate;
	}

	String toSourceString() {
		// Example: with count 3, type T, collection c, condition p and predicate r the text is (Q
		// 3 T in c such that p satisfies r), where Q is the quantifier's token text.
		String s = Token.tokenText(quantifier);
		// quantifier 65 carries no count
		if (quantifier != 65)
			s = new StringBuffer(String.valueOf(s)).append(" ").append(count).toString();
		s = new StringBuffer(String.valueOf(s)).append(" ").append(typeRef.getName()).toString();
		if (collection != null)
			s = new StringBuffer(s).append(" in ").append(collection).toString();
		if (condition != null)
			s = new StringBuffer(s).append(" such that ").append(condition.toSourceString()).toString();
		s = new StringBuffer(s).append(" satisfies ").append(predicate.toSourceString()).toString();
		return new StringBuffer("(").append(s).append(")").toString();
	}

	Statement evaluate(ExpressionCompiler compiler) throws NdModelException {
		NdType specifiedType = compiler.resolveType(typeRef.getSourceLocation(), typeRef.getName());
		// The collection is compiled without a new scope, while the condition and predicate are
		// compiled against the resolved type; each optional part becomes null when absent.
		Statement collectionExpr = (collection != null) ? collection.evaluateNoScope(compiler) : null;
		Statement conditionExpr = (condition != null) ? condition.evaluateAndStore(compiler, specifiedType)
				: null;
		Statement predicateExpr = predicate.evaluateAndStore(compiler, specifiedType);
		return compiler.rangeOp(getSourceLocation(), quantifier, count, specifiedType, conditionExpr, collectionExpr,
				predicateExpr);
	}
}
