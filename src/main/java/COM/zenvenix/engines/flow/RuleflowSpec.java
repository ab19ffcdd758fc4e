package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.objects.flow.NdRuleflowBlock;

/**
 * The compiled form of one ruleflow: the events that start it, its variables,
 * its flow and the function run when it is aborted.
 */
public class RuleflowSpec {
  private NdRuleflowBlock block;
  private EventDefinition[] flowKeys;
  private RulesetRef rootElement;
  private NdRuleflowVariable[] variables;
  private String name;
  private NdClass[] classes = new NdClass[0];

  /**
   * The compiler creates the spec before visiting the flow, so that every ruleset reference can
   * point at it, and fills it in with init once the visit is done.
   */
  RuleflowSpec() {
  }

  void init(NdRuleflowBlock block, EventDefinition[] flowKeys, RulesetRef rootElement,
            NdRuleflowVariable[] variables, String name) {
    this.block = block;
    this.flowKeys = flowKeys;
    this.rootElement = rootElement;
    this.variables = variables;
    this.name = name;
  }

  /**
   * Returns the ruleflow block this spec was compiled from.
   * @return a ruleflow block.
   */
  public NdRuleflowBlock getBlock() {
    return block;
  }

  /**
   * Returns the name of the ruleflow block.
   * @return a name.
   */
  public String getBlockName() {
    return block.getName();
  }

  /**
   * Returns the events that start the ruleflow.
   * @return the starting event definitions.
   */
  public EventDefinition[] getFlowKeys() {
    return flowKeys;
  }

  /**
   * Returns the top-level flow of the ruleflow.
   * @return a ruleset reference.
   */
  public RulesetRef getRootElement() {
    return rootElement;
  }

  /**
   * Returns the variables declared by the ruleflow.
   * @return the ruleflow variables.
   */
  public NdRuleflowVariable[] getVariables() {
    return variables;
  }

  /**
   * Returns the name of the function run with the variables when the ruleflow is aborted.
   * @return a function name, or <code>null</code> if the ruleflow has none.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the classes of the events the ruleflow waits for.
   * @return the event classes, empty until the ruleflow has been checked.
   */
  public NdClass[] getClasses() {
    return classes;
  }

  void setClasses(NdClass[] classes) {
    this.classes = classes;
  }
}
