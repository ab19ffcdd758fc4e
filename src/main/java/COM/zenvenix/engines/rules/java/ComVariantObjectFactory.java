/*
 * Factory that wraps each given object in a new COM variant external object, passing the defining
 * class and client data through unchanged.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdAdvisorExternalObjectFactory;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdUnavailableValueException;

public class ComVariantObjectFactory implements NdAdvisorExternalObjectFactory {
	public NdAdvisorExternalObject createInstance(NdClass definingClass, Object clientData, Object object)
			throws NdUnavailableValueException {
		return new NdAdvisorExternalCOMVariantObject(definingClass, clientData, object);
	}
}
