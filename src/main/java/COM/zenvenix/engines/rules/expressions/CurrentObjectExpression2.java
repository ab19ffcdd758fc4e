package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.rete.ReteRuleCompiler;
import COM.zenvenix.util.NdBaseObject;

/**
  * This class represents a reference to the instance of the rule activation 
  * in which it is evaluated.
  */
public final class CurrentObjectExpression2 extends ItBaseExpression {
  private AbstractClassDefinition contextClass;
  
  /**
    * Creates an Object expression.
    */
  CurrentObjectExpression2(ExpressionCompiler compiler, FrameContext sourceSpan, AbstractClassDefinition contextClass) {
    super(compiler, sourceSpan, contextClass);
    this.contextClass = contextClass;
  }
  
  /**
    * Tests this expression with the specified object for equality
    */
  final boolean isEqualTo(Statement obj) {
    if(!(obj instanceof CurrentObjectExpression2))
      return false;
    CurrentObjectExpression2 other = (CurrentObjectExpression2)obj;
    // Class definitions are compared by identity, not by name.
    if(contextClass != other.contextClass)
      return false;
    return true;
  }
  
  /**
    * Creates an instance of this class in which all occurrences of the 
    * specified property or method parameters of this instance are substituted 
    * with copies of another expressions provided by the specified compiler.
    */
  public final Statement rewrite(ExpressionSubstitution compiler) {
    // Only a ReteRuleCompiler replaces the current-object reference. Every other substitution
    // leaves it as is.
    if(compiler instanceof ReteRuleCompiler)
      return ((ReteRuleCompiler)compiler).visitStaticReference(this);
    else
      return this;
  }

  /**
    * Evaluates the expression.
    */
  final Object compute(RuleActivation activation) throws NdValueException {
    NdObject instance = activation.getInstance();
    // A null instance is returned unchanged. Only a non-null instance must belong to a class
    // directly assignable to the expected class.
    if(instance != null) {
      NdBaseObject.assert_(instance.getNdClass().directlyAssignableTo(contextClass));
    }
    
    return instance;
  }
}
