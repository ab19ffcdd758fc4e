/*
 * Builds rule classes that combine one base class with extra interfaces, and reuses an existing
 * one when a single interface is added to a plain base. findOrCreate is the only entry point. The
 * constructor flattens chains of anonymous classes onto one underlying base and gathers the
 * interfaces, each one's prerequisites first, before calling resolveReferences.
 * assignPropertyIndices then gives every property new to the combination a fact slot after the
 * base's own. getPropertySlot later reads those slots. Property lookup, value and items declaring
 * classes, activation and the collection class all consult the base first and then the added
 * interfaces in list order.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AnonymousDynamicClass extends AbstractClassDefinition {
    /**
     * The underlying base class. When built on another anonymous class, that class's base is taken
     * instead, so this field never holds an AnonymousDynamicClass.
     */
    private AbstractClassDefinition baseClass;
    /**
     * Every interface this class adds beyond the base, including those inherited from an anonymous
     * base, ordered prerequisites first.
     */
    private Vector implementedClasses;
    private Vector addedClasses;
    /**
     * Only the interfaces added by this class's own constructor; unlike addedClasses it is not
     * copied from an anonymous base.
     */
    private Vector addedClassesCopy;
    /**
     * Maps property name to fact slot for properties contributed by added interfaces; filled by
     * assignPropertyIndices.
     */
    private Hashtable propertyIndices;
    /**
     * Holds the first non-null collection class found; a null result is recomputed on each call.
     */
    private NdClass cachedCollectionClass;

    String describeKind() {
        return "an anonymous class";
    }

    private AnonymousDynamicClass(AbstractClassDefinition base, NdClass[] interfaces) throws NdModelException {
        super(base.getContainerContents(), base.getSourcePosition(), "Anonymous" + base.getAgent().nextPatternId(), base);
        // The class becomes a system class when the base is one or when any given interface is.
        if (!base.isSystem()) {
            for (int i = 0; i < interfaces.length; i++)
                if (interfaces[i].isSystem()) {
                    setSystem(true);
                    break;
                }
        } else
            setSystem(true);
        implementedClasses = new Vector();
        addedClasses = new Vector();
        addedClassesCopy = new Vector();
        // Starts from an anonymous base's lists so the new class extends that combination rather
        // than nesting it.
        if (base instanceof AnonymousDynamicClass) {
            baseClass = ((AnonymousDynamicClass)base).getBaseClass();
            implementedClasses = (Vector)((AnonymousDynamicClass)base).getImplementedClasses().clone();
            addedClasses = (Vector)((AnonymousDynamicClass)base).getAddedClasses().clone();
        } else
        {
            baseClass = base;
        }
        // addImplementor runs for every given interface, even one that addImplementedClass skips
        // as already present.
        for (int i = 0; i < interfaces.length; i++) {
            addImplementedClass(interfaces[i]);
            interfaces[i].addImplementor(this);
        }

        // Runs only after baseClass and the interface lists are in place.
        resolveReferences();
    }

    /**
     * Adds nc after its declared interfaces, depth first, and skips anything the superclass
     * already implements or the list already holds. Example: with B declaring A, adding B appends
     * A then B.
     */
    private void addImplementedClass(NdClass nc) {
        if (super.doesImplementInterface(nc) || implementedClasses.contains(nc))
            return;
        else
        {
            NdClass aic[] = nc.getDeclaredInterfaces();
            for (int i = 0; i < aic.length; i++)
                addImplementedClass(aic[i]);

            implementedClasses.addElement(nc);
            addedClasses.addElement(nc);
            addedClassesCopy.addElement(nc);
            return;
        }
    }

    /**
     * Returns true on the first property of nc with the same name. Equal names with unequal types
     * throw DiscrepancyInPropertyTypes at nc's source position.
     */
    private boolean hasSameNamedProperty(AbstractClassDefinition nc, NdProperty np)
            throws NdModelException {
        NdProperty anp[] = nc.getProperties();
        for (int i = 0; i < anp.length; i++)
            if (anp[i].getName().equals(np.getName())) {
                if (!anp[i].getType().equals(np.getType()))
                    throw new NdModelException(nc.getSourcePosition(), "DiscrepancyInPropertyTypes");
                else
                    return true;
            }

        return false;
    }

    final AbstractClassDefinition getBaseClass() {
        return baseClass;
    }

    final Vector getImplementedClasses() {
        return implementedClasses;
    }

    private Vector getAddedClasses() {
        return addedClasses;
    }

    protected boolean doesImplementInterface(NdClass nc) {
        return super.doesImplementInterface(nc) || getImplementedClasses().contains(nc);
    }

    /**
     * Beyond the superclass rule, another anonymous class is a valid target only when it has the
     * same base and every interface it lists is also listed here. Example: [A, B] over C is
     * assignable to [A] over C, but not to [A, D] over C.
     */
    public boolean directlyAssignableTo(NdType type) {
        if (super.directlyAssignableTo(type))
            return true;
        if (type instanceof AnonymousDynamicClass) {
            AnonymousDynamicClass anc = (AnonymousDynamicClass)type;
            if (!getBaseClass().equals(anc.getBaseClass()))
                return false;
            Enumeration enumeration = anc.getImplementedClasses().elements();
            do
            {
                if (!enumeration.hasMoreElements())
                    break;
                NdClass nc = (NdClass)enumeration.nextElement();
                if (!getImplementedClasses().contains(nc))
                    return false;
            } while (true);
            return true;
        } else
        {
            return false;
        }
    }

    private void addInheritedProperty(NdProperty np)
            throws NdModelException {
        addDeclaredProperty(np);
    }

    /**
     * Slots start at getFactSize() and grow by one for each new property name. Names found on the
     * base or already indexed are skipped. Example: fact size 3 and an added interface declaring p
     * and q gives p=3 and q=4. The value and items properties of each interface are handled the
     * same way after its declared properties.
     */
    void assignPropertyIndices()
            throws NdModelException {
        NdClass nc1 = getParent();
        int index = getFactSize();

        // An anonymous parent's map is copied, so the parent keeps its own slots unchanged.
        if (nc1 instanceof AnonymousDynamicClass) {
            propertyIndices = (Hashtable)((AnonymousDynamicClass)nc1).propertyIndices.clone();
        } else
        {
            propertyIndices = new Hashtable();
        }

        for (int i = 0; i < addedClasses.size(); i++) {
            NdProperty np;
            NdClass nc = (NdClass)addedClasses.elementAt(i);
            NdProperty anp[] = nc.getDeclaredProperties();
            for (int j = 0; j < anp.length; j++) {
                np = anp[j];
                if (!hasSameNamedProperty(getBaseClass(), np) &&
                        propertyIndices.get(np.getName()) == null) {
                    addInheritedProperty(np);
                    propertyIndices.put(np.getName(), new Integer(index++));
                }
            }

            np = nc.getDeclaredValueProperty();
            if (np != null &&
                    !hasSameNamedProperty(getBaseClass(), np) &&
                    propertyIndices.get(np.getName()) == null) {
                addInheritedProperty(np);
                propertyIndices.put(np.getName(), new Integer(index++));
            }

            np = nc.getDeclaredItemsProperty();
            if (np != null &&
                    !hasSameNamedProperty(getBaseClass(), np) &&
                    propertyIndices.get(np.getName()) == null) {
                addInheritedProperty(np);
                propertyIndices.put(np.getName(), new Integer(index++));
            }
        }

    }

    private Integer lookupPropertyIndex(NdProperty np) {
        return (Integer)propertyIndices.get(np.getName());
    }

    /**
     * The superclass is searched first, then implemented interfaces in list order; the first match
     * wins, and null is returned when nothing matches.
     */
    public NdProperty lookupProperty(String s) {
        NdProperty np = super.lookupProperty(s);
        if (np == null) {
            int i = implementedClasses.size();
            for (int j = 0; j < i; j++) {
                NdClass nc = (NdClass)implementedClasses.elementAt(j);
                np = nc.lookupProperty(s);
                if (np != null)
                    return np;
            }

            return np;
        } else
        {
            return np;
        }
    }

    /**
     * Base properties keep the base's slot. A value property is first mapped to the property at
     * its raw fact index in its declaring class, and that property's name is then looked up in
     * propertyIndices. A missing index fails the assertion.
     */
    int getPropertySlot(NdProperty np) {
        if (getBaseClass().lookupProperty(np.getName()) != null)
            return getBaseClass().getPropertySlot(np);
        if (np.isValue())
            np = np.getDeclaringClass().getPropertyByIndex(np.getFactIndexRaw());
        Integer integer = lookupPropertyIndex(np);
        NdBaseObject.assert_(integer != null);
        return integer.intValue();
    }

    public NdClass getValuePropertyDeclaringClass() {
        NdClass nc = super.getValuePropertyDeclaringClass();
        // addedClassesCopy is null until this class's constructor body runs, so a call made during
        // the superclass constructor sees only the inherited answer.
        if (nc == null && addedClassesCopy != null) {
            for (int i = 0; i < addedClassesCopy.size(); i++) {
                NdClass nc1 = ((NdClass)addedClassesCopy.elementAt(i)).getValuePropertyDeclaringClass();
                if (nc1 != null)
                    return nc1;
            }

        }
        return nc;
    }

    public NdClass getItemsPropertyDeclaringClass() {
        NdClass nc = super.getItemsPropertyDeclaringClass();
        if (nc == null && addedClassesCopy != null) {
            for (int i = 0; i < addedClassesCopy.size(); i++) {
                NdClass nc1 = ((NdClass)addedClassesCopy.elementAt(i)).getItemsPropertyDeclaringClass();
                if (nc1 != null)
                    return nc1;
            }

        }
        return nc;
    }

    /**
     * Only interfaces added at this level are activated here, not those copied from an anonymous
     * base.
     */
    void activateInterfaces(RuleActivation activation) {
        super.activateInterfaces(activation);
        for (int i = 0; i < addedClassesCopy.size(); i++)
            ((NdClass)addedClassesCopy.elementAt(i)).activateNodes(activation);

    }

    /**
     * Same depth-first, prerequisites-first order as addImplementedClass, measured against base,
     * so the result can be compared element by element with an implemented list.
     */
    private static void collectMissingInterfaces(NdClass base, NdClass interface_, Vector missing) {
        if (base.doesImplementInterface(interface_) || missing.contains(interface_))
            return;
        NdClass ifacePrereqs[] = interface_.getDeclaredInterfaces();
        for (int i = 0; i < ifacePrereqs.length; i++)
            collectMissingInterfaces(base, ifacePrereqs[i], missing);

        missing.addElement(interface_);
    }

    private static boolean matchesAnonymousClass(AnonymousDynamicClass superclass, AbstractClassDefinition base, NdClass _interfaces[]) {
        AbstractClassDefinition anotherBase = (base instanceof AnonymousDynamicClass)? ((AnonymousDynamicClass)base).getBaseClass() : base;
        if (!superclass.getBaseClass().equals(anotherBase))
            return false;
        Vector missing = new Vector();
        for (int i = 0; i < _interfaces.length; i++)
            collectMissingInterfaces(anotherBase, _interfaces[i], missing);

        if (superclass.getImplementedClasses().size() != missing.size())
            return false;
        for (int i = 0; i < missing.size(); i++)
            if (!superclass.getImplementedClasses().elementAt(i).equals(missing.elementAt(i)))
                return false;

        return true;
    }

    public static final AnonymousDynamicClass findOrCreate(AbstractClassDefinition base, NdClass interfaces[])
            throws NdModelException {
        // Reuse is tried only for a non-anonymous base with exactly one interface; every other
        // request builds a new class.
        if (base instanceof AnonymousDynamicClass || interfaces.length != 1) {
        } else {
            NdClass allClasses[] = base.getAgent().getAllClasses();
            for (int i = 0; i < allClasses.length; i++)
                if (allClasses[i] instanceof AnonymousDynamicClass && matchesAnonymousClass((AnonymousDynamicClass)allClasses[i], base, interfaces))
                    return (AnonymousDynamicClass)allClasses[i];

        }
        return new AnonymousDynamicClass(base, interfaces);
    }

    public final AnonymousDynamicClass asNdAnonymousDynamicObjectClass() {
        return this;
    }

    public NdClass getCollectionClass() {
        if (cachedCollectionClass != null)
            return cachedCollectionClass;
        // The first added interface with a collection class decides, in list order; the superclass
        // is asked only when none has one.
        int i = addedClasses.size();
        for (int j = 0; j < i; j++) {
            cachedCollectionClass = ((NdClass)addedClasses.elementAt(j)).getCollectionClass();
            if (cachedCollectionClass != null)
                break;
        }

        if (cachedCollectionClass == null)
            cachedCollectionClass = super.getCollectionClass();
        return cachedCollectionClass;
    }
}
