/*
 * Calls a task's functional item while a ruleflow runs. execute does nothing until setFunction has
 * supplied the function; it then builds one argument per input, traces the call and invokes the
 * function. A thrown NdValueException becomes the result. With an error variable, the raw result
 * goes into that variable, and resultInput is evaluated afterwards to give the value stored in the
 * result variable.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdParameter;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.objects.flow.NdBlock;
import COM.zenvenix.objects.flow.NdTask;
import COM.zenvenix.util.NdBaseObject;

/** Invokes the functional item of a task with the evaluated inputs and stores
    the result in the error and result variables, if any. */
public class CallStatement
    extends RuleflowElement
{
    private NdTask task;
    private String taskName;
    private NdFunctionalItem function;
    private ValueProvider[] inputs;
    private NdRuleflowVariable errorVariable;
    private NdRuleflowVariable resultVariable;
    private ValueProvider resultInput;
    private static String TYPE_LABEL = NdStrings.getString("Task");

    CallStatement(NdTask task, String taskName, ValueProvider[] inputs,
		  NdRuleflowVariable errorVariable, NdRuleflowVariable resultVariable,
		  ValueProvider resultInput, NdBlock block) {
	super(block);
	this.task = task;
	this.taskName = taskName;
	this.inputs = inputs;
	this.errorVariable = errorVariable;
	this.resultVariable = resultVariable;
	this.resultInput = resultInput;
    }

    public NdTask getTask() {
	return task;
    }

    String getTaskName() {
	return taskName;
    }

    public ValueProvider[] getInputs() {
	return inputs;
    }

    public ValueProvider getResultInput() {
	return resultInput;
    }

    void setFunction(NdFunctionalItem function) {
	this.function = function;
    }

    public NdFunctionalItem getFunction() {
	return function;
    }

    String getTypeLabel() {
	return TYPE_LABEL;
    }

    void execute(RuleflowContext context) {
	if (function == null)
	    return;
	NdParameter[] parms = function.getParameters();
	// Arguments match the function's parameters by index, so parms must be at least as long as
	// inputs; a null input passes UNKNOWN.
	Object[] params = new Object[inputs.length];
	for (int i = 0; i < params.length; ++i) {
	    params[i] =
		(inputs[i] != null) ? inputs[i].evaluate(context)
		                    : NdValueException.UNKNOWN;
	    // an object passed to a class-typed parameter must become an instance of that class
	    if ((parms[i].getType() instanceof NdClass) &&
		(params[i] instanceof NdObject))
		NdBaseObject.assert_(((NdClass)parms[i].getType()).tryMakeInstance((NdObject)params[i]));
	}
	context.traceInvoke(this, params);
	Object result;
	// An NdValueException is kept as a value rather than propagated.
	try {
	    result = function.invoke(params);
	} catch (NdValueException e) {
	    result = e;
	}
	// resultInput is evaluated only after the error variable holds the raw result, and it must be
	// non-null whenever errorVariable is.
	if (errorVariable != null) {
	    errorVariable.assign(result, context);
	    result = resultInput.evaluate(context);
	}
	if (resultVariable != null)
	    resultVariable.assign(result, context);
    }

    public void accept(RuleflowVisitor v) {
	v.visitInvocation(this);
    }
}
