/*
 * Node carrying a referenced entity and a data type, with its expression type marking which form
 * it is; visitors receive it through visitSequence.
 */
package COM.zenvenix.objects.rules;

/*
 * Expression that references an entity or a data type.
 */
public class TypedEntityExpression extends ExpressionNode
      implements EntityReference {
   private Entity entity;
   private TypeDescriptor ruleType;

   public TypedEntityExpression() {
      setExpressionType(10003);
   }

   public TypedEntityExpression(Entity property) {
      this();
      entity = property;
   }

   /**
    * The type-only form is tagged 10005 and leaves the entity null, while the other two
    * constructors tag 10003 and leave the type null until setType is called.
    */
   public TypedEntityExpression(TypeDescriptor ruleType) {
      setExpressionType(10005);
      this.ruleType = ruleType;
   }

   public Entity getEntity() {
      return (entity);
   }

   public void setEntity(Entity entity) {
      this.entity = entity;
   }

   public TypeDescriptor getType() {
      return (ruleType);
   }

   public void setType(TypeDescriptor ruleType) {
      this.ruleType = ruleType;
   }

   public void accept(ExpressionVisitor visitor) throws ModelException {
      visitor.visitSequence(this);
   }
}
