package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

/**
 * An AbstractClassDefinition is an NdClass whose definition comes from a given
 * context in a rule set source.
 */
public abstract class AbstractClassDefinition extends NdClass implements
	DescriptionFactory
{
    /**
     * The phrase used to name this kind of definition.
     */
    @Override
    String getKindName()
    {
	return "a class";
    }

    /**
     * Defines the class relative to the scope of a model context.
     * 
     * @param modelContext
     *            A RuleCompilerBase.
     * @param definitionContext
     *            The location of the definition.
     * @param className
     *            The name of the new NdClass, relative to the scope.
     */
    public AbstractClassDefinition(RuleCompilerBase modelContext,
	    FrameContext definitionContext, String className)
	    throws NdModelException
    {
	// The new class is owned by the model context's scope.
	super(modelContext.getScope(), definitionContext, className);
    }

    /**
     * Defines the class relative to an owning scope, with a superclass.
     * 
     * @param owningScope
     *            The NamespaceScope of the new NdClass.
     * @param definitionContext
     *            The location of the definition.
     * @param className
     *            The name of the new NdClass, relative to owningScope.
     * @param superclass
     *            The superclass.
     */
    AbstractClassDefinition(NamespaceScope owningScope,
	    FrameContext definitionContext, String className,
	    AbstractClassDefinition superclass) throws NdModelException
    {
	super(owningScope, definitionContext, className, superclass);
    }

    // -- Advisors
    /**
     * @return this, since this is the NdDynamicObjectClass implementation.
     */
    @Override
    public final AbstractClassDefinition asNdDynamicObjectClass()
    {
	return this;
    }

    /**
     * Builds description.
     * 
     * @param builder
     *            corresponding DescriptionBuilder.
     * @return class description.
     * @throws DescriptionException
     *             if could not build description.
     */
    @Override
    public Entity createDescription(DescriptionBuilder builder)
	    throws DescriptionException
    {
	// The description comes entirely from the builder's class form.
	return builder.buildClass(this);
    }
}
