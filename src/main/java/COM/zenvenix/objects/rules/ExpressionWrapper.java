package COM.zenvenix.objects.rules;

/**
 * Variable holding one expression; accept() dispatches to visitVariable like any other Variable.
 */
public class ExpressionWrapper extends BaseObject implements Variable {
   private Expression content;

   public void accept(Visitor visitor) throws ModelException {
      visitor.visitVariable(this);
   }

   public Expression getContent() throws ModelException {
      return this.content;
   }

   public void setContent(Expression expression) throws ModelException {
      this.content = expression;
   }

   public void setDescription(String text) throws ModelException, ValidationException {
      throw new RuntimeException("NIY");
   }
}
