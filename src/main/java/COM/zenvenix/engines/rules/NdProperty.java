/*
 * Models one property of a rule-model class and connects it to the rest of the engine.
 * Construction registers it with its declaring class and, when an external property is given,
 * caches that property's read and write methods, which isReadOnly then consults. Enabled
 * NdPropertyEventHandler instances are pushed onto and popped from a shared handler stack in
 * last-in, first-out order. notifyHandlers runs them after a value changes, and callNeededHandlers
 * runs them to produce a missing value. Optional filters translate values in both directions, and
 * the rete node fields let the network propagate changes and needed requests for this property.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.rete.PropertyAlphaNode;
import COM.zenvenix.engines.rules.rete.PropertyAlphaNode2;
import COM.zenvenix.engines.rules.rete.TestNode;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.base.NdExternalValueProperty;
import COM.zenvenix.util.NdBaseObject;

import java.util.Stack;

public abstract class NdProperty extends NdNamedItem {
    private NdClass declaringClass;

    /** True once a needed handler or a needed rule condition refers to this property. **/
    private boolean obtainable;

    //////////////////////////////////////////////////
    //
    //  Implementation Fields
    //
    //////////////////////////////////////////////////

    private int factIndex;
    /**
     * propagateChange forwards to this node; while it is null a change propagates nowhere.
     */
    private PropertyAlphaNode2 changedNode;
    private PropertyAlphaNode neededNode;
    private TestNode neededInputNode;

    private NdExternalProperty externalProperty;
    private NdExternalMethod readMethod;
    private NdExternalMethod writeMethod;
    /**
     * Created on the first push; the top element is the most recently enabled handler, and every
     * loop below starts from it.
     */
    private Stack eventHandlers;
    /**
     * Objects for which callNeededHandlers or notifyHandlers is running, used as re-entrancy
     * guards: a second call for an object already on its stack returns at once.
     */
    private Stack evaluatingObjects;
    private Stack notifyingObjects;
    /**
     * Two-way value map, created on the first addFilter.
     */
    private ReversibleMapping filters;

    NdProperty(NamespaceScope parentScope, FrameContext position, String name, NdClass ownerClass, NdType type) throws NdModelException {
        super(parentScope, position, name, type, false);
        declaringClass = ownerClass;
        obtainable = false;
        // Registration happens only when a scope is given, so a property built without a parent
        // scope is not added to its class's declared properties.
        if (parentScope != null) {
            declaringClass.addDeclaredProperty(this);
        }
    }

    NdProperty(NamespaceScope parentScope, FrameContext position, String name, NdClass ownerClass, NdType type, NdExternalProperty property
    ) throws NdModelException {
        super(parentScope, position, name, type, false);
        declaringClass = ownerClass;
        obtainable = false;
        if (parentScope != null) {
            declaringClass.addDeclaredProperty(this);
        }
        externalProperty = property;
        // Without an external property both methods stay null, so isReadOnly then depends only on
        // the object property check.
        if (property != null) {
            readMethod = property.getReadMethod();
            writeMethod = property.getWriteMethod();
        }
    }

    /**
     * Copies the template's scope, position, name, type and external property onto another owner;
     * the new instance registers with ownerClass, not the template's class.
     */
    NdProperty(NdProperty template, NdClass ownerClass) throws NdModelException {
        this(template.getContainerContents(), template.getSourcePosition(), template.getName(), ownerClass,
                template.getType(), template.getExternalProperty());
    }

    public final NdProperty asNdProperty() {
        return this;
    }

    public final boolean isReadOnly() {
        // A read method with a null write method gives true; two null methods give false unless
        // this is the agent's object property.
        if (readMethod != null && writeMethod == null || this == getAgent().getObjectProperty()) {
            return true;
        }
        return false;
    }

    public final boolean isEnumerated() {

        if (getDeclaredType() == null) {
            return false;
        }

        return getDeclaredType().isEnumerated();
    }

    /**
     * Shallow copy: the new array holds the same property instances.
     */
    static final NdProperty[] copyProperties(NdProperty source[]) {
        NdProperty target[] = new NdProperty[source.length];
        System.arraycopy(source, 0, target, 0, source.length);
        return target;
    }

    void propagateChange(RuleActivation contrivedContext) {
        if (changedNode != null) {
            changedNode.propagateContext(contrivedContext);
        }
    }

    public void addFilter(Object externalValue, Object internalValue) {
        if (filters == null) {
            filters = new ReversibleMapping();
        }

        filters.bind(externalValue, internalValue);
    }

    public void removeFilter(Object externalValue, Object internalValue) {
        // Removing requires that addFilter has run at least once on this property.
        NdBaseObject.assert_(filters != null);
        filters.unbind(externalValue, internalValue);
    }

    /**
     * With no filters the value passes through unchanged; applyReverseFilter mirrors this with the
     * reverse lookup.
     */
    Object applyFilter(Object externalValue) {
        if (filters != null) {
            return filters.lookup(externalValue);
        }

        return externalValue;
    }

    Object applyReverseFilter(Object internalValue) {
        if (filters != null) {
            return filters.reverseLookup(internalValue);
        }

        return internalValue;
    }

    //-------------//
    // Public API. //
    //-------------//

    public NdClass getDeclaringClass() {
        return declaringClass;
    }

    public final boolean isObtainable() {
        return obtainable;
    }

    public boolean isIndexed() {
        return getDeclaredType() instanceof IndexedType;
    }

    public boolean isValue() {
        return externalProperty instanceof NdExternalValueProperty;
    }

    /**
     * Push a handler onto this property's handler stack.
     */

    final void pushEventHandler(NdPropertyEventHandler handler) {
        if (eventHandlers == null) {
            eventHandlers = new Stack();
        }
        eventHandlers.push(handler);
    }

    /**
     * Pop this property's top handler, which must be the given one.
     */

    final void popEventHandler(NdPropertyEventHandler handler) {
        // Handlers must be popped in reverse order of pushing, so disabling a handler that is not
        // on top fails this assertion.
        NdBaseObject.assert_(eventHandlers != null && eventHandlers.peek() == handler);
        eventHandlers.pop();
    }

    /**
     * A property of the object changed. Execute all of the handlers.
     */

    final void notifyHandlers(NdObject object, Object oldValue) {
        if (object.isSystem()) {
            return;
        }

        // If we have no handlers, do nothing.

        if (eventHandlers == null) {
            return;
        }

        // Guard against re-entrant notification.

        if (notifyingObjects == null) {
            notifyingObjects = new Stack();
        } else if (notifyingObjects.contains(object)) {
            return;
        }

        // Pushed before evaluation so that evaluating the same property on the same object does
        // not recurse into this method.
        notifyingObjects.push(object);

        // Evaluate the property for the object.

        RuleActivation context = getAgent().getCurrentContext();
        boolean popNeeded = true;
        try {
            // The property is evaluated first so handlers see the current value; an
            // NdValueException here is ignored and the handlers still run. The guard covers only
            // this evaluation, since the object is popped before the handlers fire.
            object.evaluateProperty(context, this);
        } catch (NdValueException originalException) {
        } catch (Error e) {
            popNeeded = false;
            throw e;
        } finally {
            if (popNeeded) {
                notifyingObjects.pop();
            }
        }

        // Execute all handlers.

        context.setPayload(oldValue);
        for (int i = eventHandlers.size() - 1; i >= 0; i--) {
            NdPropertyEventHandler handler = (NdPropertyEventHandler) eventHandlers.elementAt(i);
            handler.fire(object, 112, context.getParameters());
        }
    }

    public final void callNeededHandlers(NdObject object) {
        if (object.isSystem()) {
            return;
        }

        // If we have no handlers, do nothing.

        if (eventHandlers == null) {
            return;
        }

        // Guard against re-entrant notification.

        if (evaluatingObjects == null) {
            evaluatingObjects = new Stack();
        } else if (evaluatingObjects.contains(object)) {
            return;
        }

        evaluatingObjects.push(object);

        // Evaluate all applicable handlers

        RuleActivation context = getAgent().getCurrentContext();
        boolean popNeeded = true;
        try {

            // The caller should have verified that the object doesn't
            // already have a value.

            NdBaseObject.assert_(object.getRawPropertyValue(this, true) == NdValueException.UNKNOWN);

            // Execute handlers until one produces a value.

            for (int i = eventHandlers.size() - 1; i >= 0; i--) {
                NdPropertyEventHandler handler = (NdPropertyEventHandler) eventHandlers.elementAt(i);
                handler.fire(object, 115, context.getParameters());
                if (object.getRawPropertyValue(this, true) != NdValueException.UNKNOWN) {
                    return;
                }
            }

            // No value was produced. Set the result to unavailable.

            object.assign(this, NdValueException.UNAVAILABLE);
        } catch (Error e) {
            popNeeded = false;
            throw e;
        } finally {
            if (popNeeded) {
                evaluatingObjects.pop();
            }
        }
    }

    void clearEventHandlers() {
        // Drops the whole stack at once, without the order check popEventHandler makes.
        eventHandlers = null;
    }

    public boolean hasNeededHandler(NdObject object) {
        if (eventHandlers == null) {
            return false;
        }

        // True as soon as any stacked handler matches event type 115 for the object.
        for (int i = eventHandlers.size() - 1; i >= 0; i--) {
            NdPropertyEventHandler handler = (NdPropertyEventHandler) eventHandlers.elementAt(i);
            if (handler.matchesEvent(object, 115)) {
                return true;
            }
        }

        return false;
    }

    //////////////////////////////////////////////////
    //
    //  Rete node access
    //
    //////////////////////////////////////////////////

    public final TestNode getNeededInputNode() {
        return neededInputNode;
    }

    public final void setNeededInputNode(TestNode node) {
        neededInputNode = node;
    }

    public final PropertyAlphaNode getNeededNode() {
        return neededNode;
    }

    public final PropertyAlphaNode2 getChangedNode() {
        return changedNode;
    }

    public final void setChangedNode(PropertyAlphaNode2 node) {
        changedNode = node;
    }

    public final void setNeededNode(PropertyAlphaNode node) {
        neededNode = node;
    }

    public final int getFactIndex() {
        // Zero until setFactIndex is called.
        return factIndex;
    }

    //------------------------------//
    // Implementation access.    //
    //------------------------------//

    final NdClass getOwnerClass() {
        return declaringClass;
    }

    final boolean isObtainableFlag() {
        return obtainable;
    }

    final int getFactIndexRaw() {
        return factIndex;
    }

    final NdExternalProperty getExternalProperty() {
        return externalProperty;
    }

    final NdExternalMethod getReadMethod() {
        return readMethod;
    }

    final NdExternalMethod getWriteMethod() {
        return writeMethod;
    }

    final void setObtainable(boolean flag) {
        obtainable = flag;
    }

    final void setFactIndex(int index) {
        factIndex = index;
    }
}
