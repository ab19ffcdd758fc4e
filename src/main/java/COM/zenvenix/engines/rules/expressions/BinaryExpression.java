package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.Token;
import COM.zenvenix.engines.rules.FrameContext;

/**
  * Base class for binary operations.
  */
abstract class BinaryExpression extends Statement {

  /**
    * Constructs a binary expression.
    *
    * @param sourceSpan the source file location of the token in the rule that generated this operation expression.
    * @param type the type of the procedure's result.
    * @param operator the token that represents the base operation type.
    * @param left the expression that represents the left operand.
    * @param right the expression that represents the right operand.
    */
  BinaryExpression(ExpressionCompiler compiler, FrameContext sourceSpan, NdType type, int operator, Statement left, Statement right) {
    super(sourceSpan, type);
    this.operator = operator;
    this.left = adopt(left);
    this.right = adopt(right);
  }
  
  /**
    * Constructs a binary expression spanning the source of both operands.
    *
    * @param type the type of the procedure's result.
    * @param operator the token that represents the base operation type.
    * @param left the expression that represents the left operand.
    * @param right the expression that represents the right operand.
    */
  BinaryExpression(NdType type, int operator, Statement left, Statement right) {
    // The span covers both operands, from the start of the left one to the end of the right one.
    // Neither operand may be null here.
    super(FrameContext.union(left.getFrame(), right.getFrame()), type);
    this.operator = operator;
    this.left = adopt(left);
    this.right = adopt(right);
  }
  
  /**
    * Constructs a binary expression by copying another expression.
    */
  BinaryExpression(BinaryExpression original, Statement left, Statement right) {
    // The operator, source span and type all come from the original. Only the operands are
    // replaced.
    super(original);
    this.operator = original.operator;
    this.left = adopt(left);
    this.right = adopt(right);
  }
  
  final String describe() {
    // For example, operands a and b with operator text "+" give "(a + b)". The parentheses keep
    // nested expressions unambiguous.
    return "(" + left + " " + Token.tokenText(operator) + " " + right + ")";
  }
  
  /**
    * Tests this expression with the specified object for equality
    */
  final boolean isEqualTo(Statement obj) {
    if(!(obj instanceof BinaryExpression))
      return false;
    BinaryExpression other = (BinaryExpression)obj;
    // Operands are compared position by position, so (a + b) and (b + a) are not equal. Equality
    // depends on the operator and operands, not on the subclass.
    if(operator != other.operator ||
       !left.isEqualTo(other.left) || 
       !right.isEqualTo(other.right))
      return false;
    
    return true;
  }
  
  /**
    * Creates an instance of this class in which all occurrences of the 
    * specified property or method parameters of this instance are substituted 
    * with copies of another expressions provided by the specified compiler.
    */
  final BinaryExpression substituteSides(ExpressionSubstitution compiler) {
    Statement leftSubstitution = left.rewrite(compiler);
    Statement rightSubstitution = right.rewrite(compiler);
    if(leftSubstitution == left && rightSubstitution == right)
      return this;
    // Subclasses rebuild, so the copy keeps the concrete expression type and its operator.
    return rebuild(leftSubstitution, rightSubstitution);
  }
  
  /**
    * Creates an instance of this binary expression built by copying this expression with the 
    * specified left and right branches.
    */
  abstract BinaryExpression rebuild(Statement left, Statement right);

  /**
    * The operator this expression represents.
    */
  private int operator;

  /**
    * The left branch.
    */
  private Statement left;

  /**
    * The right branch.
    */
  private Statement right;

  /**
    * Returns the operator this expression represents.
    */
  final int getOpcode() {
    return operator;
  }
  
  /**
    * Returns the left operand of the binary operation.
    */
  final Statement getLeft() {
    return left;
  }

  /**
    * Returns the right of the binary operation.
    */
  final Statement getRight() {
    return right;
  }

  /**
    * Reassigns the operands of this expression with the specified operands.
    */
  final void setOperands(ExpressionCompiler compiler, Statement left, Statement right) {
    // Unlike the constructors, this stores the operands as given, without adopt.
    this.left = left;
    this.right = right;
  }
}
