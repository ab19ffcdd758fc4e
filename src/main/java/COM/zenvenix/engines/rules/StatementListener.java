package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;

import java.util.EventListener;

/**
 * Call-back interface for a statement notification event.
 */
public interface StatementListener extends EventListener {
	/**
	 * Called for a statement notification event.
	 * 
	 * @param activation
	 *            the rule activation associated with the event.
	 * @param expression
	 *            the rule expression associated with the event.
	 * @param line
	 *            the line number associated with the event.
	 */
	void statementEvent(RuleActivation activation, Statement expression,
			int line);
}
