/*
 * Provides a rule source that holds no rule text of its own. It is built over an empty string
 * resource, and compiling it only installs an empty compiled list the first time. Clearing its
 * items makes the agent register its built-in types again. It also exposes type-name constants:
 * "object" and "null" are literals, and the rest are read from the primitive type descriptors.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

public final class DefaultRuleBase extends RuleSource {
    public static final String TYPE_OBJECT = "object";
    public static final String TYPE_NULL = "null";
    public static final String TYPE_BOOLEAN =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN.getTypeName();
    public static final String TYPE_INTEGER =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER.getTypeName();
    public static final String TYPE_REAL =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL.getTypeName();
    public static final String TYPE_STRING =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING.getTypeName();
    public static final String TYPE_DATE =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE.getTypeName();
    public static final String TYPE_TIME =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME.getTypeName();
    public static final String TYPE_TIMESTAMP =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP.getTypeName();
    public static final String TYPE_DURATION =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DURATION.getTypeName();
    public static final String TYPE_MONEY =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY.getTypeName();
    public static final String TYPE_SPECIAL =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_SPECIAL.getTypeName();
    public static final String TYPE_VOID =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID.getTypeName();
    public static final String TYPE_TYPE =
    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TYPE.getTypeName();

    /**
     * The base source is given an empty string resource, so there is never any rule text for it to
     * compile.
     */
    DefaultRuleBase(NdRuleAgent agent) {
	super(agent, new NdStringRuleBaseResource(""));
    }

    /**
     * Returns true only on the first call, when no compiled list exists yet. Later calls keep the
     * existing list and return false, and the errors argument is never read.
     */
    boolean compile(NdCompilationException errors)
	throws NdCompilationException, NdResourceException {
	if (this.getCompiled() == null) {
	    this.setCompiled(new Vector());
	    return true;
	}
	return false;
    }

    void clearItems() {
	super.clearItems();
	try {
	    // Built-in types are registered again after the items are cleared. An NdModelException here
	    // is treated as impossible and fails the assertion.
	    this.getAgent().initBuiltInTypes();
	} catch (NdModelException ex) {
	    NdBaseObject.assert_(false);
	}
    }
}
