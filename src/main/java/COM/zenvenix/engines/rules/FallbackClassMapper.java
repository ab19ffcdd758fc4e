package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassImplementationMapper;
import COM.zenvenix.objects.base.NdExternalClassProvider;
import COM.zenvenix.objects.base.NdExternalClassProviderProvider;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;

/**
   FallbackClassMapper wraps an NdExternalClassImplementationMapper.
   If the wrapped mapper finds no class and is a NdAdvisorExternalClassProvider
   with a classProviderProvider, the other NdExternalClassImplementationMappers
   among that provider's classProviders are tried in turn.
  
   @see NdAdvisorExternalClassProvider#getClassProviderProvider()
 */
   
public class FallbackClassMapper implements NdExternalClassImplementationMapper {

   private NdExternalClassImplementationMapper delegate;
   
   public FallbackClassMapper(NdExternalClassImplementationMapper delegate) {
      this.delegate = delegate;
   }

   public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor descr) {
      NdExternalClass initialMapping = delegate.getExternalClassForImplementation(descr);
      // The fallback runs only on a miss by an advisor provider; any other delegate's result, null
      // included, is returned unchanged.
      if (initialMapping == null && delegate instanceof NdAdvisorExternalClassProvider) {
         NdExternalClassProviderProvider classProviderProvider =
            ((NdAdvisorExternalClassProvider) delegate).getClassProviderProvider();
         if (classProviderProvider != null) {
            NdExternalClassProvider[] classProviders =
               classProviderProvider.getClassProviders();
            // Providers are tried in array order, and the first non-null mapping wins, so earlier
            // providers shadow later ones for the same descriptor.
            for (int i = 0; i < classProviders.length; i++) {
               NdExternalClassProvider classProvider = classProviders[i];
               // Providers that cannot map implementations are skipped.
               if (classProvider instanceof NdExternalClassImplementationMapper) {
                  NdExternalClassImplementationMapper mapper = (NdExternalClassImplementationMapper) classProvider;
                  // The delegate is skipped here, since it has already returned null and asking it
                  // again would only repeat that miss.
                  if (mapper != delegate) {
                     initialMapping = mapper.getExternalClassForImplementation(descr);
                     if (initialMapping != null)
                        return initialMapping;
                  }
               }
            }
         }
      }
      // Null here means no mapper found a class: the delegate missed and either no fallback
      // applied or every other mapper missed too.
      return initialMapping;
   }
}
