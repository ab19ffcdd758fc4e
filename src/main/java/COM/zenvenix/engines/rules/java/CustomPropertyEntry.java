/*
 * Builds the string keys under which property and static property entries are stored and looked
 * up, and sets an entry's default state from a property wrapper. Each key is a prefix, the Java
 * class name, a dot and a member identifier, with the prefix separating static from instance
 * members.
 */
package COM.zenvenix.engines.rules.java;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base class for the object used to store information about a
 * customized NdExternalJavaPropertyCustomInfo or a
 * NdExternalJavaStaticPropertyCustomInfo.
 */
public abstract class CustomPropertyEntry extends AdvisorMappingEntry {

    private static final String customPropertyPrefix = "NdCustomProperty.";
    private static final String customStaticPropertyPrefix = "NdCustomStaticProperty.";

    /**
     * Always uses the instance prefix, whatever the descriptor.
     */
    static String propertyKey(Class cls, PropertyDescriptor pd) {
        StringBuffer buf = new StringBuffer(customPropertyPrefix);
        buf.append(cls.getName());
        buf.append(".");
        buf.append(JavaPropertyBase.getDescriptorIdentifier(pd));
        return buf.toString();
    }

    /**
     * The prefix follows pw.isStatic; the class name comes from the wrapper's mapped Java class,
     * so its declaring class must be an NdAdvisorExternalJavaClass.
     */
    static String propertyKey(JavaPropertyBase pw) {
        StringBuffer buf = new StringBuffer();
        if (pw.isStatic())
            buf.append(customStaticPropertyPrefix);
        else
            buf.append(customPropertyPrefix);
        NdAdvisorExternalJavaClass ejavaClass;
        ejavaClass = (NdAdvisorExternalJavaClass) pw.getDeclaringClass();
        buf.append(ejavaClass.getMappedJavaClass().getName());
        buf.append(".");
        buf.append(pw.getTypeDescriptor());
        return buf.toString();
    }

    /**
     * Example shape for a static field: "NdCustomStaticProperty." plus the class name, a dot and
     * the name returned by getFieldName.
     */
    static String fieldKey(Class cls, Field fd) {
        StringBuffer buf = new StringBuffer();
        if (Modifier.isStatic(fd.getModifiers()))
            buf.append(customStaticPropertyPrefix);
        else
            buf.append(customPropertyPrefix);
        buf.append(cls.getName());
        buf.append(".");
        buf.append(JavaPropertyBase.getFieldName(fd));
        return buf.toString();
    }

    CustomPropertyEntry() {
    }

    CustomPropertyEntry(String wNamespace, String javaName) {
        super(wNamespace, javaName);
    }

    /**
     * Resets the default state from the wrapper's type signature and indexed flag; for a
     * JavaValueProperty the signature is "$value".
     */
    synchronized void applyProperty(JavaPropertyBase pw) {
        setDefaultState(pw.getTypeSignature(), pw.isIndexed());
    }

}
