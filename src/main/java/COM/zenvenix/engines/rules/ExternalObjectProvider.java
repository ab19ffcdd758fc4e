package COM.zenvenix.engines.rules;

/**
 ** This class represents something that can provide an object instance for a
 ** given rule agent.
 */
public interface ExternalObjectProvider
{
    public NdObject resolve(NdRuleAgent agent);
}
