/*
 * Links an advisor object to the external implementation object behind it. Construction runs the
 * subclass hook, stores the implementation and registers the pair with the agent, so the agent can
 * find this object from the implementation. When the object's class changes, property listeners
 * are added for the new class and for any classes an anonymous dynamic class implements. For
 * collection classes, items are pulled through the external class's enumeration methods and
 * appended to an indexed property value. Changes are reported through the inherited change
 * notifications.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalCollectionClass;
import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalEnumerationClass;
import COM.zenvenix.objects.base.NdExternalMethodInvoker;
import COM.zenvenix.objects.base.NdExternalObject;

import java.util.Enumeration;

/**
 * An advisor object that is backed by an external implementation object.
 */
public class NdAdvisorExternalObject extends NdObject
  implements NdExternalObject {

  private Object implementation;

  
  /**
   * Listeners are added only when the external class is an NdAdvisorExternalClass; any other
   * external class is skipped without error.
   */
  private void addPropertyListeners(NdClass ndClass) {
    NdExternalClass externalClass = ndClass.getExternalClass();
    if(externalClass instanceof NdAdvisorExternalClass) {
      ((NdAdvisorExternalClass)externalClass).addBoundPropertyListeners
        (ndClass.getAgent(), this);
    }
  }

  void changeClass(NdClass ndClass) {
    // The previous class is read before the superclass call replaces it, so the comparison below
    // can tell whether anything changed.
    NdClass previousNdClass = getClassInternal();
    super.changeClass(ndClass);

    // If the class did not change, no listeners are added again.
    if(!ndClass.equals(previousNdClass)) {
      addPropertyListeners(ndClass);
      if(ndClass instanceof AnonymousDynamicClass) {
        AnonymousDynamicClass adc = (AnonymousDynamicClass)ndClass;
        // Each class the anonymous class implements also gets listeners, because its bound
        // properties are declared there.
        Enumeration classes = adc.getImplementedClasses().elements();
        while(classes.hasMoreElements()) {
          addPropertyListeners((NdClass)classes.nextElement());
        }
      }
    }
  }
  
  void updateFromClass()
  {
    // Re-initializes the object in the agent's current context after its class definition has
    // changed.
    initializeObject(getClassInternal().getAgent().getCurrentContext());
  }
  
  protected NdAdvisorExternalObject(NdClass ndClass, 
                                    Object container, 
                                    Object implementation)
    throws NdUnavailableValueException {
    super(ndClass, ndClass.getAgent().getCurrentContext());

    // The hook runs before the field is set, so a subclass must use the parameter and not
    // getImplementation().
    prepareToRegisterImplementation(implementation);
    
    this.implementation = implementation;
    
    // Registration comes last, after the field is set, so the agent never maps the implementation
    // to an object that is only partly built.
    getClassInternal().getAgent().putExternalObject(this, this.implementation);
  }

  // May be implemented by sub-classes to perform initialization
  // before the implementation of this instance will get registered
  protected void prepareToRegisterImplementation(Object implementation) {
    // Does nothing...
  }
  
  public boolean valueEquals(Object o) {
    return this.equals(o);
  }

  public int valueHashCode() {
    return this.hashCode();
  }

  public NdExternalClass getExternalClass() {
    return getClassInternal().getExternalClass();
  }
  
  public Object getImplementation()
  {
    return implementation;
  }
  
  public Object getImplementationObject() {
    return implementation;
  }

  protected void propertyValueChanged(String propertyName) {
    // A null name means the whole object changed rather than one property.
    if(propertyName != null) {
      valueChanged(propertyName);
    } else {
      valueChanged();
    }
  }

  /**
   * Are the implementation objects of this class collections?
   * @return <code>true</code> iff the class of this object is a collection
   *         class.
   */
  public final boolean isCollection() {
    return (getNdClass().getCollectionClass() != null);
  }

  /**
   * Does the implementation of this object properly notify the agent when its
   * collection of items changes?
   * @return <code>true</code> iff this object is a collection, that
   *         takes care to notify the agent when its items change.
   * @see COM.zenvenix.objects.base.NdExternalCollectionClass
   */
  public final boolean isNotifyingCollection() {
    // This test must come first: the cast below is only valid when a collection class exists.
    if (!isCollection()) {
      return false;
    }
    NdExternalCollectionClass collectionClass =
      (NdExternalCollectionClass)getNdClass().getExternalClass();
    return collectionClass.notifiesOnItemChanges();
  }

  /**
   * Appends the collection's items to values by calling the external enumeration method, then
   * hasNext and next on the enumeration it returns. When loadAll is false, only the first item is
   * appended. For example, with three items, hasNext returns true, item one is appended and the
   * method returns.
   */
  final void populateItems(IndexedPropertyValues values, boolean loadAll) {

    NdExternalClass types = getNdClass().getItemsPropertyDeclaringClass().getExternalClass();
    NdNamedItem item = getNdClass();
    
    NdExternalCollectionTypeDescriptor collectionType = (NdExternalCollectionTypeDescriptor) types.getImplementationClass();
    // Nothing is loaded when the collection holds primitive Java values, since those are not
    // advisor objects.
    if( !(collectionType.getContainedTypeDescriptor() instanceof NdAdvisorPrimitiveJavaTypeDescriptor )) {
    
    	NdExternalEnumerationClass enumerationClass = ((NdExternalCollectionClass)types).getEnumerationClass();
    	NdExternalMethodInvoker enumerationMethod = ((NdExternalCollectionClass)types).getEnumerationMethod();
    	// Without both an enumeration class and an enumeration method there is no way to walk the
    	// items, so nothing is appended.
    	if(enumerationClass == null || enumerationMethod == null) {
      		return;
    	}
    	NdExternalMethodInvoker nextMethod = enumerationClass.getNextMethod();
    	NdExternalMethodInvoker hasNextMethod = enumerationClass.getHasNextMethod();
    	if(nextMethod != null && hasNextMethod != null) {
      		RuleActivation context = item.getAgent().getCurrentContext().withOwnership();
      		// The context is not released when an Error is thrown
      		boolean releaseContext = true;
      		try {
        		Object[] args = new Object[0];
        		NdObject  enumxx = (NdObject)enumerationMethod.invoke(item.getAgent(), this, args);
        		// Ownership of statics is given up once the enumeration exists, before the items
        		// are read.
        		context.disownStatics();
        		
        		if(enumxx != null) {
          			boolean hasNext;
          			Object obj;
	  				// If hasNext returns something other than a Boolean, the cast fails and the
	  				// exception is wrapped below.
	  				hasNext = ((Boolean)hasNextMethod.invoke(item.getAgent(), (NdExternalObject)enumxx,args)).booleanValue();
        			while(hasNext) {
            			obj = nextMethod.invoke(item.getAgent(), (NdExternalObject) enumxx, args);
            			appendToIndexedValue(values, (NdObject)obj);
            			if(!loadAll) {
              				return;
	        			}
            			hasNext = ((Boolean)hasNextMethod.invoke(item.getAgent(), (NdExternalObject)enumxx,args)).booleanValue();
	        		}
        		}
      		} catch(Exception e) {
        		// Checked and runtime exceptions become an EvaluationException that names this
        		// object.
        		throw new EvaluationException(item.getAgent(),
        											 e,
        											 NdStrings.getFormatted("ExceptionLoadingCollectionItems", this),
        											 null);
      		} catch(Error e) {
        		releaseContext = false;
        		throw e;
      		} finally {
        		if(releaseContext) {
          			context.release();
        		}
      		}
    	}
    }
  }
  
  public void unmapOrDelete(NdExternalClassMapper rmi, NdExternalClass externalClass) {
    // Only when isOperation() holds is the implementation unmapped through the external class;
    // otherwise nothing happens.
    if(isOperation()) {
      externalClass.unmapInstance(rmi, this.implementation);
    }
  }

  /**
   * The mapper is not used; only the recorded changes are cleared.
   */
  public void reset(NdExternalClassMapper rmi) {
    super.clearChanges();
  }

  public final String getDebugString() {
    return (implementation != null) ? implementation.toString() : "null";
  }

}
