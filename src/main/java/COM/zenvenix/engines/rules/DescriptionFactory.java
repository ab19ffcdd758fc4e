/*
 * Builds an Entity from a DescriptionBuilder, reporting failure as a DescriptionException.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

public interface DescriptionFactory{
    public Entity createDescription(DescriptionBuilder builder)
	throws DescriptionException;
}
