package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;

/**
  * Represents an expression that returns the last instance of a specified class.
  */
final class LastInstanceExpression extends Statement {
  private AbstractClassDefinition instanceClass;
  
  /**
    * Constructs a reference to the last instance of the specified class.
    */
  LastInstanceExpression(ExpressionCompiler compiler, FrameContext sourceSpan, AbstractClassDefinition instanceClass) {
    // The expression's type is the class whose instance it returns.
    super(sourceSpan, instanceClass);
    this.instanceClass = instanceClass;
  }
  
  /**
    * Returns a string representation of this object
    */
  final String describe() {
    return String.valueOf(instanceClass);
  }
  
  /**
    * Tests this expression with the specified object for equality
    */
  final boolean isEqualTo(Statement obj) {
    if(!(obj instanceof LastInstanceExpression))
      return false;
    LastInstanceExpression other = (LastInstanceExpression)obj;
    // Class definitions are compared by identity.
    if(instanceClass != other.instanceClass)
      return false;
    return true;
  }
  
  /**
    * Returns this instance without substituting any of its members.
    */
  public final Statement rewrite(ExpressionSubstitution compiler) {
    // There are no operands to substitute, so every substitution returns this same object.
    return this;
  }

  /**
    * Evaluates this expression.
    */
  final Object compute(RuleActivation activation) throws NdValueException {
    NdObject lastInstance = instanceClass.getLastInstance();
    // A class with no instance yet raises an evaluation error instead of yielding null.
    if(lastInstance == null)
      throw activation.wrapError(null, 
        NdStrings.formatOne("IsUsedBeforeBeingInitialized", instanceClass));
    else
      return lastInstance;
  }
  
  /**
    * Returns the class whose last instance is to be evaluated.
    */
  final AbstractClassDefinition getInstanceClass() {
    return instanceClass;
  }

  /**
    * Passes this element and the specified builder on to 
    * {@link ExpressionConverter#convertContextClass}.
    */
  public VisitResult accept(DescriptionBuilder builder) {
    return ExpressionConverter.convertContextClass(this, builder);
  }
}
