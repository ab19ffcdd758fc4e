package COM.zenvenix.objects.java;

import java.lang.reflect.Method;

/**
 * Property form of the collection feature descriptor, adding accessor overrides.
 */
public interface NdCollectionPropertyFeatureDescriptor extends NdCollectionFeatureDescriptor {

  // may be NULL
  Method getGetterOverride(); 

  // may be NULL
  Method getSetterOverride(); 

}
