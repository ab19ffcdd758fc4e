/*
 * Declares an event set as a void-typed named item in the compiler's current scope, and describes
 * itself to a DescriptionBuilder as a value item.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

/**
  A named item representing an event set.
 */
public class EventSet extends NdNamedItem implements DescriptionFactory {
    
    public EventSet(RuleCompilerBase ucx, FrameContext first, String name) throws NdModelException {
        super(ucx.getScope(), first, name, ucx.getRuleAgent().getVoidTypeInternal(), false);
    }

    String getKindName() { return "an event set"; }

    public Entity createDescription(DescriptionBuilder db) throws DescriptionException {
       return db.buildValueItem(this);
    }   
}
