package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * A node which evaluates an expression for each incoming token and
 * extends the token with the resulting object.
 */

public final class FilterNode extends TokenNode {
    private Statement test;

    /**
     * Constructs a new `filter' match node.
     * @param parent the parent node.
     * @param test the test statement to insert.
     */

    private FilterNode(TokenNode parent, Statement test) {
        // Tokens leaving this node are one slot longer than the parent's, to hold the object the
        // test yields.
        super(parent.getNetwork(), parent, parent.getTokenSize() + 1,
			  parent.getTokenSize());
        // The new node goes at the head of the parent's output list, and the old head becomes its
        // next sibling.
        setNextLink(parent.getOutputNode2());
        parent.setOutputNode(this);
        this.test = test;
    }

    /**
     * Finds or creates a new `filter' match node.
     * @param pred the predecessor to attach to.
     * @param test the test statement to use.
     * @return the requested node.
     */

    static FilterNode findOrCreate(TokenNode pred, Statement test) {
        // A filter with an equal test already on this predecessor is reused, so matching tests
        // share one node.
        for (JoinNode2 link = pred.getOutputNode2(); link != null;
			 link = link.getNextLink()) {
            if (link instanceof FilterNode) {
                FilterNode node = (FilterNode) link;
                if (node.test.equals(test)) return node;
            }
        }
        return new FilterNode(pred, test);
    }

    /**
     * Evaluates the expression against an incoming match, and returns
     * a newly created match token extended with the resulting object.
     * @param match the match to start from.
     * @return the compiled match token, or null to stop the sequence.
     */

    private Token applyTest(Token match, boolean isAssert) {
        RuleActivation context = match.matchWith(null, isAssert);

        // The context is released on a normal return and after an NdValueException, but not when
        // an Error is rethrown.
        boolean cleanup = true;
        Token token = null;
        try {
            NdObject value = (NdObject) test.evaluate(context);
            // A null value stops the sequence, just as a failed evaluation does.
            token = value == null ? null : Token.extend(match, value);
        }
		catch (NdValueException e) {
            token = null;
        }
		catch (Error e) {
            cleanup = false;
            throw e;
        }
		finally {
            if (cleanup) context.release();
        }

        return token;
    }

    void propagate(Token token, int distance, boolean isAssert) {
        Token match = applyTest(token, isAssert);
        if (match != null) {
            super.propagate(match, distance, isAssert);
            // After propagation the extended token is released, unless a downstream node has
            // memorized it.
            if (!match.isMemorized()) match.release();
        }
    }
}
