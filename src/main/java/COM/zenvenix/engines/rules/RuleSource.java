package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.parser.ScriptParser;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/**
 * Represents a resource that has some rule script attached to it.
 */
public class RuleSource extends NdBaseObject implements RuleEventListener {

	/**
	 * When true, isReadOnly reports the source as read-only; nothing in this class checks the flag
	 * before setText or save.
	 */
	private boolean readOnly;

	/**
	 * Rule agent associates with this resource.
	 */
	private NdRuleAgent agent;

	/**
	 * Rule base resource.
	 */
	private NdRuleBaseResource resource;

	/**
	 * List of {@link NdNamedItem}s defined in this rule source.
	 */
	private Vector items;

	/**
	 * Boolean flag set after a RuleSource is modified.
	 */
	private boolean stale;

	/**
	 * Output of the last successful parse; null while stale or after a modification event.
	 */
	private Vector compiled;
	/**
	 * Number of leading characters of the source text that getPrefix returns; zero means no
	 * prefix.
	 */
	private int prefixLength;

	/**
	 * Initializes a new instance of RuleSource class.
	 * 
	 * @param agent
	 *            associated rule agent.
	 * @param resource
	 *            associated rule script.
	 * @param readOnly
	 *            flag indicating if the rule source is read-only; <b>true</b>
	 *            if rule source is considered as read-only; <b>false</b>
	 *            otherwise.
	 */
	public RuleSource(NdRuleAgent agent, NdRuleBaseResource resource,
			boolean readOnly) {
		this.agent = agent;
		this.resource = resource;
		this.readOnly = readOnly;
		this.items = new Vector();
		// Starts stale so the first compile call always parses the script.
		this.stale = true;

		/**
		 * Subscribe to NdResource modified events
		 * 
		 * Remove all listeners first.
		 */

		resource.removeAllResourceModifiedListeners();
		// Earlier listeners are removed first, so this source is the only one told of changes to
		// the resource.
		resource.addResourceModifiedListener(this);
	}

	/**
	 * Initializes a new instance of RuleSource class.
	 * 
	 * @param agent
	 *            associated rule agent.
	 * @param resource
	 *            associated rule script.
	 */
	public RuleSource(NdRuleAgent agent, NdRuleBaseResource resource) {
		this(agent, resource, false);
	}

	/**
	 * Allow item local to package to access
	 */
	final NdRuleAgent getAgent() {
		return agent;
	}

	/**
	 * Retrieves the rule agent associated with this rule source.
	 */
	public final NdRuleAgent getRuleAgent() {
		return agent;
	}

	/**
	 * Retrieves the rule base file associated with this rule source.
	 */
	public NdRuleBaseResource getResource() {
		return this.resource;
	}

	/**
	 * Add an NamenedItem to our list of Names
	 */
	void addItem(NdNamedItem item) {
		items.addElement(item);
	}

	/**
	 * Clear our NamedItem list
	 */
	void clearItems() {
		// A new Vector replaces the old list; arrays already returned by getItems are copies and
		// keep their contents.
		items = new Vector();
	}

	/**
	 * Compile this resource if we have not compiled it already
	 * 
	 * @return flag indicating state; true if we compiled, false if we didn't
	 */
	boolean compile(NdCompilationException handler)
			throws NdCompilationException, NdResourceException {
		if (stale) {
			// If parseScript throws, stale stays true and compiled keeps its old value, so the
			// next compile parses again.
			this.compiled = new ScriptParser(this).parseScript(handler);
			stale = false;
			return true;
		} else {
			// Already compiled and unchanged since, so the previous result is kept.
			return false;
		}
	}

	/**
	 * Invalidate this resource so we will recreate our references at next
	 * compile
	 */
	void invalidate() {
		stale = true;
		// Matches onEvent, so the next compile parses again.
		compiled = null;
	}

	/**
	 * Retrieves the text for this rule source.
	 * 
	 * @see #setText
	 */
	public String getText() {
		return resource.getText();
	}

	/**
	 * Retrieves the text for this rule source.
	 * 
	 * @see #setText
	 */
	public String getSourceText() {
		return resource.getText();
	}

	/**
	 * Allow access to set the rule base text for this rule source.
	 * 
	 * @see #getText
	 */
	public void setText(String text) throws NdResourceException {
		resource.setText(text);
	}

	/**
	 * Saves the text for this rule source.
	 */
	public void save() throws NdResourceException {
		resource.save();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public NdNamedItem[] getItems() {
		// Returns a snapshot; later addItem or clearItems calls do not change it.
		NdNamedItem[] array = new NdNamedItem[items.size()];
		for (int i = 0; i < items.size(); i++) {
			array[i] = (NdNamedItem) items.elementAt(i);
		}
		return array;
	}

	public String toString() {
		return resource.getLocation();
	}

	public FrameContext getSpan() {
		// The agent's built-in rule base has no span.
		if (this == agent.getBuiltInRuleBase()) {
			return null;
		} else {
			// The span ends at the current text length, so it covers the whole script.
			return new FrameContext(this, 1, 0, resource.getText().length());
		}
	}

	public NdRuleAgent getOwningAgent() {
		return agent;
	}

	public String getPrefix() {
		String result = "";
		// prefixLength must not exceed the text length, or substring throws
		// StringIndexOutOfBoundsException.
		if (prefixLength > 0) {
			String source = getSourceText();
			result = source.substring(0, prefixLength);
		}
		return result;
	}

	public void onEvent(ResourceModifiedEvent e) {
		// A modified resource drops the parse result so the next compile parses the new text.
		stale = true;
		compiled = null;
	}

	final Vector getCompiled() {
		return compiled;
	}

	final void setCompiled(Vector v) {
		compiled = v;
	}

	public final void setPrefixLength(int n) {
		prefixLength = n;
	}
}
