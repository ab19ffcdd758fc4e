package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalObject;

/**
 * A WrappedExternalObject is an NdExternalObject that wraps a Java object.
 */
public final class WrappedExternalObject implements NdExternalObject
{
    private Object object;

    private NdExternalClass externalClass;

    /**
     * Constructs an WrappedExternalObject containing a Java wrap object.
     */
    public WrappedExternalObject(NdExternalClassMapper locale, Object javaWrap)
    {
	// The external class comes from the runtime class of javaWrap, so a null javaWrap throws here.
	externalClass = locale
		.getExternalClassForImplementation(NdAdvisorExternalJavaTypeDescriptor
			.createInstance(javaWrap.getClass()));
	object = javaWrap;
    }

    /**
     * Constructs an WrappedExternalObject containing no Java wrap object.
     */
    WrappedExternalObject(NdExternalClassMapper locale,
	    NdExternalClass nlpExternalClass)
    {
	// locale is unused, and the wrapped object stays null until setObject is called.
	externalClass = nlpExternalClass;
    }

    // -- accessors

    /**
     * Returns the externalClass field.
     */
    public NdExternalClass getExternalClass()
    {
	return externalClass;
    }

    /**
     * Returns the object field.
     */
    public Object getObject()
    {
	return object;
    }

    /**
     * Sets the object field to javaWrap.
     */
    void setObject(Object javaWrap)
    {
	// The external class is not updated to match the new object.
	object = javaWrap;
    }

    /**
     * Does nothing.
     */
    public void reset(NdExternalClassMapper locale)
    {
    }
}
