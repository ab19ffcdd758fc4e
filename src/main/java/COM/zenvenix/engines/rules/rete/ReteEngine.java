/*
 * Drives a rule network whose nodes form a chain from firstNode through getRootNode. It ranks the
 * RuleNodes into an array that a cursor walks to fire rules one at a time, and keeps an agenda
 * tree of property activations whose top entry fireTop runs. prepare must run before getRuleCount,
 * fireNextRule or skipToEnd, since rankedRules stays null until then, and reset must run before
 * addActivation or fireTop, since reset creates the agenda. Token buckets and Activation objects
 * go back on free lists for reuse, and the count methods feed getStatistics, with start and stop
 * timing the run.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.PropertyRef;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.objects.java.NdAvlTree;
import COM.zenvenix.objects.java.NdTreeNode;
import COM.zenvenix.util.NdArray;
import COM.zenvenix.util.NdBaseObject;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * <p>
 * An implementation of the RETE rules processing algorithm.
 * 
 * 
 */
public final class ReteEngine extends NdBaseObject {
	private NdRuleAgent agent;
	private ReteNode firstNode; // linked list of root nodes
	private PropertyNode leftRoot; // head of property node list
	private PropertyNode rightRoot; // head of property node list
	/**
	 * Indexed by rank: rankedRules[i] holds the rule of rank i, set by rankRules.
	 */
	private RuleNode[] rankedRules;
	private long cycle;
	/**
	 * One past the highest rank whose rule handle has the negated flag set; 0 when no rule has it.
	 */
	private int boundaryIndex;
	/**
	 * Rank of the next rule fireNextRule fires; it advances by one per firing, moves back through
	 * rewindAgenda and jumps to the end through skipToEnd.
	 */
	private int agendaCursor;

	// Statistics
	private long predicateCount;
	private long alphaLookups;
	private long betaLookups;
	private long rulesFired;
	private long agendaChanges;
	private long agendaAdded;
	private long agendaRemoved;
	private long agendaUnchanged;
	private long startTime;
	private long endTime;
	private int tokensPassed;

	/**
	 * cycle starts at 1 and only nextCycle raises it; agenda stays null until reset and
	 * rankedRules until prepare.
	 */
	public ReteEngine(NdRuleAgent agent) {
		this.agent = agent;
		cycle = 1;
	}

	// =================================================================
	// baseline methods and fields
	// =======================================================================
	
	void init() {
	}

	// =================================================================
	// fact processing methods and fields
	// ============================================
	// special purpose methods that walk linked node chains

	/**
	 * Activates every node of the chain with the given fact.
	 */
	void assertNodes(ReteNode term, RuleActivation fact) { 
		// Follows getOutputNode until it returns null, so a null start activates nothing.
		while (term != null) {
			term.activate(fact);
			term = term.getOutputNode();
		}
	}

	/**
	 * Right-activates every join of the chain with the given fact.
	 */
	void assertLinks(ConditionJoin left, RuleActivation fact) {
		// Walks to earlier joins through getAncestor, stopping at null.
		while(left != null) {
			left.rightActivate(fact);
			left = left.getAncestor();
		}
	}

	/**
	 * Propagates the token to every link of the chain.
	 */
	void propagateChange(JoinNode2 right, Token t, int mark, boolean owned) {
		// Every link receives the same token, mark and ownership flag, following getNextLink.
		while(right != null) {
			right.propagate(t, mark, owned);
			right = right.getNextLink();
		}
	}

	// ============================================================
	// rule processing methods and fields
	// =================================
	public void reset() {
		// Only rule and agenda counters are zeroed here; tokensPassed and the bucket counters are
		// zeroed by start.
		predicateCount = 0;
		alphaLookups = 0;
		betaLookups = 0;
		rulesFired = 0;
		agendaChanges = 0;
		agendaAdded = 0;
		agendaRemoved = 0;
		agendaUnchanged = 0;
		// A new tree drops every activation still queued.
		agenda = new AgendaTree();
		ReteNode node = firstNode;
		// Same walk through getRootNode that deactivateNodes and clearMarks use.
		while(node != null) {
			node.reset();
			node = node.getRootNode();
		}
	}

	void deactivateNodes() {
		ReteNode node = firstNode;
		while(node != null) {
			node.setActive(false);
			node = node.getRootNode();
		}
	}

	void clearMarks() {
		ReteNode node = firstNode;
		while(node != null) {
			node.setVisited(false);
			node = node.getRootNode();
		}
	}

	private static class ActivationOrder extends NdArray {
		public int compare(Object lhs, Object rhs) {
			return ((RuleNode) lhs).compareRules((RuleNode) rhs);
		}
	}
	
	private static class SalienceOrder extends NdArray {
		public int compare(Object lhs, Object rhs) {
			RuleNode left = (RuleNode) lhs;
			RuleNode right = (RuleNode) rhs;
			// Using the sign of the difference keeps a small gap such as 0.30 against 0.35 from
			// collapsing to 0, as an int cast of -0.05 would.
			double difference = left.getSuccessRate() - right.getSuccessRate();
			if(difference < 0) return -1;
			if(difference > 0) return 1;
			return 0;
		}
	}
	
	private void rankRules() {
		
		// order all of the rules
		ActivationOrder order = new ActivationOrder();
		ReteNode node = firstNode;
		while(node != null) {
			// Only RuleNodes are ranked; other node kinds in the chain are skipped.
			if(node instanceof RuleNode)
				order.addSorted(node);
			node = node.getRootNode();
		}
		
		// create a rule rank ordered array to be attached to the nodes
		rankedRules = new RuleNode[order.count()];
		// Each rule's rank is its position in compareRules order, so with the cursor at its
		// initial 0, rank 0 fires first.
		for(int i = 0; i < order.count(); ++i) {
			rankedRules[i] = (RuleNode) order.get(i);
			rankedRules[i].setRank(i);

			// the ranking of pinned rules provides agenda cursor boundary
			if(rankedRules[i].getRuleHandle().isNegatedFlag())
				boundaryIndex = i + 1;

			}
		
		// now attach the rules to their respective proper nodes
		node = firstNode;
		while(node != null) {
			int rank = node.getRank();
			// A negative rank means the node gets no rule.
			if(rank >= 0) {
				node.attachRule(rankedRules[rank]);
			}
			node = node.getRootNode();
		}
	}
	
	public void prepare() {
		rankRules();
	}
	
	int getRuleCount() {
		// Throws NullPointerException if prepare has not run.
		return rankedRules.length;
	}
	
	void rewindAgenda(int startRank) {
		// The cursor only moves back: at 5, rewinding to 2 gives 2, but at 1 it stays 1.
		if(agendaCursor > startRank)
			agendaCursor = startRank;
	}
	
	void skipToEnd() {
		// One past the last index, so the next fireNextRule returns false.
		agendaCursor = rankedRules.length;
	}
	
	public void start() {
		// getStatistics uses endTime minus startTime, so stop is expected after start.
		tokensPassed = 0;
		bucketAllocs = 0;
		bucketReuses = 0;
		startTime = System.currentTimeMillis();
	}

	private final boolean traceEnabled = false;

	public void stop() {
		endTime = System.currentTimeMillis();
	}
	
	private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
	
	private String formatRate(long n, long t) {
		// A zero divisor gives n/a instead of an infinite or NaN rate.
		if(t == 0) return "n/a";
		return numberFormat.format((double) n / (double) t);
	}

	public final String getStatistics() {
		long elapsed = endTime - startTime;
		String report = "";
		report += "execution time:\t" + (elapsed) + " ms\n";
		report += "rules fired:\t" + rulesFired + "\n";
		// Counts are multiplied by 1000 because elapsed is in milliseconds: 500 rules in 250 ms
		// gives 500000 / 250 = 2000 rules/s; per-cycle figures divide by rulesFired instead.
		report += "firing rate:\t" + formatRate(rulesFired * 1000, elapsed)  + " rules/s\n";
		report += "predicates:\t" + predicateCount + " (" + formatRate(predicateCount, rulesFired) + "/cycle, " + formatRate(predicateCount * 1000, elapsed) + "/s)\n";
		report += "alpha lookups:\t" + alphaLookups + " (" + formatRate(alphaLookups, rulesFired) + "/cycle, " + formatRate(alphaLookups * 1000, elapsed) + "/s)\n";
		report += "beta lookups:\t" + betaLookups + " (" + formatRate(betaLookups, rulesFired) + "/cycle, " + formatRate(betaLookups * 1000, elapsed) + "/s)\n";
		report += "agenda changes:" + "\t?" + agendaChanges + "\t+" + agendaAdded + "\t-" + agendaRemoved + "\t=" + agendaUnchanged + "\n";
		return report;
	}
	
	String describeRules() {
		String result = "";
		SalienceOrder order = new SalienceOrder();
		for(int i = 0; i < rankedRules.length; ++i)
			order.addSorted(rankedRules[i]);
		for(int i = 0; i < order.count(); ++i) {
			RuleNode node = (RuleNode) order.get(i);
			double salience = node.getSuccessRate();
			// Listing stops at the first rule whose success rate is exactly 1.0, leaving out it
			// and every rule after it in this order.
			if(salience == 1.0) break;
			// Rates are shown per thousand and truncated, so 0.4567 prints as 456; rule owners get
			// a trailing else.
			result += "" + ((int) (salience * 1000)) + ":\t" + node.getRuleHandle() + (node.isRuleOwner() ? " else" : "") + "\n";
		}
		return result;
	}
	
	boolean fireNextRule(int ceiling) {
		
		// if the agenda has been exhausted or we have gone beyond the
		// indicated ceiling, there is nothing else work to do.
		if(ceiling < agendaCursor || agendaCursor >= rankedRules.length)
			return false;
		RuleNode node = rankedRules[agendaCursor];
		// Advancing before flushTokens means a rewindAgenda or skipToEnd made during the flush is
		// not overwritten afterwards.
		++agendaCursor;
		node.flushTokens();
		return true;
	}
	
	void nextCycle() {
		++cycle;
	}

	/**
	 * One queued call of a property's needed handlers on an object, with a running count that
	 * AgendaTree.addActivation adjusts.
	 */
	private static final class AgendaEntry extends NdTreeNode {
		private NdObject object;
		private NdProperty property;
		private int level;
		private int order;
		private boolean fresh;
		private int count;
		
		AgendaEntry(NdObject object, NdProperty property, int level, int order, boolean fresh, int count) {
			this.object = object;
			this.property = property;
			this.level = level;
			this.order = order;
			this.fresh = fresh;
			this.count = count;
		}
		
		public final int compareTo(Object other) {
			AgendaEntry rhs = (AgendaEntry) other;
			// Orders by level, then order, then fresh ahead of not fresh, then object sequence
			// number, then property fact index; entries equal on all five compare as 0 and are
			// merged.
			if(level != rhs.level) return level - rhs.level;
			if(order != rhs.order) return order - rhs.order;
			if(fresh != rhs.fresh) return fresh ? -1 : 1;
			if(object != rhs.object) return object.getSeq() - rhs.object.getSeq();
			if(property != rhs.property) return property.getFactIndex() - rhs.property.getFactIndex();
			return 0;
		}

		public final Object key() {	
			// The entry is its own key, so the tree orders entries through compareTo.
			return this;
		}
		
		final int bump(int delta) {
			count += delta;
			return count;
		}
		
		final int getLevel() { return level; }
		final boolean isFresh() { return fresh; }
		final NdObject getObject() { return object; }
		final NdProperty getProperty() { return property; }
	}
	
	// agenda manipulation
	private static final class AgendaTree extends NdAvlTree {

		public final NdTreeNode createNode(Object item, Object cursor) {
			// The inserted entry itself becomes the tree node.
			return (AgendaEntry) item;
		}
		
		void addActivation(NdObject object, NdProperty property, int level, int order, boolean fresh, int count) {
			AgendaEntry node = new AgendaEntry(object, property, level, order, fresh, count);
			AgendaEntry runt = (AgendaEntry) insert(node, null);
			// A different returned entry absorbs the count: 2 plus -2 leaves 0 and it is removed,
			// while 2 plus 1 leaves 3 and it stays.
			if(runt != node) {
				if(runt.bump(count) > 0)
					return;
				remove(runt);
			} else if(count < 0)
				remove(runt);
		}
		
		AgendaEntry peek() {
			return (AgendaEntry) first();
		}
		
		AgendaTree() { }
	}

	private AgendaTree agenda;
	
	void addActivation(NdObject object, NdProperty property, int level, int order, boolean fresh, int count) {
		agenda.addActivation(object, property, level, order, fresh, count);
	}
	
	boolean fireTop(int level) {
		AgendaEntry node = agenda.peek();
		if(node == null) return false;
		// With level 3, a top entry at level 2 fires, one at level 3 fires only when fresh, and
		// one at level 4 does not.
		if(node.getLevel() < level || (node.getLevel() == level && node.isFresh())) {
			// Removed before its handlers run, so the tree no longer holds it during the call.
			agenda.remove(node);
			node.getProperty().callNeededHandlers(node.getObject());
			return true;
		}
		return false;
	}

	// --------------------------
	// Token storage strategies
	// ==========================
	
	private int idCounter;
	private int nodeCountA, nodeCountB, nodeCountC;
	
	// bucket free list
	private Token[] bucketPool = new Token[10];
	private int bucketAllocs, bucketReuses;
	
	Token takeBucket(int count) {
		// bucketPool[count] heads a list of spare buckets of that size linked through their
		// pending slot; sizes of 10 or more are never pooled and are always newly built.
		Token t = count < bucketPool.length ? bucketPool[count] : null;
		if(t != null) {
			++bucketReuses;
			// Pops the head, leaving the next spare bucket in the slot.
			bucketPool[count] = t.swapPending(null);
		} else {
			++bucketAllocs;
			t = new Token(this, count);
		}
		return t;
	}
	
	void recycleBucket(Token t, int count) {
		// Pushes t onto the list for its size; buckets of size 10 or more are not kept.
		if(count < bucketPool.length) {
			t.swapPending(bucketPool[count]);
			bucketPool[count] = t;
		}
	}
	
	// token free list
	private Activation freeTokens;
	private int tokenAllocs, tokenReuses;
	
	Activation takeToken() {
		// freeTokens is a stack of spare Activations linked through swapNext; when it is empty a
		// new one is built.
		Activation result = freeTokens;
		if(result != null) {
			++tokenReuses;
			freeTokens = result.swapNext(null);
		} else {
			++tokenAllocs;
			result = new Activation(this);
		}
		return result;
	}
	
	void recycleToken(Activation t) {
		// Pushes t on the free stack; the caller must stop using it, since takeToken may hand it
		// out again.
		t.swapNext(freeTokens);
		freeTokens = t;
	}
	
	// ========
	// debugging utilities
	// =================================== 
	
	private Token[] spareBuckets = new Token[1];
	
	private int countSources(PropertyNode root) {
		int result = 0;
		PropertyNode node = root;
		while(node != null) {
			// nodes without a token store contribute nothing
			if(node.getTokenStore() != null)
				result += node.getTokenStore().count();
			node = node.getNextNode();
		}
		return result;
	}
	
	private PropertyRef[] collectSources(PropertyNode root) {
		// Counting first sizes the array exactly, so a list with no stored tokens yields a
		// zero-length array.
		int count = countSources(root);
		PropertyRef[] result = new PropertyRef[count];
		if(count > 0) {
			int used = 0;
			PropertyNode node = root;
			while(node != null) {
				// Each stored token becomes a reference pairing its first pattern object with the
				// node's property.
				if(node.getTokenStore() != null)
					for(int i = 0; i < node.getTokenStore().count(); ++i)
						result[used++] = new PropertyRef(node.getTokenStore().getToken(i).getPatternObjects()[0], node.getProperty());
				node = node.getNextNode();
			}
			// The second walk must fill exactly as many slots as the first one counted.
			assert_(used == count);
		}
		return result;
	}
	
	public PropertyRef[] getRightRoots() {
		return collectSources(rightRoot);
	}
	
	public PropertyRef[] getLeftRoots() {
		return collectSources(leftRoot);
	}
	
	public final int getTokensPassed() {
		return tokensPassed;
	}
	
	// =====================================================
	// Internal api's
	// ========================================
	
	final void countPredicate() { ++predicateCount; }
	final void countRuleFired() { ++rulesFired; }
	final void countAlphaLookup() { ++alphaLookups; }
	final void countBetaLookup() { ++betaLookups; }
	final void countTokens(int n) { tokensPassed += n; }
	final void countAgendaChange() { ++agendaChanges; }
	final void countAgendaAdded() { ++agendaAdded; }
	final void countAgendaRemoved() { ++agendaRemoved; }
	final void countAgendaUnchanged() { ++agendaUnchanged; }
	/**
	 * Pre-increment, so the first id handed out is 1.
	 */
	final int nextId() { return ++idCounter; }
	final NdRuleAgent getAgent() { return agent; }
	final ReteNode getFirstNode() { return firstNode; }
	final long getCycle() { return cycle; }
	final long getRulesFired() { return rulesFired; }
	final int getBoundaryIndex() { return boundaryIndex; }
	final PropertyNode getLeftRoot() { return leftRoot; }
	final PropertyNode getRightRoot() { return rightRoot; }
	
	final void setFirstNode(ReteNode root) { firstNode = root; }
	final void setLeftRoot(PropertyNode node) { leftRoot = node; }
	final void setRightRoot(PropertyNode node) { rightRoot = node; }
}
