package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdPattern;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdRule;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.expressions.PropertyExpr;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

/**
 * Represents a compiled rule and all its nodes.
 */

final class RuleInstance extends NdBaseObject {
    private ReteEngine network;

    /**
     * The rule that this object belongs to.
     */
    private NdRule rule;

    /**
     * The premise expressions for the rule.
     */
    private Statement[] premises;

    /**
     * The action statement for the rule.
     */

    private Statement action;

    /**
     * The rule's priority.
     */

    private int priority;

    /**
     * Information on the rule patterns.
     */

    private FactPattern[] patternInfos;

    /**
     * # of encountered patterns.
     */

    private int patternCount;

    /**
     * A property that is modified by the action.
     */

    private PropertyExpr changedProperty;

	/**
	 * A non-modified property that drives the action.
	 */

	private PropertyExpr neededProperty;

    /**
     * Array with non null pattern references, as encountered in order.
     */

    private NdPattern[] patterns;

    /**
     * Array of token pattern indexes used by the rule's agenda map.
     */

    private int[] indices;

    /**
     * The chain of test nodes handed to the rule node.
     */

    private TestNode subChain;

    /**
     * True if this a `negated' version of the rule.
     */

    private boolean isNegated;

    /**
     * Constructs a new object.
     * @param network the network this gets built to.
     * @param rule the source rule.
     * @param premises the rule's premise(s).
     * @param isNegated true if this is a `negated' version of the rule.
     */

    RuleInstance(ReteEngine network, NdRule rule, Statement[] premises,
				 boolean isNegated) {
        this.network = network;
        this.rule = rule;
        this.premises = premises;
        this.isNegated = isNegated;
    }

    /**
     * Returns an expression for the object.
     */

    public String toString() {
        return rule.getName();
    }

    private TokenNode getStartNode() {
        // The start node comes from the changed property first, then the needed property, else the
        // rule set's network root. Property nodes are created on first use and cached on the
        // property, so instances using the same property share one start node.
        if (changedProperty != null) {
            NdProperty prop = changedProperty.getPropertyRef();
            if (prop.getChangedNode() == null) {
				prop.setChangedNode(new PropertyAlphaNode2(network, prop));
			}
            return prop.getChangedNode();
        }
		else if (neededProperty != null) {
			NdProperty prop2 = neededProperty.getPropertyRef();
            if (prop2.getNeededNode() == null) {
				prop2.setNeededNode(new PropertyAlphaNode(network, prop2));
			}
            return prop2.getNeededNode();
        }
		else return rule.getRuleSet().getReteNetwork();
    }

    /**
     * Prepends a test node to the sub-chain.
     * @param ft the `filter' to chain.
     */

    void chainTest(TestNode ft) {
        // Prepends, so the chain holds test nodes in reverse order of their chainTest calls.
        ft.setNextJoin(subChain);
        subChain = ft;
    }

    /**
     * Builds the nodes.
     */

    void buildNodes() {
        // All pattern matchers are built in a first pass, before any is attached to the chain.
        AlphaNode2[] nodes = new AlphaNode2[patternInfos.length];

        // First compile all pattern match nodes
        for (int i = 0; i < patternInfos.length; ++i)
            nodes[i] = patternInfos[i].buildMatcher();

	   TokenNode current = getStartNode();
        for (int k = 0; k < patternInfos.length; ++k) {
            // Each pattern is attached with the unify index of the pattern after it. The last one
            // gets -1.
            int unify = k < patternInfos.length - 1 ?
                patternInfos[k + 1].getUnifyIndex() : -1;
            // Each attachPattern returns the node the next pattern attaches to, so the patterns
            // form one chain from the start node.
            current = patternInfos[k].buildNode
                (this, current, nodes[k], unify, isNegated,
                 changedProperty == null);
        }

        // Build the agenda map
        NdBaseObject.assert_(indices != null);
		// indices must have been set through setIndices before buildNodes is called.
		MapNode mapNode = MapNode.findOrCreate(current, indices);
        RuleNode head = rule.getNode(isNegated);

        // Link to the rule's existing node
        if (head != null) {
            // If the rule already has a head for this polarity, the new map node goes in front of
            // the head's map chain, and the old parent link becomes its predecessor.
            mapNode.setNextMapNode((MapNode) head.getParentLink());
            head.setParentLink(mapNode);
            mapNode.setOutput(head);
        }
		else {
            // In this branch rule.getNode(isNegated) is null, so the new head has no predecessor.
            head = RuleNode.create(mapNode, this, rule.getNode(isNegated));
            rule.setNode(isNegated, head);
        }

        head.setSubChain(subChain);
        // The test chain now belongs to the head, and this instance drops its own reference.
        subChain = null;
    }

    /**
     * Returns the top rule node.
     */

    private RuleNode getRuleNode() {
        return rule.getNode(isNegated);
    }

    /**
     * Dumps debugging information.
     */

    void dumpTrace() {
        trace("PREMISES:");
        for (int i = 0; i < premises.length; ++i)
            trace("\t" + premises[i]);
        if (patternInfos != null) {
            trace("PATTERNS:");
            for (int i = 0; i < patternInfos.length; ++i)
                trace("\t" + patternInfos[i].describeState());
        }
        // A priority of zero is left out of the trace.
        if (priority != 0) trace("PRIO:\n\t" + priority);
        trace("ACTION:\n\t" + action);
        if (getRuleNode() != null) {
            trace("NODES:");
            trace(getRuleNode().describe(1));
        }
        trace("");
    }

    /**
     * Returns the number of non-null instantiated pattern slots.
     * @return zero if none.
     */

    private int countPatterns() {
        int n = 0;
        // patternInfos must be set before this is called. Unlike dumpTrace, this method does no
        // null check.
        for (int i = 0; i < patternInfos.length; ++i)
            if (patternInfos[i].getPattern() != null) ++n;
        return n;
    }

    NdObject[] getObjects(Token token) {
        NdObject[] objects = new NdObject[countPatterns()];
        // Only slots that have a pattern are filled, in slot order. Each slot names its own index
        // in the token. With patterns in slots 0 and 2 only, the result has two objects.
        for (int i = 0, j = 0; i < patternInfos.length; ++i)
            if (patternInfos[i].getPattern() != null)
                objects[j++] = token.getPatternObjects()
                    [patternInfos[i].getTokenIndexRef()];
        return objects;
    }

    Statement[] getPremises() {
        // Returns a new array holding the same premises, whereas getPremiseArray returns the field
        // itself.
        Statement[] vals = new Statement[premises.length];
        for (int i = 0; i < premises.length; ++i) vals[i] = premises[i];
        return vals;
    }

    NdPattern[] getPatterns() {
        NdPattern[] objects = new NdPattern[countPatterns()];
        for (int i = 0, j = 0; i < patternInfos.length; ++i) {
            NdPattern pat = patternInfos[i].getPattern();
            if (pat != null) objects[j++] = pat;
        }
        return objects;
    }

    final NdRuleAgent getAgent() {
        return network.getAgent();
    }

    final NdRule getRule() {
        return rule;
    }

    final int getRuleIndex() {
        return rule.getSerial();
    }

    final Statement getAction() {
        return action;
    }

    final NdPattern[] getRulePatterns() {
        return patterns;
    }

    final FactPattern[] getPatternInfos() {
        return patternInfos;
    }

    final Statement[] getPremiseArray() {
        return premises;
    }

    final int[] getIndices() {
        return indices;
    }

    final boolean isNegatedRule() {
        return isNegated;
    }

    final void setAction(Statement action) {
        this.action = action;
    }

    final void setPriority(int priority) {
        this.priority = priority;
    }

    final void setChangedProperty(PropertyExpr changedProperty) {
        this.changedProperty = changedProperty;
    }

    final void setNeededProperty(PropertyExpr neededProperty) {
        this.neededProperty = neededProperty;
    }

    final void setPatternInfos(FactPattern[] patternInfos2) {
        patternInfos = patternInfos2;
    }

    final void setIndices(int[] indices2) {
        indices = indices2;
    }

    final void setPatterns(NdPattern[] patterns2) {
        patterns = patterns2;
    }
}
