package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.base.NdExternalTypeConversionDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.base.NdTypeConverter;
import COM.zenvenix.objects.base.BaseWrappedException;
import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.utilities.NdWrappedRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/***************************************************************************

     Name:	 NdObject
     Title:	 Abstract Superclass of All Object Instances

****************************************************************************/

public abstract class NdObject extends NdBaseObject
{
	// Frames of prior and current property values
	private RuleFrame priorValues;
	/**
	 * priorValues stays null until the first non-deferred change or deletion, and selectValueSet
	 * falls back to currentValues while it is null.
	 */
	private RuleFrame currentValues;

	// Instance number within the class
	private int instanceNumber;

	// Sequence number of this object
	private int sequence;

	// Owning agent and classes
	private NdRuleAgent agent;
	/**
	 * Only changeClass reassigns ndClass, after unlinking the object from the old class's instance
	 * chain.
	 */
	private NdClass ndClass;
	private NdClass originalClass;

	// Neighbours in the class instance chain
	private NdObject previousObject;
	/**
	 * previousObject and nextObject link the instance chain shared across the class hierarchy.
	 */
	private NdObject nextObject;

	// Link in the agent's pending object list
	private NdObject pendingObject;

	// Deferred property updates
	private boolean deferredUpdate;

	// Pending property events
	private NdPropertyEvent pendingEvents;

	// Object exchanged while this object is transient
	private NdObject transientObject;

	// Generation of the current value frame
	private int valueVersion;

	// Custom name of this object
	private String customName;

	// Table of pending changed properties
	private Hashtable pendingChanges;

	// Constants
	private final static String NAME_PROPERTY_KEY = "$name";

	// Flag to allow updates from predicates
	private boolean predicateWritable;

	// Debugging flag to update on every change
	private boolean updateOnChange = false;

	// Reference counts for lifecycle control
	private int vitalRefCount;
	/**
	 * refCount includes vital references. With lifecycle control, reaching zero releases children
	 * and deletes the object.
	 */
	private int refCount;
	/**
	 * A non-zero transientCount blocks deletion in checkLifeCycle and guards hooks during creation
	 * and deletion.
	 */
	private int transientCount;

	// Object origin
	private int origin;

	// Object origin constants
	private final static int ORIGIN_NONE 			= 0;
	/**
	 * origin decides how endTransient, applyExplicitDelete and abortOperation release the object.
	 */
	private final static int ORIGIN_EXPLICIT 		= 1;
	private final static int ORIGIN_OPERATION 		= 2;
	private final static int ORIGIN_LOCAL 			= 3;
	private final static int ORIGIN_TRANSIENT_LOCAL = 4;

	// Flag used to indicate that this object is system related
	private boolean systemFlag;

	// Cache of properties found by name
	private Hashtable propertyCache;

	// Shared event used to wake up the advisor
	private static NdAdvisorControlEvent wakeUpEvent = null;

	private boolean unusedFlag;

	// True once the collection items have been loaded
	private boolean collectionLoaded;

	/***************************************************************************

	  Method:	 NdObject

	***************************************************************************/

	NdObject(NdClass nc, RuleActivation context)
	{
		// Capture agent and class
		agent = nc.getAgent();
		// sequence is unique within the agent. instanceNumber is per class and stays 0 for static
		// objects, which therefore have no "#" suffix in their names.
		sequence = agent.nextObjectCreateId();
		ndClass = nc;
		originalClass = nc;

		// Allocate value arrays
		priorValues = null;
		// The frame exists before the agent schedules the object. currentValues becomes null only
		// on deletion, and most accessors treat null as deleted.
		currentValues = RuleFrame.forObject(this);

		// Schedule link to value arrays
		agent.scheduleObject(this);

		// Link into class or static object
		if (ndClass instanceof NdStaticObjectClass)
			ndClass.setStaticObject(this);
		else
			this.instanceNumber = ndClass.nextSequence();

		// The pending change list is lazily allocated
		pendingChanges = null;

		// Link this object to earlier ones
		abortStaleOperationsLinks();
	}

	/***************************************************************************

	  Method:	 initializeObject

	***************************************************************************/

	final void initializeObject(RuleActivation context)
	{
		// A non-null context is required because its bindings and validity are read below.
		NdBaseObject.assert_(context != null);

		// The transient hold lets creation hooks run and satisfies the assertion in
		// callInitializedHandlers. finally restores it if an initializer throws.
		try
		{
			// Allow hooks within this object to work
			transientCount++;

			// Notify created class of object
			agent.fireClassEvent(this, 171);

			// Notify class of object
			ndClass.fireObjectEvent(NdObjectEvent.obtain(
				agent, context.getBindings(), this, NdObjectEvent.CREATE));

			// Execute class initializers for this included object
			// which were attached to properties in the given context
			// This call may abort the context
			ndClass.runInitializers(this, context);

			// Call all "initialized" methods in this class and its
			// superclasses
			if (!context.isInvalid())
				callInitializedHandlers(context);
		}
		finally
		{
			transientCount--;
		}
	}

	/***************************************************************************

	  Method:	 callInitializedHandlers

	***************************************************************************/

	public void callInitializedHandlers(RuleActivation context)
	{
		// With lifecycle control, something must keep the object alive while handlers run.
		NdBaseObject.assert_(transientCount > 0 || refCount > 0 ||
			!agent.controlObjectLifeCycle());

		// Notify initialized class of object
		agent.fireClassEvent(this, 173);

		// Mark collection contents for refresh
		collectionDirty = true;
	}

	/***************************************************************************

	  Method:	 equals/hashCode

	***************************************************************************/

	public final boolean equals(Object other)
	{
		// equals and hashCode are both final and delegate together, so subclasses cannot split
		// them. Objects serve as Hashtable keys in pendingChanges and as item subscripts.
		return (super.equals(other));
	}

	public final int hashCode()
	{
		return (super.hashCode());
	}

	/***************************************************************************

	  Method:	 delete

	***************************************************************************/

	public final void delete()
	{
		// Ensure that auto-delete is off
		NdBaseObject.assert_(!agent.controlObjectLifeCycle());

		// Ensure that we are not static
		NdBaseObject.assert_(!(ndClass instanceof NdStaticObjectClass));

		// Delete this object
		deleteObject();
	}

	/***************************************************************************

	  Method:	 propertyIndex (fast)

	***************************************************************************/

	private int propertyIndex(NdProperty property)
	{
		// Slots at or beyond the class's fact size are treated as invalid by the callers.
		return (ndClass.getPropertySlot(property));
	}

	/***************************************************************************

	  Method:	 selectValueSet

	***************************************************************************/

	private RuleFrame selectValueSet(boolean current)
	{
		// Select value set matching time
		return (current ? currentValues : deferredUpdate && priorValues != null ? priorValues : currentValues);
	}

	/***************************************************************************

	  Method:	 readValue

	***************************************************************************/

	private Object readValue(RuleFrame frame, NdProperty property, boolean update)
	{
		NdBaseObject.assert_(frame != null);
		// The prior frame is a read-only snapshot. An updating read may store into the frame, so
		// it must target current values.
		NdBaseObject.assert_(!update || frame != priorValues);

		// Get current value
		Object value = frame.loadProperty(property);

		// If not indexed then done
		if (!(value instanceof IndexedPropertyValue))
			return (value);

		// Get the raw value and return it (if no update needed)
		IndexedPropertyValue indexedValue = (IndexedPropertyValue) value;
		// Without update the value recorded in the wrapper is returned as is. The element for the
		// current valueVersion is not fetched or compared.
		Object oldValue = indexedValue.getValue();
		if (!update)
			return (oldValue);

		// Get the new (current) value
		Object newValue = indexedValue.getElement(valueVersion);

		// Apply new value
		boolean valueChanged = !areValuesEqual(oldValue, newValue);
		// applyValue may replace currentValues with a new copy, so frame is redirected to it.
		// Otherwise the store below would land in the frame just retained as priorValues.
		if (valueChanged)
			frame = applyValue(property, newValue);

		// Update references
		if (property.isIndexed())
		{
			// New element references are taken before old ones are dropped. An object held in both
			// the old and new value then never passes through a zero count, which could delete it
			// mid-update.
			for (Enumeration values = ((IndexedPropertyValues) newValue).
				enumerateValues(); values.hasMoreElements();)
			{
				adjustReferences(property, null, values.nextElement());
			}
			for (Enumeration values = ((IndexedPropertyValues) oldValue).
				enumerateValues(); values.hasMoreElements();)
			{
				adjustReferences(property, values.nextElement(), null);
			}
		}
		else
			adjustReferences(property, oldValue, newValue);

		// Store new value
		frame.setValue(property, newValue);

		// If changed then trigger notify
		if (valueChanged)
			property.notifyHandlers(this, oldValue);

		// Return new value
		return (newValue);
	}

	/***************************************************************************

	  Method:	 applyIndexes

	***************************************************************************/

	private Object applyIndexes(Object value, Object[] indices)
	{
		// A null index list means the whole value.
		if (indices == null)
			return (value);
		else
			return (((IndexedPropertyValues) value).getValue(indices));
	}

	/***************************************************************************

	  Method:	 readIndexedValue

	***************************************************************************/

	private Object readIndexedValue(RuleFrame frame, NdProperty property,
		Object[] indices, boolean update)
	{
		return (applyIndexes(readValue(frame, property, update), indices));
	}

	/***************************************************************************

	  Method:	 updatePropertiesNamed

	***************************************************************************/

	private void updatePropertiesNamed(String name, Object[] indices)
	{
		// The cache is keyed by name and discarded only when changeClass moves to a different
		// class.
		NdProperty[] properties = null;

		// Lazily allocate cache
		if (propertyCache == null)
			propertyCache = new Hashtable();
		else
			properties = (NdProperty[]) propertyCache.get(name);

		// If previous search then walk it quickly
		if (properties == null)
		{
			// Collect properties up hierarchy
			Hashtable classes = new Hashtable();
			// localProperties is a set that stops one property reached through several paths from
			// being updated twice. classes holds visited classes so shared interfaces are searched
			// once.
			Hashtable localProperties = new Hashtable();
			// On a cache miss the search updates each property it finds as it goes, so the else
			// branch is only for later calls. The cached array follows Hashtable key order, not
			// hierarchy order.
			collectPropertiesNamed(ndClass, name, indices, classes, localProperties);

			// Construct and install new array
			Enumeration keys = localProperties.keys();
			properties = new NdProperty[localProperties.size()];
			for (int i = 0; keys.hasMoreElements(); i++)
				properties[i] = (NdProperty) keys.nextElement();
			propertyCache.put(name, properties);
		}
		else
		{
			// Update each cached property
			for (int i = 0, n = properties.length; i < n; i++)
				updateProperty(properties[i], indices);
		}
	}

	/***************************************************************************

	  Method:	 collectPropertiesNamed

	***************************************************************************/

	private void collectPropertiesNamed(NdClass nc,
		String name, Object[] indices, Hashtable classes, Hashtable localProperties)
	{
		NdProperty property;

		// Search for defined value property
		if (name.equals("$value"))
			property = nc.getDeclaredValueProperty();
		else
			property = nc.getDeclaredProperty(name);

		// If found then read property
		if (property != null)
		{
			NdProperty lp = (NdProperty) localProperties.get(property);
			if (lp == null)
			{
				updateProperty(property, indices);
				localProperties.put(property, property);
			}
		}

		// Recurse up structure
		classes.put(nc, nc);
		for (NdClass interfaze : nc.getDeclaredInterfaces())
		{
			NdClass found = (NdClass) classes.get(interfaze);
			if (found == null)
				collectPropertiesNamed(interfaze, name, indices,
					classes, localProperties);
		}
		// Anonymous dynamic classes also search their implemented classes, like declared
		// interfaces.
		if (nc instanceof AnonymousDynamicClass)
		{
			AnonymousDynamicClass dc = (AnonymousDynamicClass) nc;
			Vector v = dc.getImplementedClasses();
			int n = v.size();
			for (int i = 0; i < n; i++)
			{
				NdClass interfaze = (NdClass) v.elementAt(i);
				NdClass found = (NdClass) classes.get(interfaze);
				if (found == null)
					collectPropertiesNamed(interfaze, name, indices,
						classes, localProperties);
			}
		}
		// The parent is searched last, after interfaces, and skipped if already visited through
		// another path.
		nc = nc.getParent();
		if (nc != null)
		{
			NdClass found = (NdClass) classes.get(nc);
			if (found == null)
				collectPropertiesNamed(nc, name, indices, classes, localProperties);
		}
	}

	/***************************************************************************

	  Method:	 updateProperty

	***************************************************************************/

	private void updateProperty(NdProperty property, Object[] indices)
	{
		// Get current value (or null if detached)
		Object oldValue = currentValues.loadProperty(property);

		// If this is a detached property then lazily create a fixed
		// accessor for it and install in this object for future use
		if (!agent.controlObjectLifeCycle() && property.isIndexed() &&
			indices == null)
		{
			// The detached path needs a getter: the accessor reads live values for the current
			// generation.
			NdBaseObject.assert_(property.getReadMethod() != null);
			IndexedPropertyAccessor accessor = new IndexedPropertyAccessor(this, property, valueVersion);
			// applyValue may swap in a new currentValues frame. The setValue that follows reads
			// the field again so the accessor lands in that frame.
			applyValue(property, accessor);
			currentValues.setValue(property, accessor);
		}

		// Otherwise, get or clone a writable copy
		else
		{
			IndexedPropertyValue newValue;
			if (oldValue instanceof IndexedPropertyValue)
				newValue = (IndexedPropertyValue) oldValue;
			else
			{
				// A plain value is wrapped once so later indexed readings can update it in place.
				// The wrapper is stored through applyValue so a change event is recorded.
				newValue = new IndexedPropertyValue(this, property, oldValue);
				applyValue(property, newValue);
				currentValues.setValue(property, newValue);
			}

			// Update it from the value returned by the new reading call
			if (property.isIndexed())
				newValue.putIndexedValue(indices);
		}

		// Rebuild collection items when the value changes
		if (property.isValue() && this.isCollection() && !this.isNotifyingCollection())
			rebuildItems();

		// Notify handlers
		property.notifyHandlers(this, oldValue);
	}

	/***************************************************************************

	  Method:	 updateClassProperties

	***************************************************************************/

	private void updateClassProperties(NdClass nc)
	{
		// Superclass properties are refreshed before subclass properties.
		if (nc.getParentClass() != null)
			updateClassProperties(nc.getParentClass());
		for (NdProperty property : nc.getOwnProperties())
			if (property.getReadMethod() != null)
				updatePropertiesNamed(property.getName(), null);
	}

	/***************************************************************************

	  Method:	 fetchProperty

	***************************************************************************/

	Object fetchProperty(NdProperty property)
	{
		// Return an unsupported property if no public accessors available
		if (property.getReadMethod() == null)
		{
			// If indexed then return an accessor
			if (property.isIndexed())
				return (new UnsupportedPropertyAccessor(this, property));

			// Otherwise, return unknown
			else
				return (NdValueException.UNKNOWN);
		}

		// If this property is indexed then return an indexed accessor
		if (property.isIndexed())
			return (new IndexedPropertyAccessor(this, property, valueVersion));

		// Read the property value now and track its reference
		Object value = invokeGetter(property, null);
		// Only unindexed getter results gain a reference here. Indexed properties return an
		// accessor bound to the current valueVersion.
		adjustReferences(property, null, value);
		return (value);
	}

	/***************************************************************************

	  Method:	 refreshClassValues

	***************************************************************************/

	private void refreshClassValues(Statement expression, NdClass nc)
	{
		// Parent classes are refreshed first. The declared value property is refreshed before the
		// class's own properties.
		if (nc.getParentClass() != null)
			refreshClassValues(expression, nc.getParentClass());

		// Refresh default value property if any
		NdProperty property = nc.getDeclaredValueProperty();
		if (property != null && property.getReadMethod() != null)
			readValue(currentValues, property, true);

		// Refresh own properties
		for (NdProperty prop : nc.getOwnProperties())
			if (prop.getReadMethod() != null)
				readValue(currentValues, prop, true);
	}

    /**
     * Messages take the form "get Name#2.prop: cause".
     */
    private NdRuntimeException newGetException(NdProperty prop, Throwable e)
    {
        return (new NdRuntimeException(e, "get " + this + "." +
            prop+ ": " + e));
    }

    private NdRuntimeException newSetException(NdProperty prop, Throwable e)
    {
        return (new NdRuntimeException(e, "set " + this + "." +
            prop+ ": " + e));
    }

	/***************************************************************************

	  Method:	 invokeGetter

	***************************************************************************/

	Object invokeGetter(NdProperty prop, Object[] indices)
	{
		// Ignore if initializing
		if (currentValues == null)
			return ((Object) NdValueException.UNAVAILABLE);

		// Call getter
		Object result = null;
		// error is set only for Errors, so the finally block skips filtering and listener
		// notification while an Error propagates.
		Error error = null;
		try
		{
			// Non-indexed properties pass null indices to the read method.
			result = prop.getReadMethod().invoke(agent, (NdExternalObject) this,
				(Object[]) indices);

			// Canonicalize boolean results
			if (prop.getDeclaredType() == agent.getBooleanTypeInternal())
			{
			    // Equal Boolean results are replaced with the shared constants. Identity checks,
			    // such as the a == b shortcut in areValuesEqual, then succeed.
			    if (Boolean.TRUE.equals(result))
			        result = (Object) Boolean.TRUE;
			    else
			    if (Boolean.FALSE.equals(result))
			        result = (Object) Boolean.FALSE;
			}
		}
		catch (InvocationTargetException e)
		{
			// The getter's own exception is unwrapped. Errors and evaluation exceptions rethrow
			// unchanged. Value exceptions become the returned value so unknown or unavailable
			// states flow on as values. Anything else is wrapped with the property name.
			Throwable thrown = e.getTargetException();

			// Rethrow errors and evaluation exceptions unwrapped
			if (thrown instanceof Error)
			{
				error = (Error) thrown;
				throw (error);
			}
			else
			if (thrown instanceof EvaluationException)
				throw ((EvaluationException) thrown);

			// If NdValueException then use it
			else if (thrown instanceof NdValueException)
				result = (NdValueException) thrown;

			// Unwrap and use value if wrapped
			else if (thrown instanceof NdWrappedValueException)
				result = ((NdWrappedValueException)
					thrown).getSourceValueException();

			// Wrap all other exceptions
			else
				throw newGetException(prop, thrown);
		}
		catch (NdIllegalReturnValueException e)
		{
			throw newGetException(prop, e);
		}
		catch (IllegalAccessException e)
		{
			throw newGetException(prop, e);
		}
		catch (IllegalArgumentException e)
		{
			throw newGetException(prop, e);
		}
		catch (Error e)
		{
			// Allow finally access, then rethrow
			error = e;
			throw e;
		}
		finally
		{
			// If no errors then filter
			if (error == null)
			{
				// Apply filter if present
				if (prop instanceof NdFilterableProperty)
					result = ((NdFilterableProperty) prop).applyFilter(result);

				// Notify any listeners of the read
				if (agent.hasNdExternalAccessListeners())
				{
				    NdExternalAccessEvent event = new NdExternalAccessEvent(
				        this, prop, prop.getReadMethod(),
				        0,
				        result, null);
				    agent.notifyExternalAccessEvent(event);
				}
			}
		}
		return (result);
	}

	/***************************************************************************

	  Method:	 invokeSetter

	***************************************************************************/

	private void invokeSetter(NdProperty prop, Object[] indices, Object value)
	{
		// Ignore if initializing
		if (currentValues == null)
			return;

		// Apply reverse filter if present
		Object originalValue = value;
		if (prop instanceof NdFilterableProperty)
			value = ((NdFilterableProperty) prop).applyReverseFilter(value);

		// If no movement and value is a NdValueException
		// then skip the call
		if (value instanceof NdValueException &&
		    areEqual(originalValue, value))
		    return;

		// Allocate parameter list
		Object[] parms = null;
		if (indices != null)
		{
			// Indices come first and the value last, so indices [a, b] give parameters [a, b,
			// value].
			parms = new Object[indices.length + 1];

			for (int i = 0; i < indices.length; i++)
				parms[i] = indices[i];

			parms[indices.length] = value;
		}
		else
		{
			// Allocate new array and initialize it
			parms = new Object[1];
			parms[0] = value;
		}

		// Invoke the write method and wrap failures
		Error error = null;
		try
		{
			prop.getWriteMethod().invoke(agent, (NdExternalObject) this,
				(Object[]) parms);
		}
		catch (InvocationTargetException e)
		{
			Throwable thrown = e.getTargetException();

			// Rethrow errors and evaluation exceptions unwrapped
			if (thrown instanceof Error)
			{
				error = (Error) thrown;
				throw (error);
			}
			else
			if (thrown instanceof EvaluationException)
				throw ((EvaluationException) thrown);

			// Rethrow errors with more info
			throw newSetException(prop, thrown);
		}
		catch (NdIllegalReturnValueException e)
		{
			throw newSetException(prop, e);
		}
		catch (IllegalAccessException e)
		{
			throw newSetException(prop, e);
		}
		catch (IllegalArgumentException e)
		{
			throw newSetException(prop, e);
		}
		catch (Error e)
		{
			// Allow finally access, then rethrow
			error = e;
			throw e;
		}
		finally
		{
			// Notify any listeners of the write
			if (error == null && agent.hasNdExternalAccessListeners())
			{
			    NdExternalAccessEvent event = new NdExternalAccessEvent(
			        this, prop, prop.getWriteMethod(),
			        1,
			        null, parms);
			    agent.notifyExternalAccessEvent(event);
			}
		}
	}

	/***************************************************************************

	  Method:	 getRawPropertyValue

	***************************************************************************/

	public final Object getRawPropertyValue(NdProperty property, boolean current)
	{
		// Get values array
		RuleFrame values = selectValueSet(current);
		// Current reads use currentValues. Prior reads use priorValues only while deferred and
		// present. A deleted object reads as unknown.
		if (values == null)
			return ((Object) NdValueException.UNKNOWN);

		// Ensure valid property
		if (propertyIndex(property) >= ndClass.computeFactSize())
			throw internalError("invalid property: " + property + ", on: " + this);

		// Always read unindexed value
		return (readValue(values, property, false));
	}

	/***************************************************************************

	  Method:	 getCurrentPropertyValue

	***************************************************************************/

	public Object getCurrentPropertyValue(NdProperty property, Object[] indices)
	{
		// Get value if array available
		if (currentValues != null)
			return (readIndexedValue(currentValues, property, indices, false));
		else
			return (NdValueException.UNKNOWN);
	}

	/***************************************************************************

	  Method:	 getCurrentPropertyValue

	***************************************************************************/

	public Object getCurrentPropertyValue(NdProperty property)
	{
		return (getCurrentPropertyValue(property, null));
	}

	/***************************************************************************

	  Method:	 getValue

	***************************************************************************/

	private Object getValue(Statement expression, NdProperty property,
		Object[] indices, boolean current, boolean matched) throws NdValueException
	{
		// Get values frame
		RuleFrame values = selectValueSet(current);
		if (values == null)
			throw NdValueException.UNKNOWN;

		// Ensure valid property
		if (propertyIndex(property) >= ndClass.computeFactSize())
			throw internalError("invalid property: " + property + ", on: " + this);

		// Read and capture value as 'current'
		boolean update = current && !agent.isPropagating();
		// Only current reads outside propagation may reconcile indexed values. That reconciliation
		// can call applyChange, which is not allowed during propagation.
		Object value = readIndexedValue(values, property, indices, update);

		// If unknown and needed handlers exist then call them
		if (value == NdValueException.UNKNOWN && !matched &&
			property.hasNeededHandler(this))
		{
			// Should only occur on current time
			NdBaseObject.assert_(current);

			// Call handlers which mark properties as needed
			property.callNeededHandlers(this);

			// Reread value now that needed state changed
			values = selectValueSet(current);
			// Needed handlers may have assigned values and rotated frames, so the frame is
			// selected again and read under the same update rule.
			NdBaseObject.assert_(values != null);
			value = readIndexedValue(values, property, indices, update);
		}

		// Trigger change notification for current reads
		if (current)
			ndClass.firePropertyChange(expression, this, property,
				64, value);

		// Dispatch exceptions as values to enable matching and testing
		if (value instanceof NdValueException)
			throw ((NdValueException) value);
		else
			return (value);
	}

	/***************************************************************************

	  Method:	 evaluateProperty

	***************************************************************************/

	public Object evaluateProperty(RuleActivation context, NdProperty property)
		throws NdValueException
	{
		return (getValue(context.getBindings(), property, null,
			context.isCurrent(), context.isMatched()));
	}

	/***************************************************************************

	  Method:	 getPropertyValue

	***************************************************************************/

	public final Object getPropertyValue(Statement expression,
		NdProperty property, Object[] indices, boolean current) throws NdValueException
	{
		// matched is true on this path, so needed handlers are never called from it. Only
		// evaluateProperty passes the context's matched state.
		return (getValue(expression, property, indices, current, true));
	}

	/***************************************************************************

	  Method:	 getPropertyValue

	***************************************************************************/

	public final Object getPropertyValue(Statement expression,
		NdProperty property, boolean current) throws NdValueException
	{
		return (getPropertyValue(expression, property, null, current));
	}

	/***************************************************************************

	  Method:	 findOrAddEvent

	***************************************************************************/

	private NdPropertyEvent findOrAddEvent(NdProperty property, NdIndexedPropertyIndex index,
		Object value)
	{
		// Reuse existing event if possible
		for (NdPropertyEvent event = pendingEvents; event != null; event = event.getSavedEvent())
		{
			// An event is reused when it has the same property and either both are unindexed or
			// the indices are equal. New events are pushed at the head, so the list runs newest
			// first.
			if (event.getProperty() == property && ((event.getIndexedPropertyIndex() == null && index == null) ||
			    (event.getIndexedPropertyIndex() != null && index != null && event.getIndexedPropertyIndex().equals(index))))
			{
				// The reused event keeps its index and takes the latest value.
				event.setValue(value);
				return (event);
			}
		}

		// Otherwise allocate new event
		NdPropertyEvent event = NdPropertyEvent.createIndexed(agent, null,
			this, property, index, 32, value, pendingEvents);
		pendingEvents = event;
		return (event);
	}

	/***************************************************************************

	  Method:	 propertyNeedsPropagation

	***************************************************************************/

	public final boolean propertyNeedsPropagation(NdProperty property)
	{
		// If no prior properties then must always propagate
		if (priorValues == null || currentValues == null)
			return (true);

		// Compare prior and current values
		Object priorValue = readValue(priorValues, property, false);
		// Propagation is needed only when the prior and current values differ under
		// areValuesEqual. It is always needed without both frames.
		Object currentValue = readValue(currentValues, property, false);
		if (areValuesEqual(priorValue, currentValue))
			return (false);

		// Otherwise they differ
  		return (true);
	}

	/***************************************************************************

	  Method:	 postChangeEvent

	***************************************************************************/

	private void postChangeEvent(NdProperty property, Object[] indices)
	{
		// Send object notification
		if (indices == null)
			ndClass.firePropertyChange(null, this, property, 256, null);
		else
			ndClass.firePropertyIndexedChange(null, this, property,
				new NdIndexedPropertyIndex(indices), 256, null);

		// Post a shared control event to wake up the advisor
		try
		{
			// First time have to allocate a wake-up event
			if (wakeUpEvent == null)
				wakeUpEvent = new NdAdvisorControlEvent(0);

			// One static event is created lazily and posted for every change from every object.
			// Posting can be interrupted, and that is rethrown unchecked.
			agent.getExternalEventManager().postEvent(wakeUpEvent);
		}
		catch (InterruptedException e)
		{
			throw new NdWrappedRuntimeException(
			    NdStrings.getString(
			        "ExceptionPostingWakeUpEventForPropertyChange"), e);
		}
	}

	/***************************************************************************

	  Method:	 notifyPropertyChange

	***************************************************************************/

	// Note that an element of an indexed property changed from oldValue
	void notifyPropertyChange(NdProperty property, Object oldValue, Object newValue)
	{
		if (!areValuesEqual(oldValue, newValue))
			ndClass.firePropertyChange(null, this, property, 256, oldValue);
	}

	/***************************************************************************

	  Method:	 refreshAllProperties

	***************************************************************************/

	// Fully refresh all properties in this object
	private void refreshAllProperties()
	{
		// Refresh recorded property array
		if (currentValues != null)
			updateClassProperties(ndClass);
	}

	/***************************************************************************

	  Method:	 refreshPropertyWith

	***************************************************************************/

	// Fully refresh the property by querying and combining its values
	private void refreshPropertyWith(NdProperty property, Object[] indices)
	{
		// If active and has a valid getter then get
		if (currentValues != null && property.getReadMethod() != null)
			updatePropertiesNamed(property.getName(), indices);
	}

	/***************************************************************************

	  Method:	 refreshProperty

	***************************************************************************/

	// Fully refresh the property by querying and combining its values
	private void refreshProperty(NdProperty property)
	{
		refreshPropertyWith(property, null);
	}

	/***************************************************************************

	  Method:	 refreshAfterChange

	***************************************************************************/

	final void refreshAfterChange(RuleActivation context)
	{
		// Refreshing may reconcile indexed values through applyChange, which is not allowed while
		// propagating.
		NdBaseObject.assert_(!agent.isPropagating());

		// Return if object destroyed
		if (currentValues == null)
			return;

		// Update properties to capture 'current' state
		try
		{
			// Update own properties
			refreshClassValues(null, ndClass);
		}
		catch (NdExitRuntimeException e)
		{
			// Exit exceptions pass through. Other runtime failures are reported to the context so
			// a single bad getter does not abort the refresh.
			throw e;
		}
		catch (RuntimeException e)
		{
			context.reportError(e, NdStrings.getFormatted("Updating", this));
		}
	}

	/***************************************************************************

	  Method:	 applyChange

	***************************************************************************/

	private RuleFrame applyChange(NdProperty property, Object[] indices, Object newValue)
	{
		// If propagating not allowed unless predicate writable
		NdBaseObject.assert_(!agent.isPropagating() || predicateWritable);

		Object oldValue = null;
		NdPropertyEvent event;

		// Find or add property change event
		if (indices != null)
			event = findOrAddEvent(property, new NdIndexedPropertyIndex(indices), newValue);
		else
			event = findOrAddEvent(property, null, newValue);

		// Record modification event on object
		ndClass.firePropertyEvent(event);

		// If not within deferred map or condition
		// then create fresh copy of value array
		if (!deferredUpdate)
		{
			// Add to syncronization list
			agent.scheduleObject(this);

			// Retain current frame, create new current values frame
			if (priorValues != null)
				priorValues.release();
			// Rotate frames for a non-deferred change. The old prior frame is released, the
			// current frame becomes the prior snapshot, and a copy becomes the new writable
			// current frame. While deferredUpdate is set, every change writes straight into
			// currentValues, and priorValues keeps the snapshot from before the deferral.
			priorValues = currentValues;
			currentValues = RuleFrame.copyFrame(currentValues);

			// Increment value generation count
			valueVersion++;
		}
		// Callers must store into the returned frame, not a frame they captured earlier. A
		// non-deferred change has just replaced currentValues with a fresh copy.
		return (currentValues);
	}

	/***************************************************************************

	  Method:	 applyValue

	***************************************************************************/

	private RuleFrame applyValue(NdProperty property, Object newValue)
	{
		return (applyChange(property, null, newValue));
	}

	/***************************************************************************

	  Method:	 assignValue

	***************************************************************************/

	private final void assignValue(NdProperty property, Object[] indices, Object newValue)
	{
		Object oldValue;
		boolean valueChanged;

		// Fail if the object has been deleted
		if (currentValues == null)
			throw new NdRuntimeException(NdStrings.getFormatted("CannotAssignValueTo", this));

		// Compare old and new value
		oldValue = getPropertyCurrentValue(property);
		if (indices != null)
		{
			// If indexed value is not yet up then must change
			if (oldValue instanceof IndexedPropertyValues)
			{
				// Else check new value against value as its position
				oldValue = ((IndexedPropertyValues) oldValue).getValue(indices);
				valueChanged = !areValuesEqual(oldValue, newValue);
			}
			else
				valueChanged = true;
		}
		else
			valueChanged = !areValuesEqual(oldValue, newValue);

		// If no update then skip trigger and return
		if (!valueChanged)
		{
			// Propagate to external object if possible
			if (property.getWriteMethod() != null)
				invokeSetter(property, indices, newValue);
			// An unchanged value is still pushed to the external setter, so the external object
			// stays in step. No event, frame copy, reference change or handler call happens.
			return;
		}

		// Track property references
		if (indices == null)
			adjustReferences(property, oldValue, newValue);

		// Schedule a change and allocate a write copy of old frame
		// which we will update with the new value
		applyChange(property, indices, newValue);

		// Value passed to change handlers
		Object notifyValue = null;

		// Store the new value
		if (indices != null)
		{
			// Derive a new indexed value from the current accessor
			IndexedPropertyAccessor accessor = (IndexedPropertyAccessor)
				readValue(currentValues, property, true);
			// applyChange has already moved to a new generation when not deferred. The indexed
			// value is therefore derived for the current valueVersion and the new element stored
			// at the given indices.
			IndexedPropertyValues offset = accessor.withIndex(valueVersion);
			offset.putValue(indices, newValue);

			// Update properties recorded array
			currentValues.setValue(property, offset);

			// If changed then trigger notify
			if (valueChanged)
				notifyValue = accessor;
		}
		else
		{
			// Update properties recorded array
			currentValues.setValue(property, newValue);

			// If changed then trigger notify
			if (valueChanged)
				notifyValue = oldValue;
		}

		// Propagate to external object if possible
		if (property.getWriteMethod() != null)
			invokeSetter(property, indices, newValue);

		// If changed then trigger notify
		if (valueChanged)
		{
			// Notify only unbound properties
			NdExternalProperty externalProperty = property.getExternalProperty();
			// Handlers run only when there is no external property or it is not bound.
			if (externalProperty == null || !externalProperty.isBound())
				property.notifyHandlers(this, notifyValue);
		}
	}

	/***************************************************************************

	  Method:	 assign

	***************************************************************************/

	public final void assign(NdProperty property, Object[] indices, Object value)
	{
		// Writes during propagation are refused unless the object was registered as predicate
		// writable. applyChange asserts the same rule.
		if (agent.isPropagating() && !predicateWritable)
			throw new NdRuntimeException(NdStrings.getFormattedPair(
				"CannotModifyFromPredicate", this, property));

		assignValue(property, indices, value);
	}

	/***************************************************************************

	  Method:	 assign

	***************************************************************************/

	public final void assign(NdProperty property, Object newValue)
	{
		assign(property, null, newValue);
	}

	/***************************************************************************

	  Method:	 deleteObject

	***************************************************************************/

	private void deleteObject()
	{
		RuleActivation context = agent.getCurrentContext();

		// Ensure not reentrant
		if (currentValues == null)
			throw new NdRuntimeException(NdStrings.getFormatted("IsAlreadyDeleted", this));

		// Ensure no references or transient state
		NdBaseObject.assert_(refCount == 0);
		// Deletion requires no references and no transient hold. transientCount is then raised so
		// delete hooks can run without re-entering deletion through checkLifeCycle.
		NdBaseObject.assert_(transientCount == 0);

		// Allow delete hooks to work
		transientCount++;

		// Send notification to agent's class of deletion
		agent.fireClassEvent(this, 172);

		// Ensure still not referenced
		NdBaseObject.assert_(refCount == 0);

		// Send notification to object's class of deletion
		ndClass.fireObjectEvent(NdObjectEvent.obtain(
			agent, context.getBindings(), this,
			NdObjectEvent.DELETE));

		// Increment statistics
		agent.incrementObjectDeletes();

		// If external advisor object then remove it from the
		// agent's element table
		if (this instanceof NdAdvisorExternalObject)
		{
			Object implementation = ((NdAdvisorExternalObject)
				this).getImplementation();
			try
			{
				agent.removeExternalObject(implementation);
			}
			catch (RuntimeException e)
			{
				throw new NdWrappedRuntimeException(NdStrings.getFormattedPair(
					"FailedToRemoveExternalObject", getName(), getNdClass().getName()), e);
			}
		}

		// Retire current values
		if (priorValues != null)
			priorValues.release();
		// The last current frame becomes the prior frame, so the deleted state stays readable for
		// non-current reads and propagation. A null currentValues is the deleted marker: a later
		// delete throws and assign refuses.
		priorValues = currentValues;
		currentValues = null;

		// Hand the deleted object to the agent
		agent.propagateObject(context, this, deferredUpdate);

		// Turn off re-entrancy flag
		transientCount--;

		// Unlink from the class instance chain
		clearPendingChangesOnDelete();
	}

	/***************************************************************************

	  Method:	 getNdClass

	***************************************************************************/

	public final NdClass getNdClass()
	{
		return (ndClass);
	}

	/***************************************************************************

	  Method:	 getDynamicObjectClass

	***************************************************************************/

	public final AbstractClassDefinition getDynamicObjectClass()
	{
		// A class that is not a definition yields its parent class.
		if (ndClass instanceof AbstractClassDefinition)
			return ((AbstractClassDefinition) ndClass);
		return (ndClass.getParentClass());
	}

	/***************************************************************************

	  Method:	 getOriginalNdClass

	***************************************************************************/

	public final NdClass getOriginalNdClass()
	{
		// originalClass stays the constructing class through every changeClass.
		return (originalClass);
	}

	/***************************************************************************

	  Method:	 isCollection

	***************************************************************************/

	public abstract boolean isCollection();

	/***************************************************************************

	  Method:	 isNotifyingCollection

	***************************************************************************/

	abstract boolean isNotifyingCollection();

	/***************************************************************************

	  Method:	 populateItems

	***************************************************************************/

	abstract void populateItems(IndexedPropertyValues items, boolean fromRaw);

	/**
	 * collectionDirty starts true, so the first load always rebuilds. It is set again by item
	 * changes and cleared only by rebuildItems.
	 */
	private boolean collectionDirty = true;
	private int mappedCount;
	private int operationStamp;

	/***************************************************************************

	  Method:	 getItemsValue

	***************************************************************************/

	private UnsupportedPropertyAccessor getItemsValue()
	{
		return ((UnsupportedPropertyAccessor)
			getRawPropertyValue(ndClass.getItemsProperty(), true));
	}

	/***************************************************************************

	  Method:	 rebuildItems

	***************************************************************************/

	private void rebuildItems()
	{
		NdBaseObject.assert_(isCollection());

		// Get raw items value
		NdProperty items = ndClass.getItemsProperty();
		UnsupportedPropertyAccessor rawValues = (UnsupportedPropertyAccessor)
			getRawPropertyValue(items, true);

		// Replace the raw contents
		UnsupportedPropertyAccessor itemValues = new UnsupportedPropertyAccessor(this, items);
		// The fresh item accessor is installed directly, with no change event or frame copy.
		currentValues.setValue(items, itemValues);

		// Populate new items
		populateItems(itemValues, collectionLoaded);

		// Drop references held by the old items
		for (Enumeration values = rawValues.enumerateValues(); values.hasMoreElements();)
			adjustReferences(items, values.nextElement(), null);
		// References held by the old items are released only after populateItems has run on the
		// replacement.
		collectionDirty = false;
	}

	/***************************************************************************

	  Method:	 updateItemsProperty

	***************************************************************************/

	public final void updateItemsProperty()
	{
		rebuildItems();
	}

	/***************************************************************************

	  Method:	 ensureCollectionItemsAreLoaded

	***************************************************************************/

	public final void ensureCollectionItemsAreLoaded()
	{
		NdBaseObject.assert_(isCollection());

		// If items not loaded into collection then load
		if (collectionDirty || !collectionLoaded)
		{
			// The loaded flag is set before rebuilding, so populateItems receives true on the
			// first load.
			collectionLoaded = true;
			rebuildItems();
		}
	}

	/***************************************************************************

	  Method:	 isInCollection

	***************************************************************************/

	public final boolean isInCollection(Object value)
	{
		NdBaseObject.assert_(isCollection());

		IndexedPropertyValues itemsValue = getItemsValue();
		Object[] subscripts = { value };
		// Items are keyed by a one-element subscript holding the item.
		return (itemsValue.containsIndex(new NdIndexedPropertyIndex(subscripts)));
	}

	/***************************************************************************

	  Method:	 itemAdded

	***************************************************************************/

	public final void itemAdded(Object item)
	{
		NdBaseObject.assert_(isCollection());
		appendToIndexedValue((UnsupportedPropertyAccessor)
			getRawPropertyValue(ndClass.getItemsProperty(), true), item);
		collectionDirty = true;
	}

	/***************************************************************************

	  Method:	 itemRemoved

	***************************************************************************/

	public final void itemRemoved(Object item)
	{
		NdBaseObject.assert_(isCollection());
		removeFromIndexedValue((UnsupportedPropertyAccessor)
			getRawPropertyValue(ndClass.getItemsProperty(), true), item);
		collectionDirty = true;
	}

	/***************************************************************************

	  Method:	 itemModified

	***************************************************************************/

	public final void itemModified(Object oldItem, Object newItem)
	{
		NdBaseObject.assert_(isCollection());
		// The new item is added before the old one is removed. An item modified in place keeps
		// its entry.
		if (oldItem != newItem)
		{
			itemAdded(newItem);
			itemRemoved(oldItem);
		}
		collectionDirty = true;
	}

	/***************************************************************************

	  Method:	 itemListModified

	***************************************************************************/

	public final void itemListModified()
	{
		NdBaseObject.assert_(isCollection());

		// Set needed dirty flag to cause collection regeneration
		collectionDirty = true;
		// Before the first load, rebuilding waits for ensureCollectionItemsAreLoaded.
		if (collectionLoaded)
			rebuildItems();
	}

	/***************************************************************************

	  Method:	 appendToIndexedValue

	***************************************************************************/

	protected void appendToIndexedValue(IndexedPropertyValues itemsValue, Object value)
	{
		NdObject object = null;

		// Ensure non-null value
		if (value == null)
			return;

		// Filter out primitives
		Class valueClass = value.getClass();
		// Null, primitive-typed and unmapped external values are skipped without error.
		if (NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType(valueClass))
			return;

		// Convert to NdObject
		if (value instanceof NdObject)
			object = (NdObject) value;
		else
		{
			object = (NdObject) agent.getExternalObject(value);
			if (object == null)
				return;
		}

		// Add new item to value set
		Object[] subscripts = new Object[1];
		subscripts[0] = object;
		// The key and the stored value are the same object. Items are always stored; they gain a
		// reference only while lifecycle control is on and this collection is referenced.
		itemsValue.storeValue(new NdIndexedPropertyIndex(subscripts), object);
		if (agent.controlObjectLifeCycle() && refCount > 0)
			object.addReference();
	}

	/***************************************************************************

	  Method:	 removeFromIndexedValue

	***************************************************************************/

	protected void removeFromIndexedValue(IndexedPropertyValues itemsValue, Object value)
	{
		NdObject object = null;

		// Ensure non-null value
		if (value == null)
			return;

		// Filter out primitives
		Class valueClass = value.getClass();
		if (NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType(valueClass))
			return;

		// Convert to NdObject
		if (value instanceof NdObject)
			object = (NdObject) value;
		else
		{
			object = (NdObject) agent.getExternalObject(value);
			if (object == null)
				return;
		}

		Object[] subscripts = new Object[1];
		subscripts[0] = object;

		// If link exists in value set then it must be
		// removed
		NdObject oldObject = null;
		// A missing entry raises a value exception, treated as absent. The slot is cleared either
		// way.
		try { oldObject = (NdObject) itemsValue.getValueOrThrow(subscripts); } catch (NdValueException e) {}
		itemsValue.storeValue(new NdIndexedPropertyIndex(subscripts), null);

		// Update auto-delete ref count
		if (oldObject != null &&
			agent.controlObjectLifeCycle() &&
			refCount > 0)
		{
			// A reference is dropped only under the same conditions as appendToIndexedValue adds
			// one.
			oldObject.removeReference();
		}
	}

	/***************************************************************************

	  Method:	 changeClass

	***************************************************************************/

	void changeClass(NdClass nc)
	{
		// The order matters. The object is unlinked while ndClass still names the old class,
		// because unlinking walks that class's parents. ndClass is then reassigned before
		// relinking into the new hierarchy.
		NdClass oldClass = ndClass;

		// If new class differs from old class then clear cache
		if (!nc.equals(oldClass))
			propertyCache = null;

		// Unlink from the old class instance chain
		clearPendingChangesOnDelete();

		// Update current and shadow array if size changed
		int delta = nc.computeFactSize() - ndClass.computeFactSize();
		// Frames only ever grow. Moving from fact size 5 to 8 extends both frames by 3 slots,
		// while a smaller class keeps the larger frames.
		if (delta > 0)
		{
			// Resize both arrays
			if (priorValues != null)
				priorValues = priorValues.extend(delta);
			if (currentValues != null)
				currentValues = currentValues.extend(delta);
		}

		// Schedule link to value arrays if not deferred
		if (!deferredUpdate)
			agent.scheduleObject(this);

		// Link into new class
		ndClass = nc;
		// Relinking reads this.ndClass, so it must follow the assignment above.
		abortStaleOperationsLinks();

		// Notify listeners of the old class of migration
		oldClass.fireObjectEvent(NdObjectEvent.obtain(
			agent, null, this, NdObjectEvent.RECLASSIFIED));
	}

	/***************************************************************************

	  Method:	 findValueProperty

	***************************************************************************/

	private NdProperty findValueProperty()
	{
		// The property is resolved again through its slot, so the result is the property this
		// class holds at that position.
		NdProperty property = ndClass.getValueProperty();
		if (property != null)
			property = ndClass.getPropertyByIndex(ndClass.getPropertySlot(property));
		return (property);
	}

	/***************************************************************************

	  Method:	 findNamedProperty

	***************************************************************************/

	private NdProperty findNamedProperty(String name)
	{
		NdProperty property = null;

		// Search for property
		if (name.equals("$value"))
			property = findValueProperty();
		else
			property = ndClass.lookupProperty(name);
		return (property);
	}

	/***************************************************************************

	  Method:	 requireProperty

	***************************************************************************/

	private NdProperty requireProperty(String name)
	{
		NdProperty property = findNamedProperty(name);
		// Unknown names throw IllegalArgumentException naming the class.
		if (property == null)
			throw new IllegalArgumentException(NdStrings.getFormattedPair(
				"PropertyIsNotFoundInClass", name, ndClass.getItemName()));
		return (property);
	}

	/***************************************************************************

	  Method:	 getPropertyObjectValue

	***************************************************************************/

	public final Object getPropertyObjectValue(NdProperty property)
		throws NdValueException
	{
		if (property == null)
			return (null);
		// A null property reads as null, while a deleted object throws.
		if (currentValues == null)
			throw new NdRuntimeException(NdStrings.getFormatted(
				"CannotReadPropertyBecauseHasBeen", this));
		return (getPropertyValue(null, property, true));
	}

	/***************************************************************************

	  Method:	 getPropertyObjectValue

	***************************************************************************/

	public final Object getPropertyObjectValue(NdProperty property, Object[] indices)
		throws NdValueException
	{
		if (property == null)
			return (null);
		if (currentValues == null)
			throw new NdRuntimeException(NdStrings.getFormatted(
				"CannotReadPropertyBecauseHasBeen", this));
		return (getPropertyValue(null, property, indices, true));
	}

	/***************************************************************************

	  Method:	 getPropertyObjectValue

	***************************************************************************/

	public final Object getPropertyObjectValue(String name)
		throws NdValueException
	{
		return (getPropertyObjectValue(this.requireProperty(name)));
	}

	/***************************************************************************

	  Method:	 getPropertyObjectValue

	***************************************************************************/

	public final Object getPropertyObjectValue(String name, Object[] indices)
		throws NdValueException
	{
		return (getPropertyObjectValue(this.requireProperty(name), indices));
	}

	/***************************************************************************

	  Method:	 convertForProperty

	***************************************************************************/

	private Object convertForProperty(NdProperty property, Object value)
	{
		// Value exceptions pass through. Otherwise an explicit converter is tried first. A wrapped
		// conversion failure or a null result falls back to the declared type's standard
		// conversion.
		Object newValue = null;

		// Pass value exceptions through unchanged
		if (value instanceof NdValueException)
			newValue = value;

		else
		{
			// Try to convert with given converter
			try
			{
				// Get source and destination descriptor
				NdExternalTypeDescriptor sourceDesc =
						NdAdvisorExternalJavaTypeDescriptor.createInstance(value.getClass());
				NdExternalTypeDescriptor destinationDesc =
						property.getType().getExternalTypeDescriptor();

				// Got conversion descriptor
				NdExternalTypeConversionDescriptor desc
						= new NdExternalTypeConversionDescriptor(sourceDesc, destinationDesc);

				// Look up explicit mapper
				NdTypeConverter converter = agent.getExplicitTypeConverter(agent, desc);

				// Convert if possible
				if (converter != null)
					newValue = converter.convertTo(
						agent, destinationDesc, value);
			}
			catch (BaseWrappedException e)
			{
			}
		}

		// If not converted then use standard conversion
		if (newValue == null)
			newValue = property.getDeclaredType().convertValue(value);

		return (newValue);
	}

	/***************************************************************************

	  Method:	 setPropertyObjectValue

	***************************************************************************/

	public final void setPropertyObjectValue(NdProperty property, Object value)
		throws NdUnavailableValueException
	{
		assign(property, convertForProperty(property, value));
	}

	/***************************************************************************

	  Method:	 setPropertyObjectValue

	***************************************************************************/

	public final void setPropertyObjectValue(NdProperty property, Object[] indices,
		Object value) throws NdUnavailableValueException
	{
		assign(property, indices, convertForProperty(property, value));
	}

	/***************************************************************************

	  Method:	 setPropertyObjectValue

	***************************************************************************/

	public final void setPropertyObjectValue(String name, Object value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(requireProperty(name), value);
	}

	/***************************************************************************

	  Method:	 setPropertyObjectValue

	***************************************************************************/

	public final void setPropertyObjectValue(String name, Object[] indices,
		Object value) throws NdUnavailableValueException
	{
		setPropertyObjectValue(requireProperty(name), indices, value);
	}

	/***************************************************************************

	  Method:	 getPropertyIntValue

	***************************************************************************/

	public final int getPropertyIntValue(NdProperty property)
		throws NdValueException
	{
		Object value = getPropertyObjectValue(property);
	    // Enumerated values return their ordinal. Other values must be Long and are narrowed, so
	    // 4294967297 becomes 1.
	    if (property.getDeclaredType().isEnumerated())
	        return ((EnumerationItem) value).getOrdinal();
		else
		    return ((int) ((Long) value).longValue());
	}

	/***************************************************************************

	  Method:	 getPropertyIntValue

	***************************************************************************/

	public final int getPropertyIntValue(NdProperty property, Object[] indices)
		throws NdValueException
	{
		Object value = getPropertyObjectValue(property, indices);
	    if (property.getDeclaredType().isEnumerated())
	        return ((EnumerationItem) value).getOrdinal();
		else
		    return ((int) ((Long) value).longValue());
	}

	/***************************************************************************

	  Method:	 getPropertyIntValue

	***************************************************************************/

	public final int getPropertyIntValue(String name)
		throws NdValueException
	{
		return (getPropertyIntValue(requireProperty(name)));
	}

	/***************************************************************************

	  Method:	 getPropertyIntValue

	***************************************************************************/

	public final int getPropertyIntValue(String name, Object[] indices)
		throws NdValueException
	{
		return (getPropertyIntValue(requireProperty(name), indices));
	}

	/***************************************************************************

	  Method:	 setPropertyIntValue

	***************************************************************************/

	public final void setPropertyIntValue(NdProperty property, int value)
		throws NdUnavailableValueException
	{
		// Integers are stored as Long, the type the int and long getters cast to.
		setPropertyObjectValue(property, new Long(value));
	}

	/***************************************************************************

	  Method:	 setPropertyIntValue

	***************************************************************************/

	public final void setPropertyIntValue(NdProperty property, Object[] indices, int value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, indices, new Long(value));
	}

	/***************************************************************************

	  Method:	 setPropertyIntValue

	***************************************************************************/

	public final void setPropertyIntValue(String name, int value)
		throws NdUnavailableValueException
	{
		setPropertyIntValue(requireProperty(name), value);
	}

	/***************************************************************************

	  Method:	 setPropertyIntValue

	***************************************************************************/

	public final void setPropertyIntValue(String name, Object[] indices, int value)
		throws NdUnavailableValueException
	{
		setPropertyIntValue(requireProperty(name), indices, value);
	}

	/***************************************************************************

	  Method:	 getPropertyLongValue

	***************************************************************************/

	public final long getPropertyLongValue(NdProperty property)
		throws NdValueException
	{
		Object value = getPropertyObjectValue(property);
	    if (property.getDeclaredType().isEnumerated())
	        return ((long) ((EnumerationItem) value).getOrdinal());
		else
		    return (((Long) value).longValue());
	}

	/***************************************************************************

	  Method:	 getPropertyLongValue

	***************************************************************************/

	public final long getPropertyLongValue(NdProperty property, Object[] indices)
		throws NdValueException
	{
		Object value = getPropertyObjectValue(property, indices);
	    if (property.getDeclaredType().isEnumerated())
	        return ((long) ((EnumerationItem) value).getOrdinal());
		else
		    return (((Long) value).longValue());
	}

	/***************************************************************************

	  Method:	 getPropertyLongValue

	***************************************************************************/

	public final long getPropertyLongValue(String name)
		throws NdValueException
	{
		return (getPropertyLongValue(requireProperty(name)));
	}

	/***************************************************************************

	  Method:	 getPropertyLongValue

	***************************************************************************/

	public final long getPropertyLongValue(String name, Object[] indices)
		throws NdValueException
	{
		return (getPropertyLongValue(requireProperty(name), indices));
	}

	/***************************************************************************

	  Method:	 setPropertyLongValue

	***************************************************************************/

	public final void setPropertyLongValue(NdProperty property, long value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, new Long(value));
	}

	/***************************************************************************

	  Method:	 setPropertyLongValue

	***************************************************************************/

	public final void setPropertyLongValue(NdProperty property, Object[] indices, long value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, indices, new Long(value));
	}

	/***************************************************************************

	  Method:	 setPropertyLongValue

	***************************************************************************/

	public final void setPropertyLongValue(String name, long value)
		throws NdUnavailableValueException
	{
		setPropertyLongValue(requireProperty(name), value);
	}

	/***************************************************************************

	  Method:	 setPropertyLongValue

	***************************************************************************/

	public final void setPropertyLongValue(String name, Object[] indices, long value)
		throws NdUnavailableValueException
	{
		setPropertyLongValue(requireProperty(name), indices, value);
	}

	/***************************************************************************

	  Method:	 getPropertyBooleanValue

	***************************************************************************/

	public final boolean getPropertyBooleanValue(NdProperty property)
		throws NdValueException
	{
		return (((Boolean) getPropertyObjectValue(property)).booleanValue());
	}

	/***************************************************************************

	  Method:	 getPropertyBooleanValue

	***************************************************************************/

	public final boolean getPropertyBooleanValue(NdProperty property, Object[] indices)
		throws NdValueException
	{
		return (((Boolean) getPropertyObjectValue(property, indices)).booleanValue());
	}

	/***************************************************************************

	  Method:	 getPropertyBooleanValue

	***************************************************************************/

	public final boolean getPropertyBooleanValue(String name)
		throws NdValueException
	{
		return (getPropertyBooleanValue(requireProperty(name)));
	}

	/***************************************************************************

	  Method:	 getPropertyBooleanValue

	***************************************************************************/

	public final boolean getPropertyBooleanValue(String name, Object[] indices)
		throws NdValueException
	{
		return (getPropertyBooleanValue(requireProperty(name), indices));
	}

	/***************************************************************************

	  Method:	 setPropertyBooleanValue

	***************************************************************************/

	public final void setPropertyBooleanValue(NdProperty property, boolean value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, new Boolean(value));
	}

	/***************************************************************************

	  Method:	 setPropertyBooleanValue

	***************************************************************************/

	public final void setPropertyBooleanValue(NdProperty property, Object[] indices, boolean value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, indices, new Boolean(value));
	}

	/***************************************************************************

	  Method:	 setPropertyBooleanValue

	***************************************************************************/

	public final void setPropertyBooleanValue(String name, boolean value)
		throws NdUnavailableValueException
	{
		setPropertyBooleanValue(requireProperty(name), value);
	}

	/***************************************************************************

	  Method:	 setPropertyBooleanValue

	***************************************************************************/

	public final void setPropertyBooleanValue(String name, Object[] indices, boolean value)
		throws NdUnavailableValueException
	{
		setPropertyBooleanValue(requireProperty(name), indices, value);
	}

	/***************************************************************************

	  Method:	 getPropertyStringValue

	***************************************************************************/

	public final String getPropertyStringValue(NdProperty property)
		throws NdValueException
	{
		return (getPropertyObjectValue(property).toString());
	}

	/***************************************************************************

	  Method:	 getPropertyStringValue

	***************************************************************************/

	public final String getPropertyStringValue(NdProperty property, Object[] indices)
		throws NdValueException
	{
		return (getPropertyObjectValue(property, indices).toString());
	}

	/***************************************************************************

	  Method:	 getPropertyStringValue

	***************************************************************************/

	public final String getPropertyStringValue(String name)
		throws NdValueException
	{
		return (getPropertyStringValue(requireProperty(name)));
	}

	/***************************************************************************

	  Method:	 getPropertyStringValue

	***************************************************************************/

	public final String getPropertyStringValue(String name, Object[] indices)
		throws NdValueException
	{
		return (getPropertyStringValue(requireProperty(name), indices));
	}

	/***************************************************************************

	  Method:	 setPropertyStringValue

	***************************************************************************/

	public final void setPropertyStringValue(NdProperty property, String value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, value);
	}

	/***************************************************************************

	  Method:	 setPropertyStringValue

	***************************************************************************/

	public final void setPropertyStringValue(NdProperty property, Object[] indices, String value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, indices, value);
	}

	/***************************************************************************

	  Method:	 setPropertyStringValue

	***************************************************************************/

	public final void setPropertyStringValue(String name, String value)
		throws NdUnavailableValueException
	{
		setPropertyStringValue(requireProperty(name), value);
	}

	/***************************************************************************

	  Method:	 setPropertyStringValue

	***************************************************************************/

	public final void setPropertyStringValue(String name, Object[] indices, String value)
		throws NdUnavailableValueException
	{
		setPropertyStringValue(requireProperty(name), indices, value);
	}

	/***************************************************************************

	  Method:	 getPropertyFloatValue

	***************************************************************************/

	public final float getPropertyFloatValue(NdProperty property)
		throws NdValueException
	{
		// Floats are kept as Double and narrowed on read.
		return (((Double) getPropertyObjectValue(property)).floatValue());
	}

	/***************************************************************************

	  Method:	 getPropertyFloatValue

	***************************************************************************/

	public final float getPropertyFloatValue(NdProperty property, Object[] indices)
		throws NdValueException
	{
		return (((Double) getPropertyObjectValue(property, indices)).floatValue());
	}

	/***************************************************************************

	  Method:	 getPropertyFloatValue

	***************************************************************************/

	public final float getPropertyFloatValue(String name)
		throws NdValueException
	{
		return (getPropertyFloatValue(requireProperty(name)));
	}

	/***************************************************************************

	  Method:	 getPropertyFloatValue

	***************************************************************************/

	public final float getPropertyFloatValue(String name, Object[] indices)
		throws NdValueException
	{
		return (getPropertyFloatValue(requireProperty(name), indices));
	}

	/***************************************************************************

	  Method:	 setPropertyFloatValue

	***************************************************************************/

	public final void setPropertyFloatValue(NdProperty property, float value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, new Double(value));
	}

	/***************************************************************************

	  Method:	 setPropertyFloatValue

	***************************************************************************/

	public final void setPropertyFloatValue(NdProperty property, Object[] indices, float value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, indices, new Double(value));
	}

	/***************************************************************************

	  Method:	 setPropertyFloatValue

	***************************************************************************/

	public final void setPropertyFloatValue(String name, float value)
		throws NdUnavailableValueException
	{
		setPropertyFloatValue(requireProperty(name), value);
	}

	/***************************************************************************

	  Method:	 setPropertyFloatValue

	***************************************************************************/

	public final void setPropertyFloatValue(String name, Object[] indices, float value)
		throws NdUnavailableValueException
	{
		setPropertyFloatValue(requireProperty(name), indices, value);
	}

	/***************************************************************************

	  Method:	 getPropertyDoubleValue

	***************************************************************************/

	public final double getPropertyDoubleValue(NdProperty property)
		throws NdValueException
	{
		return (((Double) getPropertyObjectValue(property)).doubleValue());
	}

	/***************************************************************************

	  Method:	 getPropertyDoubleValue

	***************************************************************************/

	public final double getPropertyDoubleValue(NdProperty property, Object[] indices)
		throws NdValueException
	{
		return (((Double) getPropertyObjectValue(property, indices)).doubleValue());
	}

	/***************************************************************************

	  Method:	 getPropertyDoubleValue

	***************************************************************************/

	public final double getPropertyDoubleValue(String name)
		throws NdValueException
	{
		return (getPropertyDoubleValue(requireProperty(name)));
	}

	/***************************************************************************

	  Method:	 getPropertyDoubleValue

	***************************************************************************/

	public final double getPropertyDoubleValue(String name, Object[] indices)
		throws NdValueException
	{
		return (getPropertyDoubleValue(requireProperty(name), indices));
	}

	/***************************************************************************

	  Method:	 setPropertyDoubleValue

	***************************************************************************/

	public final void setPropertyDoubleValue(NdProperty property, double value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, new Double(value));
	}

	/***************************************************************************

	  Method:	 setPropertyDoubleValue

	***************************************************************************/

	public final void setPropertyDoubleValue(NdProperty property, Object[] indices, double value)
		throws NdUnavailableValueException
	{
		setPropertyObjectValue(property, indices, new Double(value));
	}

	/***************************************************************************

	  Method:	 setPropertyDoubleValue

	***************************************************************************/

	public final void setPropertyDoubleValue(String name, double value)
		throws NdUnavailableValueException
	{
		setPropertyDoubleValue(requireProperty(name), value);
	}

	/***************************************************************************

	  Method:	 setPropertyDoubleValue

	***************************************************************************/

	public final void setPropertyDoubleValue(String name, Object[] indices, double value)
		throws NdUnavailableValueException
	{
		setPropertyDoubleValue(requireProperty(name), indices, value);
	}

	/***************************************************************************

	  Method:	 ensureRegistered

	***************************************************************************/

	private void ensureRegistered()
	{
		// Registration happens only while the pendingObject link is null. takePendingObject clears
		// it after the agent takes the object.
		if (pendingObject == null)
			agent.addPendingObject(this);
	}

	/***************************************************************************

	  Method:	 takePendingObject

	***************************************************************************/

	// Apply pending changes, then take and clear the pending link
	final synchronized NdObject takePendingObject()
	{
		// Apply deferred property changes
		flushPendingChanges();

		// Retain current link and clear it
		NdObject oldObject = pendingObject;
		// Deferred changes are applied before the link is handed back, so the agent sees refreshed
		// values.
		pendingObject = null;

		// Return old link
		return (oldObject);
	}

	/***************************************************************************

	  Method:	 markSelfChanged

	***************************************************************************/

	private void markSelfChanged()
	{
		// Lazily allocate table
		if (pendingChanges == null)
			pendingChanges = new Hashtable();

		// Mark the whole object as changed
		pendingChanges.put(this, Boolean.TRUE);
	}

	/***************************************************************************

	  Method:	 markPropertyChanged

	***************************************************************************/

	// Add property change to property change table
	private void markPropertyChanged(NdProperty property)
	{
		// Lazily allocate table
		if (pendingChanges == null)
			pendingChanges = new Hashtable();

		// If the whole object is already marked as changed
		// then ignore this request
		if (pendingChanges.get(this) == Boolean.TRUE)
			return;

		// Add single property change
		else
			pendingChanges.put(property, Boolean.TRUE);
	}

	/***************************************************************************

	  Method:	 markIndexedChanged

	***************************************************************************/

	// Add indexed property change to property change tree
	private void markIndexedChanged(NdProperty property, Object[] indices)
	{
		// Lazily allocate table
		if (pendingChanges == null)
			pendingChanges = new Hashtable();

		// If the object or property is already marked as changed
		// then ignore this request
		if (pendingChanges.get(this) == Boolean.TRUE)
			return;
		// Per property, pendingChanges holds either Boolean.TRUE for the whole property or a
		// Hashtable of changed indices. A whole-property mark makes index entries redundant.
		if (pendingChanges.get(property) == Boolean.TRUE)
			return;

		// Get or create the index table of this property
		Hashtable map = (Hashtable) pendingChanges.get(property);
		if (map == null)
		{
			map = new Hashtable();
			pendingChanges.put(property, map);
		}

		// Put indexed change
		map.put(new NdIndexedPropertyIndex(indices), Boolean.TRUE);
	}

	/***************************************************************************

	  Method:	 flushPendingChanges

	***************************************************************************/

	private void flushPendingChanges()
	{
		// If none, then return
		if (pendingChanges == null)
			return;

		// If entire object changed then refresh all otherwise
		// refresh the changed properties
		if (pendingChanges.get(this) != Boolean.TRUE)
		{
			// Without the whole-object marker every key is a property, since this object is the
			// only non-property key ever stored.
			for (Enumeration keys = pendingChanges.keys(); keys.hasMoreElements();)
			{
				NdProperty property = (NdProperty) keys.nextElement();
				if (pendingChanges.get(property) == Boolean.TRUE)
					refreshProperty(property);
				else
				{
					Hashtable map = (Hashtable) pendingChanges.get(property);
					for (Enumeration iter = map.keys(); iter.hasMoreElements();)
					{
						Object index = iter.nextElement();
						if (map.get(index) == Boolean.TRUE)
							refreshPropertyWith(property, ((NdIndexedPropertyIndex)
								index).getValues());
					}
				}
			}
		}
		else
			refreshAllProperties();
		// The table is emptied but kept allocated for the next batch.
		pendingChanges.clear();
	}

	/***************************************************************************

	  Method:	 valueChanged

	***************************************************************************/

	// Use to note a full update of this object
	public final synchronized void valueChanged()
	{
		// Ensure object is on pending list
		ensureRegistered();

		// If in update then note change
		if (agent.isPropagating())
			markSelfChanged();

		// Otherwise refresh all properties now
		else
		{
			// When not propagating, every readable property is refreshed now. updateOnChange
			// additionally runs the full post-change refresh.
			updateClassProperties(ndClass);
			if (updateOnChange)
				refreshAfterChange(agent.getCurrentContext());
		}

		// Notify handlers of update
		postChangeEvent(null, null);

		// Mark collection contents for refresh
		if (this.isCollection())
			collectionDirty = true;
	}

	/***************************************************************************

	  Method:	 valueChanged

	***************************************************************************/

	public final synchronized void valueChanged(String name)
	{
		// Get property
		NdProperty property = findNamedProperty(name);
		// Unknown names are ignored silently.
		if (property != null)
		{
			// Ensure that this object is on the pending object list
			ensureRegistered();

			// While propagating, defer the change
			if (agent.isPropagating())
				markPropertyChanged(property);

			// Otherwise refresh now
			else
			{
				updatePropertiesNamed(property.getName(), null);
				if (updateOnChange)
					refreshAfterChange(agent.getCurrentContext());
			}

			// Post change notification
			postChangeEvent(property, null);
		}
	}

	/***************************************************************************

	  Method:	 valueChanged

	***************************************************************************/

	public final synchronized void valueChanged(String name, Object[] indices)
	{
		// Get property object
		NdProperty property = findNamedProperty(name);
		if (property != null)
		{
			// Ensure that this object is on the pending object list
			ensureRegistered();

			// While propagating, defer the change
			if (agent.isPropagating())
				markIndexedChanged(property, indices);

			// Otherwise refresh now
			else
			{
				updatePropertiesNamed(property.getName(), indices);
				if (updateOnChange)
					refreshAfterChange(agent.getCurrentContext());
			}

			// Post change notification
			postChangeEvent(property, indices);
		}
	}

	/***************************************************************************

	  Method:	 valuePropertyValueChanged

	***************************************************************************/

	public final synchronized void valuePropertyValueChanged()
	{
		// Get value property and short-circuit if none
		NdProperty property = findNamedProperty("$value");
		// "$value" resolves to the class's value property. A class without one ignores the call.
		if (property != null)
		{
			// Ensure that this object is on the pending object list
			ensureRegistered();

			// While propagating, defer the change
			if (agent.isPropagating())
				markPropertyChanged(property);

			// Otherwise refresh now
			else
			{
				updatePropertiesNamed(property.getName(), null);
				if (updateOnChange)
					refreshAfterChange(agent.getCurrentContext());
			}

			// Post change notification
			postChangeEvent(property, null);
     	}
	}

	/***************************************************************************

	  Method:	 valuePropertyValueChanged

	***************************************************************************/

	public final synchronized void valuePropertyValueChanged(Object[] indices)
	{
		// Get value property and short-circuit if none
		NdProperty property = findNamedProperty("$value");
		if (property != null)
		{
			// Ensure that this object is on the pending object list
			ensureRegistered();

			// While propagating, defer the change
			if (agent.isPropagating())
				markIndexedChanged(property, indices);

			// Otherwise refresh now
			else
			{
				updatePropertiesNamed(property.getName(), indices);
				if (updateOnChange)
					refreshAfterChange(agent.getCurrentContext());
			}

			// Post change notification
			postChangeEvent(property, indices);
		}
	}

	/***************************************************************************

	  Method:	 clearChanges

	***************************************************************************/

	// Remove change entries for this object
	void clearChanges()
	{
		if (pendingChanges != null)
			pendingChanges.clear();
	}

	/***************************************************************************

	  Method:	 getIndexedPropertyIndexes

	***************************************************************************/

	// Use to enumerate indexes in an indexed property
	public Enumeration getIndexedPropertyIndexes(String name)
	{
		// Unknown names return null, and non-indexed properties throw. The object must not be
		// deleted, because readValue asserts a non-null frame.
		NdProperty property = findNamedProperty(name);
		if (property != null)
		{
			// Get property range
			if (!property.isIndexed())
				throw new IllegalArgumentException(NdStrings.getFormattedPair(
				    "IsNotIndexedPropertyOf", name, this.ndClass.getItemName()));

			// Enumerate the stored indexes
			IndexedPropertyValues values = (IndexedPropertyValues)
				readValue(currentValues, property, false);
			return (values.enumerateKeys());
		}
		return (null);
	}

	/***************************************************************************

	  Method:	 getImplementationObject

	***************************************************************************/

	// Get the object to which this object maps, if any
	public Object getImplementationObject()
	{
		throw new IllegalArgumentException(NdStrings.getFormatted(
		    "DoesNotHaveImplementationObject", this));
	}

	/***************************************************************************

	  Method:	 areValuesEqual

	***************************************************************************/

	// Check values for equality
	public static final boolean areValuesEqual(Object a, Object b)
	{
		// NaN equals NaN here. Any other pair of doubles compares with ==, so 0.0 equals -0.0,
		// while 1.0 and NaN differ. Only the left operand's type selects the external-object
		// comparison.
		double da, db;

		// Compare identity of objects
		if (a == b)
			return (true);

		// Ensure neither is null
		if (a == null || b == null)
			return (false);

		// Have the advisor object implementation handle the compare
		if (a instanceof NdAdvisorExternalObject)
			return (((NdAdvisorExternalObject) a).valueEquals(b));

		// Compare doubles treating NaN as equal to NaN
		if (a instanceof Double && b instanceof Double)
		{
			da = ((Double) a).doubleValue();
			db = ((Double) b).doubleValue();

			// If doubles not equal then check for NaN
			if (da != db && (da == da || db == db))
				return (false);
			return (true);
		}

		// Default compare
		else
			return (a.equals(b));
	}

	/***************************************************************************

	  Method:	 getName (fast)

	***************************************************************************/

	public final String getName()
	{
		// Return custom name
		if (customName != null)
			return (customName);

		// Return default name
		else
			return (ndClass.getItemName() + (instanceNumber > 0 ?
				"#" + instanceNumber : ""));
	}

	/***************************************************************************

	  Method:	 setName (fast)

	***************************************************************************/

	public final void setName(String name)
	{
		customName = name;
	}

	/***************************************************************************

	  Method:	 toString (fast)

	***************************************************************************/

	public final String toString()
	{
		// toString ignores a custom name, so messages built from this always show the class item
		// name and instance number.
		return (ndClass.getItemName() + (instanceNumber > 0 ?
			"#" + instanceNumber : ""));
	}

	/***************************************************************************

	  Method:	 getDebugString

	***************************************************************************/

	// Debug description of this object
	public abstract String getDebugString();

	/***************************************************************************

	  Method:	 abortStaleOperationsLinks

	***************************************************************************/

	// Link this object into the instance chain of its class and superclasses
	private void abortStaleOperationsLinks()
	{
		// Instances of a class and all its subclasses form one contiguous run of a single doubly
		// linked chain, bounded by each class's first and last pointers. For example, with A
		// holding a1,a2 and subclass B empty, creating b1 makes B's first and last b1, then
		// inserts b1 after a2 and moves A's last to b1.
		NdClass nc = this.ndClass;
		do
		{
			// If no previous objects then treat
			// as first object in class
			if (nc.peekLastInstance() == null)
			{
				// Link as single item chain
				nc.setFirstInstance(this);
				nc.setLastInstance(this);
				nc = nc.getParentClass();
				if (nc != null)
					continue;
				// This class had no instances, so this object alone forms its run. Linking
				// continues with the parent, which may already have instances to splice after.
				break;
			}

			// Link into end of chain
			this.nextObject = nc.peekLastInstance().nextObject;
			// Splice in directly after the class's last instance, which keeps this run and every
			// enclosing superclass run contiguous.
			if (this.nextObject != null)
				this.nextObject.previousObject = this;
			this.previousObject = nc.peekLastInstance();
			this.previousObject.nextObject = this;

			// If last object then update
			for (; nc != null && nc.peekLastInstance() == this.previousObject;)
			{
				// Link into master last object pointer and next class
				nc.setLastInstance(this);
				// Walk up while an ancestor's run ended at the previous object, so those runs now
				// end at this object. Ancestors whose run ends further along already contain it.
				nc = nc.getParentClass();
			}
			break;

		} while (true);
	}


	/***************************************************************************

	  Method:	 clearPendingChangesOnDelete

	***************************************************************************/

	// Unlink this object from the instance chain of its classes
	private void clearPendingChangesOnDelete()
	{
		// Snip chain out
		if (this.previousObject != null)
			this.previousObject.nextObject = this.nextObject;
		// This object's own links are left as they are. abortStaleOperations can then still follow
		// getNextObject from an object deleted during its walk.
		if (this.nextObject != null)
			this.nextObject.previousObject = this.previousObject;

		// Update all up the chain of last object pointer
		NdClass nc = ndClass;
		// Fix first and last pointers up the hierarchy. Once this object is neither first nor last
		// for a class, it is interior to every enclosing superclass run too, so the walk stops.
		while (nc != null)
		{
			if (nc.peekFirstInstance() == this)
			{
				// If single-element link then null
				if (nc.peekLastInstance() == this)
				{
					nc.setFirstInstance(null);
					nc.setLastInstance(null);
				}
				else
					nc.setFirstInstance(this.nextObject);
			}
			else if (nc.peekLastInstance() == this)
				nc.setLastInstance(this.previousObject);
			else
				break;
			nc = nc.getParentClass();
		}

		// Clear static reference if necessary
		if (this == ndClass.peekStaticObject())
			ndClass.setStaticObject(null);
	}


	/***************************************************************************

	  Method:	 retainChangedValues

	***************************************************************************/

	final void retainChangedValues(RuleActivation context, boolean isCurrent)
	{
		// Ignore no movement or deletion case
		if (isCurrent)
		{
			// A current pass needs a live object, and a prior pass needs a prior frame. Otherwise
			// there is nothing to compare.
			if (currentValues == null)
				return;
		}
		else if (priorValues == null)
			return;

		// Debug if we fall through without conditions to be
		// re-evaluated
		if (refCount == 0 &&
			transientCount == 0 &&
			agent.controlObjectLifeCycle())
		{
			// With lifecycle control an object reaching here must be referenced or transient.
			NdBaseObject.assert_(false);
		}

		// First update prior/current time properties on this object
		RuleActivation temporary = context.forkWithInstance(
			this, isCurrent);
		// After an Error the forked activation is not released and the error propagates. Runtime
		// exceptions are reported through the fork, and processing continues to clear the deferred
		// flag.
		boolean dispose = true;
		try
		{
			// Activate hierarchy to fire any property changes
			ndClass.activateNodes(temporary);
			notifyPropertiesChanged(temporary);
		}
		catch (RuntimeException e)
		{
			temporary.reportError(
				e, NdStrings.getFormatted("Updating", this));
		}
		catch (Error e)
		{
			// Don't free temporary if error occurred
			dispose = false;
			throw (e);
		}
		finally
		{
			// Release the forked activation
			if (dispose)
				temporary.release();
		}

		// Turn off deferred update flag
		deferredUpdate = false;
	}

	/***************************************************************************

	  Method:	 firePendingEvents

	***************************************************************************/

	final void firePendingEvents()
	{
		// applyChange fired each event to the class's listeners when it recorded it, so here each
		// is only unlinked and given back to the agent's pool of reusable events.
		while (pendingEvents != null)
		{
			// Take event off list and deliver it
			NdPropertyEvent event = pendingEvents;
			pendingEvents = event.getSavedEvent();
			event.push();
		}
	}

	/***************************************************************************

	  Method:	 notifyPropertiesChanged

	***************************************************************************/

	private void notifyPropertiesChanged(RuleActivation context)
	{
		// Object still present or current time: propagate pending events only
		if (currentValues != null || context.isCurrent())
		{
			// A live object, or any current-time pass, propagates only properties with pending
			// events. For a deleted object at prior time every property of every class propagates,
			// and pending events are discarded.
			for (NdPropertyEvent event = pendingEvents; event != null; event = event.getSavedEvent())
				event.getProperty().propagateChange(context);
			return;
		}

		// Otherwise object is deleted so propagate all properties
		for (NdClass nc = ndClass; nc != null; nc = nc.getParentClass())
		{
			NdProperty[] properties = nc.getOwnProperties();
			for (int i = 0; i < properties.length; i++)
				properties[i].propagateChange(context);
		}
		pendingEvents = null;
	}

	/***************************************************************************

	  Method:	 checkLifeCycle

	***************************************************************************/

	private void checkLifeCycle(boolean abort)
	{
		// Called with abort true on the first reference, where children gain references. Called
		// with abort false when the count reaches zero, where children are released and this
		// object is deleted unless transient or referenced again. Runtime errors are reported to
		// the current context, not thrown.
		try
		{
			NdBaseObject.assert_(refCount >= 0);

			// Retain or release all objects we point to
			releaseAllChildren(abort);

			// If no more references then delete
			// self
			if (transientCount != 0 ||
				refCount != 0)
			{
				return;
			}

			// Delete self
			deleteObject();
		}
		catch (RuntimeException e)
		{
			// Report but don't propagate
			agent.getCurrentContext().reportError(e,
				NdStrings.getFormatted("AutoDestructing", this));
		}
	}

	/***************************************************************************

	  Method:	 releaseReference

	***************************************************************************/

	private void releaseReference(boolean abort, boolean foreign)
	{
		// Under abort a reference is added rather than removed; this is how checkLifeCycle(true)
		// retains children. A child held only by a transient parent is first made transient.
		// Dropping its single reference then leaves it alive until endTransient instead of
		// deleting it at once.
		if (abort)
			addReference();
		else
		{
			// If this is a newly allocated object and the value
			// will not be retained then mark it transient
			if (foreign && transientCount == 0 && refCount == 1)
				registerTransient();

			// Then drop a reference and check
			removeReference();
		}
	}

	/***************************************************************************

	  Method:	 getPropertyCurrentValue

	***************************************************************************/

	private Object getPropertyCurrentValue(NdProperty property)
	{
		// Return null if none
		if (currentValues == null)
			return (null);

		// Peek forward
		Object value = currentValues.peekValue(property);
		if (value instanceof IndexedPropertyValue)
			return (((IndexedPropertyValue) value).getValue());
		else
			return (value);
	}

	/***************************************************************************

	  Method:	 releaseChild

	***************************************************************************/

	private void releaseChild(NdProperty property, boolean abort)
	{
		Object value;

		// Ignore class properties
		if (property == agent.getObjectProperty())
			return;

		// Handle set and class properties
		NdType propertyType = property.getDeclaredType();
		if (propertyType instanceof NdClass)
		{
			value = getPropertyCurrentValue(property);
			if (value instanceof NdObject)
				((NdObject) value).releaseReference(abort, transientCount != 0);
		}
		else if (propertyType instanceof IndexedType &&
			((IndexedType) propertyType).getBaseType() instanceof NdClass)
		{
			// Walk all objects in the index
			value = getPropertyCurrentValue(property);
			if (value instanceof IndexedPropertyValues)
			{
				for (Enumeration values = ((IndexedPropertyValues)
					value).enumerateValues(); values.hasMoreElements();)
				{
					value = values.nextElement();
					if (value instanceof NdObject)
						((NdObject) value).releaseReference(abort, transientCount != 0);
				}
			}
		}
	}

	/***************************************************************************

	  Method:	 releaseAllChildren

	***************************************************************************/

	private void releaseAllChildren(boolean abort)
	{
		// As in retain, the value and items properties are visited once per class: inside the loop
		// if they are own properties, otherwise after it.
		for (NdClass nc = ndClass; nc != null; nc = nc.getParentClass())
		{
			NdProperty[] properties = nc.getOwnProperties();
			NdProperty valueProperty = nc.getDeclaredValueProperty();
			NdProperty itemsProperty = nc.getDeclaredItemsProperty();
			for (int i = 0; i < properties.length; i++)
			{
				// Find properties to elide
				if (properties[i] == valueProperty)
					valueProperty = null;
				if (properties[i] == itemsProperty)
					itemsProperty = null;
				releaseChild(properties[i], abort);
			}
			if (valueProperty != null)
				releaseChild(valueProperty, abort);
			if (itemsProperty != null)
				releaseChild(itemsProperty, abort);
		}
	}

	/***************************************************************************

	  Method:	 addReference

	***************************************************************************/

	void addReference()
	{
		// Exit now if tracking is disabled
		if (!agent.controlObjectLifeCycle())
			return;

		// Increase reference count and on the first
		// reference retain children
		refCount++;
		// The first reference retains every object this one points to, through
		// checkLifeCycle(true). A dirty collection is rebuilt lazily once it becomes referenced.
		if (refCount == 1)
			checkLifeCycle(true);

		// Lazy recalc
		if (this.isCollection() && collectionDirty)
			rebuildItems();
	}

	/***************************************************************************

	  Method:	 removeReference

	***************************************************************************/

	void removeReference()
	{
		// Exit now if tracking is disabled
		if (!agent.controlObjectLifeCycle())
			return;

		// Decrement reference count and if no
		// longer exposed then release
		refCount--;
		// Reaching zero or below releases children and deletes this object unless it is transient.
		// checkLifeCycle asserts the count never goes negative.
		if (refCount <= 0)
			checkLifeCycle(false);
	}

	/***************************************************************************

	  Method:	 addVitalReference

	***************************************************************************/

	private void addVitalReference()
	{
		// Exit now if tracking is disabled
		if (!agent.controlObjectLifeCycle())
			return;

		// Increase reference counts and on the first
		// reference retain children
		vitalRefCount++;
		// Vital references are counted in both fields, so refCount is never below vitalRefCount
		// through this path.
		refCount++;
		if (refCount == 1)
			checkLifeCycle(true);
	}

	/***************************************************************************

	  Method:	 removeVitalReference

	***************************************************************************/

	private void removeVitalReference()
	{
		// Exit now if tracking is disabled
		if (!agent.controlObjectLifeCycle())
			return;

		// Decrement reference count and if no
		// longer exposed then release
		vitalRefCount--;
		refCount--;
		if (refCount <= 0)
			checkLifeCycle(false);
	}

	/***************************************************************************

	  Method:	 adjustReferences

	***************************************************************************/

	// Bump reference count in new object, decrement in old one
	void adjustReferences(NdProperty property, Object oldValue, Object newValue)
	{
		// If not ref count then ignore
		if (refCount == 0)
			return;

		// Add reference count to new object
		if (newValue instanceof NdObject)
			((NdObject) newValue).addReference();

		// Drop reference count on old value
		if (oldValue instanceof NdObject)
			((NdObject) oldValue).removeReference();
	}

	/***************************************************************************

	  Method:	 markTransient

	***************************************************************************/

	private void markTransient(RuleActivation context)
	{
		// Ignore if in transient state
		if (transientCount != 0)
			return;

		// Mark transient to block auto-delete
		transientCount = 1;
		// Only the step from zero to one installs the hold. The object previously held by the
		// context is kept so endTransient can hand it back.
		transientObject = context.exchangeStatics(this);
	}

	/***************************************************************************

	  Method:	 endTransient

	***************************************************************************/

	final NdObject endTransient(RuleActivation context)
	{
		// Exactly one transient hold must exist. Without lifecycle control the object is deleted
		// now. Local origins drop the vital reference taken at registration. Any other origin is
		// deleted only if nothing references it.
		NdObject oldObject = transientObject;

		// Leave transient state
		NdBaseObject.assert_(transientCount == 1);
		transientCount = 0;

		// Without lifecycle tracking delete at once
		if (!agent.controlObjectLifeCycle())
			deleteObject();

		// Lifecycle tracking enabled so remove vital
		// reference or delete if unreferenced
		else if (origin == ORIGIN_LOCAL ||
			origin == ORIGIN_TRANSIENT_LOCAL)
		{
			origin = ORIGIN_NONE;
			removeVitalReference();
		}
		else if (refCount == 0)
			deleteObject();

		// If static object is this object then clear reference
		if (ndClass.peekStaticObject() == this)
			ndClass.setStaticObject(null);
		return (oldObject);
	}

	/***************************************************************************

	  Method:	 isAlive

	***************************************************************************/

	public boolean isAlive()
	{
		// Without lifecycle control every object counts as alive.
		return (refCount > 0 || !agent.controlObjectLifeCycle() ? true : false);
	}

	/***************************************************************************

	  Method:	 dumpRefCounts

	***************************************************************************/

	public void dumpRefCounts()
	{
		trace(this + " ref=" + refCount + " vital=" + vitalRefCount +
			" trans=" + transientCount + " origin=" + origin + " map=" +
			mappedCount + " obj=" + this.getDebugString());
	}

	/***************************************************************************

	  Method:	 registerTransient

	***************************************************************************/

	public void registerTransient()
	{
		// Skip if environment requires no management of lifetimes
		if (agent.controlObjectLifeCycle())
			markTransient(agent.getCurrentContext());
	}

	/***************************************************************************

	  Method:	 use / release

	***************************************************************************/

	public void use()
	{
		addVitalReference();
	}

	public void release()
	{
		removeVitalReference();
	}

	static final NdObject retainObject(NdObject object)
	{
		if (object != null)
			object.use();
		return (object);
	}

	static final NdObject releaseObject(NdObject object)
	{
		if (object != null)
			object.release();
		// Always returns null so callers can clear a field in the same assignment.
		return ((NdObject) null);
	}

	/***************************************************************************

	  Method:	 registerLocal

	***************************************************************************/

	public final void registerLocal(RuleActivation context)
	{
		// The vital reference comes before the transient hold, so checkLifeCycle sees refCount 1
		// and retains children without deleting. endTransient later removes this reference.
		origin = ORIGIN_LOCAL;
		addVitalReference();
		markTransient(context);
	}

	/***************************************************************************

	  Method:	 registerInstance

	***************************************************************************/

	final void registerInstance(RuleActivation context, boolean writable)
	{
		// Same sequence as registerLocal, with a distinct origin. predicateWritable decides
		// whether assign may run while the agent is propagating.
		origin = ORIGIN_TRANSIENT_LOCAL;
		addVitalReference();
		markTransient(context);
		predicateWritable = writable;
		context.setTarget(this);
	}

	/***************************************************************************

	  Method:	 applyExplicitCreate

	***************************************************************************/

	public final void applyExplicitCreate()
	{
		origin = ORIGIN_EXPLICIT;
		addVitalReference();
	}

	/***************************************************************************

	  Method:	 applyExplicitDelete

	***************************************************************************/

	public final void applyExplicitDelete()
	{
		// With lifecycle control only objects from applyExplicitCreate can be deleted this way,
		// and deletion happens when the last reference goes. Without it the object is deleted at
		// once unless static.
		if (agent.controlObjectLifeCycle())
		{
			// Ensure explicitly created object
			if (origin != ORIGIN_EXPLICIT)
				throw new NdRuntimeException(NdStrings.getFormatted(
					"ObjectNotCreatedByOp", this));

			// Delete by dropping vital reference
			removeVitalReference();
		}
		else
		{
			// Static objects cannot be deleted
			if (ndClass instanceof NdStaticObjectClass)
				throw new NdRuntimeException(NdStrings.getFormatted(
					"CannotBeDeletedBecauseItIsStatic", this));

			// Otherwise we delete at will
			deleteObject();
		}
	}

	/***************************************************************************

	  Method:	 registerOperation

	***************************************************************************/

	final void registerOperation()
	{
		// mappedCount counts registrations not yet aborted. operationStamp keeps only the depth of
		// the latest one, and each registration adds one vital reference.
		origin = ORIGIN_OPERATION;
		mappedCount++;
		operationStamp = agent.getMapContextDepth();
		addVitalReference();
	}

	/***************************************************************************

	  Method:	 abortOperation

	***************************************************************************/

	final void abortOperation()
	{
		// Under lifecycle control only operation-created objects may be aborted, and the object
		// goes away only when its count reaches zero. Without lifecycle control it is deleted
		// immediately.
		mappedCount--;
		if (agent.controlObjectLifeCycle())
		{
			if (origin != ORIGIN_OPERATION)
				throw new NdRuntimeException(NdStrings.getFormatted(
					"ObjectNotCreatedByOp", this));
			removeVitalReference();
		}
		else
			// Otherwise we delete at will
			deleteObject();
	}

	/***************************************************************************

	  Method:	 resetRefCount

	***************************************************************************/

	void resetRefCount()
	{
		// Leaves refCount one below the vital count. With vitalRefCount 2 it becomes 1, and a
		// single retain then reaches 2 and retains the children once.
		refCount = vitalRefCount - 1;
	}

	/***************************************************************************

	  Method:	 retainChild

	***************************************************************************/

	private void retainChild(NdProperty property)
	{
		Object value;

		// Ignore class properties
		if (property == agent.getObjectProperty())
			return;

		// Retain referenced objects
		NdType propertyType = property.getDeclaredType();
		if (propertyType instanceof NdClass)
		{
			value = getPropertyCurrentValue(property);
			if (value instanceof NdObject)
				((NdObject) value).retain();
		}
		else if (propertyType instanceof IndexedType &&
			((IndexedType) propertyType).getBaseType() instanceof NdClass)
		{
			// Walk all objects in the index
			value = getPropertyCurrentValue(property);
			if (value instanceof IndexedPropertyValues)
			{
				for (Enumeration values = ((IndexedPropertyValues)
					value).enumerateValues(); values.hasMoreElements();)
				{
					value = values.nextElement();
					if (value instanceof NdObject)
						((NdObject) value).retain();
				}
			}
		}
	}

	/***************************************************************************

	  Method:	 retain

	***************************************************************************/

	void retain()
	{
		// refCount rises here even when lifecycle control is off. Children are retained only on
		// the transition that matters. With no vital references that is the first reference.
		// Otherwise it is when refCount reaches vitalRefCount.
		refCount++;

		// Without vital references continue only on the first reference
		if (vitalRefCount == 0)
		{
			if (refCount != 1)
				return;
		}

		// Otherwise continue only when the count reaches the vital count
		else
		{
			if (refCount != vitalRefCount)
				return;
		}

		// Retain all children
		for (NdClass nc = ndClass; nc != null; nc = nc.getParentClass())
		{
			// Scan property array
			NdProperty valueProperty = nc.getDeclaredValueProperty();
			NdProperty itemsProperty = nc.getDeclaredItemsProperty();
			NdProperty[] properties = nc.getOwnProperties();
			for (int i = 0; i < properties.length; i++)
			{
				// The declared value and items properties may be among the class's own properties.
				// They are nulled when met so each is retained exactly once per class.
				retainChild(properties[i]);

				// Find properties to elide
				if (properties[i] == valueProperty)
					valueProperty = null;
				else if (properties[i] == itemsProperty)
					itemsProperty = null;
			}
			if (valueProperty != null)
				retainChild(valueProperty);
			if (itemsProperty != null)
				retainChild(itemsProperty);
		}
	}

	/***************************************************************************

	  Method:	 deleteIfUnreferenced

	***************************************************************************/

	void deleteIfUnreferenced()
	{
		// Deletes only an object that is neither referenced nor transient.
		if (refCount == 0 && transientCount == 0)
			deleteObject();
	}

	/***************************************************************************

	  Method:	 abortStaleOperations

	***************************************************************************/

	static void abortStaleOperations(NdRuleAgent agent)
	{
		// Objects registered as operations at a deeper map depth than now are aborted. With
		// operationStamp 3 and current depth 1 the object is aborted; with stamp 1 it is kept.
		// Each abort drops one registration until mappedCount is zero.
		int stamp = agent.getMapContextDepth();
		for (NdObject object = agent.getObjectTypeInternal().peekFirstInstance();
			object != null; object = object.getNextObject())
		{
			// Abort stale objects remaining in match
			if (object.origin == ORIGIN_OPERATION &&
				object.operationStamp > stamp)
			{
				// Abort all operations
				while (object.mappedCount > 0)
					object.abortOperation();
			}
		}
	}

	/***************************************************************************

	  Method:	 getSeq

	***************************************************************************/

	public final int getSeq()
	{
		return (sequence);
	}

	/***************************************************************************

	  Method:	 isSystem

	***************************************************************************/

	public final boolean isSystem()
	{
		// Get last value of flag
		if (systemFlag)
			return (true);

		// Return system state of class if not set explicitly
		else
			return (ndClass.isSystem());
	}

	/***************************************************************************

	  Method:	 setSystem

	***************************************************************************/

	public final void setSystem(boolean state)
	{
		systemFlag = state;
	}

	/***************************************************************************

	  Method:	 getRuleAgent

	***************************************************************************/

	final NdRuleAgent getRuleAgent()
	{
		return (agent);
	}

	/***************************************************************************

	  Method:	 getClassInternal

	***************************************************************************/

	final NdClass getClassInternal()
	{
		return (ndClass);
	}

	/***************************************************************************

	  Method:	 getNextObject

	***************************************************************************/

	final NdObject getNextObject()
	{
		return (nextObject);
	}

	/***************************************************************************

	  Method:	 setDeferred

	***************************************************************************/

	final void setDeferred(boolean onOff)
	{
		// While set, changes skip frame rotation. retainChangedValues clears the flag.
		deferredUpdate = onOff;
	}

	/***************************************************************************

	  Method:	 setPendingObject

	***************************************************************************/

	final void setPendingObject(NdObject object)
	{
		pendingObject = object;
	}

	/***************************************************************************

	  Method:	 getTransientObject

	***************************************************************************/

	final NdObject getTransientObject()
	{
		return (transientObject);
	}

	/***************************************************************************

	  Method:	 getInstanceNumber

	***************************************************************************/

	final int getInstanceNumber()
	{
		return (instanceNumber);
	}

	/***************************************************************************

	  Method:	 isLocal

	***************************************************************************/

	final boolean isLocal()
	{
		return (origin == ORIGIN_LOCAL ? true : false);
	}

	/***************************************************************************

	  Method:	 isOperation

	***************************************************************************/

	final boolean isOperation()
	{
		return (origin == ORIGIN_OPERATION ? true : false);
	}
}
