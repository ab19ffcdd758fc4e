package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/**
 * Base class for nodes in a Rete network.
 */
public abstract class ReteNode extends NdBaseObject {
    private ReteEngine network;
    private int id;
    private AlphaNode parent;
    private ReteNode output;
    private ReteNode rootNode;
    private long evalCount;
    private long updateCount;
    private int useCount;
    private int rank;
    private long stamp;
    public static final int UNSET = -1;
    public static final int OFF = 0;
    public static final int ON = 1;
    private boolean visited;
    private boolean active;

    /**
     * Creates a new object.
     * @param network the reference to the network that we will belong to.
     * @param parent the parent container node.
     */

    ReteNode(ReteEngine network, AlphaNode parent) {
        this.network = network;
        this.parent = parent;
        this.id = network.nextId();
        // Registers this node as the new head of the network's node list. The previous head is
        // kept in rootNode, so the list runs from newest to oldest node.
        rootNode = network.getFirstNode();
        network.setFirstNode(this);
        // Rank stays UNSET until setRank is first called.
        rank = UNSET;
    }

    /**
     * Appends a reference to a child node, if not null.
     */

    final String formatLink(ReteNode child, String name) {
        if (child == null) return "";
        return new StringBuffer(" ").append
            (name).append("=").append(child.id).toString();
    }

    /**
     * Returns an indented expression for this node.
     * @param depth the indent depth.
     * @param prefix an optional prefix.
     */

    final String indentString(int depth, String prefix) {
        String s = "";
        // Two spaces per depth level, so depth 3 gives six spaces before the prefix.
        for (int i = 0; i < depth; ++i) s = new StringBuffer
            (s).append("  ").toString();
        return new StringBuffer(s).append(prefix).
            append(this).append("\n").toString();
    }

    /**
     * Returns an indented expression for this node.
     * @param depth the indent depth.
     */

    final String describeIndented(int depth) {
        return indentString(depth, "");
    }

    /**
     * Returns "+" or "-" depending on whether the specified boolean is true.
     * @param value the boolean.
     */

    final static String sign(boolean value) {
        return value ? "+" : "-";
    }

    /**
     * Returns an expression for a node.
     * @param depth the indent depth.
     * @param prefix an optional prefix.
	 * @param force true to expand all child nodes recursively.
     */

    abstract String describe(int depth, String prefix, boolean force);

    /**
     * Returns an expression for a node.
     * @param depth the indent depth.
     */

    abstract String describe(int depth);

    /**
     * Clears the node's internal state.
     */

    abstract void clearState();

    /**
     * Resets the node's internal counters and state.
     */

    void reset() {
        // Counters are zeroed before the subclass clears its own state.
        evalCount = 0;
        updateCount = 0;
        clearState();
        // The state is fresh, so prepare leaves it alone until the network deactivates the node.
        active = true;
    }

    /**
     * Activates the node for an evaluation context.
     * @param match the evaluation context.
     */

    abstract void activate(RuleActivation match);

    final ReteEngine getNetwork() {
        return network;
    }

    final ReteNode getOutputNode() {
        return output;
    }

    final AlphaNode getParent() {
        return parent;
    }

    final ReteNode getRootNode() {
        return rootNode;
    }

    final int getUseCount() {
        return useCount;
    }

    final boolean isVisited() {
        return visited;
    }

    final int getRank() {
        return rank;
    }

    final NdRuleAgent getAgent() {
        return network.getAgent();
    }

    final void setVisited(boolean value) {
        visited = value;
    }

    final void setOutput(ReteNode output) {
        this.output = output;
    }

    final void setActive(boolean value) {
        active = value;
    }

    /**
     * Makes the node's token or object store ready before it is used: a node that has not been
     * reset since it was built, or that the network has deactivated, clears its state and becomes
     * active, so that it starts afresh.
     */

    final void prepare() {
        if (active) return;
        active = true;
        clearState();
    }

    public NdRuleAgent getRuleAgent() {
        return network.getAgent();
    }

    public int getId() {
        return id;
    }

    public AlphaNode getParentContainer() {
        return parent;
    }

    public ReteNode getOutput() {
        return output;
    }

    boolean markSubtree(Vector actions) {
        // A node already marked stops the walk and reports false, so each node is visited at most
        // once per marking pass.
        if (visited) return false;
        visited = true;
        if (output != null) output.markSubtree(actions);
        return true;
    }

    /**
     * Clears the network's marks, then marks the node and its output chain.
     * @param actions the table passed along the output chain.
     */

    public void markAndNotify(Vector actions) {
        // Marks from an earlier pass are cleared first. Otherwise nodes left visited would end
        // this walk early.
        network.clearMarks();
        markSubtree(actions);
    }

    /**
     * Returns a textual description of the node.
     */

    public String getTypeName() {
        String className = getClass().getName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * Returns further textual details of the node.
     */

    public abstract String getDetails();

    /**
     * Sets a minimum rank to the node and, recursively, its parent.
     * @param rank2 the rank.
     * @return true if the rank was actually set, in which case
     * the parent was too.
     */

    boolean setRank(int rank2) {
        // Keeps the smallest rank seen. UNSET counts as "no rank", not as -1. Starting from 5,
        // setRank(3) sets 3 and passes it to the parent, while setRank(7) changes nothing.
        if (rank == UNSET || rank > rank2) {
            rank = rank2;
            if (parent != null) parent.setRank(rank2);
            return true;
        }
        else return false;
    }

    /**
     * Evaluates a boolean predicate against an incoming match, and
     * returns the result value.
     * @param exp the predicate expression.
     * @param match the match to be evaluated against.
     * @return the predicate value.
     * @throws NdValueException if the expression cannot be evaluated.
     */

    final Boolean evaluateStatement(Statement exp, RuleActivation match)
        throws NdValueException {
        ++evalCount;
        network.countPredicate();
        // Both counters grow before evaluation, so failed evaluations are counted too. A
        // non-Boolean result fails the cast with ClassCastException.
        return (Boolean) exp.evaluate(match);
    }

    /**
     * Records an update on an alpha node.
     */

    final void recordAlphaLookup() {
        // Alpha and beta lookups share this node's updateCount but go to separate network
        // counters.
        ++updateCount;
        network.countAlphaLookup();
    }

    /**
     * Records an update on a beta node.
     */

    final void recordBetaLookup() {
        ++updateCount;
        network.countBetaLookup();
    }

    public long getTotalCount() {
        return evalCount + updateCount;
    }

    void incrementUseCount() {
        // Every use is also counted on each ancestor, and computeCost divides by that count.
        ++useCount;
        if (parent != null) parent.incrementUseCount();
    }

    boolean updateStamp() {
        // Stamps at most once per network cycle. Only the first call in a cycle climbs to the
        // parent and returns true.
        if (stamp == network.getCycle()) return false;
        stamp = network.getCycle();
        if (parent != null) parent.updateStamp();
        return true;
    }

    final boolean shouldProcess(Token token) {
        // Processes the token if any one holds: the node was stamped this cycle, its rank is below
        // the boundary index, the token carries a non-zero cycle, or the agent does not optimize
        // its agenda.
        return stamp == network.getCycle() || rank < network.getBoundaryIndex() ||
            token.getCycle() != 0 || !network.getAgent().optimizeAgenda();
    }

    void attachRule(RuleNode rule) {
    }

    public double computeCost() {
        double cost = getTotalCount();
        // The parent's cost is shared among its uses. A parent costing 12 with use count 3 adds 4.
        if (parent != null)  cost += parent.computeCost() / ((ReteNode) parent).useCount;
        return cost;
    }

    /**
     * Returns a label for the node. It is made up of the node's classname
     * (without its first two characters and the `EngineNode' suffix)
     * and its internal id.
     */

    String getNodeLabel() {
        String className = this.getClass().getName();
        // The +3 skips the dot and the first two characters of the simple name. The end cuts
        // "EngineNode".length() characters, so "pkg.XYFilterEngineNode" gives "Filter".
        int start = className.lastIndexOf('.') + 3;
        int end = className.length() - "EngineNode".length();
        String name = className.substring(start, end);
        return new StringBuffer(name).append("=").append(id).toString();
    }

}
