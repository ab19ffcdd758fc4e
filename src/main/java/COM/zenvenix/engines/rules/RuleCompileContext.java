/*
 * Concrete compiler context that adds nothing beyond the agent-and-errors constructor.
 */
package COM.zenvenix.engines.rules;

final class RuleCompileContext extends RuleCompilerBase {

    RuleCompileContext(NdRuleAgent agent, NdCompilationException errors) {
	super(agent, errors);
    }
}
