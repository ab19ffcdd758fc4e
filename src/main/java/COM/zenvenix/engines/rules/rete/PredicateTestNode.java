/*
 * Routes beta tokens by a predicate. Each token becomes an evaluation context, and the token goes
 * to the true child on TRUE, the false child on FALSE, and nowhere on null or a value error. Nodes
 * are found or created under a BetaJoinNode parent, with equal predicates sharing one node.
 * Outcome children are attached afterwards through setChild.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

public final class PredicateTestNode
      extends JoinNode2
{
   /**
    * Must evaluate to a Boolean or null, since the result is cast.
    */
   private Statement predicate;
   private JoinNode trueNode;
   private JoinNode falseNode;

   private PredicateTestNode(BetaJoinNode parent, Statement predicate)
   {
      super(parent.getNetwork(), parent, null);
      this.predicate = predicate;
      // Prepends this node to the parent's output chain. The old head must be read before
      // setChild replaces it, or the node would link to itself.
      setNextLink(parent.getChild());
      parent.setChild(this);
   }

   /**
    * Two joins with an equal predicate under the same parent share one node.
    */
   static PredicateTestNode findOrCreate(BetaJoinNode parent, Statement predicate)
   {
      for (JoinNode2 sibling = parent.getChild(); sibling != null; sibling = sibling.getNextLink())
      {
         if (sibling instanceof PredicateTestNode)
         {
            PredicateTestNode result = (PredicateTestNode)sibling;
            if (result.predicate.equals(predicate))
            {
               return result;
            }
         }
      }
      return new PredicateTestNode(parent, predicate);
   }

   public String toString()
   {
      String result = getNodeLabel();
      result += " pred=" + predicate;
      // Outcomes live in trueNode and falseNode, so the inherited output link stays null.
      NdBaseObject.assert_(getOutputNode() == null);
      result += formatLink(getNextLink(), "betaSibl");
      result += formatLink(trueNode, "true");
      result += formatLink(falseNode, "false");
      return result;
   }

   String describe(int level, String how, boolean descendantsOnly)
   {
      NdBaseObject.assert_(! descendantsOnly);
      String result = getNextLink() == null ? "" : getNextLink().describe(level, how, false);
      result += indentString(level, how);
      if (trueNode != null)
      {
         result += trueNode.describe(level + 1, "true: ", false);
      }
      if (falseNode != null)
      {
         result += falseNode.describe(level + 1, "false: ", false);
      }
      return result;
   }

   /**
    * Reorders both outcome lists with the inherited sortList.
    */
   void relinkChildren()
   {
      trueNode = (JoinNode)sortList(trueNode);
      falseNode = (JoinNode)sortList(falseNode);
   }

   void clearState()
   {
   }

   void activate(RuleActivation context)
   {
      throw NdBaseObject.internalError("alpha input on beta test node!");
   }

   private TokenNode selectOutcome(Token token, boolean current)
   {
      // The context must be released exactly once; the finally block does it on every path except
      // a thrown Error.
      RuleActivation c = token.matchWith(null, current);
      boolean releaseContext = true;
      JoinNode target;
      try
      {
         Boolean result = (Boolean)evaluateStatement(predicate, c);
         target = result == null ? null : result == Boolean.TRUE ? trueNode : falseNode;
      }
      catch (NdValueException e)
      {
         // A value error while evaluating counts as no match, and the token is dropped.
         target = null;
      }
      catch (Error e)
      {
         // the context is not released when an error is thrown
         releaseContext = false;
         throw e;
      }
      finally
      {
         if (releaseContext)
         {
            c.release();
         }
      }
      return target;
   }

   void propagate(Token token, int kind, boolean current)
   {
      // kind and current pass through unchanged to the chosen outcome.
      TokenNode target = selectOutcome(token, current);
      if (target != null)
      {
         getNetwork().propagateChange(target, token, kind, current);
      }
   }

   public Statement getPredicate()
   {
      return predicate;
   }

   public JoinNode getChild(boolean kind)
   {
      return selectChild(kind);
   }

   boolean markSubtree(Vector nodes)
   {
      // Branches are marked only when the inherited call reports this node newly marked.
      if (! super.markSubtree(nodes))
      {
         return false;
      }
      if (falseNode != null)
      {
         falseNode.markSubtree(nodes);
      }
      if (trueNode != null)
      {
         trueNode.markSubtree(nodes);
      }
      return true;
   }

   public String getLabel()
   {
      return String.valueOf(predicate);
   }

   public String getDetails()
   {
      String result = getNodeLabel();
      result += "\n\n";
      result += "predicate:\t" + predicate + "\n";
      return result;
   }

   final JoinNode selectChild(boolean kind)
   {
      return kind ? trueNode : falseNode;
   }

   final void setChild(boolean kind, JoinNode child)
   {
      if (kind)
      {
         trueNode = child;
      }
      else
      {
         falseNode = child;
      }
   }
}
