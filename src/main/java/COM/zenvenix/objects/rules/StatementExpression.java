package COM.zenvenix.objects.rules;

import java.util.Vector;

/*
 * This expression consolidates arbitrary expressions into a single
 * expression structure.
 */
public class StatementExpression extends ExpressionNode
      implements Block {
   public StatementExpression() {
      setExpressionType(43);
   }

      // Determine if this expression needs to be embedded in an
      // StatementExpression
   public static Block wrap(VisitResult node) {
      if (node == null) {
         return (null);
      }
      // A Block is kept as it is. Any other node is wrapped in a new type 43 statement expression,
      // and null yields null.
      if (!(node instanceof Block)) {
         VisitResult block;

         block = new StatementExpression();
         block.addChild(node);
         node = block;
      }

         // Remove extra levels if they exist
      flattenChildren(node, node.getExpressionType());

      return ((Block)node);
   }
   
      // Helper function which finds left recursive structure nodes and flattens
      // them out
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
      
      // A first child of the same type is replaced by its own children, repeatedly, e.g. [S(a, b),
      // c] becomes [a, b, c], and if a is also of that type it is spliced again.
      if (children[0] != null && children[0].getExpressionType() == type) {
            // We have an extra level. Remove it by moving its children
            // right to this level
         Vector newChildren = new Vector();
         VisitResult []gChildren;
            
            // Put the children in the vector
         for (int i = 0; i < len; i++) {
            newChildren.insertElementAt(children[i], i);
         }
   
            // Now remove all expressions of this type from the front of
            // the list
         while (children.length > 0 && children[0] != null
               && children[0].getExpressionType() == type) {
            gChildren = children[0].getChildren();
            // A same-type first child without a children array stays in place and stops the
            // splice.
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
      // Recursion keeps the wrapper's type, so nested runs of type 43 are flattened throughout the
      // tree.
      for (int i = 0; i < len; i++) {
         flattenChildren(children[i], type);
      }
   }

   /** Only expression type 43 is accepted. */
   public void setExpressionType(int type) {
      switch(type) {
         case 43:
            super.setExpressionType(type);
            break;

         default:
            throw new RuntimeException("Invalid expression type for NdIStatementExpression");
      }
   }

   public void accept(ExpressionVisitor visitor) throws ModelException {
      visitor.visitBlock(this);
   }
}
