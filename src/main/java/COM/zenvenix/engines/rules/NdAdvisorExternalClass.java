package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassBase;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * The class NdAdvisorExternalClass is the base class of the external
 * classes that map external objects into a rule agent.
 */
public abstract class NdAdvisorExternalClass extends NdExternalClassBase {

    /**
     * The factory used to create external objects
     */
    private NdAdvisorExternalObjectFactory factory;

    /**
     * The method createProxy is used by the mapper to create the 
     * proxy for an external java object.
     * @param mapper the mapper used to create the proxy
     * @param nc the advisor class of the java object
     * @param link an aleady initialized link to the java object, or null if 
     *      the link needs to be created.
     * @param value the java object
     * @return the proxy for the java object
     * @exception InvocationTargetException the external object could not
     *	be created
     */
    protected NdAdvisorExternalObject createProxy(NdExternalClassMapper mapper,
      NdClass nc, Object link, Object value) throws InvocationTargetException {
      // anc is the advisor class the mapper keeps for this external class. nc must be anc or
      // directly assignable to it; any other class falls through to the IllegalArgumentException
      // below.
      NdClass anc = (NdClass)mapper.getInternalInfo(this);
      if (nc.directlyAssignableTo(anc)) {
        NdAdvisorExternalObject object = null;
        try {
            // An NdUnavailableValueException from construction is wrapped, so callers of
            // createProxy only have to handle InvocationTargetException.
            object = newAdvisorExternalObject(nc, link, value);
          } catch (NdUnavailableValueException e) {
            throw new InvocationTargetException(e);
          }
          // This class's listeners are attached first. For an anonymous class, the listeners of
          // each implemented class are then attached to the same object.
          addBoundPropertyListeners(mapper, object);
          // Also add the listeners of each class implemented by an anonymous class
          if (nc instanceof AnonymousDynamicClass) {
            Vector jcv = ((AnonymousDynamicClass)nc).getImplementedClasses();
            for (int i = 0, cnt = jcv.size(); i < cnt; i++) {
                NdClass jcc = (NdClass)jcv.elementAt(i);
                NdExternalClass ec = jcc.getExternalClass();
                // Implemented classes without an external class are skipped. A non-null external
                // class is cast to NdAdvisorExternalClass and fails with ClassCastException if it
                // is any other kind.
                if (ec != null)
                    ((NdAdvisorExternalClass)ec).addBoundPropertyListeners(mapper, object);
            }
          }
          // The object is updated from its class only after every listener has been attached.
          object.updateFromClass();
          return object;
      }

      throw new IllegalArgumentException(NdStrings.getFormattedPair("ClassRequestedForInstanceIsNot",nc,anc));
    }

    /**
     * Creates a new instance of NdAdvisorExternalObject.  This
     * method may be overridden to implement application specific control
     * or functionality.
     * @param nc the advisor class of the java object
     * @param link an aleady initialized link to the java object, or null if 
     *      the link needs to be created.
     * @param value the java object
     * @return NdAdvisorExternalObject the object created
     * @exception NdUnavailableValueException the object could not be created
     */
    protected NdAdvisorExternalObject newAdvisorExternalObject(NdClass nc, 
        Object link, Object value) throws NdUnavailableValueException {
        // With no factory, a plain NdAdvisorExternalObject is built. Setting a factory hands
        // construction, and any NdUnavailableValueException, to it.
        if (factory == null)
            return new NdAdvisorExternalObject(nc, link, value);
        return factory.createInstance(nc, link, value);
    }

    /**
     * This method may be overriden to add property listeners
     */
    protected void addBoundPropertyListeners(NdExternalClassMapper mapper,
      NdAdvisorExternalObject object) {}

    /**
     * Creates a NdIllegalReturnValueException
     * @param mesg the message to be appended to the description
     * @return NdIllegalReturnValueException
     */
    public static NdIllegalReturnValueException nullInstantiationException(String mesg) {
        return new NdIllegalReturnValueException(NdStrings.getFormatted("InstantiationMethodForClassReturned",mesg));
    }

    /**
     * Creates a NdClassImportException
     * @param asxc the name of the class being imported
     * @param e the exception
     * @return NdClassImportException
     */
    public static NdClassImportException classImportException(String asxc,
        Exception e) {
        return new NdClassImportException(NdStrings.getFormatted("ErrorImportingJavaClass",asxc),e);
    }

    /**
     * Creates an IllegalArgumentException
     * @param mesg the message to be appended to the description
     * @return IllegalArgumentException
     */
    public static IllegalArgumentException classNotProvidedException(String mesg) {
        return new IllegalArgumentException(NdStrings.getFormatted("ThisClassProviderDoesNotProvide",mesg));
    }

    /**
     * Creates an IllegalArgumentException
     * @return IllegalArgumentException
     */
    public static IllegalArgumentException nullExternalClassException() {
        return new IllegalArgumentException(NdStrings.getString("ExternalClassCannotBeNull"));
    }

    /**
     * Creates an error message
     * @param e the exception associated with the error
     * @return String the error message
     */
    public static String errorLoadingClass(Exception e) {
        // The exception message is appended with no separator. A null message appears as the text
        // "null".
        return new StringBuffer(String.valueOf(NdStrings.getString("ErrorLoadingClass"))).append(e.getMessage()).toString();
    }

    /**
     * The method lookupInstance does the object table lookup for 
     * external java objects.
     * @see NdRuleAgent#getExternalObject(Object)
     */
    public static NdExternalObject lookupInstance(NdExternalClassMapper mapper, Object value) {
        // The mapper must be an NdRuleAgent, or this throws ClassCastException. A null result
        // means the value has no proxy yet, and map relies on that.
        return((NdRuleAgent)mapper).getExternalObject(value);
    }

    /**
     * The method checkIsInstance is used to check if the object is
     * a valid instance for the class implementation
     * @param obj the object to be verified
     */
    protected abstract void checkIsInstance(Object obj)
      throws InvocationTargetException;

    /**
     * getClosestExternalClass is a helper used for mapping interfaces.  It
     * finds the closest NdExternalClass belonging to the external class
     * system that can map the specified object
     * @param mapper the mapper used to create the proxy
     * @param value the java object
     * @return the closest external class
     */
    protected NdExternalClass getClosestExternalClass(NdExternalClassMapper mapper,
      Object value) {
      // This default ignores value and always answers the external class for DESC_OBJECT.
      // Subclasses override it to return a closer match.
      return mapper.getExternalClassForImplementation(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT);
    }

    /***
     * The method map is used to really map the java object
     * to an external class system object.
     * @param mapper the mapper used to create the proxy
     * @param targetClass the NdClass that provides the context
     * @param asli The object to be mapped
     * @param transientMapping create a transient instance if true
     * @return the external class object mapped
     * @exception InvocationTargetException an exception occured while
     *	attempting to establish the link
     */
    protected NdExternalObject map(NdExternalClassMapper mapper, Object targetClass,
        Object asli, boolean transientMapping)
        throws InvocationTargetException {
        NdExternalObject object;
        // Null cannot be mapped, so it is rejected before any lookup or proxy creation.
        if (asli == null)
            throw new IllegalArgumentException(NdStrings.getString("CannotMapObject"));
        // An interface target cannot have its own proxy. The closest external class maps the
        // object instead, using its mapper link as the concrete class and targetClass as the
        // single interface to implement.
        if (((NdClass)targetClass).isInterface()) {
            NdExternalClass ndec = getClosestExternalClass(mapper, asli);
            Object link = mapper.getInternalInfo(ndec);
            if (transientMapping)
                object = ndec.mapTransientInstance(mapper, link, new Object[] {targetClass}, asli);
            else
                object = ndec.mapInstance(mapper, link, new Object[] {targetClass}, asli);
        } else {
            // An existing proxy for the same value is reused, so one Java object never gets two
            // proxies. A new one is created only on a miss.
            object = lookupInstance(mapper, asli);
            if (object == null)
                object = (NdExternalObject)createProxy(mapper, (NdClass)targetClass, null, asli);
            else {
                NdClass asac = ((NdObject)object).getNdClass();
                // If the existing proxy's class is not assignable to the target but the target is
                // assignable to it, the proxy is narrowed to the target. Unrelated classes are
                // rejected.
                if (!asac.directlyAssignableTo((NdClass)targetClass)) {
                    if (!((NdClass)targetClass).directlyAssignableTo(asac))
                        throw new IllegalArgumentException(NdStrings.getFormattedPair("HaveRequestedClassForMapping",(NdClass)targetClass,asac));
                    else
                        ((NdObject)object).changeClass((NdClass)targetClass);
                }
            }
        }
        return object;
        
    }

    /***
     * The method map is used to really map the java object
     * to an external class system object.
     * @param mapper the mapper used to create the proxy
     * @param targetClass the NdClass that provides the context
     * @param asli one or more NdClass to be implemented
     * @param value The object to be mapped
     * @param transientMapping create a transient instance if true
     * @return the external class object mapped
     * @exception InvocationTargetException an exception occured while
     *	attempting to establish the link
     */
    protected NdExternalObject map(NdExternalClassMapper mapper, Object targetClass,
        Object[] asli, Object value, boolean transientMapping)
        throws InvocationTargetException {
        NdExternalObject object;
        // This overload adds interfaces to a concrete class, so an interface target is refused.
        if (((NdClass)targetClass).isInterface())
            throw new IllegalArgumentException(NdStrings.getFormatted("TargetClassIsInterface",targetClass));
        NdObject ndobj = (NdObject) lookupInstance(mapper, value);
        NdClass asac;
        NdClass asai;
        NdClass nc = (NdClass) targetClass;
        // An already mapped value keeps its own class, which must be assignable to the target.
        // That class then replaces nc, so the more specific class is preserved.
        if (ndobj != null) {
          asac = ndobj.getNdClass();
          if (!asac.directlyAssignableTo(nc))
            throw new IllegalArgumentException(NdStrings.getFormattedPair("HaveRequestedClassForMapping",nc,ndobj.getNdClass()));
          else
            nc = ndobj.getNdClass();
        }
        Vector vector = null;
        // Every entry must be an interface. Only those nc does not already implement are
        // collected, each once. Example: asli {I1, I2, I1} with nc implementing I2 gives {I1}.
        for (int i = 0; i < asli.length; i++) {
                asai=(NdClass)asli[i];
                if (!asai.isInterface())
                    throw new IllegalArgumentException(NdStrings.getFormatted("HaveRequestedInterfaceForMapping",asai));
                if (!nc.doesImplementInterface(asai)) {
                    if (vector==null)
                        vector = new Vector();
                    if (!vector.contains(asai))
                        vector.addElement(asai);
                }
        }
        // When nc already implements every requested interface, it is used unchanged. Otherwise an
        // anonymous class combining nc and the missing interfaces is found or created. Any
        // failure, including a failed cast to AbstractClassDefinition, becomes an
        // IllegalArgumentException carrying the original exception text.
        if (vector!=null) {
            try {
                NdClass jcc[] = new NdClass[vector.size()];
                vector.copyInto(jcc);
                nc = AnonymousDynamicClass.findOrCreate((AbstractClassDefinition)nc,jcc);
            } catch (Exception e){
                throw new IllegalArgumentException(new StringBuffer(String.valueOf(NdStrings.getFormattedPair("CouldNotCreateAnonymousClassForObject",value,getName()))).append("\n").append(e).toString());
            }
        }
        // This delegates to the single-object overloads with the resolved class, which run
        // checkIsInstance and finishMapping for nc.
        if (transientMapping)
            object = mapTransientInstance(mapper, nc, value);
        else
            object = mapInstance(mapper, nc, value);
        return object;
    }

    /**
     * A null object passes through unregistered. A transient mapping uses registerTransient,
     * anything else uses registerOperation, which unmapObject's abortOperation undoes.
     */
    private NdExternalObject finishMapping(NdExternalObject object, 
      boolean transientMapping) throws InvocationTargetException {
        if (object == null)
          return null;
        NdObject ndobj = (NdObject)object;
        if (transientMapping)
          ndobj.registerTransient();
        else
          ndobj.registerOperation();
        return object;
    }
    
    /***
     * The method mapInstance is used to map a java object
     * to an external class system object.
     * @param mapper the mapper used to create the proxy
     * @param targetClass the NdClass that provides the context
     * @param asli the object to be mapped
     * @return the external class object mapped
     * @exception InvocationTargetException an exception occured while
     *	attempting to establish the link
     */
    public NdExternalObject mapInstance(NdExternalClassMapper mapper, Object targetClass,
        Object asli)
        throws InvocationTargetException {
      // checkIsInstance runs first, so an object of the wrong type throws before any lookup, proxy
      // creation or registration.
      checkIsInstance(asli);
      return finishMapping(map(mapper,targetClass,asli,false), false);
    }

    /***
     * The method mapInstance is used to map a java object
     * to an external class system object.
     * @param mapper the mapper used to create the proxy
     * @param targetClass the NdClass that provides the context
     * @param interfaces one or more classes to be implemented
     * @param asli the object to be mapped
     * @return the external class object mapped
     * @exception InvocationTargetException an exception occured while
     *	attempting to establish the link
     */
    public NdExternalObject mapInstance(NdExternalClassMapper mapper, Object targetClass,
        Object[] interfaces, Object asli)
        throws InvocationTargetException {
      checkIsInstance(asli);
      return finishMapping(map(mapper,targetClass,interfaces,asli,false), false);
    }

    /***
     * The method mapTransientInstance is used to map a java object
     * to an external class system object.
     * @param mapper the mapper used to create the proxy
     * @param targetClass the NdClass that provides the context
     * @param asli the object to be mapped
     * @return the external class object mapped
     * @exception InvocationTargetException an exception occured while
     *	attempting to establish the link
     */
    public NdExternalObject mapTransientInstance(NdExternalClassMapper mapper,
      Object targetClass, Object asli)
      throws InvocationTargetException {
      checkIsInstance(asli);
      // The transient flag must be the same in map and finishMapping, so the object is created and
      // registered the same way.
      return finishMapping(map(mapper,targetClass,asli,true), true);
    }

    /***
     * The method mapTransientInstance is used to map a java object
     * to an external class system object.
     * @param mapper the mapper used to create the proxy
     * @param targetClass the NdClass that provides the context
     * @param interfaces one or more classes to be implemented
     * @param asli the object to be mapped
     * @return the external class object mapped
     * @exception InvocationTargetException an exception occured while
     *	attempting to establish the link
     */
    public NdExternalObject mapTransientInstance(NdExternalClassMapper mapper,
      Object targetClass, Object[] interfaces, Object asli)
      throws InvocationTargetException {
      checkIsInstance(asli);
      return finishMapping(map(mapper,targetClass,interfaces,asli,true), true);
    }

    /**
     * The method unmapInstance is used to release a registered
     * object.
     * @param mapper the mapper used to remove the object
     * @param asli the object to be unmapped
     */
    public void unmapInstance(NdExternalClassMapper mapper, Object asli) {
        ((NdRuleAgent)mapper).unmapObject(asli);
    }

    /**
     * Sets the factory to use for the construction of the appropriate native external object.
     * @param ieof the factory to use
     */
    public void setExternalObjectFactory(NdAdvisorExternalObjectFactory ieof) {
        // Passing null restores default construction of NdAdvisorExternalObject.
        this.factory = ieof;
    }
    
    /**
     * Returns the current object factory
     * @return the factory or null if an object factory has not been set
     */
    public NdAdvisorExternalObjectFactory getExternalObjectFactory() {
        return this.factory;
    }

}
