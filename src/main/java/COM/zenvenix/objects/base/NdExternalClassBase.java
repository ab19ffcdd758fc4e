/*
 * Describes a class in an external object model and works out which methods and properties it
 * exposes once its declared interfaces and superclass chain are taken into account. Subclasses
 * supply the raw facts: name, implementation type descriptor, superclass, declared members, and
 * instance creation and mapping. This base class adds the hierarchy logic on top of them.
 * lookupValueProperty and isAssignableFrom walk interfaces and superclasses recursively. The
 * synchronized getAllDeclared* methods collect the member arrays of the whole superclass chain
 * through the collect* helpers and merge the class's own members with those inherited from
 * interfaces through the buildUnique* helpers, rejecting or tolerating conflicts. Per-instance
 * resolving flags turn re-entrant resolution of the same class into an IllegalStateException.
 */
package COM.zenvenix.objects.base;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class NdExternalClassBase
    implements NdExternalClass
{
    public abstract String getName();

    public abstract NdExternalTypeDescriptor getImplementationClass();

    public abstract NdExternalClass getSuperclass();

    /**
     * Defaults to no value property of the class's own, so lookupValueProperty and
     * getAllDeclaredValueProperties go on to the declared interfaces and then to the superclass.
     */
    public NdExternalValueProperty getDeclaredValueProperty()
    {
	return null;
    }

    public abstract NdExternalMethod[] getDeclaredMethods();

    public abstract NdExternalProperty[] getDeclaredProperties();

    public abstract NdExternalProperty[] getDeclaredStaticProperties();

    public abstract boolean isExpert();

    public abstract boolean isHidden();

    public abstract boolean isCustomizable();

    public abstract boolean isInstantiable();

    /**
     * The short description and the warning message default to the empty string rather than null.
     */
    public String getShortDescription()
    {
	return "";
    }

    public String getWarningMessage()
    {
	return "";
    }

    public abstract NdExternalObject createInstance(NdExternalClassMapper envMapper, Object arguments, Object context)
	throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
	       NdIllegalReturnValueException, IOException, ClassNotFoundException;

    public abstract NdExternalObject mapInstance(NdExternalClassMapper envMapper, Object nativeInstance, Object context)
	throws InvocationTargetException;

    public abstract NdExternalObject mapInstance(NdExternalClassMapper envMapper, Object nativeInstance,
						 Object[] arguments, Object context)
	throws InvocationTargetException;

    public abstract NdExternalObject mapTransientInstance(NdExternalClassMapper envMapper, Object nativeInstance,
							  Object context)
	throws InvocationTargetException;

    public abstract NdExternalObject mapTransientInstance(NdExternalClassMapper envMapper, Object nativeInstance,
							  Object[] arguments, Object context)
	throws InvocationTargetException;

    public abstract void unmapInstance(NdExternalClassMapper envMapper, Object nativeInstance);

    public abstract NdExternalMethod lookupMethod(NdExternalClassMapper envMapper, String methodName,
						  NdExternalTypeDescriptor[] argumentClasses)
	throws NoSuchMethodException, NdAmbiguousMethodException;

    public abstract NdExternalProperty lookupProperty(String propertyName);

    public abstract NdExternalProperty lookupStaticProperty(String propertyName);

    /**
     * Search order is the class's own value property, then each declared interface in array order
     * (recursing through that interface's own lookup), then the superclass chain; the first
     * non-null found wins. An interface's value property therefore shadows one declared higher up
     * the superclass chain. The result is null if nothing is found anywhere.
     */
    public NdExternalValueProperty lookupValueProperty()
    {
	NdExternalValueProperty valueProp = getDeclaredValueProperty();
	if (valueProp == null)
	{
	    NdExternalClass[] intfs = getDeclaredInterfaces();
	    int n = intfs.length;
	    for (int i = 0; i < n; i++)
	    {
		NdExternalClass intf = intfs[i];
		valueProp = intf.lookupValueProperty();
		if (valueProp != null)
		    break;
	    }
	}

	if (valueProp == null)
	{
	    NdExternalClass superclass = getSuperclass();
	    if (superclass != null)
		return superclass.lookupValueProperty();
	}

	return valueProp;
    }

    //---------------------------------------------------------------------
    //
    //  Methods relating to arrangements of features found in a superclass
    //  hierarchy.
    //

    private static final NdExternalClass[] NO_INTERFACES = new NdExternalClass[0];

    /**
     * Defaults to class rather than interface. This choice decides whether isAssignableFrom
     * searches the other class's interfaces, and which word kindName puts into error messages.
     */
    public boolean isInterface()
    {
	return false;
    }

    /**
     * Returns one shared empty array, so callers may loop over the result without checking it for
     * null.
     */
    public NdExternalClass[] getDeclaredInterfaces()
    {
	return NO_INTERFACES;
    }

    /**
     * A null object is never an instance. Otherwise the test is delegated to isAssignableFrom on
     * the object's external class.
     */
    public boolean isInstance(NdExternalObject externalObject)
    {
	boolean result = false;
	if (externalObject != null)
	{
	    NdExternalClass objectClass = externalObject.getExternalClass();
	    result = isAssignableFrom(objectClass);
	}
	return result;
    }

    /**
     * Three stages are tried in order. First, the two implementation descriptors are compared with
     * equals. Second, only when this class is an interface, each interface declared by otherClass
     * is tested recursively. Third, otherClass's superclasses are walked upward, each tested
     * recursively, stopping at the first match or at a null superclass. Because the recursion also
     * covers the interfaces of each superclass, an interface matches a class that inherits it from
     * an ancestor.
     */
    public boolean isAssignableFrom(NdExternalClass otherClass)
    {
	boolean result = false;
	NdExternalTypeDescriptor myImplementationClass = getImplementationClass();
	NdExternalTypeDescriptor otherImplementationClass = otherClass.getImplementationClass();	
	result = otherImplementationClass.equals(myImplementationClass);
	// Non-interface classes skip this step, since a class can only be reached through the
	// superclass chain and not through an interface list.
	if (!result && isInterface())
	{
	    NdExternalClass[] interfaces = otherClass.getDeclaredInterfaces();
	    for (int i = 0; i < interfaces.length; i++)
	    {
		NdExternalClass currentInterface = interfaces[i];
		result = isAssignableFrom(currentInterface);
		if (result)
		    break;
	    }
	}
	if (!result)
	{
	    // Each recursive call below also walks the rest of that superclass's chain. The loop stops
	    // as soon as any call succeeds.
	    NdExternalClass currentSuperclass = otherClass;
	    while (!result)
	    {
		currentSuperclass = currentSuperclass.getSuperclass();
		if (currentSuperclass != null)
		    result = isAssignableFrom(currentSuperclass);
		else
		    break;
	    }
	}
	return result;
    }

    // The method is for internal use only, and it is an error for it to be
    // called with either argument null.
    private static void collectMethods(Vector v, NdExternalClass startClass)
	throws NdInconsistentMethodSignatureException
    {
	// Appends one array per class, the starting class first and then each ancestor in order, so
	// index 0 belongs to startClass. Each array is that class's getAllDeclaredMethods result,
	// which already includes the methods it takes from its own interfaces.
	NdExternalMethod[] declaredMethods = startClass.getAllDeclaredMethods();
	v.addElement(declaredMethods);
	NdExternalClass parent = startClass.getSuperclass();
	if (parent != null)
	    collectMethods(v, parent);
    }

    // The method is for internal use only, and it is an error for it to be
    // called with either argument null.
    private static void collectProperties(Vector v, NdExternalClass startClass)
	throws InconsistentPropertyException
    {
	// Same chain walk as collectMethods, collecting each class's merged instance properties, one
	// array per class.
	NdExternalProperty[] declaredProperties = startClass.getAllDeclaredProperties();
	v.addElement(declaredProperties);
	NdExternalClass parent = startClass.getSuperclass();
	if (parent != null)
	    collectProperties(v, parent);
    }

    /**
     * Same chain walk, collecting each class's merged static properties, one array per class.
     */
    private static void collectStaticProperties(Vector v, NdExternalClass startClass)
	throws InconsistentPropertyException
    {
	NdExternalProperty[] declaredStaticProperties = startClass.getAllDeclaredStaticProperties();
	v.addElement(declaredStaticProperties);
	NdExternalClass parent = startClass.getSuperclass();
	if (parent != null)
	    collectStaticProperties(v, parent);
    }

    // The method is for internal use only, and it is an error for it to be
    // called with either argument null.
    private static void collectPropertiesAndStaticProperties(Vector v, NdExternalClass startClass)
	throws InconsistentPropertyException
    {
	// Adds two arrays per class, instance properties first and then static properties. Passing the
	// result to buildUniqueProperties therefore checks names against both kinds in every ancestor.
	NdExternalProperty[] declaredProperties = startClass.getAllDeclaredProperties();
	v.addElement(declaredProperties);
	NdExternalProperty[] declaredStaticProperties = startClass.getAllDeclaredStaticProperties();
	v.addElement(declaredStaticProperties);
	NdExternalClass parent = startClass.getSuperclass();
	if (parent != null)
	    collectPropertiesAndStaticProperties(v, parent);
    }

    /**
     * Adds exactly one element per class in the chain. That element is null for a class without a
     * value property; buildUniqueValueProperties strips these nulls out.
     */
    private static void collectValueProperties(Vector v, NdExternalClass startClass)
	throws InconsistentPropertyException
    {
	NdExternalValueProperty declaredValueProperties = startClass.getAllDeclaredValueProperties();
	v.addElement(declaredValueProperties);
	NdExternalClass parent = startClass.getSuperclass();
	if (parent != null)
	    collectValueProperties(v, parent);
    }

    /**
     * Filters for buildUniqueProperties: keep all properties, only non-static ones, or only static
     * ones.
     */
    private static final int PROPERTIES_ALL = 0;
    private static final int PROPERTIES_INSTANCE = 1;
    private static final int PROPERTIES_STATIC = 2;
    /**
     * Merges a class's own properties with those inherited from interfaces. The superclass chain
     * is used only to detect name clashes and is never copied into the result. pHash maps each
     * name to the first property seen under it. exactPropHash holds the native signature
     * descriptors already added, so one signature is never added twice. Only properties that pass
     * the whichProperties filter reach the result. A name claimed by a filtered-out property still
     * blocks later interface properties of the same name.
     */
    private static NdExternalProperty[] buildUniqueProperties(NdExternalClass nec, Vector classArray,
							      NdExternalProperty[] immediateProperties,
							      NdExternalProperty[][] interfaceLists,
							      boolean propertyConflictAllowed,
							      int whichProperties)
	throws InconsistentPropertyException
    {
	int n = 0;
	int numInterfaces = interfaceLists.length;
	for (int i = 0; i < numInterfaces; i++)
	    n += interfaceLists[i].length;
	int m = immediateProperties.length;
	int total = n+m;

	Hashtable pHash = null;

	// When the interfaces contribute nothing, the immediate array is returned as given. In that
	// case no declaring-class check, duplicate check or static filtering is applied to it.
	if (n > 0)
	{
	    int classCount = classArray.size();
	    int q = 0;
	    for (int i = 0; i < classCount; i++)
		q += ((NdExternalProperty[]) classArray.elementAt(i)).length;

	    pHash = new Hashtable(total+q);

	    for (int i = 0; i < classCount; i++)
	    {
		NdExternalProperty[] plist = (NdExternalProperty[]) classArray.elementAt(i);
		int nprop = plist.length;
		for (int j = 0; j < nprop; j++)
		{
		    NdExternalProperty prop = plist[j];
		    // Hashtable.put returns the previous mapping, so a non-null oldProp means two classes
		    // in the superclass chain use the same name. Unless conflicts are allowed, this is an
		    // IllegalArgumentException naming both declaring classes.
		    NdExternalProperty oldProp = (NdExternalProperty) pHash.put(prop.getName(), prop);
		    if (oldProp != null && !propertyConflictAllowed)
		    {
			Object[] args = { kindName(nec), nec.getName(), prop.getName(),
					  kindName(prop.getDeclaringClass()), prop.getDeclaringClass().getName(),
					  kindName(oldProp.getDeclaringClass()), oldProp.getDeclaringClass().getName() };
			throw new IllegalArgumentException(NdStrings.formatArray("DuplicateSuperclassPropertyName", args));
		    }
		}
	    }
	    
	    Vector v = new Vector(total);
	    Hashtable exactPropHash = new Hashtable(total);

	    // initialize the vector with the immediateProperties
	    for (int i = 0; i < m; i++)
	    {
		NdExternalProperty prop = immediateProperties[i];
		// Every immediate property must be declared by nec itself; anything else is rejected
		// before it is recorded.
		if (!prop.getDeclaringClass().equals(nec))
		{
		    throw new IllegalArgumentException(NdStrings.format4("PropertyInvalidDeclaringClass", prop.getName(),
									  kindName(nec), nec.getName(),
									  prop.getDeclaringClass().getName()));
		}
		// A clash here is between one of the class's own properties and a property somewhere in
		// its superclass chain. The name is recorded whether or not the filter below keeps the
		// property.
		NdExternalProperty oldProp = (NdExternalProperty) pHash.put(prop.getName(), prop);
		if (oldProp != null && !propertyConflictAllowed)
		{
		    Object[] args = { prop.getName(), kindName(prop.getDeclaringClass()), prop.getDeclaringClass().getName(),
				      kindName(oldProp.getDeclaringClass()), oldProp.getDeclaringClass().getName() };
		    throw new IllegalArgumentException(NdStrings.formatArray("DuplicatePropertyName", args));
		}
		Object nateExactSignatureObject = NdExternalPropertyBase.getNativeSignatureDescriptor(prop);
		if (whichProperties == PROPERTIES_ALL)
		{
		    exactPropHash.put(nateExactSignatureObject, prop);
		    v.addElement(prop);
		}
		else if (whichProperties == PROPERTIES_INSTANCE)
		{
		    if (!prop.isStatic())
		    {
			exactPropHash.put(nateExactSignatureObject, prop);
			v.addElement(prop);
		    }
		}
		else if (whichProperties == PROPERTIES_STATIC)
		{
		    if (prop.isStatic())
		    {
			exactPropHash.put(nateExactSignatureObject, prop);
			v.addElement(prop);
		    }
		}
	    }

	    // add the members of the different interfaces.
	    for (int i = 0; i < numInterfaces; i++)
	    {
		NdExternalProperty[] interfaceProperties = interfaceLists[i];
		int nip = interfaceProperties.length;
		for (int j = 0; j < nip; j++)
		{
		    NdExternalProperty interfaceProp = interfaceProperties[j];
		    String name = interfaceProp.getName();
		    // The outcome is decided by name. An unseen name is recorded and added if it passes
		    // the filter. A seen name whose property is consistent with the existing one is
		    // dropped silently, so the class's own or an ancestor's property wins. An inconsistent
		    // pair is either an error or, when conflicts are allowed, an extra entry.
		    NdExternalProperty existingProp = (NdExternalProperty) pHash.get(name);
		    Object interfaceExactSignatureObject = NdExternalPropertyBase.getNativeSignatureDescriptor(interfaceProp);
		    if (existingProp == null)
		    {
			// The name is recorded even when the filter excludes the property. For example, with
			// PROPERTIES_INSTANCE a static interface property "c" is left out of the result but
			// still claims "c" for later comparisons.
			pHash.put(name, interfaceProp);
			if (whichProperties == PROPERTIES_ALL)
			{
			    exactPropHash.put(interfaceExactSignatureObject, interfaceProp);
			    v.addElement(interfaceProp);
			}
			else if (whichProperties == PROPERTIES_INSTANCE)
			{
			    if (!interfaceProp.isStatic())
			    {
				exactPropHash.put(interfaceExactSignatureObject, interfaceProp);
				v.addElement(interfaceProp);
			    }
			}
			else if (whichProperties == PROPERTIES_STATIC)
			{
			    if (interfaceProp.isStatic())
			    {
				exactPropHash.put(interfaceExactSignatureObject, interfaceProp);
				v.addElement(interfaceProp);
			    }
			}
		    }
		    else
		    {
			if (InconsistentPropertyException.areInconsistent(existingProp, interfaceProp))
			{
			    if (!propertyConflictAllowed)
				throw new InconsistentPropertyException(nec, interfaceProp, existingProp);
			    // With conflicts allowed, both inconsistent variants stay in the result, but a
			    // given native signature is added at most once. pHash keeps the first property, so
			    // later interface properties are still compared against it.
			    if (!exactPropHash.containsKey(interfaceExactSignatureObject))
			    {
				if (whichProperties == PROPERTIES_ALL)
				{
				    exactPropHash.put(interfaceExactSignatureObject, interfaceProp);
				    v.addElement(interfaceProp);
				}
				else if (whichProperties == PROPERTIES_INSTANCE)
				{
				    if (!interfaceProp.isStatic())
				    {
					exactPropHash.put(interfaceExactSignatureObject, interfaceProp);
					v.addElement(interfaceProp);
				    }
				}
				else if (whichProperties == PROPERTIES_STATIC)
				{
				    if (interfaceProp.isStatic())
				    {
					exactPropHash.put(interfaceExactSignatureObject, interfaceProp);
					v.addElement(interfaceProp);
				    }
				}
			    }
			}
		    }
		}
	    }
	    NdExternalProperty[] result = new NdExternalProperty[v.size()];
	    v.copyInto(result);
	    return result;
	}
	else
	    return immediateProperties;
    }

    /**
     * Same merge scheme as buildUniqueProperties, but keyed by a method signature descriptor
     * instead of a name, and with no static filter. Example: a class declares two methods and one
     * interface contributes three. One of the three has the same descriptor as an own method and
     * is consistent with it. The result holds the two own methods followed by the other two
     * interface methods, four in all.
     */
    private static NdExternalMethod[] buildUniqueMethodList(NdExternalClass nec, Vector classArray,
							    NdExternalMethod[] immediateMethods,
							    NdExternalMethod[][] interfaceLists,
							    boolean allowDuplicates)
	throws NdInconsistentMethodSignatureException
    {
	int n = 0;
	int numInterfaces = interfaceLists.length;
	for (int i = 0; i < numInterfaces; i++)
	    n += interfaceLists[i].length;
	int m = immediateMethods.length;
	int total = n+m;

	Hashtable mHash = null;

	if (n > 0)
	{
	    int classCount = classArray.size();
	    int q = 0;
	    for (int i = 0; i < classCount; i++)
		q += ((NdExternalMethod[]) classArray.elementAt(i)).length;

	    mHash = new Hashtable(total+q);

	    for (int i = 0; i < classCount; i++)
	    {
		NdExternalMethod[] mlist = (NdExternalMethod[]) classArray.elementAt(i);
		int nmeth = mlist.length;
		for (int j = 0; j < nmeth; j++)
		{
		    NdExternalMethod method = mlist[j];
		    NdExternalMethod oldMethod = (NdExternalMethod) mHash.put(NdExternalMethodSignatureDescriptor.createDescriptor(method), method);
		    // Two methods with the same descriptor in the superclass chain are tolerated when
		    // duplicates are allowed. Without that, they are tolerated only when both are static
		    // and declared by different classes; every other pairing raises an
		    // IllegalArgumentException.
		    if (oldMethod != null && !allowDuplicates && !(oldMethod.isStatic() && method.isStatic() && !oldMethod.getDeclaringClass().equals(method.getDeclaringClass())))
		    {
			Object[] args = { kindName(nec), nec.getName(), method.getName(),
					  kindName(method.getDeclaringClass()), method.getDeclaringClass().getName(),
					  kindName(oldMethod.getDeclaringClass()), oldMethod.getDeclaringClass().getName() };
			throw new IllegalArgumentException(NdStrings.formatArray("DuplicateSuperclassMethodSignature", args));
		    }
		}
	    }
	    
	    Vector v = new Vector(total);
	    Hashtable exactMethodHash = new Hashtable(total);

	    // initialize the vector with the immediateMethods
	    for (int i = 0; i < m; i++)
	    {
		NdExternalMethod method = immediateMethods[i];
		if (!method.getDeclaringClass().equals(nec))
		{
		    throw new IllegalArgumentException(NdStrings.format4("MethodInvalidDeclaringClass", method.getName(),
									  kindName(nec), nec.getName(),
									  method.getDeclaringClass().getName()));
		}
		// Interfaces may not declare static methods. This is checked for the class's own methods
		// here and for every inherited interface method below, whether or not duplicates are
		// allowed.
		if (method.isStatic() && nec.isInterface())
		{
		    throw new IllegalArgumentException(NdStrings.format2("MethodsOfInterfacesCannotBeStatic",
									  method.getName(), nec.getName()));
		}
		NdExternalMethod oldMethod = (NdExternalMethod) mHash.put(NdExternalMethodSignatureDescriptor.createDescriptor(method), method);
		if (oldMethod != null && !allowDuplicates && !(oldMethod.isStatic() && method.isStatic() && !oldMethod.getDeclaringClass().equals(method.getDeclaringClass())))
		{
		    Object[] args = { method.getName(), kindName(method.getDeclaringClass()), method.getDeclaringClass().getName(),
				      kindName(oldMethod.getDeclaringClass()), oldMethod.getDeclaringClass().getName() };
		    throw new IllegalArgumentException(NdStrings.formatArray("DuplicateMethodSignature", args));
		}
		// Own methods always enter the result. exactMethodHash records their native signature so
		// that a matching inconsistent interface method is not added a second time.
		exactMethodHash.put(method.getNativeSignatureDescriptor(), method);
		v.addElement(method);
	    }

	    // add the members of the different interfaces.
	    for (int i = 0; i < numInterfaces; i++)
	    {
		NdExternalMethod[] interfaceMethods = interfaceLists[i];
		int nip = interfaceMethods.length;
		for (int j = 0; j < nip; j++)
		{
		    NdExternalMethod interfaceMethod = interfaceMethods[j];
		    if (interfaceMethod.isStatic())
		    {
			throw new IllegalArgumentException(NdStrings.format2("MethodsOfInterfacesCannotBeStatic",
									      interfaceMethod.getName(),
									      interfaceMethod.getDeclaringClass().getName()));
		    }
		    NdExternalMethodSignatureDescriptor sig = NdExternalMethodSignatureDescriptor.createDescriptor(interfaceMethod);
		    // The signature descriptor decides whether the method is new. A known signature with a
		    // consistent method is dropped. An inconsistent one fails unless duplicates are
		    // allowed, in which case it is added once per native signature.
		    NdExternalMethod existingMethod = (NdExternalMethod) mHash.get(sig);
		    Object interfaceExactSignatureObject = interfaceMethod.getNativeSignatureDescriptor();
		    if (existingMethod == null)
		    {
			mHash.put(sig, interfaceMethod);
			exactMethodHash.put(interfaceExactSignatureObject, interfaceMethod);
			v.addElement(interfaceMethod);
		    }
		    else if (NdInconsistentMethodSignatureException.areInconsistent(existingMethod, interfaceMethod))
		    {
			if (!allowDuplicates)
			    throw new NdInconsistentMethodSignatureException(nec, interfaceMethod, existingMethod);
			if (!exactMethodHash.containsKey(interfaceExactSignatureObject))
			{
			    exactMethodHash.put(interfaceExactSignatureObject, interfaceMethod);
			    v.addElement(interfaceMethod);
			}
		    }
		}
	    }
	    NdExternalMethod[] result = new NdExternalMethod[v.size()];
	    v.copyInto(result);
	    return result;
	}
	else
	    return immediateMethods;
    }

    /**
     * Merges value properties, of which a class normally has at most one. classArray must contain
     * single properties or nulls, one per superclass-chain entry. With no interface entries, only
     * the immediate property is returned, as a one-element array, or an empty array, and the chain
     * is ignored. Otherwise the nearest inherited value property serves only as the comparison
     * baseline and is never placed in the result.
     */
    private static NdExternalValueProperty[] buildUniqueValueProperties(NdExternalClass nec, Vector classArray,
									NdExternalValueProperty immediateProperty,
									NdExternalValueProperty[][] interfaceLists,
									boolean propertyConflictAllowed)
	throws InconsistentPropertyException
    {
	int n = 0;
	int numInterfaces = interfaceLists.length;
	for (int i = 0; i < numInterfaces; i++)
	    n += interfaceLists[i].length;

	NdExternalValueProperty valueProperty = null;

	if (n > 0)
	{
	    // Classes in the chain without a value property add null entries, which are skipped.
	    Vector inherited = new Vector();
	    for (int i = 0; i < classArray.size(); i++)
	    {
		if (classArray.elementAt(i) != null)
		    inherited.addElement(classArray.elementAt(i));
	    }
	    classArray = inherited;
	    // classArray is in chain order, so index 0 is the nearest ancestor. With two or more
	    // inherited value properties and no conflicts allowed, the nearest and the next one are
	    // reported together.
	    if (classArray.size() > 1)
	    {
		if (!propertyConflictAllowed)
		{
		    NdExternalValueProperty prop1 = (NdExternalValueProperty) classArray.elementAt(0);
		    NdExternalValueProperty prop2 = (NdExternalValueProperty) classArray.elementAt(1);
		    Object[] args = { kindName(nec), nec.getName(), kindName(prop2.getDeclaringClass()), prop2.getDeclaringClass().getName(),
				      kindName(prop1.getDeclaringClass()), prop1.getDeclaringClass().getName() };
		    throw new IllegalArgumentException(NdStrings.formatArray("DuplicateSuperclassValueProperty", args));
		}
	    }
	    if (classArray.size() > 0)
	    {
		valueProperty = (NdExternalValueProperty) classArray.elementAt(0);
	    }

	    Vector v = new Vector();
	    Hashtable exactPropHash = new Hashtable();

	    // initialize the vector with the immediateProperties
	    if (immediateProperty != null)
	    {
		NdExternalValueProperty prop = immediateProperty;
		if (!prop.getDeclaringClass().equals(nec))
		{
		    throw new IllegalArgumentException(NdStrings.format3("ValuePropertyInvalidDeclaringClass", kindName(nec),
									  nec.getName(), prop.getDeclaringClass().getName()));
		}
		// Declaring a value property while an ancestor already has one is an error unless
		// conflicts are allowed. When allowed, the class's own property replaces the inherited
		// baseline.
		if (classArray.size() > 0)
		{
		    NdExternalValueProperty oldProp = (NdExternalValueProperty) classArray.elementAt(0);
		    if (!propertyConflictAllowed)
		    {
			Object[] args = { kindName(prop.getDeclaringClass()), prop.getDeclaringClass().getName(),
					  kindName(oldProp.getDeclaringClass()), oldProp.getDeclaringClass().getName() };
			throw new IllegalArgumentException(NdStrings.formatArray("DuplicateValueProperty", args));
		    }
		}
		Object nateExactSignatureObject = NdExternalPropertyBase.getNativeSignatureDescriptor(immediateProperty);
		exactPropHash.put(nateExactSignatureObject, immediateProperty);
		v.addElement(immediateProperty);
		valueProperty = immediateProperty;
	    }

	    // add the members of the different interfaces.
	    for (int i = 0; i < numInterfaces; i++)
	    {
		NdExternalValueProperty[] interfaceProperties = interfaceLists[i];
		int nip = interfaceProperties.length;
		for (int j = 0; j < nip; j++)
		{
		    NdExternalValueProperty interfaceProp = interfaceProperties[j];
		    Object interfaceExactSignatureObject = NdExternalPropertyBase.getNativeSignatureDescriptor(interfaceProp);
		    // With no baseline yet, the first interface property becomes the baseline and is
		    // added. Example: the chain gives [null, P] and the class declares none, so P becomes
		    // the baseline. An interface then offers Q. If Q is consistent with P, the result is
		    // empty. If it is inconsistent, this is an error, or with conflicts allowed the result
		    // is [Q].
		    if (valueProperty == null)
		    {
			valueProperty = interfaceProp;
			exactPropHash.put(interfaceExactSignatureObject, interfaceProp);
			v.addElement(interfaceProp);
		    }
		    else
		    {
			if (InconsistentPropertyException.areInconsistent(valueProperty, interfaceProp))
			{
			    if (!propertyConflictAllowed)
				throw new InconsistentPropertyException(nec, interfaceProp, valueProperty);
			    if (!exactPropHash.containsKey(interfaceExactSignatureObject))
			    {
				exactPropHash.put(interfaceExactSignatureObject, interfaceProp);
				v.addElement(interfaceProp);
			    }
			}
		    }
		}
	    }
	    NdExternalValueProperty[] result = new NdExternalValueProperty[v.size()];
	    v.copyInto(result);
	    return result;
	}
	else
	{
	    if (immediateProperty != null)
		return new NdExternalValueProperty[] { immediateProperty };
	    else
		return new NdExternalValueProperty[0];
	}
    }

    /**
     * Produces the localized word "Interface" or "Class" that the error messages above insert in
     * front of a class name.
     */
    static String kindName(NdExternalClass nec)
    {
	String result;
	if (nec.isInterface())
	    result = NdStrings.getString("Interface");
	else
	    result = NdStrings.getString("Class");
	return result;
    }

    //---------------------------------------------------------------------
    //
    //  Protected Methods relating to arrangements of features found in a
    //  superclass hierarchy.  Normally such methods will be accessed
    //  only by other methods in this class.
    //

    protected static NdExternalMethod[] createUniqueMethodList(NdExternalClass nec, Vector classArray,
							       NdExternalMethod[] immediateMethods,
							       NdExternalMethod[][] interfaceLists)
	throws NdInconsistentMethodSignatureException
    {
	// The strict variant: any duplicate or inconsistent signature raises an exception.
	return buildUniqueMethodList(nec, classArray, immediateMethods, interfaceLists, false);
    }

    protected static NdExternalMethod[] createUniqueMappableMethodList(NdExternalClass nec, Vector classArray,
									NdExternalMethod[] immediateMethods,
									NdExternalMethod[][] interfaceLists)
    {
	// Duplicates are allowed, so buildUniqueMethodList's own inconsistency throw is bypassed. Any
	// exception of that type that still surfaces is rethrown as an unchecked Error carrying only
	// its text.
	try
	{
	    return buildUniqueMethodList(nec, classArray, immediateMethods, interfaceLists, true);
	}
	catch (NdInconsistentMethodSignatureException e)
	{
	    throw new Error(e.toString());
	}
    }

    /**
     * Gives one array per class of nec's chain, nec first. getAllDeclaredMethods passes the
     * superclass here, so the class being resolved is not included.
     */
    protected static Vector getAllMethods(NdExternalClass nec)
	throws NdInconsistentMethodSignatureException
    {
	Vector result = new Vector();
	collectMethods(result, nec);
	return result;
    }

    protected static NdExternalProperty[] createUniquePropertyList(NdExternalClass nec, Vector classArray,
								   NdExternalProperty[] immediateProperties,
								   NdExternalProperty[][] interfaceLists)
	throws InconsistentPropertyException
    {
	// Strict instance-property merge; static properties present in the interface lists are used
	// for name checks only.
	return buildUniqueProperties(nec, classArray, immediateProperties, interfaceLists, false, PROPERTIES_INSTANCE);
    }

    /**
     * Tolerant instance-property merge. Inconsistent variants are kept once per native signature,
     * and the declared checked exception is turned into an Error.
     */
    protected static NdExternalProperty[] createUniqueMappablePropertyList(NdExternalClass nec, Vector classArray,
									   NdExternalProperty[] immediateProperties,
									   NdExternalProperty[][] interfaceLists)
    {
	try
	{
	    return buildUniqueProperties(nec, classArray, immediateProperties, interfaceLists, true, PROPERTIES_INSTANCE);
	}
	catch (InconsistentPropertyException e)
	{
	    throw new Error(e.toString());
	}
    }

    protected static NdExternalProperty[] createUniqueStaticPropertyList(NdExternalClass nec, Vector classArray,
									  NdExternalProperty[] immediateProperties,
									  NdExternalProperty[][] interfaceLists)
	throws InconsistentPropertyException
    {
	// Strict static-property merge; instance properties in the interface lists are used for name
	// checks only.
	return buildUniqueProperties(nec, classArray, immediateProperties, interfaceLists, false, PROPERTIES_STATIC);
    }

    protected static NdExternalProperty[] createUniqueMappableStaticPropertyList(NdExternalClass nec, Vector classArray,
										  NdExternalProperty[] immediateProperties,
										  NdExternalProperty[][] interfaceLists)
    {
	try
	{
	    return buildUniqueProperties(nec, classArray, immediateProperties, interfaceLists, true, PROPERTIES_STATIC);
	}
	catch (InconsistentPropertyException e)
	{
	    throw new Error(e.toString());
	}
    }

    /**
     * One array of instance properties per class, starting with nec.
     */
    protected static Vector getAllProperties(NdExternalClass nec)
	throws InconsistentPropertyException
    {
	Vector result = new Vector();
	collectProperties(result, nec);
	return result;
    }

    protected static Vector getAllStaticProperties(NdExternalClass nec)
	throws InconsistentPropertyException
    {
	Vector result = new Vector();
	collectStaticProperties(result, nec);
	return result;
    }

    /**
     * Two arrays per class, instance then static. The property getters pass this to the merge so
     * that a name clash across kinds is also detected.
     */
    protected static Vector getAllPropertiesAndStaticProperties(NdExternalClass nec)
	throws InconsistentPropertyException
    {
	Vector result = new Vector();
	collectPropertiesAndStaticProperties(result, nec);
	return result;
    }

    /**
     * Wraps the single interface array as the only interface list and uses strict checking. It
     * returns the first merged entry, or null when the merge is empty. That happens when an
     * ancestor has a value property and every interface property is consistent with it.
     */
    protected static NdExternalValueProperty createUniqueValuePropertyList(NdExternalClass nec, Vector classArray,
									   NdExternalValueProperty immediateProperty,
									   NdExternalValueProperty[] interfaceArray)
	throws InconsistentPropertyException
    {
	NdExternalValueProperty result = null;
	NdExternalValueProperty[] vpArray = buildUniqueValueProperties(nec, classArray, immediateProperty, new NdExternalValueProperty[][] { interfaceArray }, false);
	if (vpArray.length > 0)
	    result = vpArray[0];
	return result;
    }

    protected static NdExternalValueProperty[] createUniqueMappableValuePropertyList(NdExternalClass nec, Vector classArray,
										      NdExternalValueProperty immediateProperty,
										      NdExternalValueProperty[][] interfaceLists)
    {
	try
	{
	    // Unlike the strict variant, this expects each classArray element to be an array of value
	    // properties. These are flattened into single entries so that buildUniqueValueProperties
	    // can read the nearest one at index 0.
	    Vector flattened = new Vector();
	    int classArraySize = classArray.size();
	    for (int i = 0; i < classArraySize; i++)
	    {
		NdExternalValueProperty[] vpArray = (NdExternalValueProperty[]) classArray.elementAt(i);
		for (int j = 0; j < vpArray.length; j++)
		    flattened.addElement(vpArray[j]);
	    }
	    return buildUniqueValueProperties(nec, flattened, immediateProperty, interfaceLists, true);
	}
	catch (InconsistentPropertyException e)
	{
	    throw new Error(e.toString());
	}
    }

    protected static Vector getAllValueProperties(NdExternalClass nec)
	throws InconsistentPropertyException
    {
	Vector result = new Vector();
	collectValueProperties(result, nec);
	return result;
    }

    /**
     * True when nec is itself a collection class, or when any declared interface or any superclass
     * is one, each checked recursively. Interfaces are tried before the superclass.
     */
    public static boolean isCollection(NdExternalClass nec)
    {
	boolean result = false;
	if (nec instanceof NdExternalCollectionClass)
	    result = true;
	if (!result)
	{
	    NdExternalClass[] intfs = nec.getDeclaredInterfaces();
	    for (int i = 0; i < intfs.length; i++)
	    {
		NdExternalClass intf = intfs[i];
		if (isCollection(intf))
		{
		    result = true;
		    break;
		}
	    }
	}
	if (!result)
	{
	    NdExternalClass superClass = nec.getSuperclass();
	    if (superClass != null)
	    {
		result = isCollection(superClass);
	    }
	}
	return result;
    }

    /**
     * Returns the class's own methods plus those gained through interfaces, but not methods
     * declared by superclasses. The superclass chain is gathered only so that clashes with it can
     * be detected.
     */
    public synchronized NdExternalMethod[] getAllDeclaredMethods()
	throws NdInconsistentMethodSignatureException, IllegalStateException
    {
	try
	{
	    // The method is synchronized and Java monitors are re-entrant, so reaching this point with
	    // the flag set means the same thread has come back to this class while still resolving it.
	    // This happens when it is its own interface or ancestor. The finally block clears the flag
	    // on every exit.
	    if (resolvingMethods)
		throw new IllegalStateException(NdStrings.format2("CircularClassHierarchy", "getAllDeclaredMethods", getName()));
	    resolvingMethods = true;
	    NdExternalMethod[] allDeclaredMethods = null;
	    NdExternalClass[] interfaces = this.getDeclaredInterfaces();
	    int interfaceCount = interfaces.length;
	    if (interfaceCount > 0)
	    {
		NdExternalMethod[][] ilists = new NdExternalMethod[interfaceCount][];
		int count = 0;
		for (int i = 0; i < interfaceCount; i++)
		{
		    // Each interface resolves its own interfaces first, so the lists already contain
		    // everything that interface inherits.
		    ilists[i] = interfaces[i].getAllDeclaredMethods();
		    count += ilists[i].length;
		}
		if (count > 0)
		{
		    NdExternalClass superclass = this.getSuperclass();
		    Vector parentMethods;
		    if (superclass != null)
		    {
			// Only the superclass chain is gathered here. The class's own methods are passed
			// separately as the immediate list.
			parentMethods = getAllMethods(superclass);
		    }
		    else
		    {
			parentMethods = new Vector();
		    }
		    NdExternalMethod[] immediateMethods = this.getDeclaredMethods();
		    allDeclaredMethods = createUniqueMethodList(this, parentMethods, immediateMethods, ilists);
		}
		else
		{
		    allDeclaredMethods = this.getDeclaredMethods();
		}
	    }
	    else
	    {
		allDeclaredMethods = this.getDeclaredMethods();
	    }
	    return allDeclaredMethods;
	}
	finally
	{
	    resolvingMethods = false;
	}
    }

    /**
     * Resolves instance properties. ilists has room for twice the interface count: the instance
     * lists go in the first half, and the static lists of the same interfaces go in the second
     * half. Only the first half is counted when deciding whether a merge is needed at all.
     */
    public synchronized NdExternalProperty[] getAllDeclaredProperties()
	throws InconsistentPropertyException, IllegalStateException
    {
	try
	{
	    if (resolvingProperties)
		throw new IllegalStateException(NdStrings.format2("CircularClassHierarchy", "getAllDeclaredProperties", getName()));
	    resolvingProperties = true;
	    NdExternalProperty[] allDeclaredProperties = null;
	    NdExternalClass[] interfaces = this.getDeclaredInterfaces();
	    int interfaceCount = interfaces.length;
	    if (interfaceCount > 0)
	    {
		NdExternalProperty[][] ilists = new NdExternalProperty[interfaceCount*2][];
		int count = 0;
		for (int i = 0; i < interfaceCount; i++)
		{
		    ilists[i] = interfaces[i].getAllDeclaredProperties();
		    count += ilists[i].length;
		}
		if (count > 0)
		{
		    // The static lists are fetched only once a merge is needed. The PROPERTIES_INSTANCE
		    // filter keeps them out of the result, but they still take part in the name clash
		    // checks.
		    for (int i = 0; i < interfaceCount; i++)
			ilists[i+interfaceCount] = interfaces[i].getAllDeclaredStaticProperties();
		    NdExternalClass superclass = this.getSuperclass();
		    Vector parentProperties;
		    if (superclass != null)
		    {
			// Both instance and static properties of every ancestor are gathered, so a new name
			// clashes with an inherited name of either kind.
			parentProperties = getAllPropertiesAndStaticProperties(superclass);
		    }
		    else
		    {
			parentProperties = new Vector();
		    }
		    NdExternalProperty[] immediateProperties = this.getDeclaredProperties();
		    allDeclaredProperties = createUniquePropertyList(this, parentProperties, immediateProperties, ilists);
		}
		else
		{
		    allDeclaredProperties = this.getDeclaredProperties();
		}
	    }
	    else
	    {
		allDeclaredProperties = this.getDeclaredProperties();
	    }
	    return allDeclaredProperties;
	}
	finally
	{
	    resolvingProperties = false;
	}
    }

    /**
     * Mirror image of getAllDeclaredProperties: static lists fill the first half and decide
     * whether a merge happens, and the instance lists in the second half serve only for name
     * checks under PROPERTIES_STATIC.
     */
    public synchronized NdExternalProperty[] getAllDeclaredStaticProperties()
	throws InconsistentPropertyException, IllegalStateException
    {
	try
	{
	    if (resolvingStaticProperties)
		throw new IllegalStateException(NdStrings.format2("CircularClassHierarchy", "getAllDeclaredStaticProperties", getName()));
	    resolvingStaticProperties = true;
	    NdExternalProperty[] allDeclaredProperties = null;
	    NdExternalClass[] interfaces = this.getDeclaredInterfaces();
	    int interfaceCount = interfaces.length;
	    if (interfaceCount > 0)
	    {
		NdExternalProperty[][] ilists = new NdExternalProperty[interfaceCount*2][];
		int count = 0;
		for (int i = 0; i < interfaceCount; i++)
		{
		    ilists[i] = interfaces[i].getAllDeclaredStaticProperties();
		    count += ilists[i].length;
		}
		if (count > 0)
		{
		    for (int i = 0; i < interfaceCount; i++)
			ilists[i+interfaceCount] = interfaces[i].getAllDeclaredProperties();
		    NdExternalClass superclass = this.getSuperclass();
		    Vector parentProperties;
		    if (superclass != null)
		    {
			parentProperties = getAllPropertiesAndStaticProperties(superclass);
		    }
		    else
		    {
			parentProperties = new Vector();
		    }
		    NdExternalProperty[] immediateProperties = this.getDeclaredStaticProperties();
		    allDeclaredProperties = createUniqueStaticPropertyList(this, parentProperties, immediateProperties, ilists);
		}
		else
		{
		    allDeclaredProperties = this.getDeclaredStaticProperties();
		}
	    }
	    else
	    {
		allDeclaredProperties = this.getDeclaredStaticProperties();
	    }
	    return allDeclaredProperties;
	}
	finally
	{
	    resolvingStaticProperties = false;
	}
    }

    /**
     * Interfaces without a value property are skipped. If none of the interfaces has one, the
     * class's own declared value property, or null, is returned without consulting the superclass
     * chain.
     */
    public synchronized NdExternalValueProperty getAllDeclaredValueProperties()
	throws InconsistentPropertyException, IllegalStateException
    {
	try
	{
	    if (resolvingValueProperty)
		throw new IllegalStateException(NdStrings.format2("CircularClassHierarchy", "getAllDeclaredValueProperties", getName()));
	    resolvingValueProperty = true;
	    NdExternalValueProperty allDeclaredProperty = null;
	    NdExternalClass[] interfaces = this.getDeclaredInterfaces();
	    int interfaceCount = interfaces.length;
	    if (interfaceCount > 0)
	    {
		Vector interfaceProperties = new Vector();
		for (int i = 0; i < interfaceCount; i++)
		{
		    NdExternalValueProperty p = interfaces[i].getAllDeclaredValueProperties();
		    if (p != null)
			interfaceProperties.addElement(p);
		}
		int count = interfaceProperties.size();
		if (count > 0)
		{
		    NdExternalClass superclass = getSuperclass();
		    Vector parentProperties;
		    if (superclass != null)
		    {
			// Gives one entry per ancestor, nulls included. These are single properties rather
			// than arrays, which matches what createUniqueValuePropertyList expects.
			parentProperties = getAllValueProperties(superclass);
		    }
		    else
		    {
			parentProperties = new Vector();
		    }
		    NdExternalValueProperty immediateProperty = this.getDeclaredValueProperty();
		    NdExternalValueProperty[] interfaceArray = new NdExternalValueProperty[count];
		    interfaceProperties.copyInto(interfaceArray);
		    allDeclaredProperty = createUniqueValuePropertyList(this, parentProperties, immediateProperty, interfaceArray);
		}
		else
		{
		    allDeclaredProperty = this.getDeclaredValueProperty();
		}
	    }
	    else
	    {
		allDeclaredProperty = this.getDeclaredValueProperty();
	    }
	    return allDeclaredProperty;
	}
	finally
	{
	    resolvingValueProperty = false;
	}
    }

    //---------------------------------------------------------------------
    //
    //  Private fields guarding against circular superclass arrangements
    //

    private boolean resolvingMethods;
    /**
     * The resolvingMethods field, together with these three flags, is per-instance re-entrance
     * markers. Each is set for the duration of one getAllDeclared* call on this object and cleared
     * in its finally block.
     */
    private boolean resolvingProperties;
    private boolean resolvingStaticProperties;
    private boolean resolvingValueProperty;
}
