package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.NdBlock;
import COM.zenvenix.objects.flow.TextElement;

import java.util.Hashtable;

/** Runs another ruleflow, named by the block, as a subprocess with its own
    variables. */
public class SubprocessElement
    extends RuleflowElement
{
    private String ruleflowName;
    private RuleflowSpec ruleflow;
    private static String SUBPROCESS_LABEL = NdStrings.getString("Subprocess");

    SubprocessElement(TextElement data, NdBlock block) {
	super(block);
	this.ruleflowName = data.getValue();
    }

    public String getRuleflowName() {
	return ruleflowName;
    }

    /**
     * Returns the ruleflow run, known once all ruleflows have been checked together.
     */
    public RuleflowSpec getRuleflow() {
	return ruleflow;
    }

    void setRuleflow(RuleflowSpec ruleflow) {
	this.ruleflow = ruleflow;
    }

    String getTypeLabel() {
	return SUBPROCESS_LABEL;
    }

    /**
     * As a started ruleflow, the subprocess token is linked first and its variables are resolved
     * after.
     */
    void execute(RuleflowContext context) {
	context.enter();
	RuleflowContext child =
	    context.spawnContext(ruleflow.getRootElement(), new Hashtable());
	NdRuleflowVariable[] vars = ruleflow.getVariables();
	for (int i = 0; i < vars.length; ++i)
	    vars[i].resolve(child);
    }

    public void accept(RuleflowVisitor v) {
	v.visitStatement(this);
    }
}
