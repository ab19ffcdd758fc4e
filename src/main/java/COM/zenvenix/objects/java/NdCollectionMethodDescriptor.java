/*
 * Builds java.beans method descriptors for collection methods and attaches a feature descriptor
 * under the "ND_TEMPLATE_FEATURE_DESCRIPTOR" attribute. The public constructors wrap a value type,
 * argument types and an optional flag in a ReplaceFeatureDescriptor. They then chain down to the
 * package-private constructor, which turns the argument names into parameter descriptors before
 * storing the feature descriptor.
 */
package COM.zenvenix.objects.java;

import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.lang.reflect.Method;

/**
 *
 * NdCollectionMethodDescriptor
 * 
 * This class extends the generic Java java.beans.MethodDescriptor
 * and attaches a feature descriptor to the method definition
 * under the "ND_TEMPLATE_FEATURE_DESCRIPTOR" attribute.
 *  
 */
public class NdCollectionMethodDescriptor extends MethodDescriptor {

  /**
   * Returns null rather than an empty array when argnames is null or empty, so the super
   * constructor gets no parameter descriptors; otherwise each name serves as both name and display
   * name.
   */
  private static ParameterDescriptor[] createParameterDescriptors(String[] argnames) {

    ParameterDescriptor[] parameterDescriptors = null;

    if (argnames != null) {
      int y = argnames.length;

      if (y > 0) {
        parameterDescriptors = new ParameterDescriptor[y];

        for (int x=0; x<y; x++) {
          parameterDescriptors[x] = new ParameterDescriptor();
          parameterDescriptors[x].setName(argnames[x]);
          parameterDescriptors[x].setDisplayName(argnames[x]);
        }    
      }
    }

    return parameterDescriptors;
  }

  /**
   * Holds a method's replacement value type and argument types; the argument array is copied on
   * construction, so later changes to the caller's array don't reach it, while replaceArgTypes
   * hands out the internal copy.
   */
  static class ReplaceFeatureDescriptor implements NdCollectionFeatureDescriptor {

    private int valueType;
    private Integer[] argType;
    private boolean flag;

    /**
     * A null argtype makes argtype.length throw NullPointerException, so construction fails.
     */
    private void initJava(int valueType, Integer[] argtype, boolean flag) {
      this.valueType = valueType;
      this.argType = new Integer[argtype.length];
      System.arraycopy(argtype, 0, this.argType, 0, argtype.length);
      this.flag = flag;
    }

    public ReplaceFeatureDescriptor(int valueType, Integer[] argtype, boolean flag) { 
      initJava(valueType, argtype, flag); 
    }

    public ReplaceFeatureDescriptor(int valueType, Integer[] argtype) { 
      this(valueType, argtype, false); 
    }

    public int replaceValueType() { 
      return valueType; 
    }

    public Integer[] replaceArgTypes() { 
      return argType; 
    }

    /**
     * Unboxes the stored Integer; a null element throws NullPointerException and an out-of-range
     * index throws ArrayIndexOutOfBoundsException.
     */
    public int replaceArgType(int index) {
      return argType[index]; 
    }

    public boolean isFlagged() { 
      return flag; 
    }
  }

  NdCollectionMethodDescriptor(Method method, String[] argnames, NdCollectionFeatureDescriptor descriptor) {
    super(method, createParameterDescriptors(argnames));
    // Stored as a FeatureDescriptor attribute, so consumers read it back with getValue and the
    // same key.
    setValue("ND_TEMPLATE_FEATURE_DESCRIPTOR",descriptor);
  }

  public NdCollectionMethodDescriptor(Method method, int valueType, Integer[] argtype, String[] argnames, boolean flag) { 
    this(method,argnames,new ReplaceFeatureDescriptor(valueType,argtype,flag)); 
  }

  public NdCollectionMethodDescriptor(Method method, int valueType, Integer[] argtype, boolean flag) { 
    // Passing null argnames yields a descriptor without parameter descriptors.
    this(method,valueType,argtype,null,flag); 
  }

  public NdCollectionMethodDescriptor(Method method, int valueType, Integer[] argtype, String[] argnames) { 
    this(method,valueType,argtype,argnames,false); 
  }

  public NdCollectionMethodDescriptor(Method method, int valueType, Integer[] argtype) { 
    this(method,valueType,argtype,false); 
  }
}
