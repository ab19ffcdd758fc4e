package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.BasicType;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.util.NdBaseObject;

import java.lang.reflect.InvocationTargetException;

/**
  * Base class for calls of an external method on a target object, or on a static class when no
  * target is given. Subclasses choose the method in findMethod; the expression's type is the
  * method's return type.
  */
abstract class ExternalCall extends Statement {
  private String methodName;

  /**
    * The class of a static call; null for a call on a target.
    */
  private AbstractClassDefinition staticClass;

  private Statement target;

  private Statement[] arguments;

  /**
    * Null when the target is untyped; a property is then read, or a method called, by name on the
    * class of the value at run time.
    */
  private ExternalMethodCall method;

  ExternalCall(ExpressionCompiler compiler, FrameContext sourceSpan, String name,
    AbstractClassDefinition staticClass, Statement target, Statement[] args) throws NdModelException {
    super(sourceSpan, compiler.getUnknownType());
    this.methodName = name;
    this.staticClass = staticClass;
    this.target = adopt(target);
    this.arguments = adoptAll(args, true);
    NdType ownerType = staticClass != null ? staticClass : target != null ? target.getType() : null;
    if(ownerType == compiler.getUnknownType())
      return;
    // With neither a target nor a static class, the method is one of the built-ins.
    NdExternalClass externalClass = ownerType == null ? compiler.getScopeAgent().getBuiltInsSupportExternalClass()
      : compiler.requireExternalClass(sourceSpan, ownerType);
    NdExternalTypeDescriptor[] descriptors = new NdExternalTypeDescriptor[arguments.length];
    for(int i = 0; i < arguments.length; i ++)
      descriptors[i] = arguments[i].getType().getExternalTypeDescriptor();
    NdExternalMethod found = findMethod(compiler, sourceSpan, externalClass, name, descriptors);
    if(found == null)
      throw compiler.createError(getLocation(), NdStrings.formatTwo("ClassDoesNotHaveAnyPublicMethod",
        TypeDescriptionFormatter.describeType(externalClass.getImplementationClass()), name));
    method = new ExternalMethodCall(compiler, sourceSpan, externalClass, found);
    setType(method.getReturnType());
  }

  /**
    * Copies the method and class of the original with other operands.
    */
  ExternalCall(ExternalCall original, Statement target, Statement[] args) {
    super(original);
    this.methodName = original.methodName;
    this.staticClass = original.staticClass;
    this.method = original.method;
    this.target = adopt(target);
    this.arguments = adoptAll(args, true);
  }

  /**
    * Returns the method to invoke, or null when the class has none that fits.
    */
  protected abstract NdExternalMethod findMethod(ExpressionCompiler compiler, FrameContext contextSourceSpan,
    NdExternalClass externalClass, String name, NdExternalTypeDescriptor[] descriptors) throws NdModelException;

  final String describe() {
    String owner = staticClass != null ? String.valueOf(staticClass) : String.valueOf(target);
    return owner + "." + methodName + NdBaseObject.arrayFormat(arguments, "(", ", ", ")");
  }

  /**
    * Subclasses test the class first; this compares the method, the owner and the arguments.
    */
  boolean isEqualTo(Statement obj) {
    ExternalCall other = (ExternalCall)obj;
    return methodName.equals(other.methodName) && staticClass == other.staticClass
      && NdBaseObject.areEqual(target, other.target) && NdBaseObject.areEqual(arguments, other.arguments);
  }

  /**
    * The target is evaluated first, then the arguments in order. A null target is a value error.
    * A call with neither a target nor a static class is made on the agent's built-ins object.
    */
  final Object compute(RuleActivation activation) throws NdValueException {
    Object object = null;
    if(target != null) {
      object = target.evaluate(activation);
      if(object == null)
        throw activation.valueError(target, null);
    }
    else if(staticClass == null)
      object = getAgent().getBuiltInsSupportExternalObject();
    Object[] values = new Object[arguments.length];
    for(int i = 0; i < arguments.length; i ++)
      values[i] = arguments[i].evaluate(activation);
    if(method == null)
      return this instanceof PropertyReadExpression ? ((NdObject)object).getPropertyObjectValue(methodName)
        : invokeByName(activation, object, values);
    // A value of a basic type is wrapped last, as its type reuses one wrapper.
    if(target != null && target.getType() instanceof BasicType)
      object = ((BasicType)target.getType()).wrap(object);
    return invokeMethod(getAgent(), activation, object, values);
  }

  /**
    * Calls the method of this name on the class of the value of an untyped target, chosen by the
    * types of the argument values.
    */
  private Object invokeByName(RuleActivation activation, Object object, Object[] values) throws NdValueException {
    NdRuleAgent agent = getAgent();
    NdType type = agent.getValueType(object);
    NdExternalTypeDescriptor[] descriptors = new NdExternalTypeDescriptor[values.length];
    for(int i = 0; i < values.length; i ++)
      descriptors[i] = agent.getValueType(values[i]).getExternalTypeDescriptor();
    try {
      NdExternalMethod found = type.getExternalClass().lookupMethod(agent, methodName, descriptors);
      return found.invoke(agent, type instanceof BasicType ? ((BasicType)type).wrap(object) : (NdExternalObject)object, values);
    }
    catch(InvocationTargetException exc) {
      throw activation.wrapError(exc.getTargetException(), NdStrings.formatOne("CallToFailed", methodName));
    }
    catch(Exception exc) {
      throw activation.wrapError(exc, NdStrings.formatOne("CallToFailed", methodName));
    }
  }

  /**
    * Invokes the method; subclasses add what the call implies for the target.
    */
  Object invokeMethod(NdRuleAgent agent, RuleActivation activation, Object target, Object[] args) throws NdValueException {
    return method.invoke(agent, activation, target, args);
  }

  final String getMethodName() {
    return methodName;
  }

  final AbstractClassDefinition getStaticClass() {
    return staticClass;
  }

  final Statement getTarget() {
    return target;
  }

  final Statement[] getArguments() {
    return arguments;
  }
}
