package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.base.NdAmbiguousMethodException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalCollectionClass;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
  * This class represents a call to a method of an external class.
  */
final class MethodCallExpression extends ExternalCall {
  /**
   * Set by findMethod and read by invokeMethod. It stays false until findMethod has run on this
   * instance, or until it is copied from the original call.
   */
  private boolean modifiesContents; 
  
  /**
    * Creates a method call expression.
    */
  MethodCallExpression(ExpressionCompiler compiler, FrameContext sourceSpan, String name, AbstractClassDefinition classDefinition, Statement target, Statement[] args) throws NdModelException {
    super(compiler, sourceSpan, name, classDefinition, target, args);
  }

  private MethodCallExpression(MethodCallExpression original, Statement target, Statement[] args) {
    super(original, target, args);
    modifiesContents = original.modifiesContents;
  }

  /**
    * Returns the method that is to be invoked when executing the method call expression.
    *
    * @param compiler the compiler that provides error reporting facilities.
    * @param contextSourceSpan the source span that describes the element that references the specified method.
    * @param externalClass the object that describes the external Java class.
    * @param name the name of the method being invoked.
    * @param descriptors the array that describes the types of the arguments being passed to the method.
    * @return the method descriptor.
    */
  protected NdExternalMethod findMethod(ExpressionCompiler compiler, FrameContext contextSourceSpan, NdExternalClass externalClass, String name, NdExternalTypeDescriptor[] descriptors) throws NdModelException {
    NdExternalMethod method = null;
    try {
      // The lookup uses the argument descriptors and the compiler's class mapper. A null result
      // gets no warning and is returned as null.
      method = externalClass.lookupMethod(compiler.getExternalClassMapper(), name, descriptors);
      if(method != null) {
        String warningMessage = method.getWarningMessage();
        // An empty message means the method has no warning.
        if(warningMessage.length() > 0)
          compiler.addWarning(contextSourceSpan, warningMessage);
      }
    }
    catch(NdAmbiguousMethodException exc) {
      // An ambiguous overload is a compile error. The exception's message, when non-empty, is
      // added on a new line as the reason.
      String errorMessage = 
        NdStrings.formatTwo("InvokingMethodOfClassIsAmbigous",
          TypeDescriptionFormatter.describeType(externalClass.getImplementationClass()), name);
      String reason = exc.getMessage();
      if(reason != null && reason.length() > 0)
        errorMessage += "\n" + reason;
      throw compiler.createError(getLocation(), errorMessage);
    }
    catch(NoSuchMethodException exc) {
      // A missing method is a compile error, with any exception message added on a new line.
      String errorMessage = 
        NdStrings.formatTwo("ClassDoesNotHaveAnyPublicMethod", 
        TypeDescriptionFormatter.describeType(externalClass.getImplementationClass()), name);
      String reason = exc.getMessage();
      if(reason != null && reason.length() > 0)
        errorMessage += "\n" + reason;
      throw compiler.createError(getLocation(), errorMessage);
    }
    // Reset on each lookup so a flag from an earlier lookup does not carry over.
    modifiesContents = false;
    // Only methods of external collection classes can modify contents.
    if(method != null && externalClass instanceof NdExternalCollectionClass) {
      String methodName = method.getName();
      NdExternalTypeDescriptor[] methodParameters = method.getParameterTypes();
      NdExternalMethod[] itemModifiers = ((NdExternalCollectionClass)externalClass).getContentsModificationMethods();
      for(int i = 0; i < itemModifiers.length && !modifiesContents; i ++) {
        String itemModifierName = itemModifiers[i].getName();
        NdExternalTypeDescriptor[] itemModifierParameters = itemModifiers[i].getParameterTypes();
        // A match needs the same name, the same parameter count and equal types in every position.
        // The flag is set first and then cleared at the first parameter type that differs.
        if(methodName.equals(itemModifierName) && methodParameters.length == itemModifierParameters.length) {
          modifiesContents = true;
          for(int j = 0; j < methodParameters.length; j ++) {
            if(!methodParameters[j].equals(itemModifierParameters[j])) {
              modifiesContents = false;
              break;
            }
          }
        }
      }
    }
    return method;
  }

  /**
    * Tests this expression with the specified object for equality
    */
  final boolean isEqualTo(Statement obj) {
    // The class test keeps a property read on the same target with the same arguments from
    // comparing equal to this call.
    if(!(obj instanceof MethodCallExpression))
      return false;
    return super.isEqualTo(obj);
  }
  
  /**
    * Creates an instance of this class in which all occurrences of the 
    * specified property or method parameters of this instance are substituted 
    * with copies of another expressions provided by the specified compiler.
    */
  public final Statement rewrite(ExpressionSubstitution compiler) {
    Statement targetSubstitution = rewriteNullable(compiler, getTarget());
    Statement[] argumentsSubstitution = rewriteAll(compiler, getArguments());
    if(targetSubstitution == getTarget() && argumentsSubstitution == getArguments())
      return this;
    return new MethodCallExpression(this, targetSubstitution, argumentsSubstitution);
  }

  /**
    * Overridden to notify the target when the invoked method modifies its contents.
    */
  Object invokeMethod(NdRuleAgent agent, RuleActivation activation, Object target, Object[] args) throws NdValueException {
    // The target is notified only after the call returns normally. If the invocation throws,
    // itemListModified is never called.
    Object result = super.invokeMethod(agent, activation, target, args);
    // Update the model for the object that this method modifies
    if(modifiesContents) {
      // A content-modifying method is only matched on collection classes, whose targets must be
      // NdAdvisorExternalObject.
      NdBaseObject.assert_(target instanceof NdAdvisorExternalObject);
      ((NdAdvisorExternalObject)target).itemListModified();
    }
    return result;
  }
  
  /**
    * Passes this element and the specified builder on to 
    * {@link ExpressionConverter#convertMethodCall}.
    */
  public VisitResult accept(DescriptionBuilder builder) {
    return ExpressionConverter.convertMethodCall(this, builder);
  }
}
