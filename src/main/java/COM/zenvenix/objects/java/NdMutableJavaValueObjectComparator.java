/*
 * Decides equality and hashing for values of mutable Java classes, and reports whether a class is
 * one of them. A static initializer loads the class names once, at class load, from a properties
 * resource bundle found beside this package. isMutableJavaClass reads that table, while the
 * singleton's comparison methods use equals, hashCode and identity.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.utilities.NdObjectComparator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Equality for a mutable Java value.
 * The names of the mutable Java classes
 * are read from a resource bundle.
 */
public class NdMutableJavaValueObjectComparator implements NdObjectComparator
{
    private static final String RESOURCE_BASE_NAME = "NdMutableJavaValueClasses";
    private static Hashtable classNames;
    static {
        // Dots in the package name become slashes, so the bundle is looked up beside this class's
        // package.
        String resourceBundlePackageStringName = NdBeanInfo.getPackageName(NdMutableJavaValueObjectComparator.class).replace('.','/');

        String resourceBundleName = new StringBuffer(resourceBundlePackageStringName).append("/").append(NdMutableJavaValueObjectComparator.RESOURCE_BASE_NAME).toString();
        try
        {
            // The cast fails if the bundle found is a class-based ResourceBundle, and that failure
            // is caught below in the same way as a missing bundle.
            PropertyResourceBundle propertyResourceBundle = (PropertyResourceBundle) ResourceBundle.getBundle(resourceBundleName);
            classNames = new Hashtable();
            Enumeration enumeration = propertyResourceBundle.getKeys();
            while(enumeration.hasMoreElements())
            {
                String key = (String)enumeration.nextElement();
                // Only the keys matter: empty keys are skipped and the property values are never
                // read.
                if(key.length() > 0)
                {
                    classNames.put(key, Boolean.TRUE);
                }
            }
        }
        catch (Exception e)
        {
            System.err.println(NdStrings.formatWithTwoArgs("ExceptionReadMutableJavaClassesResourceFile",resourceBundleName,e.toString()));
            // Throwing from the static initializer makes class initialization fail, so no method
            // of this class can be used afterwards.
            throw new RuntimeException(NdStrings.formatWithTwoArgs("ExceptionReadMutableJavaClassesResourceFile",resourceBundleName,e.toString()));
        }
    }


    /**
     * Declared after the static block, so the table is loaded before the instance is created.
     */
    private static NdMutableJavaValueObjectComparator INSTANCE = new NdMutableJavaValueObjectComparator();

    private NdMutableJavaValueObjectComparator()
    {
    }

    public static NdObjectComparator getInstance()
    {
        return INSTANCE;
    }

    public static boolean isMutableJavaClass(Class candidateClass)
    {
        boolean result = false;
        // Matches the exact class name, so a subclass is found only if it is listed itself.
        String candidateName = candidateClass.getName();
        if(classNames.containsKey(candidateName))
        {
            result = true;
        }
        return result;
    }

    public boolean areValuesEqual(Object value1, Object value2)
    {
        if (value1 == value2)
        {
            return true;
        }
        if (value1 == null)
        {
            return false;
        }
        if (value2 == null)
        {
            return false;
        }
        // Both values are non-null here, so value1 decides through its own equals.
        return value1.equals(value2);
    }

    public int valueHashCode(Object value)
    {
        int result = 0;
        // A null value hashes to 0, which is consistent with areValuesEqual treating two nulls as
        // equal.
        if (value != null)
        {
            result = value.hashCode();
        }
        return result;
    }

    public boolean areIdentical(Object value1, Object value2)
    {
        if (value1 == value2)
        {
            return true;
        }
        return false;
    }

    public int identityHashCode(Object value)
    {
        // Identity hash, which pairs with the reference test in areIdentical.
        return System.identityHashCode(value);
    }
}
