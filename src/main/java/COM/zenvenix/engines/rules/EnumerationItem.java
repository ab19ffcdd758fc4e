/*
 * Enumeration member that adds itself to its enumeration when built and carries an ordinal that
 * only package code can set through setOrdinal; it stays 0 until set.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

/**
 * Value item in an NdEnumeration.
 * 
 * @see NdEnumeration
 */
public final class EnumerationItem extends NdNamedItem implements
		DescriptionFactory {

	/**
	 * Enumeration item's ordinal number.
	 */
	private int ordinal;

	String getKindName() {
		return "an enumeration item";
	}

	public EnumerationItem(RuleCompilerBase compiler, FrameContext location,
			String name, NdEnumeration enumeration) throws NdModelException {
		super(compiler.getScope(), location, name, enumeration, false);
		// Runs after the superclass constructor, so an NdModelException thrown there leaves the
		// enumeration without this item.
		enumeration.addItem(this);
	}

	public int getOrdinal() {
		return ordinal;
	}

	final int getOrdinalValue() {
		return ordinal;
	}

	final void setOrdinal(int value) {
		ordinal = value;
	}

	public Entity createDescription(DescriptionBuilder builder)
			throws DescriptionException {
		return builder.skipEnumValue(this);
	}
}
