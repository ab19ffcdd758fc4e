package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdClassProviderResource;

/**
        * A resource capable of providing Java class specifications
        * to the rule engine.
        */
public interface            NdJavaClassProviderResource
   extends                  NdClassProviderResource
{
}
