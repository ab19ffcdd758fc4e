package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * Raised when a rule cannot be properly evaluated. This is a run time
 * exception.
 */
public class EvaluationException extends NdRuntimeException {
	private NdRuleAgent agent;
	private Statement expression;

	/**
	 * Initializes a new instance of EvaluationException class
	 * 
	 * @param c
	 *            context associated rule agent.
	 * @param exception
	 *            a top-level exception.
	 * @param message
	 *            exception message.
	 * @param expression
	 *            current expression.
	 */
	EvaluationException(NdRuleAgent c, Throwable exception, String message,
			Statement expression) {
		// A null message falls back to the localized "EvaluationError" text.
		super(exception, (message != null) ? message : NdStrings
				.getString("EvaluationError"));
		agent = c;
		this.expression = expression;
	}

	/**
	 * Initializes a new instance of EvaluationException class
	 * 
	 * @param c
	 *            context associated rule agent.
	 * @param message
	 *            exception message.
	 */
	public EvaluationException(NdRuleAgent c, String message) {
		// A null message falls back to the localized "EvaluationError" text.
		super((message != null) ? message : NdStrings
				.getString("EvaluationError"));
		agent = c;
		expression = null;
	}

	/**
	 * Retrieves the string representation of this evaluation exception.
	 */
	public String toString() {
		// With an expression, the text is formatted as a pair of this message and the expression.
		if (expression == null)
			return super.toString();
		else
			return NdStrings.getFormattedPair("Evaluating", super.toString(),
					expression);
	}

	/**
	 * Null when no expression was given, as with the public constructor.
	 */
	public FrameContext getSpan() {
		if (expression == null)
			return null;
		else
			return expression.getFrame();
	}
}
