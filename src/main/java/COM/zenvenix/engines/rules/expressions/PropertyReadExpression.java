package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.objects.rules.VisitResult;

/**
  * This class represents the read of an external property through its 
  * read method.
  */
final class PropertyReadExpression extends ExternalCall {
  
  /**
    * Creates a read expression that invokes the read method for a non-indexed Read property.
    */
  PropertyReadExpression(ExpressionCompiler compiler, FrameContext sourceSpan, 
    String name, AbstractClassDefinition classDefinition, 
    Statement target, Statement[] args) throws NdModelException {
    super(compiler, sourceSpan, name, classDefinition, target, args);
  }

  private PropertyReadExpression(ExternalCall original, Statement target, Statement[] args) {
    super(original, target, args);
  }

  /**
    * Returns the method that is to be invoked when executing the property read expression.
    *
    * @param compiler the compiler that provides error reporting facilities.
    * @param contextSourceSpan the source span that describes the element that references the specified method.
    * @param externalClass the object that describes the external Java class.
    * @param name the name of the property being read.
    * @param descriptors the array that describes the types of the arguments being passed to the method.
    * @return the method descriptor.
    */
  protected NdExternalMethod findMethod(ExpressionCompiler compiler, FrameContext contextSourceSpan, NdExternalClass externalClass, String name, NdExternalTypeDescriptor[] descriptors) throws NdModelException {
    NdExternalMethod method = null;
    // The read method is found by property name alone, so the argument descriptors are not
    // consulted.
    NdExternalProperty property = externalClass.lookupProperty(name);
    
    // An unknown property is a compile error reported at this expression's span, naming the
    // implementation class.
    if(property == null)
      throw compiler.createError(getLocation(), 
        NdStrings.formatTwo("IsNotPropertyOfClass", name, TypeDescriptionFormatter.describeType(externalClass.getImplementationClass())));
    
    // The warning is attached to the referencing element's span. An empty message means no
    // warning, so getWarningMessage must not return null.
    String warningMessage = property.getWarningMessage();
    if(warningMessage.length() > 0)
      compiler.addWarning(contextSourceSpan, warningMessage);

    method = property.getReadMethod();
    // A property without a read method, such as a write-only one, cannot be used in a read
    // expression.
    if(method == null)
      throw compiler.createError(getLocation(), 
        NdStrings.formatTwo("CannotReadPropertyOfClass", name, TypeDescriptionFormatter.describeType(externalClass.getImplementationClass())));
    return method;
  }
  
  /**
    * Tests this expression with the specified object for equality
    */
  final boolean isEqualTo(Statement obj) {
    // The class test keeps a method call on the same target with the same arguments from comparing
    // equal to this read.
    if(!(obj instanceof PropertyReadExpression))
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
    // Returns this when nothing changed, compared by identity, so unchanged expressions are
    // shared.
    if(targetSubstitution == getTarget() && argumentsSubstitution == getArguments())
      return this;
    return new PropertyReadExpression(this, targetSubstitution, argumentsSubstitution);
  }

  /**
    * Passes this element and the specified builder on to 
    * {@link ExpressionConverter#convertPropertyRead}.
    */
  public VisitResult accept(DescriptionBuilder builder) {
    return ExpressionConverter.convertPropertyRead(this, builder);
  }
}
