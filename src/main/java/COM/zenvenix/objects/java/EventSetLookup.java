package COM.zenvenix.objects.java;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Lookup and cache of the property change and vetoable change event sets
 * of a bean.
 *
 */

class EventSetLookup
{
    //
    // List of support event listeners.
    //
    private static Class propertyChangeListenerClass;
    private static Class vetoableChangeListenerClass;
    private static Class stringClass;
    static {
	try {
	    // Make sure the proper listener class are loaded.
	    propertyChangeListenerClass =
		Class.forName("java.beans.PropertyChangeListener");
	    vetoableChangeListenerClass =
		Class.forName("java.beans.VetoableChangeListener");
	    stringClass = Class.forName("java.lang.String");
	} catch (ClassNotFoundException e) {
	    // Turning the checked exception into an error makes class initialization fail, so no
	    // lookup ever runs with null listener classes.
	    throw new NoClassDefFoundError(NdStrings.getString("ErrorLoadingClass") + e.getMessage());
	}
    }

    //
    // Backpointer to our bean.
    //
    private NdBeanInfo beanInfo;

    //
    // This class cache commonly used event set descriptions.
    //
    private boolean needsPropertyChangeSet;
    private EventSetInfo propertyChangeSet;
    private boolean needsNamedPropertyChangeSet;
    private EventSetInfo namedPropertyChangeSet;
    private Hashtable namedPropertyChangeSets;
    private boolean needsVetoableChangeSet;
    private EventSetInfo vetoableChangeSet;
    private boolean needsNamedVetoableChangeSet;
    private EventSetInfo namedVetoableChangeSet;
    private Hashtable namedVetoableChangeSets;

    //
    // Constants used to identify the method kind.
    //
    static final int KIND_NONE            = 0;
    static final int KIND_ADD_PROPERTY    = 1;
    static final int KIND_REMOVE_PROPERTY = 2;
    static final int KIND_ADD_VETOABLE    = 3;
    static final int KIND_REMOVE_VETOABLE = 4;

    //
    // Define our class constructor.
    //
    EventSetLookup(NdBeanInfo beanInfo)
    {
	this.beanInfo = beanInfo;
	needsPropertyChangeSet        = true;
	needsVetoableChangeSet        = true;
	needsNamedPropertyChangeSet   = true;
	needsNamedVetoableChangeSet   = true;
    }

    //
    // This method looks at the specified Java method and return
    // an integer kind code to indicate whether it is used
    // for add and removing either named or unnamed automatically
    // added listener.
    //
    static int getMethodKind(Method method)
    {
	int kind = KIND_NONE;
	String methodName = method.getName();
	// Only the two-argument (String, listener) forms count. One-argument forms and subclass
	// parameter types give KIND_NONE, because classes are matched with equals.
	if (methodName.equals("addPropertyChangeListener")) {
	    // It could be a non-specific listener.
	    Class params[] = method.getParameterTypes();
	    if (params.length == 2 &&
		stringClass.equals(params[0]) &&
		propertyChangeListenerClass.equals(params[1])) {
		    kind = KIND_ADD_PROPERTY;
	    }
	} else if (methodName.equals("removePropertyChangeListener")) {
	    // It could be a non-specific listener.
	    Class params[] = method.getParameterTypes();
	    if (params.length == 2 &&
		stringClass.equals(params[0]) &&
		propertyChangeListenerClass.equals(params[1])) {
		    kind = KIND_REMOVE_PROPERTY;
	    }
	} else if (methodName.equals("addVetoableChangeListener")) {
	    // It could be a non-specific listener.
	    Class params[] = method.getParameterTypes();
	    if (params.length == 2 &&
		stringClass.equals(params[0]) &&
		vetoableChangeListenerClass.equals(params[1])) {
		    kind = KIND_ADD_VETOABLE;
	    }
	} else if (methodName.equals("removeVetoableChangeListener")) {
	    // It could be a non-specific listener.
	    Class params[] = method.getParameterTypes();
	    if (params.length == 2 &&
		stringClass.equals(params[0]) &&
		vetoableChangeListenerClass.equals(params[1])) {
		    kind = KIND_REMOVE_VETOABLE;
	    }
	} 
	return kind;
    }

    //
    // Returns an event set descriptor to deal with the specific property
    // changes for the specific property name or the more general property
    // change event dispatcher if need be.
    //
    public synchronized EventSetInfo getPropertyChangeEventSet(String propertyName)
	throws IntrospectionException
    {
	// The map is built once per instance under the object lock, and later calls only read it.
	if (namedPropertyChangeSets == null) {
	    // Create the list of named property change sets.
	    namedPropertyChangeSets = new Hashtable();
	    // Load and setup caching of all the named property change event sets.
	    EventSetDescriptor eventSets[] = beanInfo.getEventSetDescriptors();
	    for (EventSetDescriptor setDescriptor : eventSets) {
		String setName = setDescriptor.getName();
		// Check for the Beans specification name
		Method method = setDescriptor.getAddListenerMethod();
		Class params[] = method.getParameterTypes();
		// Any event set whose add method takes exactly one PropertyChangeListener is keyed by its
		// set name, which includes the generic propertyChange set. For a duplicate name the first
		// descriptor stays.
		if (params.length == 1 &&
		    propertyChangeListenerClass.equals(params[0])) {
		    String propName = setName;
		    if (!namedPropertyChangeSets.containsKey(propName)) {
			// Yes, add the property name/set info mapping.
		        EventSetInfo eventSetInfo = new EventSetInfo(EventSetInfo.TYPE_UNNAMED, setDescriptor);
			namedPropertyChangeSets.put(propName, eventSetInfo);
		    }
		}
	    }
	}
	// Return the class cached event set descriptor.
	EventSetInfo eventSetInfo = (EventSetInfo) namedPropertyChangeSets.get(propertyName);
	// Check if not handled by unnamed or named methods and if the caller asks
	// for one.
	if (eventSetInfo == null) {
	    // The fallback order is the per-name set, then the (String, listener) method pair, then
	    // the generic set. The result is null if the bean has none of these.
	    eventSetInfo = getNamedPropertyChangeEventSet();
	    if (eventSetInfo == null) {
		eventSetInfo = getPropertyChangeEventSet();
	    }
	}
	return eventSetInfo;
    }

    //
    // Returns an event set descriptor for the specific unspecific
    // property change set of methods.
    //
    public synchronized EventSetInfo getPropertyChangeEventSet()
    {
	// The flag, not a null check, marks the search as done. A bean without the set is searched
	// only once, and the null result is cached.
	if (needsPropertyChangeSet) {
	    // Load and setup caching of the normal or unnamed property change event set.
	    EventSetDescriptor eventSets[] = beanInfo.getEventSetDescriptors();
	    for (EventSetDescriptor setDescriptor : eventSets) {
		String setName = setDescriptor.getName();
		// Check for the Beans specification name
		Method method = setDescriptor.getAddListenerMethod();
		Class params[] = method.getParameterTypes();
		if (setName.equals("propertyChange") &&
		    params.length == 1 &&
		    propertyChangeListenerClass.equals(params[0])) {
		    // Yes, save cached unnamed event set information.
		    propertyChangeSet = new EventSetInfo(EventSetInfo.TYPE_DEFAULT, setDescriptor);
		    break;
		}
	    }
	    // Do not loop on next calls -- we either found one or not.
	    needsPropertyChangeSet = false;
	}
	// Return the class cached event set descriptor.
	return propertyChangeSet;
    }

    //
    // Returns an event set descriptor for the specific named
    // property change methods or null if it doesn't exist.
    //
    public synchronized EventSetInfo getNamedPropertyChangeEventSet()
	throws IntrospectionException
    {
	if (needsNamedPropertyChangeSet) {
	    // Detect all the add/remove named property change methods.
	    MethodDescriptor methodDescs[] = beanInfo.getMethodDescriptors();
	    Method addPropertyChange = null, removePropertyChange = null;
	    // The loop stops early once both methods are found, and the remove method may stay null.
	    for (MethodDescriptor methodDesc : methodDescs) {
		Method method = methodDesc.getMethod();
		int kind = getMethodKind(method);
		if (kind == KIND_ADD_PROPERTY) {
		    addPropertyChange = method;
		} else if (kind == KIND_REMOVE_PROPERTY) {
		    removePropertyChange = method;
		}
		if (addPropertyChange != null && removePropertyChange != null)
		    break;
	    }
	    // At least one addPropertyChange method to establish a property change
	    // event set.
	    if (addPropertyChange != null) {
		// The EventSetDescriptor constructor may throw IntrospectionException, which this method
		// passes on. The flag then stays set, so a later call searches again.
		EventSetDescriptor  setDescriptor =
		    new EventSetDescriptor("namedPropertyChange",
					   propertyChangeListenerClass,
					   propertyChangeListenerClass.getMethods(),
					   addPropertyChange,
					   removePropertyChange);
		namedPropertyChangeSet = new EventSetInfo(EventSetInfo.TYPE_NAMED, setDescriptor);
	    }
	    // Do not loop on next calls -- we either found some or not.
	    needsNamedPropertyChangeSet = false;
	}
	return namedPropertyChangeSet;
    }

    //
    // Returns an event set descriptor to deal with the specific property
    // change vetoable set of events or the more general vetoable change
    // event dispatcher if need be.
    //
    public synchronized EventSetInfo getVetoableChangeEventSet(String propertyName)
	throws IntrospectionException
    {
	// Same caching and matching as the property change version, applied to VetoableChangeListener.
	if (namedVetoableChangeSets == null) {
	    // Create the list of named vetoable change sets.
	    namedVetoableChangeSets = new Hashtable();
	    // Load and setup caching of all the named vetoable change event sets.
	    EventSetDescriptor eventSets[] = beanInfo.getEventSetDescriptors();
	    for (EventSetDescriptor setDescriptor : eventSets) {
		String setName = setDescriptor.getName();
		// Check for the Beans specification name
		Method method = setDescriptor.getAddListenerMethod();
		Class params[] = method.getParameterTypes();
		if (params.length == 1 &&
		    vetoableChangeListenerClass.equals(params[0])) {
		    String propName = setName;
		    if (!namedVetoableChangeSets.containsKey(propName)) {
			// Yes, add the property name/set info mapping.
		        EventSetInfo eventSetInfo = new EventSetInfo(EventSetInfo.TYPE_UNNAMED, setDescriptor);
			namedVetoableChangeSets.put(propName, eventSetInfo);
		    }
		}
	    }
	}
	// Return the class cached event set descriptor.
	EventSetInfo eventSetInfo = (EventSetInfo) namedVetoableChangeSets.get(propertyName);
	// Check if not handled by unnamed or named methods and if the caller asks
	// for one.
	if (eventSetInfo == null) {
	    // Same fallback order as for property changes: per-name set, then the method pair, then
	    // the generic set.
	    eventSetInfo = getNamedVetoableChangeEventSet();
	    if (eventSetInfo == null) {
		eventSetInfo = getVetoableChangeEventSet();
	    }
	}
	return eventSetInfo;
    }

    //
    // Returns an event set descriptor for the specific unspecific
    // vetoable change set of methods.
    //
    public synchronized EventSetInfo getVetoableChangeEventSet()
    {
	// The flag marks the search as done, so a missing set stays cached as null.
	if (needsVetoableChangeSet) {
	    // Load and setup caching of the normal or unnamed vetoable change event set.
	    EventSetDescriptor eventSets[] = beanInfo.getEventSetDescriptors();
	    for (EventSetDescriptor setDescriptor : eventSets) {
		String setName = setDescriptor.getName();
		// Check for the Beans specification name
		Method method = setDescriptor.getAddListenerMethod();
		Class params[] = method.getParameterTypes();
		if (setName.equals("vetoableChange") &&
		    params.length == 1 &&
		    vetoableChangeListenerClass.equals(params[0])) {
		    // Yes, save cached unnamed event set information.
		    vetoableChangeSet = new EventSetInfo(EventSetInfo.TYPE_DEFAULT, setDescriptor);
		    break;
		}
	    }
	    // Do not loop on next calls -- we either found one or not.
	    needsVetoableChangeSet = false;
	}
	// Return the class cached event set descriptor.
	return vetoableChangeSet;
    }

    //
    // Returns an event set descriptor for the specific named
    // vetoable change methods or null if it doesn't exist.
    //
    public synchronized EventSetInfo getNamedVetoableChangeEventSet()
	throws IntrospectionException
    {
	if (needsNamedVetoableChangeSet) {
	    // Detect all the add/remove named vetoable change methods.
	    MethodDescriptor methodDescs[] = beanInfo.getMethodDescriptors();
	    Method addVetoableChange = null, removeVetoableChange = null;
	    for (MethodDescriptor methodDesc : methodDescs) {
		Method method = methodDesc.getMethod();
		String methodName = method.getName();
		int kind = getMethodKind(method);
		if (kind == KIND_ADD_VETOABLE) {
		    addVetoableChange = method;
		} else if (kind == KIND_REMOVE_VETOABLE) {
		    removeVetoableChange = method;
		}
		if (addVetoableChange != null && removeVetoableChange != null)
		    break;
	    }
	    // At least one addVetoableChange method to establish a vetoable change
	    // event set.
	    if (addVetoableChange != null) {
		// An IntrospectionException here leaves the flag set, so a later call searches again.
		EventSetDescriptor  setDescriptor =
		    new EventSetDescriptor("namedVetoableChange",
					   vetoableChangeListenerClass,
					   vetoableChangeListenerClass.getMethods(),
					   addVetoableChange,
					   removeVetoableChange);
		namedVetoableChangeSet = new EventSetInfo(EventSetInfo.TYPE_NAMED, setDescriptor);
	    }
	    // Do not loop on next calls -- we either found some or not.
	    needsNamedVetoableChangeSet = false;
	}
	return namedVetoableChangeSet;
    }
}
