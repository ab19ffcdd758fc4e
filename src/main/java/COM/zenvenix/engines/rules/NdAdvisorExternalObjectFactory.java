/*
 * Factory for advisor objects backed by external implementations; implementors build an
 * NdAdvisorExternalObject from a class, container and implementation.
 */
package COM.zenvenix.engines.rules;

/**
 * Creates NdAdvisorExternalObject instances.
 */
public interface NdAdvisorExternalObjectFactory {

      public NdAdvisorExternalObject createInstance(NdClass ndClass,
                                                    Object container,
                                                    Object implementation)
            throws NdUnavailableValueException;
}
