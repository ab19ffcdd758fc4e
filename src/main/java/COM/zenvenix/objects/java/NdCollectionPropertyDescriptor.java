/*
 * Builds java.beans property descriptors for collection properties from getter and setter names
 * and attaches a feature descriptor under "ND_TEMPLATE_FEATURE_DESCRIPTOR". The constructors chain
 * down to the one that calls PropertyDescriptor. PropertyDescriptor resolves the named accessors
 * on innerClass and throws IntrospectionException if it cannot.
 */
package COM.zenvenix.objects.java;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class NdCollectionPropertyDescriptor extends PropertyDescriptor {

  /**
   * Adds optional replacement getter and setter methods to the value and argument types; the flag
   * is always false because the two-argument super constructor is used.
   */
  static class AccessorOverrideDescriptor extends NdCollectionMethodDescriptor.ReplaceFeatureDescriptor implements NdCollectionPropertyFeatureDescriptor {

    private Method getterMethod;
    private Method setterMethod;

    public AccessorOverrideDescriptor(int valueType, Integer[] argtype, Method getterMethod, Method setterMethod) {
      super(valueType, argtype);
      this.getterMethod=getterMethod;
      this.setterMethod=setterMethod;
    }

    public Method getGetterOverride() { 
      return getterMethod; 
    }

    public Method getSetterOverride() { 
      return setterMethod; 
    }
  }

  NdCollectionPropertyDescriptor(String name, Class innerClass, String getter, String setter, NdCollectionPropertyFeatureDescriptor descriptor) throws IntrospectionException 
  {
    super(name, innerClass, getter, setter);
    setValue("ND_TEMPLATE_FEATURE_DESCRIPTOR",descriptor);
  }

  NdCollectionPropertyDescriptor(String name, Class innerClass, String getter, String setter, int valueType, Integer[] argtype) throws IntrospectionException 
  {
    // Passes null overrides, so getGetterOverride and getSetterOverride return null for
    // descriptors built this way.
    this(name, innerClass, getter, setter, valueType, argtype, null, null);
  }

  NdCollectionPropertyDescriptor(String name, Class innerClass, String getterMethod, String setterMethod, int valueType, Integer[] argtype, 
                          Method getterOverride, Method setterOverride) throws IntrospectionException 
  {
    this(name, innerClass, getterMethod, setterMethod, 
            new AccessorOverrideDescriptor(valueType, argtype, getterOverride, setterOverride));
  }
}
