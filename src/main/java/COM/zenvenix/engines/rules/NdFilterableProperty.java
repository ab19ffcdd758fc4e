package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

/**
 * NdFilterableProperty is an object property declared on an owning class.
 */
final class NdFilterableProperty extends NdProperty implements DescriptionFactory
{
    /**
     * Constructs a locatable NdFilterableProperty with no external property.
     * 
     * @param owningClass
     *            The owning NdClass.
     * @param originAndContext
     *            Location and context
     * @param lengthImpliedName
     *            if true then the owning class's property scope is used.
     * @param valueType
     *            The NdType of the property values.
     */
    NdFilterableProperty(NdClass owningClass,
	    FrameContext originAndContext, String localPropertyName,
	    NdType valueType, boolean lengthImpliedName)
	    throws NdModelException
    {
	// The owning class's property scope is passed only when lengthImpliedName is true and
	// owningClass is non-null. Otherwise a null scope is passed, and owningClass itself may be
	// null.
	super(
		lengthImpliedName ? (owningClass != null ? owningClass
			.getPropertyScope() : null) : null, originAndContext,
		localPropertyName, owningClass, valueType);
    }

    /**
     * Constructs a locatable NdFilterableProperty with an external property.
     * 
     * @param owningClass
     *            The owning NdClass.
     * @param originAndContext
     *            Location and context
     * @param lengthImpliedName
     *            if true then the owning class's property scope is used.
     * @param valueType
     *            The NdType of the property values.
     * @param externalProperties
     *            The external property.
     */
    NdFilterableProperty(NdClass owningClass,
	    FrameContext originAndContext, String propertyName, NdType valueType,
	    NdExternalProperty externalProperties, boolean lengthImpliedName)
	    throws NdModelException
    {
	// Same scope choice as the other constructor, with the external property passed along.
	super(
		lengthImpliedName ? (owningClass != null ? owningClass
			.getPropertyScope() : null) : null, originAndContext,
		propertyName, owningClass, valueType, externalProperties);
    }

    // -- advisors
    @Override
    String getKindName()
    {
	return "a property";
    }

    /**
     * @return this NdObjectProperty.
     */
    @Override
    public final NdFilterableProperty asNdObjectProperty()
    {
	// Final, so no subclass can answer a different object property.
	return this;
    }

    /**
     * Builds description.
     * 
     * @param builder
     *            corresponding DescriptionBuilder.
     * @return NdFilterableProperty description.
     * @throws DescriptionException
     *             if could not build description.
     */
    @Override
    public Entity createDescription(DescriptionBuilder builder)
	    throws DescriptionException
    {
	// The builder is asked to skip this property instead of building a description for it.
	return builder.skipProperty(this);
    }
}
