package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;

/**
 * This class represents a property or method data type. The built-in types are:
 * <UL>
 * 	 <LI>boolean
 *   <LI>integer
 * 	 <LI>real
 * 	 <LI>string
 * 	 <LI>date
 * 	 <LI>time
 * 	 <LI>timestamp
 * 	 <LI>duration
 * 	 <LI>money
 * 	 <LI>void
 * 	 <LI>special
 * </UL> 
 * Other types are class types.
 */
public
abstract class NdType extends NdNamedItem
{
	/**
	 * Boolean type name
	 */
	public final static String TYPE_BOOLEAN = "boolean";

	/**
	 * Integer type name
	 */
	public final static String TYPE_INTEGER = "integer";

	/**
	 * Real type name
	 */
	public final static String TYPE_REAL = "real";

	/**
	 * String type name
	 */
	public final static String TYPE_STRING = "string";

	/**
	 * Date type name
	 */
	public final static String TYPE_DATE = "date";

	/**
	 * Time type name
	 */
	public final static String TYPE_TIME = "time";

	/**
	 * Timestamp type name
	 */
	public final static String TYPE_TIMESTAMP = "timestamp";

	/**
	 * Duration type name
	 */
	public final static String TYPE_DURATION = "duration";

	/**
	 * Money type name
	 */
	public final static String TYPE_MONEY = "money";

	/**
	 * Void type name
	 */
	public final static String TYPE_VOID = "void";

	/**
	 * Special type name
	 */
	public final static String TYPE_SPECIAL = "special";

	/**
	 * Package code sets and reads this only through setLinkedType and getLinkedType; it starts
	 * null.
	 */
	private NdType linkedType;

	/**
	 * A type is its own type. It is registered with the agent before any subclass constructor body
	 * runs, so subclass fields are still unset at registration.
	 */
	NdType(NamespaceScope scope, FrameContext sourcePosition, String name)
		throws NdModelException
	{
		super(scope, sourcePosition, name, null, false);
		setType(this);
		getAgent().appendType(this);
	}

	/**
	 * Shallow copy: the new array holds the same NdType instances. An empty array gives an empty
	 * array, and a null array throws NullPointerException.
	 */
	static final NdType[]
	copyTypes(NdType[] types)
	{
		NdType[] copy = new NdType[types.length];
		System.arraycopy(types, 0, copy, 0, types.length);
		return copy;
	}

	/**
	 * Returns true if values of this type can be assigned to the specified type without conversion:
	 * the types are the same, or this is the null type and the target is a class type or string.
	 * 
	 * @param type a type definition
	 * @return true if values of this type can be assigned directly to the specified type.
	 */
	public boolean
	directlyAssignableTo(NdType type)
	{
		// Types are compared by reference, so each built-in type must be the agent's single
		// instance.
		if (this == type)
			return true;

		// The null type goes to class types and string only, never to numeric, boolean or
		// date-like types.
		if (this == getAgent().getNullTypeInternal())
		{
			if (type instanceof AbstractClassDefinition
					|| type == getAgent().getStringType())
				return true;
		}

		return false;
	}

	/**
	 * Same as directlyAssignableTo but also allows special values to class types
	 * and integer values to real.
	 * 
	 * @param type
	 * @return true if values of this type can be assigned to the specified type with possible type conversion.
	 */
	public final boolean
	implicitlyAssignableTo(NdType type)
	{
		if (directlyAssignableTo(type))
			return true;

		// The special type converts to class definitions and class reference types, but not to
		// primitive types.
		if (this == getAgent().getSpecialTypeInternal()
				&&
				(
						type instanceof AbstractClassDefinition
						|| type instanceof NdEnumeration
		)
		)
			return true;

		// Integer widens to real; real to integer is not implicit.
		if (this == getAgent().getIntegerType() && type == getAgent().getRealType())
			return true;

		return false;
	}

	/**
	 * Returns true if this type is integer or real.
	 */
	public final boolean
	isNumeric()
	{
		if (this != getAgent().getIntegerType() && this != getAgent().getRealType())
			return false;
		return true;
	}

	/**
	 * Returns true if this type is numeric, string, date, time, timestamp, duration or money.
	 */
	public final boolean
	isComparable()
	{
		if (!isNumeric()
				&&
				this != getAgent().getStringType()
				&&
				this != getAgent().getDateTypeInternal()
				&&
				this != getAgent().getTimeTypeInternal()
				&&
				this != getAgent().getTimestampTypeInternal()
				&&
				this != getAgent().getDurationTypeInternal()
				&&
				this != getAgent().getMoneyTypeInternal())
			return false;
		return true;
	}

	/**
	 * Returns true if this type is boolean or one of the comparable types.
	 */
	public final boolean
	isPrimitive()
	{
		// Same list as isComparable plus boolean; keep the two in step. Void and special are not
		// primitive.
		if (this != getAgent().getBooleanType()
				&&
				!isNumeric()
				&&
				this != getAgent().getStringType()
				&&
				this != getAgent().getDateTypeInternal()
				&&
				this != getAgent().getTimeTypeInternal()
				&&
				this != getAgent().getTimestampTypeInternal()
				&&
				this != getAgent().getDurationTypeInternal()
				&&
				this != getAgent().getMoneyTypeInternal())
			return false;
		return true;
	}

	/**
	 * Returns the corresponding external class for this advisor type
	 * @return	the corresponding external class
	 */
	public abstract NdExternalClass
	getExternalClass();

	/**
	 * Returns the corresponding external type descriptor for this advisor type
	 * @return	the corresponding external type descriptor
	 */
	public NdExternalTypeDescriptor
	getExternalTypeDescriptor()
	{
		// Primitive and special types are looked up by name alone; all other types also need the
		// agent.
		if (isPrimitive() || isSpecial())
		{
			NdExternalTypeDescriptor
					externalTypeDescriptor = NdAdvisorPrimitiveJavaTypeDescriptor
							.getAdvisorPrimitiveTypeDescriptor(getName());

			return externalTypeDescriptor;
		}

		NdExternalTypeDescriptor
				externalTypeDescriptor = NdAdvisorInternalTypeDescriptor
						.getAdvisorInternalTypeDescriptor(getAgent(), getName());

		return externalTypeDescriptor;
	}

	public final boolean
	isVoid()
	{
		if (this != getAgent().getVoidType())
			return false;
		return true;
	}

	public final boolean
	isBoolean()
	{
		if (this != getAgent().getBooleanType())
			return false;
		return true;
	}

	public final boolean
	isInteger()
	{
		if (this != getAgent().getIntegerType())
			return false;
		return true;
	}

	public final boolean
	isReal()
	{
		if (this != getAgent().getRealType())
			return false;
		return true;
	}

	public final boolean
	isString()
	{
		if (this != getAgent().getStringType())
			return false;
		return true;
	}

	public final boolean
	isDate()
	{
		if (this != getAgent().getDateTypeInternal())
			return false;
		return true;
	}

	public final boolean
	isTime()
	{
		if (this != getAgent().getTimeTypeInternal())
			return false;
		return true;
	}

	public final boolean
	isTimestamp()
	{
		if (this != getAgent().getTimestampTypeInternal())
			return false;
		return true;
	}

	public final boolean
	isDuration()
	{
		if (this != getAgent().getDurationTypeInternal())
			return false;
		return true;
	}

	public final boolean
	isMoney()
	{
		if (this != getAgent().getMoneyTypeInternal())
			return false;
		return true;
	}

	public final boolean
	isSpecial()
	{
		if (this != getAgent().getSpecialTypeInternal())
			return false;
		return true;
	}

	/**
	 * Converts a given value to the type specified by this type.
	 *
	 * @param value the value to be converted to this type.
	 * @return the converted value.
	 * @throws NdRuntimeException if the conversion is impossible.
	 */
	public Object
	convertValue(Object value)
	{
		// boolean values are compared with equals and mapped to the canonical instances
		if (this == getAgent().getBooleanType() && value != null)
		{
			if (value.equals(Boolean.TRUE))
				return Boolean.TRUE;
			if (value.equals(Boolean.FALSE))
				return Boolean.FALSE;
		}

		NdType valueType = getAgent().getValueType(value);

		// This runs before the null test, so null gets through only when its value type is
		// directly assignable here.
		if (valueType.directlyAssignableTo(this))
			return value;
		if (value == null)
			throw new NdRuntimeException(nullObjectMessage());

		// Assumes integer values are Long and real values are Double. Real to integer truncates
		// toward zero: 2.9 gives 2 and -2.9 gives -2.
		if (valueType == getAgent().getIntegerType() && this == getAgent().getRealType())
			return new Double(((Long) value).doubleValue());
		else if (valueType == getAgent().getRealType() && this == getAgent().getIntegerType())
			return new Long(((Double) value).longValue());
		return convertFromObject(value);
	}

	/**
	 * Only an NdObject going to a class reference type can convert, through its class's value
	 * property. Every other case throws.
	 */
	Object
	convertFromObject(Object value)
	{
		// The following code is used to get the internal base value of an NdObject
		if (value instanceof NdObject && (this instanceof NdEnumeration))
		{
			NdObject ndObject = (NdObject) value;
			NdProperty valueProperty = ndObject.getNdClass().getValueProperty();

			if (valueProperty != null)
			{
				Object objectValue = null;
				try
				{
					objectValue = ndObject.getPropertyObjectValue(valueProperty);
					// The property value goes back through convertValue, so a nested NdObject is
					// unwrapped again.
					objectValue = this.convertValue(objectValue);
					return objectValue;
				}
				catch (NdValueException e)
				{
					// A value status such as unknown or unavailable becomes a runtime failure
					// here.
					throw new NdRuntimeException(invalidObjectMessage(value));
				}
			}
		}

		throw new NdRuntimeException(invalidObjectMessage(value));
	}

	String
	invalidObjectMessage(Object value)
	{
		// Localized prefix followed by the value's string form.
		return new StringBuffer(String.valueOf(NdStrings.getString("InvalidNativeObjectType")))
		.append(value)
		.toString();
	}

	String
	nullObjectMessage()
	{
		return NdStrings.getString("NullNativeObject");
	}

	/**
	 * Same result as implicitlyAssignableTo, but the check holds this type's lock.
	 */
	public synchronized final boolean
	isAssignableTo(NdType type)
	{
		return implicitlyAssignableTo(type);
	}

	final NdType
	getLinkedType()
	{
		return linkedType;
	}

	final void
	setLinkedType(NdType linkedType)
	{
		this.linkedType = linkedType;
	}

	public final NdType
	asNdType()
	{
		return this;
	};

	abstract void
	resolveReferences()
		throws NdModelException;

	abstract void
	clearReferences();
}
