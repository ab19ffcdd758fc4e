/*
 * Provides the shared state and text forms of an external property built on Java read and write
 * method wrappers: its name, owning class, enabled and bound flags, and a lazily cached property
 * type. Subclasses supply the value class, value name, type details and whether bound is
 * supported. describeFull and describeSignature both derive an access keyword from which wrappers
 * are present, and describeFull also uses the owner's provider to name the advisor type.
 * setOwnerClass keeps the wrappers' declaring class in step with the owner, and clone gives the
 * copy its own wrapper clones.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.FallbackClassMapper;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.base.NdExternalPropertyBase;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalValueProperty;
import COM.zenvenix.objects.java.NdBeanInfo;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;

////////////////////////////////////////////////////////////////////////
/// JavaPropertyBase
///
/// Base for external properties backed by Java read and write
/// method wrappers.
///
////////////////////////////////////////////////////////////////////////
public abstract class                JavaPropertyBase
extends                       NdExternalPropertyBase 
implements                    Cloneable
{
	static                     String getDescriptorIdentifier(
		 PropertyDescriptor pd)
	{
		return NdBeanInfo.createIdentifierString(pd);
	}
	
	static String getFieldName(Field fd) {
		return fd.getName();
	}
	
	static String getPropertyDisplayName(NdExternalProperty obj) {
		// A Java-backed property is shown by its full description; any other property falls back
		// to its plain name.
		return (obj instanceof JavaPropertyBase
			? ((JavaPropertyBase)obj).describeFull()
			: obj.getName());
	}
	

	// -- Data

	private                   String name;
	private                   boolean bound;
	/**
	 * Set by the constructor and by setOwnerClass. describeFull and describeSignature dereference
	 * it, so it must be non-null before either is called.
	 */
	private                   NdAdvisorExternalJavaClass ownerClass;
	private                   AdvisorJavaMethodBase readMethod;
	private                   AdvisorJavaMethodBase writeMethod;
	private                   boolean enabled;
	/**
	 * Filled on the first getPropertyType call and reused afterwards.
	 */
	private                   NdExternalTypeDescriptor propertyTypeCache;
	
	//Keywords
	static final				  String STATIC_KEYWORD = "static";	
	public static final     String READ_WRITE_KEYWORD = "read/write";
	public static final     String READ_ONLY_KEYWORD = "readonly";
	public static final     String WRITE_ONLY_KEYWORD = "writeonly";

	// -- Constructors/Destructors
	JavaPropertyBase(NdAdvisorExternalJavaClass advisorClass)
	{
		ownerClass = advisorClass;
	}

	// -- Properties
	abstract String getTypeSignature();
	abstract boolean isIndexed();
	abstract boolean isWritableKind();
	abstract String getTypeDescriptor();
	
	// -- Operations
	synchronized    void setReadMethodWrapper(AdvisorJavaMethodBase wrapper) {
		readMethod = wrapper;
	}

	synchronized    void setWriteMethodWrapper(AdvisorJavaMethodBase wrapper) {
		writeMethod = wrapper;
	}

	/**
	 * Reassigning the owner also repoints each wrapper that is present, so the property and its
	 * wrappers report the same declaring class.
	 */
	synchronized    void setOwnerClass(NdAdvisorExternalJavaClass advisorClass) {
		ownerClass = advisorClass;
		if (readMethod != null) {
			readMethod.setDeclaringClass(ownerClass);
		}
		if (writeMethod != null) {
			writeMethod.setDeclaringClass(ownerClass);
		}
	}
	
	synchronized    void setEnabled(boolean enable) {
		enabled = enable;
	}

	public Object               clone()
	{
		Object result = null;
		try { 
			// After the copy, the wrappers are replaced with their own clones so the copy does not
			// share them with this property; the owner class and cached type are not replaced.
			JavaPropertyBase _this = (JavaPropertyBase)super.clone();
			if (readMethod != null) {
				_this.setReadMethodWrapper((AdvisorJavaMethodBase)readMethod.clone());
			}
			if (writeMethod != null) {
				_this.setWriteMethodWrapper((AdvisorJavaMethodBase)writeMethod.clone());
			}
			result = _this;
	   } catch (CloneNotSupportedException ex)
			{
			// this should never happen
			throw new InternalError(ex.toString());
		}
		return result; 
	}
	public String             getModifierSuffix() {return "";}
	public String             getSignatureSuffix() {return "";}

	public synchronized String describeFull()
	{
		// Builds, in order: the localized value-property label for value properties, the static
		// keyword, the access keyword, the advisor type name, the modifier suffix, and the name
		// for non-value properties. Example: a static property named count with only a read method
		// yields "static readonly ", then the type name, the suffix and " count".
		StringBuffer str = new StringBuffer();

		if (this instanceof NdExternalValueProperty) {
			str.append(NdStrings.getString("ValueProperty"));
			str.append(" ");
		}

		if (this.isStatic()) {
			str.append(STATIC_KEYWORD);
			str.append(" ");
		}

		if ((readMethod != null) && (writeMethod != null)) {
			str.append(READ_WRITE_KEYWORD);
		} else if (readMethod != null) {
			str.append(READ_ONLY_KEYWORD);
		} else {
			// Reached when only a write wrapper is set, and also when neither wrapper is set.
			str.append(WRITE_ONLY_KEYWORD);
		}
		
		str.append(" ");

		NdAdvisorExternalJavaClassProvider provider = ownerClass.getProvider();

		// The type name is resolved through a FallbackClassMapper over the owner's provider.
		str.append(NdAdvisorJavaTypes.getAdvisorTypeName(new FallbackClassMapper(provider),
					getPropertyType()));
		str.append(getModifierSuffix());
		
		if (!(this instanceof NdExternalValueProperty)) {
			str.append(" ");
			str.append(getName());
		}

		return str.toString();
	}

	public String             describeSignature() {
		// Works like describeFull but takes the type name relative to the owner's mapped Java
		// class and ends with the signature suffix and the value name instead of the property
		// name; it adds no value-property label.
		StringBuffer description = new StringBuffer();
		if (isStatic()) {
			description.append(STATIC_KEYWORD);
			description.append(" ");
		}

		if ((readMethod != null) && (writeMethod != null)) {
			description.append(READ_WRITE_KEYWORD);
		} else if (readMethod != null) {
			description.append(READ_ONLY_KEYWORD);
		} else {
			description.append(WRITE_ONLY_KEYWORD);
		}
		
		description.append(" ");
		description.append(NdAdvisorExternalJavaClass.getRelativeTypeName(ownerClass.getMappedJavaClass(), 
					getValueClass()));
		description.append(getSignatureSuffix());
		description.append(" ");
		description.append(getValueName());
		return description.toString();
	}

	public String             toString() {
		return describeFull();
	}

	public boolean isEnabled() 
	{
		return enabled;
	}

	public boolean isVirtual() {return false;} 

	public abstract Class getValueClass();
	public abstract String getValueName();

	public NdExternalClass getDeclaringClass() {
		return ownerClass;
	}
	
	public synchronized void setName(String newName) {
		name = newName;
	}
	
	public String getName() {
		return name;
	}

	public abstract boolean supportsBound();
	public synchronized void setBound(boolean bound2) {
		// Turning bound on requires supportsBound, while turning it off is always accepted; the
		// failure message names the property and its declaring class.
		if (bound2 && !supportsBound()) {
			throw new IllegalArgumentException(NdStrings.formatWithTwoArgs(
				"PropertyOfClassDoesNotSupportBound",
				getName(),
				getDeclaringClass().getName()
			));
		}
		bound = bound2;
	}

	public boolean isBound() 
	{
		return bound;
	}

	public synchronized NdExternalTypeDescriptor getPropertyType() {
		// Computed once from getValueClass; a null result is retried on the next call because the
		// cache stays null.
		if (propertyTypeCache == null) {
			propertyTypeCache = 
					NdAdvisorJavaTypes.getAdvisorImplementationType(getValueClass());
		}
		return propertyTypeCache;
	}

	public NdExternalMethod getReadMethod() {
		return readMethod;
	}
	
	public NdExternalMethod getWriteMethod() {
		return writeMethod;
	}
}
