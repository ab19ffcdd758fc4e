package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
  * This class represents a collection "contains" expression as in the expression: 
  * $collection contains(?member)
  */
final class ContainsExpression extends Statement {
  /**
    * The target expression that represents the collection to be 
    * searched.
    */
  private Statement collection;
  
  /**
    * The expression that represents the member to be searched 
    * in the collection.
    */
  private Statement item;
  
  /**
    * Creates a "contains" expression for the specified collection and item arguments.
    */
  ContainsExpression(ExpressionCompiler compiler, FrameContext sourceSpan, 
    Statement collection, Statement item) throws NdModelException {
    super(sourceSpan, compiler.getBooleanType());
    NdBaseObject.assert_(collection != null);
    // Rejects, with a located error, a collection that cannot be iterated with elements of the
    // item's type. Both fields are set only after this check passes.
    ForEachExpression.checkIterable(compiler, sourceSpan, item.getType(), collection);
    this.collection = collection;
    this.item = item;
  }
  
  /**
   * Used by substitute. The source span and type come from the original. The new operands are
   * stored as given and are not checked again.
   */
  private ContainsExpression(ContainsExpression original, 
    Statement collection, Statement item) {
    super(original);
    this.collection = collection;
    this.item = item;
  }
  
  /**
    * Returns a string representation of this object
    */
  final String describe() {
    return concatWith("", collection) + " contains(" + item + ")";
  }
  
  /**
    * Tests this expression with the specified object for equality
    */
  final boolean isEqualTo(Statement obj) {
    if(!(obj instanceof ContainsExpression))
      return false;
    ContainsExpression other = (ContainsExpression)obj;
    if(!NdBaseObject.areEqual(collection, other.collection) ||
      !NdBaseObject.areEqual(item, other.item))
      return false;
    return true;
  }

  /**
    * Creates an instance of this class in which all occurrences of the 
    * specified property or method parameters of this instance are substituted 
    * with copies of another expressions provided by the specified compiler.
    */
  public final Statement rewrite(ExpressionSubstitution compiler) {
    Statement collectionSubstitution = rewriteNullable(compiler, collection);
    Statement itemSubstitution = rewriteNullable(compiler, item);
    // Returns this when neither operand changed, so an unaffected tree is shared rather than
    // copied. The test is by identity.
    if(collectionSubstitution == collection && itemSubstitution == item)
      return this;
    return new ContainsExpression(this, collectionSubstitution, itemSubstitution);
  }
  
  /**
    * Evaluates the predicate expression.
    */
  final Object compute(RuleActivation activation) throws NdValueException {
    // The collection must evaluate to an NdAdvisorExternalObject or null. Any other value makes
    // this cast throw ClassCastException.
    NdAdvisorExternalObject collectionValue = 
      (NdAdvisorExternalObject)collection.evaluate(activation);
    // A null collection yields FALSE rather than an error, and the item is then never evaluated.
    if(collectionValue != null) {
      // The items are loaded before the membership test so that isInCollection works on the
      // collection's contents.
      collectionValue.ensureCollectionItemsAreLoaded();
      if(collectionValue.isInCollection(item.evaluate(activation)))
        return Boolean.TRUE;
      else
        return Boolean.FALSE;
    }
    else
      return Boolean.FALSE;
  }

  /**
    * Returns the target expression that represents the collection to be 
    * searched.
    */
  final Statement getCollection() {
    return collection;
  }
  
  /**
    * Returns the member to be searched in the collection.
    * <p>
    * @return the member to be searched for in the collection.
    */
  final Statement getItem() {
    return item;
  }

  /**
    * Passes this element and the specified builder on to 
    * {@link ExpressionConverter#convertContains}.
    */
  public VisitResult accept(DescriptionBuilder builder) {
    return ExpressionConverter.convertContains(this, builder);
  }
}
