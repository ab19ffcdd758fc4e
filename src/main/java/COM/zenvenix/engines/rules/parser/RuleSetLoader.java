/*
 * Splits parsed items into rule declarations and all other definitions. The definitions are
 * wrapped in a DefinitionScope over the agent's default script, and the rules in a
 * RuleSetProcessor over that scope and the default rule set. compileAll processes both, prepares
 * type internals and builds the rule network from the script scope, and only then validates each
 * part.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

public final class RuleSetLoader extends NdBaseObject {
    private NdRuleAgent agent;
    private DefinitionScope script;
    private RuleSetProcessor ruleSet;

    public RuleSetLoader(RuleCompilerBase p, Vector items) {
        agent = p.getRuleAgent();
        Vector scriptVector = new Vector();
        Vector ruleSetVector = new Vector();
        for (int i = 0; i < items.size(); i++) {
            Object n = items.elementAt(i);
            if (n instanceof RuleDeclaration) {
                ruleSetVector.addElement(items.elementAt(i));
                continue;
            }
            scriptVector.addElement(items.elementAt(i));
        }

        script = new DefinitionScope(p, agent.getDefaultScript(), scriptVector);
        ruleSet = new RuleSetProcessor(script, agent.getDefaultRuleSet(), ruleSetVector);
    }

    public void compileAll() throws NdCompilationException {
        script.processAll();
        ruleSet.processAll();
        agent.initTypeInternals(script);
        agent.getDefaultRuleSet().buildNetwork(script);
        script.validateItems();
        ruleSet.validateItems();
    }
}
