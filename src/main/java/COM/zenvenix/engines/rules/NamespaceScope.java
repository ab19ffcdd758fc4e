package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

import java.util.Hashtable;
import java.util.Vector;

/**
 *  The NamespaceScope class encapsulates the set of NdNamedItem objects that
 *  represent the namespace and scope of a given block
 *
 *  @see NdNamedItem
 *  @see NamespaceScope#lookupItem                
 *  @see NamespaceScope#lookupType      
 *  @see NamespaceScope#lookupParameter
 *  @see NamespaceScope#lookupDynamicClass        
 *  @see NamespaceScope#lookupStaticObject        
 *  @see NamespaceScope#lookupFunction
 *  @see NamespaceScope#lookupRuleSet
 *  @see NamespaceScope#lookupVariable
 */
public final class NamespaceScope extends NdBaseObject {

    private NdRuleAgent agent;
  
    NdRuleAgent getAgent() { return agent; }

    /**
     * The parent scope is the scope which immediately encloses the scope of the
     * current block.
     */
    private NamespaceScope parent;

    /**
     * A hashtable which contains all the entries corresponding to the
     * namespace represented by this scope, by name.
     */
    private Hashtable items; 

    /**
     * The name to which this scope belongs.
     */
    private NdNamedItem item;

    NdNamedItem getItem() { return item; }

    /**
     * Null when the owning item is not a functional item. In that case the static class and object
     * listings exclude nothing.
     */
    NdClass getItemClass() {
        if (item instanceof NdFunctionalItem)
            return ((NdFunctionalItem) item).getFrameClassInternal();
        else return null;
    }

    /**
     * The  complete list of  items that have been defined in this namespace.
     */
    private Vector itemList;

    /**
     *  Creates an initial namespace and scope object.
     */
    NamespaceScope(NdRuleAgent agent, NdNamedItem name) {
        this.agent = agent;
        this.item = name;
        items = new Hashtable();
        itemList = new Vector();
    }

    /**
     * Constructor for a block scope-namespace.
     */
    NamespaceScope(NdRuleAgent agent, NamespaceScope parent, NdNamedItem name) {
        // Reuses the basic constructor. With no name of its own, the block takes its parent's
        // item.
        this(agent, name);
        this.parent = parent;
        if (name == null && this.parent != null)
            this.item = this.parent.item;
    }

    /**
     *  Creates a scope of the same name as the current active scope of the context
     *  but having the context's current active scope as its namespace.
     */
    public NamespaceScope(RuleCompilerBase ucx) {
        // The parent is set after this(...) because the delegated constructor takes none. If the
        // context has no scope, this becomes a root scope with a null item.
        this(ucx.getRuleAgent(), null);
        this.parent = ucx.getScope();
        if (this.parent != null)
            this.item = this.parent.item;
    }


    Vector getItemList() { return itemList; }

    /**
     * Only appends to itemList, which the get* listings read. It does not make the name visible to
     * lookupItem; putItem fills the hashtable but not this list.
     */
    void addItem(NdNamedItem item) {
        itemList.addElement(item);
    }

    /**
     *  Adds the specified named item to this scope and returns the item of the
     *  same name that was visible from this scope before, if any.  Throws if the
     *  name is already defined where it may not be redefined.
     */
    NdNamedItem putItem(NdNamedItem item, boolean redefineable) throws NdModelException {
        // Searches this scope and its ancestors, so the returned earlier definition may be local
        // or outer.
        NdNamedItem inherited = lookupItem(item.getItemName(), true);
        if (redefineable) {
            // For a redefinable item, any local entry is removed first. If that entry is not
            // retained, the method throws, and the removed entry stays removed.
            if (inherited != null) { // a local definition that is not retained may not be replaced
                NdNamedItem redefined = (NdNamedItem) items.remove(item.getItemName());
                if (redefined != null && !redefined.isRetained())
                    throw new NdModelException(item.getSourceLocation(),
                                              NdStrings.getFormatted("NameRedefined", item.getItemName()));
            }
        }
        else {
            // For a non-redefinable item, it throws if the name is already local. In the agent's
            // root namespace it throws if the name is visible at all. Nested scopes may shadow
            // outer names.
            if ((inherited != null) && ((items.get(item.getItemName()) != null)
                                        || (this == agent.getRuleSetInternal().getNamespace())))
                // name redefined
                throw new NdModelException(item.getSourceLocation(),
                                          NdStrings.getFormatted("NameRedefined", item.getItemName()));
        }
        // Replaces any local entry of the same name.
        items.put(item.getItemName() , item);

        return inherited; // return the earlier definition, if any
    }


    /**
     *  Looks up a given Neuron name in the current scope and return the
     *  corresponding entry if found (null otherwise).  If <b>inherits</b> is true, then
     *  the namespace enclosing the scope will be searched if there is no
     *  direct association.
     */
    NdNamedItem lookupItem(String name, boolean inherits) {
        // The nearest scope wins, and parents are searched recursively only when inherits is true.
        NdNamedItem result = (NdNamedItem) items.get(name);
        if (result != null) return result;
        else if (inherits && parent != null)
            return parent.lookupItem(name, inherits);
        else return null;
    }

    public NdNamedItem[] getItems() {
        Vector vec = getItemList();
        NdNamedItem[] ret = new NdNamedItem[vec.size()];
        vec.copyInto(ret);
        return ret;
    }

    /**
     *  Looks up a given name in the current scope, and if an entry is found and if it is
     *  a class definition or a type declaration, it will be returned.  Returns null otherwise.
     */
    final NdType lookupType(String name, boolean inherits) {
        NdNamedItem result = lookupItem(name, inherits);
        // Both class definitions and type declarations count as types.
        if (result instanceof AbstractClassDefinition)
            return (NdType) result;
        else if (result instanceof ValueType)
            return (NdType) result;
        else
            return null;
    }

    /**
     *  Looks up a given name in the current scope, and if an entry is found, returns
     *  it as an NdParameter.  Returns null otherwise.
     */
    final NdParameter lookupParameter(String name, boolean inherits) {
        NdNamedItem result = lookupItem(name, inherits);
        if (result != null) return result.asNdParameter();
        else return null;
    }


    /**
     * The listings read itemList in insertion order and cover only this scope, not its parents.
     */
    final NdClass[] getDynamicClasses() {
        Vector items = getItemList();
        Vector takeClasses = new Vector();
        for (int i = 0; i < items.size(); i++) {
            NdNamedItem curItem = (NdNamedItem) items.elementAt(i);
            AbstractClassDefinition objectClass = curItem.asNdDynamicObjectClass();
            if (objectClass != null) {
                takeClasses.addElement(objectClass);
            }
        }
        NdClass[] actual = new NdClass[takeClasses.size()];
        takeClasses.copyInto(actual);
        return actual;
    }


    /**
     *  Looks up a given name in the current scope, and if an entry is found and if it is
     *  a dynamic object class, it will be returned.  Returns null otherwise.
     */
    final AbstractClassDefinition lookupDynamicClass(String name, boolean inherits) {
        NdNamedItem result = lookupItem(name, inherits);
        if (result != null)
            return result.asNdDynamicObjectClass();
        else return null;
    }

    final NdStaticObjectClass[] getStaticClasses() {
        Vector items = getItemList();
        Vector takeClasses = new Vector();
        for (int i = 0; i < items.size(); i++) {
            NdNamedItem curItem = (NdNamedItem) items.elementAt(i);
            NdStaticObjectClass objectClass = curItem.asNdStaticObjectClass();
            // Leaves out the class that declares this scope's own functional item.
            if ((objectClass != null) && (objectClass != getItemClass())) {
                takeClasses.addElement(objectClass);
            }
        }
        NdStaticObjectClass[] actual = new NdStaticObjectClass[takeClasses.size()];
        takeClasses.copyInto(actual);
        return actual;
        
    }

    final NdObject[] getStaticObjects() {
        Vector items = getItemList();
        Vector takeClasses = new Vector();
        for (int i = 0; i < items.size(); i++) {
            NdNamedItem curItem = (NdNamedItem) items.elementAt(i);
            NdClass objectClass = curItem.asNdStaticObjectClass();
            if ((objectClass != null) && (objectClass != getItemClass())) {
                NdObject obj = objectClass.peekStaticObject();
                takeClasses.addElement(obj);
            }
        }
        NdObject[] actual = new NdObject[takeClasses.size()];
        takeClasses.copyInto(actual);
        return actual;
        
    }

    final NdObject lookupStaticObject(String name, boolean inherits) {
        NdNamedItem result = lookupItem(name, inherits);
        NdStaticObjectClass objectClass = (result != null) ? result.asNdStaticObjectClass() : null;
        // Returns the default object, whereas getStaticObjects uses peekStaticObject.
        if (objectClass != null)
            return objectClass.getDefaultObject();
        else return null;
    }

    final NdFunction[] getFunctions() {
        Vector items = getItemList();
        Vector takeFunctions = new Vector();
        for (int i = 0; i < items.size(); i++) {
            NdNamedItem curItem = (NdNamedItem) items.elementAt(i);
            NdFunction func = curItem.asNdFunction();
            if (func != null) {
                takeFunctions.addElement(func);
            }
        }
        NdFunction[] actual = new NdFunction[takeFunctions.size()];
        takeFunctions.copyInto(actual);
        return actual;
    }

    final NdFunction lookupFunction(String name, boolean inherits) {
        NdNamedItem result = lookupItem(name, inherits);
        if (result != null) return result.asNdFunction();
        else return null;
    }

    final NdRuleSet[] getRuleSets() {
        Vector items = getItemList();
        Vector takeRuleSets = new Vector();
        for (int i = 0; i < items.size(); i++) {
            NdNamedItem curItem = (NdNamedItem) items.elementAt(i);
            NdRuleSet ruleSet = curItem.asNdRuleSet();
            if (ruleSet != null) {
                takeRuleSets.addElement(ruleSet);
            }
        }
        NdRuleSet[] actual = new NdRuleSet[takeRuleSets.size()];
        takeRuleSets.copyInto(actual);
        return actual;
        
    }

    final NdRuleSet lookupRuleSet(String name, boolean inherits) {
        NdNamedItem result = lookupItem(name, inherits);
        if (result != null) return result.asNdRuleSet();
        else return null;
    }

    final NdVariable[] getVariables() {
        Vector items = getItemList();
        Vector takeVariables = new Vector();
        for (int i = 0; i < items.size(); i++) {
            NdNamedItem curItem = (NdNamedItem) items.elementAt(i);
            NdVariable var = curItem.asNdVariable();
            if (var != null) {
                takeVariables.addElement(var);
            }
        }
        NdVariable[] actual = new NdVariable[takeVariables.size()];
        takeVariables.copyInto(actual);
        return actual;
    }

    /**
     *  Looks up a given name in the current scope, and if an entry is found and if it is of
     *  type NdVariable, it will be returned.  Returns null otherwise.
     */
    final NdVariable lookupVariable(String name, boolean inherits) {
        NdNamedItem result = lookupItem(name, inherits);
        return (result instanceof NdVariable)
            ? (NdVariable) result
            : null;
    }

    /**
     * Enclosing scopes are always searched. The match is an instanceof test, not an as*
     * conversion.
     */
    NdFilterableProperty lookupEventSet(String name) {
        NdNamedItem result = lookupItem(name, true);
        return (result instanceof NdFilterableProperty)
            ? (NdFilterableProperty) result
            : null;
    }

    /**
     *  Looks up a given name in the current scope, and if an entry is found and if it is of
     *  type NdVariable, it will be returned.  Returns null otherwise.
     */
    NdVariable findVariable(String name) {
        // Always searches enclosing scopes.
        NdNamedItem result = lookupItem(name, true);
        return (result instanceof NdVariable)
            ? (NdVariable) result
            : null;
    }

    NdProperty lookupProperty(String name) {
        NdNamedItem result = lookupItem(name, true);
        return (result instanceof NdProperty)
            ? (NdProperty) result
            : null;
    }

    NdRule[] getRules() {
        Vector items = getItemList();
        Vector takeRules = new Vector();
        for (int i = 0; i < items.size(); i++) {
            NdNamedItem curItem = (NdNamedItem) items.elementAt(i);
            NdRule rule = curItem.asNdRule();
            if (rule != null) {
                takeRules.addElement(rule);
            }
        }
        NdRule[] actual = new NdRule[takeRules.size()];
        takeRules.copyInto(actual);
        return actual;
    }

    NdRule lookupRule(String name, boolean inherits) {
        NdNamedItem result = lookupItem(name, inherits);
        if (result != null) return result.asNdRule();
        else return null;
    }

    NdPattern[] getPatterns() {
        Vector items = getItemList();
        Vector takePatterns = new Vector();
        for (int i = 0; i < items.size(); i++) {
            NdNamedItem curItem = (NdNamedItem) items.elementAt(i);
            NdPattern pattern = curItem.asNdPattern();
            if (pattern != null) {
                takePatterns.addElement(pattern);
            }
        }
        NdPattern[] actual = new NdPattern[takePatterns.size()];
        takePatterns.copyInto(actual);
        return actual;
    }

    NdPattern lookupPattern(String name, boolean inherits) {
        NdNamedItem result = lookupItem(name, inherits);
        if (result != null) return result.asNdPattern();
        else return null;
    }
}
