package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdResource;
import COM.zenvenix.objects.flow.NdRuleflowBlock;

/**
 * This interface allows a consumer of a resource to make use of a ruleflow definition.
 */
public interface NdRuleflowResource extends NdResource {
  /**
   * Returns a ruleflow block storing the flow logic contained in the resource.
   * @return a ruleflow block.
   */
  NdRuleflowBlock getBlock();

  /**
   * Changes the ruleflow block stored in the resource.
   * @param block ruleflow block.
   */
  void setBlock(NdRuleflowBlock block);
}
