/*
 * Variable wrapping a Block: getContent and setContent hold the block as given, and accept sends
 * visitors to visitVariable, through which ExpressionCollector walks that content.
 */
package COM.zenvenix.objects.rules;

public class ExpressionWrapper extends BaseObject implements Variable {
   private Block content;

   public void accept(Visitor visitor) throws ModelException {
      visitor.visitVariable(this);
   }

   public Block getContent() throws ModelException {
      return this.content;
   }

   public void setContent(Block expression) throws ModelException {
      this.content = expression;
   }

   public void setName(String text) throws ModelException, NameException {
      throw new RuntimeException("NIY");
   }
}
