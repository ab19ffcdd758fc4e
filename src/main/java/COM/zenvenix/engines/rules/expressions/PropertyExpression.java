package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdVariable;
import COM.zenvenix.engines.rules.FrameContext;

/**
  * This base class supports the implementation of property Read and write expressions.
  */
abstract class PropertyExpression extends Statement {

  /**
    * The target expression that represents the object whose property is 
    * being accessed.
    */
  private Statement target;
  
  /**
    * The property that is being accessed.
    */
  private NdProperty property;
  
  /**
    * The expression whose result is to be assigned to the property.
    */
  private Statement value;
  
  /**
    * Creates a property expression for the specified target and property.
    */
  PropertyExpression(ExpressionCompiler compiler, FrameContext sourceSpan, 
    Statement target, NdProperty property) {
    // The value stays null here until setValue assigns it.
    super(sourceSpan, compiler.getVoidType());
    this.target = adopt(target);
    this.property = property;
  }
  
  /**
   * The property is always taken from the original. The target and value are replaced and both
   * pass through adopt.
   */
  PropertyExpression(PropertyExpression original, Statement target, Statement value) {
    super(original);
    this.property = original.property;
    this.target = adopt(target);
    this.value = adopt(value);
  }
  
  final String assignmentString(String assignmentOperator) {
    // Variables are written without a target prefix.
    String prefix = (property instanceof NdVariable) ? "" : (target + ".");
    // For example, target "order", property "total", operator "" and value "5" give "order.total =
    // 5". A variable "total" gives "total = 5".
    return prefix + property + assignmentOperator + " = " + value;
  }

  /**
    * Implemented by subclasses to return the expected or existing type of the property.
    */
  abstract NdType getPropertyType();
  
  final NdProperty getProperty() {
    return property;
  }

  final Statement getTarget() {
    return target;
  }

  final Statement getValue() {
    return value;
  }

  /**
    * Updates the value expression.
    * <p>
    * @param value an expression whose result is assigned to the property.
    */
  final void setValue(Statement value) {
    this.value = adopt(value);
  }
}
