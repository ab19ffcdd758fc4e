package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalMethod;

import java.util.EventObject;

/**
 * An event describing access to an external class' members.
 *
 * @see NdExternalAccessListener
 * @see NdRuleAgent
 */
public final class NdExternalAccessEvent extends EventObject {
    /**
     * Not every field applies to every access. Per the getters, the value goes with the property
     * and the arguments go with the method.
     */
    private NdExternalMethod method;
    private int kind;
    private Object value;
    private Object[] arguments;
    private NdProperty property;

    
    /**
     * A kind of access of this event.
     */
    public static final int ACCESS_KIND_0= 0;
    
    /**
     * @see #ACCESS_KIND_0
     */
    public static final int ACCESS_KIND_1= 1;
    
    /**
     * @see #ACCESS_KIND_0
     */
    public static final int ACCESS_KIND_2= 2;
    
    

    /**
     * Constructs an external access event.
     *
     * @param sourceObject the object containing the property or method being accessed.
     *
     * @param property the property being accessed.
     *
     * @param method the method being accessed.
     *
     * @param kind the kind of access.
     *
     * @param value the property value being written.
     *
     * @param arguments the arguments being passed to the method.
     */
    public NdExternalAccessEvent(
        Object sourceObject,
        NdProperty property,
        NdExternalMethod method,
        int kind,
        Object value,
        Object[] arguments)
    {
        // EventObject throws IllegalArgumentException for a null source, so sourceObject must not
        // be null.
        super(sourceObject);
        this.property= property;
        this.method= method;
        this.kind= kind;
        this.value= value;
        // The arguments array is kept as given, without a copy, so later changes by the caller
        // show through getArguments.
        this.arguments= arguments;
    }
    
    
    /**
     * Get the source object.
     *
     * @return the source object.
     */
    public Object getSourceObject() {
        return getSource();
    }
    
    
    /**
     * Get the external property being accessed.
     *
     * @return the external property being accessed.
     */
    public NdProperty getProperty() {
        return property;
    }

    /**
     * Get the external method being accessed.
     *
     * @return the external method being accessed.
     *
     * @see #getArguments()
     */
    public NdExternalMethod getMethod() {
        return method;
    }
    

    /** 
     * Get the manner of access being performed.
     *
     * @return the manner of access being performed.
     */
    public int getKind() {
        // The kind is stored as passed and is never checked against the ACCESS_KIND_ constants.
        return kind;
    }
    

    /**
     * Get the new value of property being written.
     *
     * @return the new value of property being written.
     *
     * @see #getProperty()
     */
    public Object getValue() {
        return value;
    }
    

    /**
     * Get the arguments being passed to the method.
     *
     * @return the arguments being passed to the method.
     *
     * @see #getMethod()
     */
    public Object[] getArguments() {
        return arguments;
    }
}
