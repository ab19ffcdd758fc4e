package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdRule;
import COM.zenvenix.engines.rules.NdRuleSet;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.engines.rules.expressions.DnfExpander;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/**
 * Builds a Rete network out of a rules specification.
 */

final class ReteNetworkBuilder extends NdBaseObject {
    /**
     * The network being built.
     */

    private ReteEngine network;

    /**
     * The source rules.
     */

    private NdRuleSet ruleSet;

    /**
     * Rule instances.
     */

    private RuleInstance[] instances;

    /**
     * Constructs a new object.
     * @param network the network being built.
     * @param ruleSet the rule database to build from.
     */

    ReteNetworkBuilder(ReteEngine network, NdRuleSet ruleSet) {
        this.network = network;
        this.ruleSet = ruleSet;
    }
	
    /**
     * Adds expanded sequences of rule instances.
     * @param rule the source rule.
     * @param exp a premise expression.
     * @param isNegated true if this is a negated format of the rule.
     * @param instances the instances table to store expanded instances.
     */

    private void addInstances
        (NdRule rule, Statement exp, boolean isNegated, Vector instances) {
        // Expand and convert to DNF
        Vector disjuncts = new DnfExpander().toDisjuncts(exp);

        // Add a conjunction sequence for each disjunct
        for (int i = 0; i < disjuncts.size(); ++i) {
            Statement[] premises = (Statement[]) disjuncts.elementAt(i);
            instances.addElement(new RuleInstance
                                 (network, rule, premises, isNegated));
        }
    }

    /**
     * Adds expanded sequences of rule instances to the instance table
     * for a rule.
     * @param rule the rule to be added to.
     * @param instances a runtime table to plug sequences to.
     */

    private void addRuleInstances(NdRule rule, Vector instances) {
        // Expand and convert to DNF
        Statement exp = rule.getGuard();
        addInstances(rule, exp, false, instances);
        // The negated instances are added only when the rule has a second expression. They are
        // built from the negated guard.
        if (rule.getSecondExpression() != null)
            addInstances(rule, exp.not(), true, instances);
    }

    /**
     * Collects instances.
     * @param rules the rules to be processed.
     */

    private void collectInstances(NdRule[] rules) {
        Vector instances = new Vector();
        for (int i = 0; i < rules.length; ++i)
            addRuleInstances(rules[i], instances);

        // Store instances
        this.instances = new RuleInstance[instances.size()];
        // Instances are ordered by rule, then by disjunct within each rule.
        instances.copyInto(this.instances);
    }

    /**
     * Compiles and extends the rule network.
     */

    private void compileInstances(RuleCompilerBase model) {
        // Compile all instances
        for (int i = 0; i < instances.length; ++i)
            new ReteRuleCompiler(network, model, instances[i]).compileRule();
    }

    /**
     * Builds instances.
     */

    private void buildInstances() {
        for (int i = 0; i < instances.length; ++i)
            instances[i].buildNodes();
    }

    /**
     * Populates the network.
     * @throw NdCompilationException if the model reports errors.
     */

    void build(RuleCompilerBase model) throws NdCompilationException {
        collectInstances(ruleSet.getRules());
        // Every instance is compiled before any node is built. Errors are checked in between, so
        // no node is built after a failed compilation.
        compileInstances(model);
        model.throwIfErrors();

        // Build the nodes
        buildInstances();
        // Errors reported while building nodes are raised here.
        model.throwIfErrors();
    }
}
