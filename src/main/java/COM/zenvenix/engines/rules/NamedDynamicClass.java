/*
 * Defines a named class in the rules model that describes itself as "a class". It can be built
 * from a compiler, from an enclosing namespace with an explicit superclass, or derived from an
 * existing named class.
 */
package COM.zenvenix.engines.rules;

public class NamedDynamicClass extends AbstractClassDefinition {

    String kindDescription() { return "a class"; }

    public NamedDynamicClass(RuleCompilerBase compiler,
		      FrameContext location,
		      String label) throws NdModelException {
	super(compiler, location, label);
    }

    NamedDynamicClass(NamespaceScope enclosingPkg,
	      FrameContext location,
	      String label,
	      AbstractClassDefinition superClass) throws NdModelException {
	super(enclosingPkg, location, label, superClass);
    }


    /**
     * The derived class reuses the named type's container contents and source location, takes that
     * type as its superclass, and then sets up a new-instance method from the instances count.
     */
    NamedDynamicClass(RuleCompilerBase compiler,
		      NamedDynamicClass namedType,
		      String selectLabel,
		      int instances) throws NdModelException {
	super(namedType.getContainerContents(),
	      namedType.getSourceLocation(), selectLabel, namedType);
	this.initNewInstanceMethod(compiler, instances);
    }

    public final NamedDynamicClass asNdNamedDynamicObjectClass() {
	return this;
    }
	
}
