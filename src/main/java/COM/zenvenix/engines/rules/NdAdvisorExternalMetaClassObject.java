/*
 * Wraps an advisor class so it can be passed where an external object is expected; it holds only
 * the class given at construction and has no external class to report.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalObject;

/**
 * An external object that wraps an advisor class.
 */
public final class NdAdvisorExternalMetaClassObject implements NdExternalObject
{
    private NdClass advisorClass;

    public NdAdvisorExternalMetaClassObject(NdClass am)
    {
        advisorClass = am;
    }

    public NdClass getAdvisorClass()
    {
        return advisorClass;
    }

    public NdExternalClass getExternalClass()
    {
        // Returns null because this wrapper carries no external class, only the advisor class.
        return null;
    }

    /**
     * Nothing to clear: the wrapper keeps no per-mapping state.
     */
    public void reset(NdExternalClassMapper ndRMI)
    {
    }
}
