/*
 * Resource that names a class-provider class and its String constructor arguments, stores both
 * under one section, and creates the provider by reflection. load reads the required class name
 * and the argument array, then instantiates at once, so a bad class surfaces as a load error.
 * Changing the name or the arguments discards the current provider and marks the resource
 * modified, and getClassProvider rebuilds the provider lazily on its next call. Every reflection
 * failure is wrapped in NdResourceException with a shared message.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClassProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class NdDefClassProviderContainerResource extends NdDefResource 
                                                 implements NdClassProviderResource {
  private static final String BEAN_NAME = "NdAdvisorClassProviderBean";
  private static final String CLASS_KEY = "class";
  private static final String ARGUMENTS_KEY = "arguments";
  private static final String VERSION = "1.0";

  private static final String LOAD_ERROR_MESSAGE = NdStrings.getString("ErrorLoadingContainerResourceOf");
  
  /**
   * Null means the provider is not built yet or was invalidated by a setter.
   */
  private NdExternalClassProvider classProvider;
  private String className;
  /**
   * Starts empty, so a no-argument constructor is sought until arguments are set.
   */
  private String[] arguments = new String[0];

  private void instantiateClassProvider() throws NdResourceException {
    Class c;
    Constructor[] constructors;
    Constructor co;
    Class[] ca;
    int length;
    
    try {
      c = Class.forName(className);
      co = null;
    }catch(ClassNotFoundException e) {
      throw new NdResourceException(LOAD_ERROR_MESSAGE, e);
    }
    
    try {
      constructors = c.getConstructors();
    }catch(SecurityException e) {
      throw new NdResourceException(LOAD_ERROR_MESSAGE, e);
    }
    
    // look for a public constructor taking exactly as many String parameters as there are arguments
    co = null;
    length = arguments.length;
    // With arguments {"a","b"}, the constructors (String) and (String,int) are skipped and
    // (String,String) is chosen. Because constructor signatures are unique, at most one
    // constructor can match.
    for(int i = 0, size = constructors.length; i < size; i++) {
      ca = constructors[i].getParameterTypes();

      if(ca.length == length) {
        co = constructors[i];
        for(int j = 0; j < length; j++) {
          if(!ca[j].equals(String.class)) {
            co = null;
            break;
          }
        }

        if(co != null) {
          break;
        }
      }
    }
    
    if(co == null) {
      throw new NdResourceException(LOAD_ERROR_MESSAGE + "\n" +
                             NdStrings.getFormattedPair("NoConstructorTakingStringArguments", Integer.toString(length), className));
    }    
    
    try {
      // The String array is passed as the varargs array itself, so each element becomes one
      // constructor argument. A class that is not an NdExternalClassProvider fails the cast.
      classProvider = (NdExternalClassProvider)co.newInstance(arguments);
    }catch(InstantiationException e) {
      throw new NdResourceException(LOAD_ERROR_MESSAGE, e);
    }catch(IllegalAccessException e) {
      throw new NdResourceException(LOAD_ERROR_MESSAGE, e);
    }catch(IllegalArgumentException e) {
      throw new NdResourceException(LOAD_ERROR_MESSAGE, e);
    }catch(InvocationTargetException e) {
      throw new NdResourceException(LOAD_ERROR_MESSAGE, e);
    }catch(ClassCastException e) {
      throw new NdResourceException(LOAD_ERROR_MESSAGE, e);
    }
    
  }
  
  protected synchronized void load(NdDefResourceReader reader) throws NdResourceException {
    // Both setters clear any existing provider before instantiateClassProvider runs with the
    // values just read.
    setClassProviderBeanClassName(reader.getRequiredValue(BEAN_NAME, CLASS_KEY));
    setClassProviderBeanArguments(reader.getStringArray(BEAN_NAME, ARGUMENTS_KEY));
    instantiateClassProvider();
  }
  
  protected void save(ResourceWriterBase writer) throws NdResourceException {
    writer.addSection(BEAN_NAME);
    writer.addKeyValue(BEAN_NAME, CLASS_KEY, className);
    writer.addArray(BEAN_NAME, ARGUMENTS_KEY, arguments);
  }
  
  public NdDefClassProviderContainerResource() {
    super(VERSION);
  }
  
  public synchronized void setClassProviderBeanClassName(String name) {
    // An empty name is rejected; a null name fails on length() with a NullPointerException.
    if(name.length() < 1) {
      throw new IllegalArgumentException(NdStrings.getString("ClassNameOfClassProviderBeanCannot"));
    }
    
    // Setting the same name again keeps the provider and leaves the modified flag untouched.
    if(!name.equals(className)) {
      className = name;
      classProvider = null;
      setModified(true);
    }
  }
  
  public String getClassProviderBeanClassName() {
    return className;
  }

  public synchronized void setClassProviderBeanArguments(String[] values) {
    if(values == null) {
      throw new IllegalArgumentException(NdStrings.getString("ArrayOfArgumentsForConstructorOf"));
    }
    // The array is copied, so later changes to the caller's array do not affect the stored
    // arguments.
    arguments = new String[values.length];
    System.arraycopy(values,0,arguments,0,values.length);
    // Unlike the name setter, this method always invalidates the provider and marks the resource
    // modified, even when the values are equal.
    classProvider = null;
    setModified(true);
  }
  
  public String[] getClassProviderBeanArguments() {
    return arguments;
  }

  public synchronized NdExternalClassProvider getClassProvider() {
    if(classProvider == null) {
      try {
        // With no class name set, the method returns null instead of failing.
        if(className != null) {
          instantiateClassProvider();
        }
      }catch(NdResourceException e) {
        // Only the exception's text is kept; the NdResourceException itself is not attached as the
        // cause.
        throw new RuntimeException(e.toString());
      }
    }
    return classProvider;
  }
  
}
