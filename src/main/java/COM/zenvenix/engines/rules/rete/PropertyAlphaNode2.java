package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.NdProperty;

public final class PropertyAlphaNode2
      extends PropertyNode
{
   PropertyAlphaNode2(ReteEngine network, NdProperty testedProperty)
   {
      super(network, testedProperty);
      // linkNext places this node at the head of the engine's left-root list, with the old root as
      // its successor.
      network.setLeftRoot(linkNext(this, network.getLeftRoot()));
   }

   /**
    * Convert context to Token and propagate it.
    */
   public void propagateContext(RuleActivation context)
   {
      // Stamped with the engine's current cycle; it is released below unless propagation kept it.
      Token token = Token.createFromObject(getAgent().getDefaultAgenda(), context.getInstance(), getNetwork().getCycle());
      propagate(token, 0, context.isCurrent());
      if (! token.isMemorized())
      {
         token.release();
      }
   }
}
