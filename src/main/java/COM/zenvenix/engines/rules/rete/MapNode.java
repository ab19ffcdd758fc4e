/*
 * Rebuilds beta tokens for a downstream rule node by moving each object to the slot a map gives.
 * Each input slot i whose map entry is zero or more is copied to slot map[i] of a new token, which
 * goes to the output node and is released unless memorized. A node is prepended to its input's
 * output chain when created and receives tokens only through propagate. It passes successful rank
 * and stamp updates on to the map node set by setNextMapNode.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/**
   Copies the objects of a token to the positions given by a map
   before passing the new token on.
*/
public final class MapNode
      extends JoinNode2
{
   /**
    * One entry per input token slot; a negative entry drops that slot.
    */
   private int [] map;
   /**
    * Count of entries that are zero or more, used as the new token size. For a map of [1,-1,0] it
    * is 2: slot 0 moves to 1, slot 1 is dropped and slot 2 moves to 0.
    */
   private int mappedCount;
   private RuleNode output;
   private MapNode nextMapNode;

   private MapNode(TokenNode input, int [] map)
   {
      super(input.getNetwork(), input, null);
      // The input's previous first output becomes this node's sibling before this node replaces
      // it.
      setNextLink(input.getOutputNode2());
      input.setOutputNode(this);
      this.map = map;
      mappedCount = 0;
      for (int i = 0; i < map.length; i++)
      {
         if (this.map[i] >= 0)
         {
            mappedCount++;
         }
      }
   }

   /**
    * Returns a sibling MapNode on the input whose map equals the given one, otherwise creates and
    * links a new one.
    */
   static MapNode findOrCreate(TokenNode input, int [] map)
   {
      for (JoinNode2 sibl = input.getOutputNode2(); sibl != null; sibl = sibl.getNextLink())
      {
         if (sibl instanceof MapNode)
         {
            MapNode mn = (MapNode)sibl;
            if (mn.map.equals(map))
            {
               return mn;
            }
         }
      }
      return new MapNode(input, map);
   }

   public String toString()
   {
      String result = getNodeLabel();
      result += " map=[";
      for (int i = 0; i < map.length; i++)
      {
         if (i > 0)
         {
            result += ",";
         }
         result += map[i];
      }
      result += "]";
      // The output is held in its own field, so the inherited output link stays null.
      NdBaseObject.assert_(getOutputNode() == null);
      result += formatLink(getNextLink(), "betaSibl");
      result += formatLink(output, "out");
      return result;
   }

   String describe(int level, String how, boolean descendantsOnly)
   {
      NdBaseObject.assert_(! descendantsOnly);
      // Siblings are described first, then this node's output one level deeper.
      String result = getNextLink() == null ? "" : getNextLink().describe(level, how, false);
      result += indentString(level, how);
      result += output.describe(level + 1, "out: ", false);
      return result;
   }

   void clearState()
   {
   }

   void activate(RuleActivation context)
   {
      // Map nodes sit only on the beta side, so any alpha activation is an internal error.
      throw NdBaseObject.internalError("alpha input on beta map node!");
   }

   void propagate(Token token, int kind, boolean current)
   {
      // The input token must have exactly one slot per map entry.
      NdBaseObject.assert_(token.getPatternObjects().length == map.length);
      // With nothing mapped, the new token has a single slot holding the object of the token's
      // node.
      Token newToken = Token.copyWithSize(token, mappedCount == 0 ? 1 : mappedCount);
      NdObject [] tokenObjects = newToken.getPatternObjects();
      if (mappedCount != 0)
      {
         for (int i = 0; i < map.length; i++)
         {
            if (map[i] >= 0)
            {
               tokenObjects[map[i]] = token.getPatternObjects()[i];
            }
         }
      }
      else
      {
         tokenObjects[0] = token.getNode().getObject();
      }
      getNetwork().propagateChange(output, newToken, 0, current);
      // A token that no downstream memory kept is released here.
      if (! newToken.isMemorized())
      {
         newToken.release();
      }
   }

   boolean setRank(int rank)
   {
      // The next map node is updated only when this node's rank changed.
      if (super.setRank(rank))
      {
         if (nextMapNode != null)
         {
            nextMapNode.setRank(rank);
         }
         return true;
      }
      else
      {
         return false;
      }
   }

   void fixupOutput()
   {
      // Reorders the output list with the inherited sortList.
      output = (RuleNode)sortList(output);
   }

   boolean updateStamp()
   {
      if (! super.updateStamp())
      {
         return false;
      }
      if (nextMapNode != null)
      {
         nextMapNode.updateStamp();
      }
      return true;
   }

   public RuleNode getOutput()
   {
      return output;
   }

   public int[] getMap()
   {
      return map;
   }

   boolean markSubtree(Vector nodes)
   {
      if (! super.markSubtree(nodes))
      {
         return false;
      }
      if (output != null)
      {
         output.markSubtree(nodes);
      }
      return true;
   }

   public String getLabel()
   {
      return "Map Node [" + (map.length) + "]";
   }

   public String getDetails()
   {
      String result = getNodeLabel();
      result += "\n\n";
      result += "map count:\t" + (map.length) + "\n";
      return result;
   }

   final RuleNode peekOutput()
   {
      return output;
   }

   final void setOutput(RuleNode output)
   {
      this.output = output;
   }

   final void setNextMapNode(MapNode nextMapNode)
   {
      this.nextMapNode = nextMapNode;
   }
}
