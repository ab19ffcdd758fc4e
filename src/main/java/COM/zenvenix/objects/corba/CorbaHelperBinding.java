package COM.zenvenix.objects.corba;

import java.lang.reflect.Method;

/**
 * Gives reflective access to the helper class of a CORBA %interface:
 * its %id and %narrow methods, and the %_is_a check of instances
 * against the repository id.
 */
public class CorbaHelperBinding
{
    /**
     * Bind the helper class of a CORBA %interface class.
     * @param interfaceClass The %interface class whose helper to bind.
     * @throws CorbaException If the helper class or its methods cannot be loaded.
     */
    public CorbaHelperBinding(Class interfaceClass) throws CorbaException
    {
        super();
        // A class that is not a CORBA class is rejected with an unchecked IllegalArgumentException
        // rather than CorbaException.
        if (!CorbaBridge.isCorbaObjectClass(interfaceClass))
        {
            throw new IllegalArgumentException(
                NdStrings.formatWith1(
                    "ClassNotCORBAInterface", interfaceClass.getName()));
        }
        this.interfaceClass = interfaceClass;
        String interfaceName = interfaceClass.getName();
        // The helper is named after the %interface with "Helper" appended, in the same package.
        // For example, a.b.Foo binds a.b.FooHelper.
        String helperName = new StringBuffer(interfaceName).append("Helper").toString();
        try
        {
            helperClass = Class.forName(helperName);
        }
        catch (ClassNotFoundException e1)
        {
            throw new CorbaException(
                NdStrings.formatWith2(
                    "ErrorLoadingHelperClass", helperName, interfaceName),
                e1);
        }
        try
        {
            // The %id method must be public and take no parameters.
            idMethod = helperClass.getMethod("id");
        }
        catch (SecurityException e2)
        {
            throw new CorbaException(
                NdStrings.formatWith1(
                    "ErrorLoadingIdMethodInHelperClass", helperName),
                e2);
        }
        catch (NoSuchMethodException e3)
        {
            throw new CorbaException(
                NdStrings.formatWith1(
                    "ErrorLoadingIdMethodInHelperClass", helperName),
                e3);
        }
        try
        {
            // getMethod matches parameter types exactly. So the helper's %narrow must take
            // org.omg.CORBA.Object itself, not a subtype.
            narrowMethod =
                helperClass.getMethod("narrow",
                    new Class[]{CorbaBridge.getObjectClass()});
        }
        catch (SecurityException e2)
        {
            throw new CorbaException(
                NdStrings.formatWith1(
                    "ErrorLoadingNarrowMethodInHelperClass", helperName),
                e2);
        }
        catch (NoSuchMethodException e3)
        {
            throw new CorbaException(
                NdStrings.formatWith1(
                    "ErrorLoadingNarrowMethodInHelperClass", helperName),
                e3);
        }
        // The messages are formatted once here instead of on each failed call.
        idErrorMessage = NdStrings.formatWith1(
            "ErrorInvokingIdMethodInHelperClass", helperName);
        narrowErrorMessage = NdStrings.formatWith1(
            "ErrorInvokingNarrowMethodInHelperClass", helperName);
        isAErrorMessage = NdStrings.formatWith1(
            "ErrorInvokingIsAMethodInClass", interfaceName);
    }

    /**
     * Returns the %interface class for the CORBA object.
     */
    public Class getInterfaceClass()
    {
        return interfaceClass;
    }

    /**
     * Returns the helper class for the CORBA object.
     */
    public Class getHelperClass()
    {
        return helperClass;
    }

    /**
     * Returns the repository id given by the %id method of the helper class;
     * it is obtained once and then cached.
     */
    public String getRepositoryId() throws CorbaException
    {
        // Both %id and %narrow are invoked as static methods, with a null target. A null result is
        // not cached, so %id is invoked again on the next call.
        if (repositoryId == null)
        {
            repositoryId = (String)CorbaBridge.invokeOrThrow(
                idMethod, null, new Object[]{}, idErrorMessage);
        }
        return repositoryId;
    }

    /**
     * Invokes the %narrow method of the helper class.
     * @param instance Instance to narrow.
     * @return The result of the %narrow method.
     */
    public Object narrow(Object instance) throws CorbaException
    {
        return CorbaBridge.invokeOrThrow(
            narrowMethod, null, new Object[]{instance}, narrowErrorMessage);
    }

    /**
     * Invokes the %_is_a method of a CORBA object with the repository id
     * of the helper class.
     * @param instance Instance to check.
     * @return The result of the %_is_a method, or <code>false</code> if the
     * instance is not a CORBA object.
     */
    public boolean isA(Object instance) throws CorbaException
    {
        boolean result = false;
        // For a non-CORBA instance, false is returned without calling %id.
        if (CorbaBridge.isCorbaObject(instance))
        {
            result = ((Boolean)CorbaBridge.invokeOrThrow(
                CorbaBridge.getIsAMethod(), instance,
                new Object[]{getRepositoryId()}, isAErrorMessage)
            ).booleanValue();
        }
        return result;
    }

    private Class interfaceClass;
    private Class helperClass;

    private Method idMethod;
    private Method narrowMethod;

    private String repositoryId;
    
    private String idErrorMessage;
    private String narrowErrorMessage;
    private String isAErrorMessage;
}
