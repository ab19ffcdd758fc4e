package COM.zenvenix.objects.rules;

import java.util.Vector;

/*
 * Wraps an arbitrary node in a test expression.
 */
public class TestExpression extends ExpressionNode
      implements RuleTypedValue {
   public TestExpression() {
      setExpressionType(10);
   }

      // Determine if this expression needs to be embedded in an
      // TestExpression
   public static RuleTypedValue wrap(VisitResult node) {
      if (node == null) {
         return (null);
      }
      // A node that is already a RuleTypedValue is kept as it is. Any other node becomes the
      // single child of a new type 10 expression, and null yields null.
      if (!(node instanceof RuleTypedValue)) {
         VisitResult exp;

         exp = new TestExpression();
         exp.addChild(node);
         node = exp;
      }

         // Remove extra levels if they exist
      flattenChildren(node, node.getExpressionType());

      return ((RuleTypedValue)node);
   }
   
      // Helper function which finds left recursive nodes of the given type
      // and flattens them out
   private static void flattenChildren(VisitResult node, int type) {
      if (node == null) {
         return;
      }

         // If the first child has the same type, skip down to its children
      VisitResult []children = node.getChildren();

      if (children == null) {
         return;
      }

      int len = children.length;
      if (len == 0) {
         return;
      }
      
      // Left-nested chains of the same type are spliced into this level, e.g. children [X(a, b),
      // c] with X of that type become [a, b, c].
      if (children[0] != null && children[0].getExpressionType() == type) {
            // We have an extra level. Remove it by moving its children
            // right to this level
         Vector newChildren = new Vector();
         VisitResult []gChildren;
            
            // Put the children in the vector
         for (int i = 0; i < len; i++) {
            newChildren.insertElementAt(children[i], i);
         }
   
            // Now remove all nodes of this type from the front of the list
         while (children.length > 0 && children[0] != null
               && children[0].getExpressionType() == type) {
            gChildren = children[0].getChildren();
            // A same-type first child with no children array stays in place and ends the splice.
            if (gChildren == null) {
               break;
            }
            newChildren.removeElementAt(0);
            int gLen = gChildren.length;

            for (int i = 0; i < gLen; i++) {
               newChildren.insertElementAt(gChildren[i], i);
            }
   
            children = gChildren;
         }

         children = new VisitResult[newChildren.size()];
         newChildren.copyInto(children);
         node.setChildren(children);
      }

         // Do the check recursively
      len = children.length;
      // Each child is checked against the original type, not its own, so only nodes of that type
      // get flattened, at any depth.
      for (int i = 0; i < len; i++) {
         flattenChildren(children[i], type);
      }
   }

   /** Only expression types 10 and 11 are accepted. */
   public void setExpressionType(int type) {
      switch(type) {
         case 10:
         case 11:
            super.setExpressionType(type);
            break;

         default:
            throw new RuntimeException("Invalid expression type for NdITestExpression");
      }
   }

   public void accept(ExpressionVisitor visitor) throws ModelException {
      visitor.visitExpression(this);
   }
}
