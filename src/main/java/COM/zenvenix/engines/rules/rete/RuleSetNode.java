package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdRuleSet;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.RuleCompilerBase;

/**
 * Root node of a rule set's Rete network.
 * Objects are asserted here and the rule set is evaluated from here.
 */

public final class RuleSetNode extends TokenNode {
    /**
     * The source rule set.
     */

    private NdRuleSet ruleSet;

    /**
     * Creates a new object.
     * @param ruleSet the source rule set.
     * @param network the associated network.
     */

    public RuleSetNode(NdRuleSet ruleSet, ReteEngine network) {
        // The root has no parent container.
        super(network, null);
        this.ruleSet = ruleSet;
    }

    /**
     * Compiles the rule set into a Rete network.
     * @param model the model performing the operation.
     * @throws NdCompilationException if compilation failed.
     */

    public void compile(RuleCompilerBase model) throws NdCompilationException {
        new ReteNetworkBuilder(getNetwork(), ruleSet).build(model);
    }

    /**
     * Returns an image of the node.
     */

    public String toString() {
        String s = getNodeLabel();
		return new StringBuffer(s).append
			(formatLink(getOutputNode2(), "out")).toString();
    }

    void propagateMatch(Agenda agenda, RuleActivation match,
						boolean isAssert) {
        // Both assertion and evaluation start propagation at this node with distance 0.
        getNetwork().propagateChange
			(this, Token.createFromMatch(agenda, match, 0), 0, isAssert);
    }

    /**
     * Asserts an object and starts the propagation activity.
     * @param match the parent match.
     * @param object the object being asserted.
     * @return the agenda created for the propagation.
     */

    public Agenda assertObject(RuleActivation match, NdObject object) {
		// A non-void rule set gives the agenda NdValueException.UNAVAILABLE as its default. A void
		// one gives null.
		NdUnavailableValueException defType = ruleSet.getReturnType().isVoid() ?
			null : NdValueException.UNAVAILABLE;
		Agenda agenda = new Agenda(this, match, object, defType);
		// The network skips to its end before the assertion is propagated.
		getNetwork().skipToEnd();
        propagateMatch(agenda, match, true);
		return agenda;
    }

    /**
     * Evaluates the rule set.
	 * @param agenda the runtime agenda to evaluate.
	 * @param match the evaluation context.
	 * @return the rule set's return value.
	 * @throws NdValueException if a value was not available.
     */

    public Object evaluate(Agenda agenda, RuleActivation match)
		throws NdValueException {
        // Runs the same propagation with isAssert false, then reads the result that propagation
        // left in the agenda.
        propagateMatch(agenda, match, false);
		return agenda.getResult();
    }
}
