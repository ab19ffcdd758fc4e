package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;

/**
 ** This class encapsulates an exception related to the operation of a rule agent.
 */
public class AgentException extends EvaluationException
{
    /**
     ** Creates a new AgentException object.
     **
     ** @param agent The agent the run-time exception is being encountered within.
     **
     ** @param e The exception encountered.
     **
     ** @param message A message describing the exception.
     **
     ** @param expression The expression being executed.
     */
    AgentException(NdRuleAgent agent, Throwable e,
		   String message, Statement expression)
    {
	super(agent, e, message, expression);
    }

    /**
     ** Creates a new agent exception with a message describing the error.
     **
     ** @param agent The agent the run-time exception is being encountered within.
     **
     ** @param message A message describing the exception.
     */
    public AgentException(NdRuleAgent agent, String message)
    {
	super(agent, message);
    }
}
