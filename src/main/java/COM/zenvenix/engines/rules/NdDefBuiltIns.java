/*
 * Implements the built-in operations that rules call, mostly by delegating to the rule agent given
 * to the constructor. Object-level operations first turn their argument into an NdObject through
 * the agent's object mapper, and throw a RuntimeException when no NdObject results. Prompts go to
 * the agent's execution handlers. Property filters are resolved by class and property name on
 * every call before a filter is added or removed.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.java.NdCalendar;
import COM.zenvenix.objects.java.NdCurrencyManager;
import COM.zenvenix.util.NdBaseObject;

public class NdDefBuiltIns implements NdBuiltIns {
  private NdRuleAgent ruleAgent;
  
  /**
   * The agent arrives as Object and is cast at once, so any argument that is not an NdRuleAgent
   * fails here with a ClassCastException.
   */
  public NdDefBuiltIns(Object agent) {
    ruleAgent = (NdRuleAgent)agent;
  }

  /**
   * Returns the value itself when it is already an NdObject, otherwise whatever the mapper
   * produces, which may be null; callers treat null as an unsupported argument.
   */
  private NdObject toNdObject(Object value) {
    NdObject object;
    
    if(value instanceof NdObject) {
      object = (NdObject)value;
    }else {
      NdAdvisorExternalObjectMapper objectMapper = ruleAgent.getObjectMapper();

      object = objectMapper.mapInstance(value);
    }
    
    return object;
  }

  public void print(String message) {
    ruleAgent.getExecutionHandlers().print(message);
  }
  
  public String debugString(Object value) {
    String debugString;
    
    // Null is rendered as the literal text "null" without consulting the mapper.
    if(value == null) {
      debugString = "null";
    }else {
      NdObject object = toNdObject(value);

      if(object != null) {
        debugString = object.getDebugString();
      }else {
        throw new RuntimeException(NdStrings.getFormatted("CanOnlyBeInvokedOnNdObjects", value));
      }
    }
    
    return debugString;
  }
  
  public boolean promptBoolean(String prompt) throws NdValueException {
    return ruleAgent.getExecutionHandlers().promptBoolean(prompt);
  }
  
  public String promptString(String prompt) throws NdValueException {
    return ruleAgent.getExecutionHandlers().promptString(prompt);
  }
  
  public long promptEnumerationItem(Object enumerationObject, String prompt) throws NdValueException {
    NdEnumeration enumeration = (NdEnumeration)enumerationObject;
    String[] enumerationItemNames = enumeration.getEnumerationItemNames();
    // The handler chooses among the enumeration's own item names, and the chosen name is then
    // mapped back to its numeric item.
    String itemName = ruleAgent.getExecutionHandlers().promptEnumerationItem(enumerationItemNames,prompt);
    long item = enumeration.lookupEnumerationItem(itemName);
    
    // lookupEnumerationItem signals an unknown name with -1, which is turned into a runtime error
    // rather than returned.
    if(item == -1L) {
      throw new NdRuntimeException(NdEnumeration.enumerationValueError(itemName));
    }
    
    return item;
  }

  public long promptInteger(String prompt) throws NdValueException {
    return ruleAgent.getExecutionHandlers().promptInteger(prompt);
  }
  
  public double promptReal(String prompt) throws NdValueException {
    return ruleAgent.getExecutionHandlers().promptReal(prompt);
  }

  public Object promptObject(Object typeObject, String prompt) throws NdValueException {
    NdType type = (NdType)typeObject;
    
    return ruleAgent.getExecutionHandlers().promptObject(type, prompt);
  }

  public String objectName(Object target) {
    NdObject object = toNdObject(target);

    if(object != null) {
      return object.getName();
    }else {
      throw new RuntimeException(NdStrings.getFormatted("CanOnlyBeInvokedOnNdObjects", target));
    }    
  }

  public void objectName(Object target, String name) {
    NdObject object = toNdObject(target);

    if(object != null) {
      object.setName(name);
    }else {
      throw new RuntimeException(NdStrings.getFormatted("CanOnlyBeInvokedOnNdObjects", target));
    } 
  }

  public NdAdvisorExternalObjectMapper objectMapper() {
    return ruleAgent.getObjectMapper();
  }  
  
  /**
   * Accepts a value and does nothing with it.
   */
  public void ignore(Object value) {
  }
  
  public void stop() {
    ruleAgent.stop();
  }

  public void exit() {
    ruleAgent.exit();
  }

  public NdCalendar calendar() {
    return ruleAgent.getCalendar();
  }
  
  public NdCurrencyManager currencies() {
    return ruleAgent.getCurrencyManager();
  }
  
  /**
   * For -2.5, floor gives -3, ceil gives -2, round gives -2 because Math.round rounds halves up,
   * and truncate gives -2 because the cast drops the fraction toward zero.
   */
  public long floor(double value) {
    return (long)Math.floor(value);
  }

  public long ceil(double value) {
    return (long)Math.ceil(value);
  }

  public long round(double value) {
    return Math.round(value);
  }

  /**
   * Casting a double to long maps NaN to 0 and saturates values outside the long range at
   * Long.MIN_VALUE or Long.MAX_VALUE.
   */
  public long truncate(double value) {
    return (long)value;
  }
    
  public void executeAgent() {
    ruleAgent.runAgentEntry();
  }
  
  public NdAdvisorExternalEventManager events() {
    return ruleAgent.getExternalEventManager();
  }
  
  public void ensureCollectionIsLoaded(Object target) {
    NdObject object = toNdObject(target);

    // Only NdAdvisorExternalObject instances qualify, so a plain NdObject receives the same error
    // as an unmappable value.
    if(object != null && object instanceof NdAdvisorExternalObject) {
      ((NdAdvisorExternalObject)object).ensureCollectionItemsAreLoaded();
    }else {
      throw new RuntimeException(NdStrings.getFormatted("CanOnlyBeInvokedOnNdObjects", target));
    } 
  }
  
  public void garbageCollect() {
    ruleAgent.garbageCollect();
  }
  
  public void dumpStack() {
    ruleAgent.dumpStack();
  }
  
  public void internalDebug() {
    ruleAgent.getCurrentContext().dumpReferenceCounts();
  }
  
  /**
   * The class and the property must both exist, and the cast requires the property to be an
   * NdFilterableProperty.
   */
  private NdFilterableProperty lookupFilterProperty(String className, String propertyName) {
    NdClass nc;

    nc = ruleAgent.lookupClass(className);
    NdBaseObject.assert_(nc != null);
    NdFilterableProperty property = (NdFilterableProperty)nc.lookupProperty(propertyName);
    NdBaseObject.assert_(property != null);
    return property;
  }
  
  /**
   * The property is looked up again on each call, so a missing class or property, or one that is
   * not filterable, is reported at call time.
   */
  public void addPropertyValueFilter(String className, String propertyName, Object value, Object filterValue) {
    lookupFilterProperty(className, propertyName).addFilter(value, filterValue);
  }

  public void removePropertyValueFilter(String className, String propertyName, Object value, Object filterValue) {
    lookupFilterProperty(className, propertyName).removeFilter(value, filterValue);
  }

  public void valueChanged(Object target, String propertyName) {
    NdObject object = toNdObject(target);

    // Without a property name, the one-argument overload below calls valueChanged() with no
    // arguments on the same object.
    if(object != null && object instanceof NdAdvisorExternalObject) {
      ((NdAdvisorExternalObject)object).valueChanged(propertyName);
    }else {
      throw new RuntimeException(NdStrings.getFormatted("CanOnlyBeInvokedOnNdObjects", target));
    } 
  }

  public void valueChanged(Object target) {
    NdObject object = toNdObject(target);

    if(object != null && object instanceof NdAdvisorExternalObject) {
      ((NdAdvisorExternalObject)object).valueChanged();
    }else {
      throw new RuntimeException(NdStrings.getFormatted("CanOnlyBeInvokedOnNdObjects", target));
    } 
  }
    
  /**
   * Returns the agent typed as Object, matching the constructor's parameter type.
   */
  public Object ruleAgent() {
    return ruleAgent;
  }
  
  public String executionEnvironmentDescriptor() {
    return ruleAgent.getExecutionEnvironmentDescriptor();
  }
}
