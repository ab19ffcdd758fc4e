package COM.zenvenix.engines.flow;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Nested scopes of names: a name is looked up from the innermost scope out.
 */
class ScopeStack {
    private Stack scopes = new Stack();
    private Stack names = new Stack();

    void pushScope() {
	scopes.push(new Hashtable());
	names.push(new Vector());
    }

    void popScope() {
	scopes.pop();
	names.pop();
    }

    /**
     * Defines a name in the innermost scope, replacing what it held there.
     */
    void define(String name, Object value) {
	if (((Hashtable)scopes.peek()).put(name, value) == null)
	    ((Vector)names.peek()).addElement(name);
    }

    void removeLocal(String name) {
	if (((Hashtable)scopes.peek()).remove(name) != null)
	    ((Vector)names.peek()).removeElement(name);
    }

    /**
     * Returns what the name stands for in the innermost scope that defines it, or null.
     */
    Object lookup(String name) {
	for (int i = scopes.size(); i-- > 0; ) {
	    Object value = ((Hashtable)scopes.elementAt(i)).get(name);
	    if (value != null)
		return value;
	}
	return null;
    }

    /**
     * Returns the values of the innermost scope in the order their names were defined.
     */
    Enumeration getLocalValues() {
	Hashtable scope = (Hashtable)scopes.peek();
	Vector values = new Vector();
	Enumeration en = ((Vector)names.peek()).elements();
	while (en.hasMoreElements())
	    values.addElement(scope.get(en.nextElement()));
	return values.elements();
    }
}
