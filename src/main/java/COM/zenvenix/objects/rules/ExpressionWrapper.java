package COM.zenvenix.objects.rules;

/**
 * Variable holding one expression; accept() dispatches to visitVariable like any other Variable.
 */
public class ExpressionWrapper extends BaseObject implements Variable {
   private Expression content;

   public void accept(Visitor visitor) throws RuleException {
      visitor.visitVariable(this);
   }

   public Expression getContent() throws RuleException {
      return this.content;
   }

   public void setContent(Expression expression) throws RuleException {
      this.content = expression;
   }

   public void setDescription(String text) throws RuleException, ValidationException {
      throw new RuntimeException("NIY");
   }
}
