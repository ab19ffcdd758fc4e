/*
 * Holds an external object whose implementation is a COM VARIANT; reset first runs the inherited
 * reset, which notifies and drops the reset listeners, and then clears the VARIANT through
 * ComInterop.variantClear.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.com.ComWrappedException;
import COM.zenvenix.objects.com.ComInterop;

/**
 * Subclass of NdAdvisorExternalObject specifically for a base VARIANT.
 */
public class NdAdvisorExternalCOMVariantObject
	extends NdAdvisorExternalJavaObject {

	/** Protected constructor */
	protected NdAdvisorExternalCOMVariantObject(
		NdClass instanceClass,
		Object implementation,
		Object peer) 
		throws NdUnavailableValueException {
		
		super(instanceClass, implementation, peer);
	}

	/** Resets this object instance */
	public void reset(NdExternalClassMapper addToPool) {
		super.reset(addToPool);
		Object impl = getImplementation();
		try {
			ComInterop.variantClear(impl);
		} catch (ComWrappedException e) {
			// Only the exception's text survives here, since reset declares no checked exceptions
			// and the cause is not attached.
			throw new RuntimeException(e.toString());
		}
	}

}
