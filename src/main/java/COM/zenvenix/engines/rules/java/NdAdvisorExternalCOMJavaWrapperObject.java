/*
 * Wraps a Java object mapped from a COM interop class and releases its COM references when the
 * advisor object is reset. prepareToRegisterImplementation turns the implementation into an
 * integer handle kept in comHandle when pointer support is available, and reset releases the
 * implementation and then, under the same availability check, that handle.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.com.ComWrappedException;
import COM.zenvenix.objects.com.ComInterop;
import COM.zenvenix.utilities.NdWrappedRuntimeException;

/**
 * Subclass of NdAdvisorExternalObject for external objects that wrap Java
 * objects mapped from COM interop class.
 */
public class NdAdvisorExternalCOMJavaWrapperObject
	extends NdAdvisorExternalJavaObject {

	private int comHandle;

	/** Protected constructor */
	protected NdAdvisorExternalCOMJavaWrapperObject(
		NdClass instanceClass,
		Object implementation,
		Object peer)
		throws NdUnavailableValueException {
		
		super(instanceClass, implementation, peer);
	}
	
	protected void prepareToRegisterImplementation(Object implementation) {
		if (ComInterop.isPtrAvailable()) {
			try {
				comHandle = ComInterop.unknownToPtr(implementation);
			} catch (ComWrappedException e) {
				// The checked ComWrappedException is rethrown wrapped in an unchecked exception,
				// since this method declares no checked exceptions.
				throw new NdWrappedRuntimeException(e);
			}
		}
	}
	
	/** Resets this object instance and releases its COM references. */
	public void reset(NdExternalClassMapper addToPool) {
		super.reset(addToPool);
		Object impl = getImplementation();
		try {
			ComInterop.releaseObject(impl);
			if (!ComInterop.isPtrAvailable()) {
				return;
			}
			ComInterop.ptrRelease(comHandle);
		} catch (ComWrappedException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

}
