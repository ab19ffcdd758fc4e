/*
 * Abstract base for external class providers: it stores the provider-provider passed to the
 * consumer setter, and leaves three things to subclasses: class lookup by name, class lookup by
 * implementation type descriptor, and the explicit test.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassProvider;
import COM.zenvenix.objects.base.NdExternalClassProviderConsumer;
import COM.zenvenix.objects.base.NdExternalClassProviderProvider;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;

/**
 * The abstract class NdAdvisorExternalClassProvider is the base class
 * of the external class providers.
 */

public abstract class NdAdvisorExternalClassProvider
  implements NdExternalClassProvider, NdExternalClassProviderConsumer {

    /**
     * Stays null until setClassProviderProvider is called; the getter returns whatever was last
     * set, null included.
     */
    private NdExternalClassProviderProvider classProviderProvider;

    protected NdAdvisorExternalClassProvider() {}

    public NdExternalClassProviderProvider getClassProviderProvider() {
        return classProviderProvider;
    }

    public void setClassProviderProvider(NdExternalClassProviderProvider value) {
        classProviderProvider = value;
    }

    public abstract NdExternalClass findExternalClass(String s)
      throws NdClassImportException;

    /**
     * Looks up a class by a type descriptor instead of by name, and can throw
     * NdClassImportException.
     */
    public abstract NdExternalClass findExternalClassForImplementation(
      NdExternalTypeDescriptor ndtd) throws NdClassImportException;

    public abstract boolean isExplicit(NdExternalClass ndec);

}
