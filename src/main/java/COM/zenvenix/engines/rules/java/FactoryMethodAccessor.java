package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.java.NdCollection;
import COM.zenvenix.objects.java.NdCollectionFactoryMethodDescriptor;
import COM.zenvenix.objects.java.NdCollectionFactoryMethodFeatureDescriptor;
import COM.zenvenix.objects.java.NdKeyedCollection;
import COM.zenvenix.util.NdBaseObject;

import java.beans.MethodDescriptor;
import java.lang.reflect.InvocationTargetException;

/**
  * An AccessorMethod for a collection factory method on an External Java class
  */
class FactoryMethodAccessor extends CollectionMethodAccessor {

  private CollectionJavaClass factory;

  FactoryMethodAccessor(CollectionJavaClass collectionFactory,
                        NdAdvisorExternalJavaClass advisorClass,
                        MethodDescriptor templateMethodDescriptor,
                        NdExternalCollectionTypeDescriptor contentTypeDescriptor) {
    super(advisorClass, templateMethodDescriptor, contentTypeDescriptor);
    factory = collectionFactory;
    // Registers this accessor under its declaring class and template descriptor, so a generic
    // factory accessor can later find it through findWrapper. A typed accessor must be built
    // before any generic one is invoked.
    factory.putWrapper(this, advisorClass, templateMethodDescriptor);
  }

  /**
   * Every factory accessor reports this name, whatever the underlying Java method is called.
   */
  String getAccessorName() {
    return "newInstance";
  }



  /**
   * Invokes the factory method in one of three ways:
   * <ol>
   * <li>If a typed factory method is described, its wrapper is invoked with the
   * contained Java type appended to the arguments</li>
   * <li>If there is no invoker, the collection is created and its contained
   * type (and key type, for keyed collections) is set if not yet assigned</li>
   * <li>Otherwise the base implementation is used.</li>
   * </ol>
   *
   * @param externalClassMapper used to convert the returned Java value.
   * @param externalApp the object that invokes the method. (may be null for static methods)
   * @param methodArgs the arguments to be passed when invoking this method
   * @return the value created by this method, converted for the rules engine
   * @exception NdIllegalReturnValueException if the value returned by the method
   * cannot be converted to a type
   * that can be used by the rules engine
   */
  public Object invoke(NdExternalClassMapper externalClassMapper, NdExternalObject externalApp, Object[] methodArgs)
                       throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
                              NdIllegalReturnValueException {
	NdCollectionFactoryMethodFeatureDescriptor fmfd = (NdCollectionFactoryMethodFeatureDescriptor)
		getMethodDescriptor().getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
	// A non-null typed descriptor means the call is forwarded to another registered accessor
	// rather than run here.
	NdCollectionFactoryMethodDescriptor  descriptor = fmfd.getTypedFactoryMethodDescriptor();
	Object returnValue;
	if (descriptor != null) {
	  FactoryMethodAccessor accessor = factory.findWrapper((NdAdvisorExternalJavaClass) getDeclaringClass(), descriptor);
	  // Fails if no accessor was registered for the typed descriptor.
	  NdBaseObject.assert_(accessor != null);

	  // One extra slot is added at the end. For example, two caller arguments become three, with
	  // the contained Java type last.
	  Object[] typedMethodArgs = new Object[methodArgs.length +1];
	  System.arraycopy(methodArgs, 0, typedMethodArgs, 0, methodArgs.length);
	  typedMethodArgs[methodArgs.length] = new WrappedValue(NdClass.getContainedJavaType(getContainedType()));
	  returnValue = accessor.invoke(externalClassMapper, externalApp, typedMethodArgs);
	}
	else if (getInvoker() == null) {
	  Object value = invokeMethod(externalClassMapper, externalApp, methodArgs);
	  if ((value != null)) {
		NdCollection collection = (NdCollection) value;
		// Types are only filled in when the created collection has none, so a type the factory
		// already set is kept.
		if (collection.getContainedType() == null) {
		  collection.setContainedType(getContainedType());
		}
		if (value instanceof NdKeyedCollection) {
		  NdKeyedCollection map = (NdKeyedCollection) value;
		  NdExternalTypeDescriptor keyType = getKeyType();
		  // Only keyed collections get a key type, and only when this accessor has one and the map
		  // has none.
		  if ((keyType != null) && map.getKeyType() == null) {
			map.setKeyType(keyType);
		  }
		}
	  }
      // A null result still goes through conversion to the return type.
      returnValue = NdAdvisorJavaTypes.javaValueToAdvisorValue(externalClassMapper, value, getReturnType());
	}
	else {
	  returnValue = super.invoke(externalClassMapper, externalApp, methodArgs);
	}
	return returnValue;
  }

}
