package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.objects.base.NdExternalClassMapper;

/**
 * Subclass of NdAdvisorExternalObject specifically for a base external COM
 * IEnumerator wrapper.
 */
public class NdAdvisorExternalComEnumerationObject
	extends NdAdvisorExternalCOMJavaWrapperObject {

	/** Protected constructor */
	protected NdAdvisorExternalComEnumerationObject(
		NdClass instanceClass,
		Object implementation,
		Object peer) 
		throws NdUnavailableValueException {
		
		super(instanceClass, implementation, peer);
	}
	
	private Object nextValue;

	/** Resets this object instance */
	public void reset(NdExternalClassMapper addToPool) {
		// The cached value is cleared before the base reset so it does not carry over to the next
		// use of this object.
		setNextValue(null);
		super.reset(addToPool);
	}

	/** Sets the next cached value. */
	public void setNextValue(Object value) {
		nextValue = value;
	}

	/** Gets the next cached value. */
	public Object getNextValue() {
		return nextValue;
	}

}
