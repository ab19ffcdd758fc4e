/*
 * Callback contract: an implementation's run receives the rule agent to work with.
 */
package COM.zenvenix.engines.rules;

public interface NdAgentMain {
  void run(NdRuleAgent agent);
}
