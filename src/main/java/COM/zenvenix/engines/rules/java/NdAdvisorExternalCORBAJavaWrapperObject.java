/*
 * Wraps a Java object mapped from a CORBA interop class, narrowing it on demand to other interface
 * types and releasing its remote references on reset. getNarrowedImplementation returns the
 * implementation itself when it already matches the requested type, and otherwise narrows it once
 * per type and keeps the proxy in narrowedCache. reset runs the inherited reset, releases each
 * cached proxy, empties the cache, and finally releases the implementation.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.corba.CorbaBridge;
import COM.zenvenix.objects.corba.CorbaException;
import COM.zenvenix.objects.corba.CorbaHelperBinding;
import COM.zenvenix.utilities.NdWrappedRuntimeException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Subclass of NdAdvisorExternalObject for external objects that wrap Java
 * objects mapped from CORBA interop class.
 */
public class NdAdvisorExternalCORBAJavaWrapperObject
	extends NdAdvisorExternalJavaObject {

	/** Protected constructor */
	protected NdAdvisorExternalCORBAJavaWrapperObject(
		NdClass instanceClass,
		Object implementation,
		Object peer) 
		throws NdUnavailableValueException {
		
		super(instanceClass, implementation, peer);
	}
	
	private Hashtable narrowedCache = new Hashtable();

	public Object getNarrowedImplementation(Class type) {
		Object impl = getImplementation();
		Object result = impl;
		if (!type.isInstance(result)) {
			result = narrowedCache.get(type);
			if (result == null) {
				try {
					result = new CorbaHelperBinding(type).narrow(impl);
					// A null narrow result is returned but not cached, because Hashtable rejects
					// null values, so the next call for that type narrows again.
					if (result != null) {
						narrowedCache.put(type, result);
					}
				} catch (CorbaException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
		return result;
	}

	/** Resets this object instance and releases the cached narrowed proxies. */
	public void reset(NdExternalClassMapper addToPool) {
		super.reset(addToPool);
		try {
			Enumeration e = narrowedCache.elements();
			while (e.hasMoreElements()) {
				Object proxy = e.nextElement();
				CorbaBridge.releaseObject(proxy);
			}
		} catch (CorbaException e) {
			throw new NdWrappedRuntimeException(e);
		} finally {
			narrowedCache.clear();
		}
		Object impl = getImplementation();
		try {
			CorbaBridge.releaseObject(impl);
		} catch (CorbaException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

}
