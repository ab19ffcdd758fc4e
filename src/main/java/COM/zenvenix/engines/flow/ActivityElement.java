/*
 * Runs a loop element of a ruleflow. execute first resolves the reset variables and writes each
 * output expression into its output variable, then tests the condition: if it holds, it enters the
 * context and spawns a shared context for the body, and otherwise it traces the loop's end.
 * prepare evaluates the input expressions, stores them in the parent context and tests the
 * condition again, either resetting the context to go round once more or ending the loop. Both
 * ways of ending clear the reset variables.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.objects.flow.NdBlock;

/** A loop element: while its condition holds, its body is run. */
public class ActivityElement
    extends RuleflowElement
{
    /**
     * Parallel to outputExpressions: slot i receives the value of expression i, and a null slot
     * discards that value.
     */
    private NdRuleflowVariable[] outputVariables;
    private ValueProvider[] outputExpressions;
    private ValueProvider condition;
    private NdRuleflowVariable[] resetVariables;
    private NdRuleflowVariable[] inputVariables;
    private ValueProvider[] inputExpressions;
    private RulesetRef body;
    private static String LOOP_LABEL = NdStrings.getString("Loop");

    ActivityElement(NdRuleflowVariable[] outputVariables,
		    ValueProvider[] outputExpressions,
		    ValueProvider condition,
		    NdRuleflowVariable[] resetVariables,
		    NdRuleflowVariable[] inputVariables,
		    ValueProvider[] inputExpressions,
		    RulesetRef body,
		    NdBlock block) {
	super(block);
	this.outputVariables = outputVariables;
	this.outputExpressions = outputExpressions;
	this.condition = condition;
	this.resetVariables = resetVariables;
	this.inputVariables = inputVariables;
	this.inputExpressions = inputExpressions;
	this.body = body;
    }

    public NdRuleflowVariable[] getOutputVariables() {
	return outputVariables;
    }

    public ValueProvider[] getOutputExpressions() {
	return outputExpressions;
    }

    public ValueProvider getCondition() {
	return condition;
    }

    public NdRuleflowVariable[] getResetVariables() {
	return resetVariables;
    }

    public NdRuleflowVariable[] getInputVariables() {
	return inputVariables;
    }

    public ValueProvider[] getInputExpressions() {
	return inputExpressions;
    }

    public RulesetRef getBody() {
	return body;
    }

    String getTypeLabel() {
	return LOOP_LABEL;
    }

    /**
     * Stores null in each reset variable within the given context once the condition turns false.
     */
    private void resetVariables(RuleflowContext context) {
	for (int i = 0; i < resetVariables.length; ++i)
	    resetVariables[i].store(null, context, false);
    }

    void execute(RuleflowContext context) {
	for (int i = 0; i < resetVariables.length; ++i)
	    resetVariables[i].resolve(context);
	for (int i = 0; i < outputVariables.length; ++i) {
	    Object value = outputExpressions[i].evaluate(context);
	    if (outputVariables[i] != null)
		outputVariables[i].assign(value, context);
	}

	Object value = condition.evaluate(context);
	boolean test;
	// The condition must yield a Boolean; any other value is cast to NdValueException and reported
	// through testValueError.
	try {
	    test = ((Boolean)value).booleanValue();
	} catch (ClassCastException e) {
	    throw context.testValueError(this, (NdValueException)value);
	}
	if (test) {
	    context.enter();
	    context.spawnSharedContext(body);
	} else {
	    context.traceLoopEnd(this);
	    resetVariables(context);
	}
    }

    void prepare(RuleflowContext context) {
	// Every input expression is evaluated in this context, even where its variable slot is null,
	// but each value is assigned in the parent context.
	for (int i = 0; i < inputVariables.length; ++i) {
	    Object value = inputExpressions[i].evaluate(context);
	    if (inputVariables[i] != null)
		inputVariables[i].assign(value, context.getParent());
	}

	Object value = condition.evaluate(context);
	boolean test;
	try {
	    test = ((Boolean)value).booleanValue();
	} catch (ClassCastException e) {
	    throw context.testValueError(this, (NdValueException)value);
	}
	if (test) {
	    context.reset();
	    context.getParent().traceLoopContinue(this);
	} else {
	    context.getParent().traceLoopEnd(this);
	    resetVariables(context);
	}
    }

    public void accept(RuleflowVisitor v) {
	v.visitLoop(this);
    }
}
