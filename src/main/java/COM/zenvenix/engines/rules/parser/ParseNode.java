/*
 * Base of the parse tree: each node keeps the first and last tokens of its source range, renders
 * itself back to source, and compiles itself into a Statement. The evaluate variants differ in the
 * ExpressionCompiler they pass to evaluate and in the check applied afterwards. One uses a scoped
 * compiler and checks for a statement, one switches the base compiler to expression mode, and one
 * uses a scoped compiler and requires a boolean result.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.DefaultRuleBase;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdNamedItem;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.RuleSource;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

abstract class ParseNode extends NdBaseObject {
	private LexicalToken startToken;
	private LexicalToken endToken;
	private boolean rangeSet;

	ParseNode(LexicalToken startToken, LexicalToken endToken) {
		this.startToken = startToken;
		this.endToken = endToken;
	}

	public String toString() {
		NdBaseObject.assert_(startToken != null);
		NdBaseObject.assert_(startToken != endToken);
		// The text runs from the end of the start token to the getEndOffset position, with line
		// breaks flattened to spaces; the assertions require a start token distinct from the end
		// token.
		return startToken.getRuleSource().getSourceText()
				.substring(startToken.getEnd(), getEndOffset())
				.replace('\n', ' ');
	}

	final String getSourceText() {
		return startToken.getRuleSource().getSourceText()
				.substring(startToken.getEnd(), getEndOffset());
	}

	final String getSourceName() {
		return startToken.getRuleSource().toString();
	}

	abstract String toSourceString();

	abstract Statement evaluate(ExpressionCompiler expressioncompiler)
			throws NdModelException;

	final Statement evaluateInScope(
			ExpressionCompiler expressioncompiler, NdNamedItem ndnameditem)
			throws NdModelException {
		ExpressionCompiler expressioncompiler1 = new ExpressionCompiler(
				expressioncompiler, ndnameditem, true);
		Statement ruleexpression = evaluate(expressioncompiler1);
		expressioncompiler1.checkIsStatement(ruleexpression);
		return ruleexpression;
	}

	final Statement evaluateNoScope(ExpressionCompiler expressioncompiler)
			throws NdModelException {
		return evaluate(expressioncompiler.asExpression(false));
	}

	final Statement evaluateAndStore(
			ExpressionCompiler expressioncompiler, NdNamedItem ndnameditem)
			throws NdModelException {
		ExpressionCompiler expressioncompiler1 = new ExpressionCompiler(
				expressioncompiler, ndnameditem, false);
		Statement ruleexpression = evaluate(expressioncompiler1);
		expressioncompiler.checkIsBoolean(ruleexpression);
		return ruleexpression;
	}

	/**
	 * Compiles this node as an unscoped condition and closes the scope over it. When an action is
	 * given, its boolean result is then joined on with and.
	 */
	final Statement evaluateCombined(ExpressionCompiler base,
			NdNamedItem scope, ParseNode action) throws NdModelException {
		final Statement cond = this.evaluateNoScope(base);
		final FrameContext loc = getSourceLocation();
		Statement result = new ExpressionCompiler(
				base, (NdNamedItem) scope, false).closeScope(loc, cond);
		Statement h = null;
		if (action != null) {
			Statement tmp = action.evaluateAndStore(base, scope);
			result = result.and(tmp);
		}
		return result;
	}

	/**
	 * Walks forward from the start token and keeps the position of the last token visited before
	 * the end token. For tokens A, B, C with end C this is B's position; if start equals end, it
	 * is the start token's own position.
	 */
	final int getEndOffset() {
		int ret = startToken.getPosition();
		for (LexicalToken t = startToken; t != null && t != endToken; t = t.getNext())
			ret = t.getPosition();

		return ret;
	}

	final void setRange(LexicalToken start, LexicalToken end) {
		startToken = start;
		endToken = end;
		rangeSet = true;
	}

	final void setEndToken(LexicalToken t) {
		endToken = t;
	}

	final NdRuleAgent getAgent() {
		return startToken.getRuleAgent();
	}

	final LexicalToken getStartToken() {
		return startToken;
	}

	final LexicalToken getEndToken() {
		return endToken;
	}

	final boolean isRangeSet() {
		return rangeSet;
	}

	final FrameContext getSourceLocation() {
		RuleSource source = startToken.getRuleSource();
		// Items of the default rule base get no source location.
		if (source instanceof DefaultRuleBase)
			return null;
		else
			return new FrameContext(source, startToken.getLine(),
					startToken.getEnd(), getEndOffset(), startToken
							.getStart());
	}

}
