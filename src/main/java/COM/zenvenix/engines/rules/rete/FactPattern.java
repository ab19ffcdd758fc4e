/*
 * Collects the tests that compiling one rule condition produces and turns them into network nodes.
 * A compiler creates it from a pattern statement or a quantifier. It then feeds in join
 * conditions, filters, at most one dereference and per-property tests kept in slots indexed by the
 * fact class's property index. buildMatcher turns the property tests into a chain of alpha nodes
 * and must run after every add call, since it only reads what has been collected. buildNode then
 * hangs that matcher off the incoming token node with a count, join or dereferencing node,
 * depending on the pattern's state.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdPattern;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.expressions.NotExpr;
import COM.zenvenix.engines.rules.expressions.PatternExpression;
import COM.zenvenix.engines.rules.expressions.Quantifier;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

/**
   Holds the state of a single pattern or quantifier of a rule and
   builds the part of the matching network that matches it.
*/
public final class FactPattern
      extends NdBaseObject
{
   /**
    * Engine the nodes are built in; it also supplies the agent whose optimizePropertyTests setting
    * picks the matcher layout.
    */
   private ReteEngine network;

   // Initial state
   private Statement source;
   private int patternIndex; // Ordinal position of this pattern in the rule
   /**
    * -1 for a quantifier pattern.
    */
   private int tokenIndex;
   /**
    * When zero or more, buildNode joins the matcher to the input directly with an AlphaJoinNode
    * and a dereference is not allowed; -1 for a quantifier pattern.
    */
   private int unifyIndex;
   /**
    * -1 until setMatchIndexValue stores a value.
    */
   private int matchIndex;
   private int tokenSize; // Size of resulting token
   /**
    * Set by setDeref from its obtainable argument; when true and there is no unify index,
    * buildNode filters the input through the deref statement before joining.
    */
   private boolean dereferenced;

   // Subsequently-added content
   private Statement deref;
   /**
    * Conjunction of every addJoin call; a negated NotExpr here clears all property flags, and a
    * constant one forces every tested property into a bound test.
    */
   private Statement join;
   /**
    * Read only on the quantifier path, where it is handed to the CountNode.
    */
   private Statement filter;
   /**
    * Indexed by the property's fact index and sized to the class's fact size, so slot i holds the
    * combined test on property i.
    */
   private Statement[] constantTests;
   /**
    * Filled only for unbound tests while optimizePropertyTests is on; the simple matcher asserts
    * every slot is empty.
    */
   private Statement[] multiTests;
   /**
    * A nonzero entry makes the matcher build a node for the property even without a test, and is
    * passed to the TestNode for that property.
    */
   private int[] propertyFlags;

   // Runtime state
   private NdClass factClass;
   /**
    * Quantifier comparison code handed to the CountNode; 0 for a plain pattern.
    */
   private int sourceIndex;
   /**
    * True when the quantifier's kind code equals 65; handed to the CountNode unchanged.
    */
   private boolean inverted;
   /**
    * For a plain pattern -1; for a quantifier its count, and any value of zero or more makes
    * buildNode produce a count node instead of a join.
    */
   private int outputSlot;

   // Cached
   private int maxIndex;

   /**
    * The source's type must be an NdClass, since it is cast twice; the three test arrays take
    * their length from that class's fact size.
    */
   FactPattern(ReteEngine network, Statement source,
               int patternIndex, int tokenIndex, int unifyIndex, int tokenSize)
   {
      this.network = network;
      this.source = source;
      this.patternIndex = patternIndex;
      this.tokenIndex = tokenIndex;
      this.unifyIndex = unifyIndex;
      matchIndex = -1;
      this.tokenSize = tokenSize;
      int propCount = ((NdClass)source.getType()).getFactSize();
      constantTests = new Statement[propCount];
      multiTests = new Statement[propCount];
      propertyFlags = new int[propCount];

      factClass = (NdClass)source.getType();
      sourceIndex = 0;
      outputSlot = -1;
      maxIndex = -1;
   }

   /**
    * The quantifier's element type must be an NdClass; token, unify and size indexes stay -1
    * because a quantifier adds no objects to the token.
    */
   FactPattern(ReteEngine network, Quantifier q, int patternIndex)
   {
      NdType type = q.getElementType();
      assert_(type instanceof NdClass);
      NdClass factClass = (NdClass)type;
      this.network = network;
      source = q;
      this.patternIndex = patternIndex;
      tokenIndex = -1;
      unifyIndex = -1;
      matchIndex = -1;
      tokenSize = -1;
      int factSize = factClass.getFactSize();
      constantTests = new Statement[factSize];
      multiTests = new Statement[factSize];
      propertyFlags = new int[factSize];
      // runtime state
      this.factClass = factClass;
      sourceIndex = q.getComparisonCode();
      inverted = q.getKind() == 65;
      outputSlot = q.getCount();
      maxIndex = -1;
   }

   public String toString()
   {
      return source.toString();
   }

   final NdRuleAgent getAgent()
   {
      return network.getAgent();
   }

   /**
    * Debug text listing the indexes plus only the non-null tests, join and dereference, each
    * tagged with the property it belongs to.
    */
   String describeState()
   {
      String state = this + " tokI=" + tokenIndex + " unifI="
                     + unifyIndex + " tokSize=" + tokenSize;
      for (int i = 0; i < constantTests.length; i++)
      {
         if (constantTests[i] != null)
         {
            state += " (" + factClass.getPropertyByIndex(i) + ": "
                     + constantTests[i] + ")";
         }
         if (multiTests[i] != null)
         {
            state += " (" + factClass.getPropertyByIndex(i) + " multi: "
                     + multiTests[i] + ")";
         }
      }
      if (join != null)
      {
         state += " (join: " + join + ")";
      }
      if (deref != null)
      {
         state += " (deref: " + deref + ")";
      }
      return state;
   }

   /**
    * Returns null for a quantifier source.
    */
   NdPattern getPatternIfAny()
   {
      if (! (source instanceof PatternExpression))
      {
         return null;
      }
      return ((PatternExpression)source).getPattern();
   }

   void setMaxIndex(int i)
   {
      // Calls must pass non-decreasing values; the first may pass anything from -1 up.
      assert_(maxIndex <= i);
      maxIndex = i;
   }

   NdPattern getPattern()
   {
      if (source instanceof PatternExpression)
      {
         return ((PatternExpression)source).getPattern();
      }
      return null;
   }

   boolean matchesSource(Statement s)
   {
      // Uses equals, so an equal but distinct statement also matches.
      return s.equals(source);
   }

   /**
    * Folds terms with and: starting from null, adding a then b yields a.and(b), and a single term
    * is kept as it is.
    */
   private Statement combine(Statement oldterm, Statement newterm)
   {
      if (oldterm == null)
      {
         return newterm;
      }
      return oldterm.and(newterm);
   }

   void addJoin(Statement join)
   {
      this.join = combine(this.join, join);
   }

   /**
    * May be called at most once per pattern; a second call fails the assertion.
    */
   void setDeref(Statement deref, boolean obtainable)
   {
      assert_(this.deref == null);
      this.deref = deref;
      dereferenced = obtainable;
   }

   void addFilter(Statement predicate)
   {
      this.filter = combine(filter, predicate);
   }

   /**
    * The property index must be below the fact size. Unbound tests are kept apart only under the
    * optimization; otherwise every test lands in constantTests.
    */
   void addPropertyTest(int property, Statement test, boolean unbound)
   {
      if (unbound && getAgent().optimizePropertyTests())
      {
         multiTests[property] = combine(multiTests[property], test);
      }
      else
      {
         constantTests[property] = combine(constantTests[property], test);
      }
   }

   void setPropertyFlag(int property, int flags)
   {
      propertyFlags[property] = flags;
   }

   /**
    * Mutates propertyFlags when the join is negated, so the later attachTests call also reads zero
    * flags.
    */
   AlphaNode2 buildMatcher()
   {
      if (join instanceof NotExpr && ((NotExpr)join).isNegated())
      {
         // a negated join clears all property flags
         for (int i = 0; i < propertyFlags.length; i++)
         {
            propertyFlags[i] = 0;
         }
      }
      if (getAgent().optimizePropertyTests())
      {
         // A constant join makes every tested property use a bound test instead of the generic
         // one.
         return buildOptimizedMatcher(join != null && join.isConstant());
      }
      else
      {
         return buildSimpleMatcher();
      }
   }

   /**
    * Walks properties in index order. Each property with a test or flag becomes a property test
    * under an alpha node, and that node is AND-joined with the result so far through a
    * ConditionJoin; a multi test becomes a root test on that join. With tests on properties 0 and
    * 2, property 0 becomes the result and property 2's node is then joined to it.
    */
   private AlphaNode2 buildOptimizedMatcher(boolean needsBoundObject)
   {
      AlphaNode2 result = null;

      // Highest index whose multi test is a negated NotExpr; every property at or below it gets a
      // concrete test. A negated multi test at index 3 forces properties 0 to 3 onto that path.
      int maxFalse = -1;
      for (int i = multiTests.length - 1; i >= 0; i--)
      {
         if (multiTests[i] instanceof NotExpr
             && ((NotExpr)multiTests[i]).isNegated())
         {
            maxFalse = i;
            break;
         }
      }

      for (int i = 0; i < constantTests.length; i++)
      {
         if (constantTests[i] == null && multiTests[i] == null && propertyFlags[i] == 0)
         {
            continue;
         }
         NdProperty property = factClass.getPropertyByIndex(i);
         PropertyTest pt;
         // A constant test hangs straight off the class when it is constant, when a bound object
         // is needed, or when the index is within maxFalse.
         if (constantTests[i] != null && (constantTests[i].isConstant() || needsBoundObject || i <= maxFalse))
         {
            pt = PropertyTest.findOrCreate(network, factClass, null, 1, property, constantTests[i]);
         }
         else if (constantTests[i] == null && (needsBoundObject || i <= maxFalse))
         {
            // test the property against a constant true value
            pt = PropertyTest.findOrCreate(network, factClass, null, 1, property, Statement.literal(null, getAgent().getBooleanType(), Boolean.TRUE));
         }
         else
         {
            // Otherwise a generic test with no statement is shared for the property, and any
            // constant test is hung beneath it.
            PropertyTest genericTest = PropertyTest.findOrCreate(network, factClass, null, 1, property, null);
            if (property.isObtainable() && genericTest.childAt(-1) == null)
            {
               // obtainable properties get a non-matching branch
               genericTest.setChild(-1, AlphaNode2.findOrCreate(network, factClass, genericTest, -1));
            }
            if (constantTests[i] != null)
            {
               pt = PropertyTest.findOrCreate(network, factClass, genericTest, 1, property, constantTests[i]);
            }
            else
            {
               pt = genericTest;
            }
         }
         AlphaNode2 newnode = AlphaNode2.findOrCreate(network, factClass, pt, 1);
         if (result != null)
         {
            ConditionJoin join = ConditionJoin.getOrCreate(result, newnode);
            if (multiTests[i] != null)
            {
               PropertyTest rpt = PropertyTest.findOrCreateRoot(join, property, multiTests[i]);
               result = AlphaNode2.findOrCreate(network, factClass, rpt, 1);
            }
            else
            {
               result = AlphaNode2.findOrCreateRoot(join);
            }
         }
         else
         {
            if (multiTests[i] != null)
            {
               trace("bad pattern: " + describeState());
            }
            assert_(multiTests[i] == null);
            result = newnode;
         }
      }
      // No property contributed, so the matcher is the bare class alpha node with no parent test.
      if (result == null)
      {
         result = AlphaNode2.findOrCreate(network, factClass, null, 1);
      }
      return result;
   }

   /**
    * Chains property tests in a line, each under the previous one; a property with only a flag
    * gets a test whose statement is null.
    */
   private AlphaNode2 buildSimpleMatcher()
   {
      PropertyTest result = null;
      for (int i = 0; i < constantTests.length; i++)
      {
         assert_(multiTests[i] == null);
         if (constantTests[i] == null && propertyFlags[i] == 0)
         {
            continue;
         }
         NdProperty property = factClass.getPropertyByIndex(i);
         result = PropertyTest.findOrCreate(network, factClass, result, 1, property, constantTests[i]);
         if (property.isObtainable() && result.childAt(-1) == null)
         {
            // obtainable properties get a non-matching branch
            result.setChild(-1, AlphaNode2.findOrCreate(network, factClass, result, -1));
         }
      }
      return AlphaNode2.findOrCreate(network, factClass, result, 1);
   }

   /**
    * Recurses to the parent first, so TestNodes are chained in root-to-leaf order. Each property
    * test with a non-matching branch yields a TestNode, and a ConditionJoin is followed into its
    * alpha memory; a null parent ends the recursion.
    */
   private void attachTests(RuleInstance rule, TokenNode input, AlphaNode node,
                            boolean outputIsCount)
   {
      if (node == null)
      {
         return;
      }

      attachTests(rule, input, node.getParent(), outputIsCount);
      if (node instanceof PropertyTest)
      {
         PropertyTest pt = (PropertyTest)node;
         // Only tests given a non-matching branch need a TestNode.
         if (pt.childAt(-1) == null)
         {
            return;
         }

         assert_(pt.getTestedProperty().isObtainable());
         int flags = propertyFlags[pt.getTestedProperty().getFactIndex()];
         // with a count output there is no dereference
         TestNode tn = TestNode.getOrCreate(input, (AlphaNode2)pt.childAt(-1), pt.getTestedProperty(),
                                             !outputIsCount && unifyIndex >= 0, outputIsCount ? null : deref,
                                             flags, outputIsCount);
         rule.chainTest(tn);
      }
      else if (node instanceof ConditionJoin)
      {
         attachTests(rule, input, ((ConditionJoin)node).getAlphaMemory(), outputIsCount);
      }
      else
      {
         assert_(node instanceof AlphaNode2);
      }
   }

   /**
    * Returns the token node feeding the next pattern. matchInput is the node buildMatcher
    * returned, and available says whether the TestNodes should be attached.
    */
   TokenNode buildNode(RuleInstance rule, TokenNode input,
                       AlphaNode2 matchInput, int count, boolean first, boolean available)
   {
      if (available)
      {
         attachTests(rule, input, matchInput.getParent(), outputSlot >= 0);
      }

      // A quantifier is counted rather than joined, so the token keeps the input's size and a
      // dereference is not allowed.
      if (outputSlot >= 0)
      {
         assert_(! dereferenced);
         return BetaMemory.obtain(CountNode.obtain(input, matchInput, join, filter, inverted, sourceIndex, outputSlot), count, input.getTokenSize());
      }

      // connect two pattern matchers
      BetaJoinNode join;
      if (unifyIndex >= 0)
      {
         assert_(! dereferenced);
         join = AlphaJoinNode.obtain(input, matchInput);
      }
      else if (dereferenced)
      {
         TokenNode deref = FilterNode.findOrCreate(input, this.deref);
         join = AlphaJoinNode.obtain(deref, matchInput);
      }
      else
      {
         join = ObjectJoinNode.getOrCreate(input, matchInput);
      }
      // if more complex joins, add them
      if (this.join != null)
      {
         PredicateTestNode pt = PredicateTestNode.findOrCreate(join, this.join);
         return JoinNode.findOrCreate(pt, true, count, tokenSize);
      }

      // add a BetaMemory for the input of next pattern
      return BetaMemory.obtain(join, count, tokenSize);
   }

   public final NdClass getFactClass()
   {
      return factClass;
   }

   public final int getPatternIndex()
   {
      return patternIndex;
   }

   public final int getTokenIndex()
   {
      return tokenIndex;
   }

   /**
    * Same value as getFactClass.
    */
   final NdClass getClassRef()
   {
      return factClass;
   }

   /**
    * Same value as getPatternIndex.
    */
   final int getIndex()
   {
      return patternIndex;
   }

   final int getMaxIndex()
   {
      return maxIndex;
   }

   final int getTokenIndexRef()
   {
      return tokenIndex;
   }

   final int getUnifyIndex()
   {
      return unifyIndex;
   }

   final int getMatchIndex()
   {
      return matchIndex;
   }

   final int getTokenSize()
   {
      return tokenSize;
   }

   final void setMatchIndexValue(int matchIndex)
   {
      this.matchIndex = matchIndex;
   }
}
