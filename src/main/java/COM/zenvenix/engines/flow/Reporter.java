package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.BlockElement;

import java.util.Vector;

import org.xml.sax.Locator;

/**
 * What the handlers of one ruleflow file share: the problems found, each with its line, the
 * variables declared so far, in the scopes of the ruleflow and its loops, and the numbers given
 * to blocks that have no name.
 */
class Reporter {
    private Locator locator;
    private Vector errors = new Vector();
    private ScopeStack variables = new ScopeStack();
    private int blockCount;
    private int eventSetCount;
    private int loopCount;

    void setLocator(Locator locator) {
	this.locator = locator;
    }

    void error(String message) {
	error(locator != null ? locator.getLineNumber() : 0, message);
    }

    /**
     * A line below 1 is not known and is left out.
     */
    void error(int line, String message) {
	errors.addElement(line > 0 ? NdStrings.formatTwo("ErrorAtLine", Integer.toString(line), message)
			  : message);
    }

    Vector getErrors() {
	return errors;
    }

    /**
     * Opens the scope of the ruleflow's variables; release closes it.
     */
    void attach() {
	variables.pushScope();
    }

    void release() {
	variables.popScope();
    }

    void beginLoop() {
	variables.pushScope();
    }

    void endLoop() {
	variables.popScope();
    }

    void defineVariable(BlockElement var) {
	variables.define(var.getName(), var);
    }

    BlockElement findVariable(String name) {
	return (BlockElement)variables.lookup(name);
    }

    int nextBlockNumber() {
	return ++blockCount;
    }

    int nextEventSetIndex() {
	return ++eventSetCount;
    }

    int nextLoopIndex() {
	return ++loopCount;
    }
}
