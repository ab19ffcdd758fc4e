package COM.zenvenix.engines.rules;

/** Resolves the engine class that belongs to an advisor implementation type descriptor. */
public interface AdvisorClassResolver {
    public NdClass getAdvisorClassForImplementation(NdAdvisorInternalTypeDescriptor internal);
}
