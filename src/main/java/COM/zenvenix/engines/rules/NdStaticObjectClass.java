/*
 * Models a class that is represented by a static object rather than by created instances.
 * Construction rejects a parent class that is not instantiable, then takes a fresh index from the
 * agent and checks the agent's count limit. newInstance always throws; the default object is the
 * one from peekStaticObject. The external type descriptor is taken from the parent.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

public final class NdStaticObjectClass extends NdClass
                                       implements DescriptionFactory
{
    /**
     * Assigned once, from the agent's nextFunctionIndex; getCount and getObjectCount both return
     * this same value.
     */
    private int objectCount;

    /* package */ String getKindName() 
    {
        return "a static object class";
    }

    public NdStaticObjectClass( RuleCompilerBase compiler, FrameContext sourceSpan,
                                String name, AbstractClassDefinition genericParentClass )
      throws NdModelException
    {
        super( compiler.getScope(), sourceSpan, name, genericParentClass );
        // The parent check runs before the index is taken, so a rejected class consumes no index
        // and skips the count-limit check.
        checkInstantiable( compiler );
        objectCount = getAgent().nextFunctionIndex();
        getAgent().checkCountLimit();
    }
    
    private void checkInstantiable( RuleCompilerBase compiler )
      throws NdModelException
    {
        if ( ! getParentClass().isInstantiable())
        {
            throw compiler.createError( getSourceLocation(),
                                        NdStrings.getString("ExternalClassFollowingMustHave" ));
        }
    }

    public final NdStaticObjectClass asNdStaticObjectClass()
    {
        return this;
    }
    
    public NdObject getDefaultObject()
    {
        return peekStaticObject();
    }
    
    public NdExternalTypeDescriptor getExternalTypeDescriptor()
    {
        return getParent().getExternalTypeDescriptor();
    }
    
    public NdObject newInstance()
    {
        // Static classes cannot be instantiated; their single object is reached through
        // getDefaultObject.
        throw new NdRuntimeException( NdStrings.getString( "CannotCreateInstanceOfStaticClass" ));
    }
    
    final int getCount()
    {
        return objectCount;
    }
    
    public final int getObjectCount()
    {
        return objectCount;
    }
    
    public Entity createDescription( DescriptionBuilder builder )
      throws DescriptionException
    {
        return builder.buildStaticObject( this );
    }
}
