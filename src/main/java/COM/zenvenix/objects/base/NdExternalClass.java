/*
 * Describes a class exposed from an external type system: its name, implementation type
 * descriptor, superclass and interfaces, methods and properties, design-time flags, and how native
 * instances become NdExternalObjects. The getAllDeclared variants can throw inconsistency
 * exceptions that the plain getDeclared ones do not. Instance creation, mapping and method lookup
 * take an NdExternalClassMapper, which supplies the environment and type conversion.
 */
package COM.zenvenix.objects.base;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public interface NdExternalClass 
{
	public String getName();
	public NdExternalTypeDescriptor getImplementationClass();
	public NdExternalClass getSuperclass();
	public NdExternalMethod[] getDeclaredMethods();
	public NdExternalMethod[] getAllDeclaredMethods() throws NdInconsistentMethodSignatureException;
	public NdExternalProperty[] getDeclaredProperties();
	public NdExternalProperty[] getAllDeclaredProperties() throws InconsistentPropertyException;
	public NdExternalProperty[] getDeclaredStaticProperties();
	public NdExternalProperty[] getAllDeclaredStaticProperties() throws InconsistentPropertyException;
	public NdExternalValueProperty getDeclaredValueProperty();
	public NdExternalValueProperty getAllDeclaredValueProperties() throws InconsistentPropertyException;
    public String getShortDescription();
    public boolean isExpert();
	public boolean isHidden();
    public String getWarningMessage();
    public boolean isCustomizable();
	public boolean isInstantiable();
 
	/**
	 * Constructor and arguments are untyped Objects, so their form is up to each implementation;
	 * failures can be reflective, I/O or class-loading ones, as the throws clause shows.
	 */
	public NdExternalObject createInstance(NdExternalClassMapper classMapper, Object constructor, Object arguments) throws 
																		InstantiationException,
																		IllegalAccessException,
																		IllegalArgumentException,
																		InvocationTargetException,
																		NdIllegalReturnValueException,
																		IOException,
																		ClassNotFoundException;
	/**
	 * Mapping binds an existing native instance rather than creating one; unmapInstance takes the
	 * same native instance to undo it.
	 */
	public NdExternalObject mapInstance(NdExternalClassMapper classMapper, Object nativeInstance, Object canonicalName) throws InvocationTargetException;
	public NdExternalObject mapInstance(NdExternalClassMapper classMapper, Object nativeInstance, Object[] initArguments, Object canonicalName) throws InvocationTargetException;
	public NdExternalObject mapTransientInstance(NdExternalClassMapper classMapper, Object nativeInstance, Object canonicalName) throws InvocationTargetException;
	public NdExternalObject mapTransientInstance(NdExternalClassMapper classMapper, Object nativeInstance, Object[] initArguments, Object canonicalName) throws InvocationTargetException;
	public void unmapInstance(NdExternalClassMapper classMapper, Object nativeInstance);
 
	/**
	 * Resolves a method by name and argument types, throwing NdAmbiguousMethodException when
	 * several candidates match and NoSuchMethodException when none does.
	 */
	public NdExternalMethod lookupMethod(NdExternalClassMapper classMapper, String name, NdExternalTypeDescriptor[] argTypes) throws 
																	NdAmbiguousMethodException,
																	NoSuchMethodException;
	public NdExternalProperty lookupProperty(String name);
	public NdExternalProperty lookupStaticProperty(String name);
	public NdExternalValueProperty lookupValueProperty();
	public boolean isInterface();
	public NdExternalClass[] getDeclaredInterfaces();
	public boolean isInstance(NdExternalObject externalObject);
	public boolean isAssignableFrom(NdExternalClass externalClass);
}
