/*
 * Parse node for a select form with a subject, a list of cases and an optional otherwise branch.
 * Compilation turns the subject and each case value into expressions, and each case body and the
 * otherwise branch into statement-mode code. It then passes them all to the compiler's tryCatch
 * builder.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

import java.util.Vector;

final class SelectNode extends ParseNode {
	private ParseNode subject;

	/**
	 * Holds CaseNode elements in source order; toSourceString and evaluate cast each one.
	 */
	private Vector cases;

	private ParseNode otherwise;

	SelectNode(LexicalToken start, LexicalToken end, ParseNode subject,
			Vector cases, ParseNode otherwise) {
		super(start, end);
		this.subject = subject;
		this.cases = cases;
		this.otherwise = otherwise;
	}

	String toSourceString() {
		String text = new StringBuffer("(select ")
				.append(subject.toSourceString()).toString();
		for (int i = 0; i < cases.size(); i++) {
			// Each case's text is appended directly after the text before it, with no separator.
			text = new StringBuffer(String.valueOf(text)).append(
					((CaseNode) cases.elementAt(i)).toSourceString()).toString();
		}
		if (otherwise != null) {
			text = new StringBuffer(String.valueOf(text)).append("(otherwise: ")
					.append(otherwise.toSourceString()).append(")").toString();
		}
		return new StringBuffer(String.valueOf(text)).append(")").toString();
	}

	Statement evaluate(ExpressionCompiler compiler) throws NdModelException {
		Statement subjectValue = subject.evaluate(compiler.asExpression(false));
		// caseValues[i] and caseBodies[i] come from the same case, so the two arrays stay
		// index-aligned. An empty case list gives two zero-length arrays.
		Statement[] caseValues = new Statement[cases.size()];
		Statement[] caseBodies = new Statement[cases.size()];
		for (int i = 0; i < cases.size(); i++) {
			CaseNode caseNode = (CaseNode) cases.elementAt(i);
			caseValues[i] = caseNode.getCaseValue().evaluate(compiler.asExpression(false));
			caseBodies[i] = caseNode.getCaseBody().evaluate(compiler.asExpression(true));
		}
		// A missing otherwise branch is passed on as null.
		Statement otherwiseValue = otherwise == null ? null
				: otherwise.evaluate(compiler.asExpression(true));
		return compiler.tryCatch(getSourceLocation(), subjectValue, caseValues,
				caseBodies, otherwiseValue);
	}

}
