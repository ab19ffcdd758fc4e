package COM.zenvenix.objects.rules;

/*
 * Expression that references an entity or a data type.
 */
public class TypedEntityExpression extends ExpressionNode
      implements EntityReference {
   private Element entity;
   private DataType ruleType;

   public TypedEntityExpression() {
      setExpressionType(10003);
   }

   public TypedEntityExpression(Element property) {
      this();
      entity = property;
   }

   /**
    * This form is type 10005 and holds only a data type, leaving the entity null. The other
    * constructors give type 10003, the only type expressionsMatch compares.
    */
   public TypedEntityExpression(DataType ruleType) {
      setExpressionType(10005);
      this.ruleType = ruleType;
   }

   public Element getEntity() {
      return (entity);
   }

   public void setEntity(Element entity) {
      this.entity = entity;
   }

   public DataType getDataType() {
      return (ruleType);
   }

   public void setDataType(DataType ruleType) {
      this.ruleType = ruleType;
   }

   public void accept(ExpressionVisitor visitor) throws ModelException {
      visitor.visitSequence(this);
   }
}
