package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

/**
 * Special type that has no external class.
 */
public final class SpecialType extends NdType implements DescriptionFactory {
	/**
	 * Constructs special type.
	 * 
	 * @param baseScope
	 *            base namespace scope.
	 * @param location
	 *            source location.
	 */

	SpecialType(NamespaceScope baseScope, FrameContext location, String name)
			throws NdModelException {
		// Special types have no external class, so getExternalClass always returns null.
		super(baseScope, location, name);
	}

	String getKindName() {
		return "special type";
	}

	/**
	 * Special types are always resolved.
	 */
	void resolveReferences() {
	}

	/**
	 * Special types have no references to clear.
	 */
	void clearReferences() {
	}

	public final NdExternalClass getExternalClass() {
		return null;
	}

	public Entity createDescription(DescriptionBuilder builder)
			throws DescriptionException {
		// Described as a marker, not as a full entity.
		return builder.skipMarker(this);
	}
}
