package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdAdvisorExternalObjectFactory;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.objects.corba.CorbaBridge;

/**
 * A factory that creates OO advisor objects from CORBA interop classes mapped
 * to Java, based on the actual class of the implementation instance.
 */
public class NdCORBAJavaWrapperExternalObjectFactory
	implements NdAdvisorExternalObjectFactory {

	/**
	 * Optional; when null, non-CORBA objects become plain NdAdvisorExternalJavaObject instances.
	 */
	private NdAdvisorExternalObjectFactory delegate;
	
	public NdCORBAJavaWrapperExternalObjectFactory() {
		this(null);
	}
	
	public NdCORBAJavaWrapperExternalObjectFactory(
		NdAdvisorExternalObjectFactory defaultFactory) {
		
		delegate = defaultFactory;
	}

	/**
	 * Creates an advisor implementation of an external object.
	 * @param dataClass The advisor class of which this object is an instance.
	 * @param impl The external implementation object for the advisor object.
	 * @param proxy The object checked for being a CORBA object.
	 * @return A new NdExternalObject instance.
	 * @throws NdUnavailableValueException if the instance cannot be created.
	 */
	public NdAdvisorExternalObject createInstance(
		NdClass dataClass,
		Object impl, 
		Object proxy) 
		throws NdUnavailableValueException {
		
		NdAdvisorExternalObject result;

		// The CORBA test looks at the proxy, not the implementation, and takes precedence over the
		// delegate.
		if (CorbaBridge.isCorbaObject(proxy)) {
			result =
				new NdAdvisorExternalCORBAJavaWrapperObject(dataClass, impl, proxy);
		}
		else if (delegate != null) {
			result = delegate.createInstance(dataClass, impl, proxy);
		}
		else {
			result = new NdAdvisorExternalJavaObject(dataClass, impl, proxy);
		}

		return result;
	}

}
