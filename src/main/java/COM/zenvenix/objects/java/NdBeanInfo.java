/*
 * Wraps a JavaBeans BeanInfo and precomputes its method, property and event set descriptor arrays,
 * plus a filtered list of methods that are neither property accessors nor listener add/remove
 * methods. When the bean class is an interface, descriptors from the interface and from each
 * interface returned by getInterfaces are merged, and duplicates are dropped by comparing
 * identifier strings. Those strings are built in one static shared StringBuffer, so the public
 * createIdentifierString methods are static synchronized and turn the buffer into a String before
 * the class lock is released. The constructor fills the arrays in a fixed order because the
 * filtered method list reads the other three, and the EventSetLookup helper is built last from the
 * finished object.
 */
package COM.zenvenix.objects.java;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdBeanInfo {
  private BeanInfo beanInfo;
  private MethodDescriptor[] methodDescriptors;
  /**
   * Methods left after removing property accessors and listener methods; it is filled last because
   * it needs the other arrays.
   */
  private MethodDescriptor[] onlyMethodDescriptors;
  private PropertyDescriptor[] propertyDescriptors;
  /**
   * Index into propertyDescriptors, not into the wrapped BeanInfo's array, because the interface
   * path reorders the descriptors; a negative value means no default.
   */
  private int defaultPropertyIndex;
  private EventSetDescriptor[] eventSetDescriptors;
  private int defaultEventIndex;
  /**
   * Answers the property-change and vetoable-change queries; it is created only after every
   * descriptor array is set.
   */
  private EventSetLookup propertyChangeHelper;
  /**
   * One buffer reused by every signature build, so each build overwrites the previous one; callers
   * must copy it into a String before another build.
   */
  static private StringBuffer sharedBuffer;

  /**
   * Creates the buffer lazily on first use and clears it on each later call, so each build starts
   * empty.
   */
  static private StringBuffer getSharedBuffer() {
    if (sharedBuffer == null) {
      sharedBuffer = new StringBuffer();
    } else {
      sharedBuffer.setLength(0);
    }
    return sharedBuffer;
  }

  /**
   * Parameter types int and String give "(int,java.lang.String)", and no parameters give "()".
   */
  static private void appendParameterTypes(StringBuffer buffer, Class[] parameterTypes){

    buffer.append("(");
    int length = parameterTypes.length;
    for (int i = 0; i < length; i++) {
      if (i > 0) buffer.append(",");
      buffer.append(parameterTypes[i].getName());
    }
    buffer.append(")");
  }

  static private void appendSignature(StringBuffer buffer, String name, Class[] parameterTypes){
    buffer.append(name);
    appendParameterTypes(buffer, parameterTypes);
  }

  /**
   * Declaring class a.B, name count and one int parameter give "a.B.count(int)".
   */
  static private void appendQualifiedSignature(StringBuffer buffer, String className, String name, Class[] parameterTypes){
    buffer.append(className);
    buffer.append(".");
    buffer.append(name);
    appendParameterTypes(buffer, parameterTypes);
  }

  static private StringBuffer buildSignature(String name, Class[] parameterTypes){
    StringBuffer buffer = getSharedBuffer();
    appendSignature(buffer, name, parameterTypes);
    return buffer;
  }

  static private StringBuffer buildQualifiedSignature(String className,
                                                     String name,
                                                     Class[] parameterTypes){
    StringBuffer buffer = getSharedBuffer();
    appendQualifiedSignature(buffer, className, name, parameterTypes);
    return buffer;
  }

  private Class getBeanClass2() {return beanInfo.getBeanDescriptor().getBeanClass();}

  static private void appendMethodSignature(StringBuffer buffer, Method method){
       appendSignature(buffer, method.getName(), method.getParameterTypes());
  }

  /**
   * The key holds only the name and parameter types, not the declaring class or return type, so
   * methods with the same signature from different interfaces collide, and the merge relies on
   * that to drop duplicates.
   */
  static private StringBuffer getMethodSignature(Method method){
    return buildSignature(method.getName(), method.getParameterTypes());
  }

  /**
   * Constructor.getName returns the fully qualified class name, so the key looks like "a.B(int)".
   */
  static private StringBuffer getConstructorSignature(Constructor constructor) {
    return buildSignature(constructor.getName(), constructor.getParameterTypes());
  }

  /**
   * Key format is name|read|write, for example "size|getSize()|setSize(int)"; a missing accessor
   * is written as "null" so read-only and write-only properties still get distinct keys.
   */
  static private StringBuffer getPropertySignature(PropertyDescriptor propDesc) {
    StringBuffer buffer = getSharedBuffer();
    buffer.append(propDesc.getName());
    buffer.append("|");
    Method method = propDesc.getReadMethod();
    if (method == null) {
      buffer.append("null");
    } else {
      appendMethodSignature(buffer, method);
    }
    buffer.append("|");
    method = propDesc.getWriteMethod();
    if (method == null) {
      buffer.append("null");
    } else {
      appendMethodSignature(buffer, method);
    }
    return buffer;
  }

  /**
   * Same three-part format as properties, using the add-listener and remove-listener signatures,
   * with "null" for a missing method.
   */
  static private StringBuffer getEventSetSignature(EventSetDescriptor eventDesc) {
    StringBuffer buffer = getSharedBuffer();
    buffer.append(eventDesc.getName());
    buffer.append("|");
    Method method = eventDesc.getAddListenerMethod();
    if (method == null) {
      buffer.append("null");
    } else {
      appendMethodSignature(buffer, method);
    }
    buffer.append("|");
    method = eventDesc.getRemoveListenerMethod();
    if (method == null) {
      buffer.append("null");
    } else {
      appendMethodSignature(buffer, method);
    }
    return buffer;
  }

    /**
     * A field of type int named count in a.B gives "a.B.count(int)", shaped like a one-argument
     * setter.
     */
    static private StringBuffer getSetFieldSignature(Field field){
       return buildQualifiedSignature(
         field.getDeclaringClass().getName(),
         field.getName(),
         new Class[] {field.getType()});
    }

    /**
     * The same field gives "a.B.count()", shaped like a no-argument getter.
     */
    static private StringBuffer getGetFieldSignature(Field field){
       return buildQualifiedSignature(
         field.getDeclaringClass().getName(),
         field.getName(),
         new Class[] {});
    }

    /**
     * The first descriptor stored under a key wins, so the interface's own descriptors, added
     * before its superinterfaces' descriptors, take priority.
     */
    private void addMethodDescriptors(Hashtable methodTable, MethodDescriptor[] methodList) {
      if (methodList == null) return;

      for (MethodDescriptor method : methodList) {
        String nameString = createIdentifierString(method.getMethod());
        if (methodTable.get(nameString)==null) {
          methodTable.put(nameString, method);
        }
      }
    }

    private void initMethodDescriptors() throws IntrospectionException {
      Class beanClass = getBeanClass2();
      // An interface's methods are merged with those of the interfaces from getInterfaces, with
      // duplicates removed by signature key.
      if (beanClass.isInterface()) {
        MethodDescriptor[] interfaceMethods = beanInfo.getMethodDescriptors();
        int methodCount = interfaceMethods.length;
        // Keeps the initial table capacity at least one when the interface declares no methods.
        methodCount = methodCount > 0 ? methodCount:1;
        Hashtable methodTable = new Hashtable(methodCount);
        addMethodDescriptors(methodTable, interfaceMethods);
        for (Class superInterface : beanClass.getInterfaces()) {
          addMethodDescriptors(methodTable,
            Introspector.getBeanInfo(superInterface).getMethodDescriptors());
        }
        // The merged array follows the Hashtable's enumeration order, not declaration order.
        Enumeration methodElements = methodTable.elements();
        methodDescriptors = new MethodDescriptor[methodTable.size()];
        for (int i = 0; methodElements.hasMoreElements(); i++) {
          methodDescriptors[i] = (MethodDescriptor) methodElements.nextElement();
        }
      } else {
        // A class's descriptors are used as returned, and a null result becomes an empty array so
        // later loops need no null checks.
        methodDescriptors = beanInfo.getMethodDescriptors();
        if (methodDescriptors == null) {
          methodDescriptors = new MethodDescriptor[0];
          return;
        }
      }
    }

    // Collects the methods that are neither property accessors nor listener
    // add/remove methods.
    private void initOnlyMethodDescriptors() {
      // Reads the property, event and method arrays, so the constructor must call this after the
      // three other init methods.
      PropertyDescriptor[] allProperties = getPropertyDescriptors();
      int propertyCount = allProperties.length;
      EventSetDescriptor[] allEvents = getEventSetDescriptors();
      int eventCount = allEvents.length;
      // Each event or plain property adds at most two keys, and an indexed property at most four;
      // the table grows as needed. Plus one so the capacity is never zero.
      Hashtable internalFunctions = new Hashtable(2*propertyCount + 2*eventCount + 1);
      for (int i = 0; i < propertyCount; i++) {
        if (allProperties[i] instanceof IndexedPropertyDescriptor) {
          IndexedPropertyDescriptor indexProperty = (IndexedPropertyDescriptor)
            allProperties[i];
          Method method = indexProperty.getIndexedReadMethod();
          if (method != null) {
            internalFunctions.put(createIdentifierString(method), indexProperty);
          }
          method = indexProperty.getIndexedWriteMethod();
          if (method != null) {
            internalFunctions.put(createIdentifierString(method), indexProperty);
          }
        }
        // The plain accessors, which an indexed property has for its whole array.
        Method method = allProperties[i].getReadMethod();
        if (method != null) {
          internalFunctions.put(createIdentifierString(method), allProperties[i]) ;
        }
        method = allProperties[i].getWriteMethod();
        if (method != null) {
          internalFunctions.put(createIdentifierString(method), allProperties[i]) ;
        }
      }
      for (int i = 0; i < eventCount; i++) {
        Method method = allEvents[i].getAddListenerMethod();
        if (method != null) {
          internalFunctions.put(createIdentifierString(method), allEvents[i]);
        }
        method = allEvents[i].getRemoveListenerMethod();
        if (method != null) {
          internalFunctions.put(createIdentifierString(method), allEvents[i]);
        }
      }
      MethodDescriptor[] allMethodDescriptors = getMethodDescriptors();
      int methodCount = allMethodDescriptors.length;
      Vector only = new Vector();
      for (int i = 0; i < methodCount; i++) {
        Method method = allMethodDescriptors[i].getMethod();
        // A method is dropped if its key matches a collected accessor or listener method, or if
        // EventSetLookup.getMethodKind gives it a nonzero kind.
        if (!(internalFunctions.containsKey(createIdentifierString(method)) ||
              (EventSetLookup.getMethodKind(method) != 0))) {
          only.addElement(allMethodDescriptors[i]);
        }
      }
      // The Vector keeps the order of getMethodDescriptors, so the result is a subsequence of that
      // array.
      onlyMethodDescriptors = new MethodDescriptor[only.size()];
      only.copyInto(onlyMethodDescriptors);
    }

    /**
     * First descriptor per key wins, as with methods; the key covers name, reader and writer, so
     * two properties that share a name but differ in accessors are both kept.
     */
    private void addPropertyDescriptors(Hashtable propertyTable,
                                       PropertyDescriptor[] propertyList) {
      if (propertyList == null) return;

      for (PropertyDescriptor property : propertyList) {
        String nameString = createIdentifierString(property);
        if (propertyTable.get(nameString)==null) {
          propertyTable.put(nameString, property);
        }
      }
    }

    private void initPropertyDescriptors() throws IntrospectionException {
      Class beanClass = getBeanClass2();
      if (beanClass.isInterface()) {
        int i;
        PropertyDescriptor[] interfaceProperties = beanInfo.getPropertyDescriptors();
        int propertyCount = interfaceProperties.length;
        propertyCount = propertyCount > 0 ? propertyCount:1;
        Hashtable properties = new Hashtable(propertyCount);

        // The default index points into the interface's own array, which the merge reorders, so
        // its key is saved now and the index is remapped once the merged array is built.
        int defaultProperty = beanInfo.getDefaultPropertyIndex();
        String defaultString = null;
        if (defaultProperty >= 0) {
          defaultString = createIdentifierString(interfaceProperties[defaultProperty]);
          // Marks the default as not yet located; the loop below sets it to the first merged
          // position whose key matches.
          defaultPropertyIndex = -1;
        } else {
          // A negative default index is passed through unchanged.
          defaultPropertyIndex = defaultProperty;
        }
        addPropertyDescriptors(properties, interfaceProperties);
        for (Class superInterface : beanClass.getInterfaces()) {
          addPropertyDescriptors(properties,
           Introspector.getBeanInfo(superInterface).getPropertyDescriptors());
        }
        Enumeration propertyElements = properties.elements();
        propertyDescriptors = new PropertyDescriptor[properties.size()];
        for (i = 0; propertyElements.hasMoreElements(); i++) {
          PropertyDescriptor property = (PropertyDescriptor) propertyElements.nextElement();
          // If the interface's default was at index 2 and its descriptor comes out of the table
          // first, defaultPropertyIndex becomes 0.
          if (defaultString != null && defaultPropertyIndex == -1 &&
             defaultString.equals(createIdentifierString(property))) {
            defaultPropertyIndex = i;
          }
          propertyDescriptors[i] = property;
        }
      } else {
        propertyDescriptors = beanInfo.getPropertyDescriptors();
        if (propertyDescriptors == null) {
          propertyDescriptors = new PropertyDescriptor[0];
        }
         // For a class, no reordering happens, so the BeanInfo's default index applies as is.
         defaultPropertyIndex = beanInfo.getDefaultPropertyIndex();
      }
    }

    private void addEventSetDescriptors(Hashtable eventSetTable,
                                       EventSetDescriptor[] eventSetList) {
      if (eventSetList == null) return;

      for (EventSetDescriptor event : eventSetList) {
        String nameString = createIdentifierString(event);
        if (eventSetTable.get(nameString)==null) {
          eventSetTable.put(nameString, event);
        }
      }
    }

    /**
     * Mirrors initPropertyDescriptors for event sets: interfaces are merged by key and the default
     * index is remapped, and classes use the BeanInfo's array and index directly.
     */
    private void initEventSetDescriptors() throws IntrospectionException {
      Class beanClass = getBeanClass2();
      if (beanClass.isInterface()) {
        EventSetDescriptor[] interfaceEvents = beanInfo.getEventSetDescriptors();
        int eventCount = interfaceEvents.length;
        eventCount = eventCount > 0 ? eventCount:1;
        Hashtable eventSets = new Hashtable(eventCount);

        int defaultEvent = beanInfo.getDefaultEventIndex();
        String defaultString = null;
        if (defaultEvent >= 0) {
          // Saves the default event's key before the merge reorders the descriptors.
          defaultString = createIdentifierString(interfaceEvents[defaultEvent]);
          defaultEventIndex = -1;
        } else {
          defaultEventIndex = defaultEvent;
        }
        addEventSetDescriptors(eventSets, interfaceEvents);
        for (Class superInterface : beanClass.getInterfaces()) {
          addEventSetDescriptors(eventSets,
            Introspector.getBeanInfo(superInterface).getEventSetDescriptors());
        }
        Enumeration eventElements = eventSets.elements();
        eventSetDescriptors = new EventSetDescriptor[eventSets.size()];
        for (int i = 0; eventElements.hasMoreElements(); i++) {
          EventSetDescriptor event = (EventSetDescriptor) eventElements.nextElement();
          // The first merged event whose key equals the saved default key gets the default index;
          // later matches are ignored.
          if (defaultString != null && defaultEventIndex == -1 &&
              defaultString.equals(createIdentifierString(event))) {
            defaultEventIndex = i;
          }
          eventSetDescriptors[i] = event;
        }
      } else {
        // A null event set array becomes an empty one, and the default index is copied from the
        // BeanInfo.
        eventSetDescriptors = beanInfo.getEventSetDescriptors();
        if (eventSetDescriptors == null) {
          eventSetDescriptors = new EventSetDescriptor[0];
        }
        defaultEventIndex = beanInfo.getDefaultEventIndex();
      }
    }

    /**
     * Synchronized on the class because the signature is built in the shared buffer; toString
     * copies it into a new String before the lock is released.
     */
    static public synchronized String createIdentifierString(Method method){
      return getMethodSignature(method).toString();
    }

    static public synchronized String createIdentifierString(Constructor constructor){
      return getConstructorSignature(constructor).toString();
    }

    static public synchronized String createIdentifierString(PropertyDescriptor property){
      return getPropertySignature(property).toString();
    }

    static public synchronized String createIdentifierString(EventSetDescriptor event){
      return getEventSetSignature(event).toString();
    }

        static public synchronized String createSetIdentifierString(Field field){
          return getSetFieldSignature(field).toString();
        }

        static public synchronized String createGetIdentifierString(Field field){
          return getGetFieldSignature(field).toString();
        }

        static public synchronized String getPackageName(Class theClass) {
          return getPackageName(theClass.getName());
        }

        /**
         * "java.util.Vector" gives "java.util"; a name without a dot, or with its only dot at
         * position 0, gives "".
         */
        static public synchronized String getPackageName(String classString) {
          int classPosition = classString.lastIndexOf('.');
          String packageString = "";

          if (classPosition > 0) {
            packageString = classString.substring(0, classPosition);
          }
          return packageString;
        }

        static public synchronized String getShortClassName(Class theClass) {
          return getShortClassName(theClass.getName());
        }

        /**
         * "java.util.Vector" gives "Vector"; a name without a dot is returned whole.
         */
        static public synchronized String getShortClassName(String classString) {
          int classPosition = classString.lastIndexOf('.');
          String shortName = classString;

          if (classPosition > 0) {
            shortName = classString.substring(classPosition+1);
          }
          return shortName;
        }

        /**
         * "size" becomes "Size"; null and the empty string are returned unchanged.
         */
        static public synchronized String capitalize(String lowerCase) {
          String upperCase = lowerCase;
          if (lowerCase != null && lowerCase.length() > 0) {
            upperCase = lowerCase.substring(0,1).toUpperCase() + lowerCase.substring(1);
          }
          return upperCase;
        }

        /**
         * Call order matters: initOnlyMethodDescriptors reads the arrays set by the three calls
         * before it, and EventSetLookup receives this only after every array is filled.
         */
        public NdBeanInfo(BeanInfo newBeanInfo) throws IntrospectionException {
          beanInfo = newBeanInfo;
          initMethodDescriptors();
          initPropertyDescriptors();
          initEventSetDescriptors();
          initOnlyMethodDescriptors();
          propertyChangeHelper = new EventSetLookup(this);
        }

        public BeanInfo getBeanInfo(){
          return beanInfo;
        }

        public MethodDescriptor[] getMethodDescriptors() {
          return methodDescriptors;
        }

        public MethodDescriptor[] getOnlyMethodDescriptors() {
          return onlyMethodDescriptors;
        }

        public PropertyDescriptor[] getPropertyDescriptors() {
          return propertyDescriptors;
        }

        public int getDefaultPropertyIndex() {
          return defaultPropertyIndex;
        }

        public EventSetDescriptor[] getEventSetDescriptors() {
          return eventSetDescriptors;
        }

        public int getDefaultEventIndex() {
          return defaultEventIndex;
        }

        /**
         * Delegates to the helper built in the constructor, so these queries work only after
         * construction has finished.
         */
        public EventSetInfo getPropertyChangeEventSetInfo(String property)
          throws IntrospectionException {
          return propertyChangeHelper.getPropertyChangeEventSet(property);
        }

        public EventSetInfo getGenericPropertyChangeEventSetInfo() {
          return propertyChangeHelper.getPropertyChangeEventSet();
        }

        public EventSetInfo getNamedPropertyChangeEventSetInfo()
          throws IntrospectionException {
          return propertyChangeHelper.getNamedPropertyChangeEventSet();
        }

        public EventSetInfo getVetoableChangeEventSetInfo(String property)
          throws IntrospectionException {
          return propertyChangeHelper.getVetoableChangeEventSet(property);
        }

        public EventSetInfo getGenericVetoableChangeEventSetInfo() {
          return propertyChangeHelper.getVetoableChangeEventSet();
        }

        public EventSetInfo getNamedVetoableChangeEventSetInfo()
          throws IntrospectionException {
          return propertyChangeHelper.getNamedVetoableChangeEventSet();
        }
 }
