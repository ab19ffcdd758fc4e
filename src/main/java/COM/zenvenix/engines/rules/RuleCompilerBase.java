/*
 * Holds the shared state of a rule compilation: a namespace scope, a message collector and a class
 * mapper for the scope's agent. Every type and helper getter is reached through the scope's agent.
 * Name resolution searches the scope first and falls back to creating an external class. Helpers
 * build NdModelException objects for callers to throw, or add warnings and errors to the
 * collector. throwIfErrors then throws the collector itself once it counts any error.
 * getTypeForClass maps Java classes to rule types, loading the Class objects it compares against
 * on first use and caching them in static fields.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.util.NdBaseObject;

public abstract class RuleCompilerBase extends NdBaseObject {
    /**
     * Source of the agent for every type getter; derived compilers may get a different scope.
     */
    private NamespaceScope scope;
    /**
     * Shared by reference with compilers derived from this one, so all of them report to one
     * collector.
     */
    private NdCompilationException errors;
    private NdExternalClassMapper externalClassMapper;

    final NamespaceScope getScope() {
        return scope;
    }

    /**
     * The scope comes from the agent's script namespace.
     */
    public RuleCompilerBase(NdRuleAgent agent, NdCompilationException errors) {
        scope = agent.getScript().getNamespace();
        this.errors = errors;
        externalClassMapper = new AgentClassMapper(agent);
    }

    public RuleCompilerBase(RuleCompilerBase base) {
        scope = base.scope;
        errors = base.errors;
        externalClassMapper = new AgentClassMapper(base.getScopeAgent());
    }

    /**
     * scope is assigned before the mapper is built, because getScopeAgent reads scope and the
     * mapper must use the new scope's agent.
     */
    public RuleCompilerBase(RuleCompilerBase base, NamespaceScope scope) {
        this.scope = scope;
        errors = base.errors;
        externalClassMapper = new AgentClassMapper(getScopeAgent());
    }

    public final NdRuleAgent getScopeAgent() {
        return scope.getAgent();
    }

    public final BasicType getBooleanType() {
        return getScopeAgent().getBooleanTypeInternal();
    }

    public final BasicType getLongType() {
        return getScopeAgent().getIntegerTypeInternal();
    }

    public final BasicType getDoubleType() {
        return getScopeAgent().getRealTypeInternal();
    }

    public final BasicType getStringType() {
        return getScopeAgent().getStringTypeInternal();
    }

    public final AbstractClassDefinition getObjectType() {
        return getScopeAgent().getObjectTypeInternal();
    }

    public final BasicType getDateType() {
        return getScopeAgent().getDateTypeInternal();
    }

    public final BasicType getTimeType() {
        return getScopeAgent().getTimeTypeInternal();
    }

    public final BasicType getTimestampType() {
        return getScopeAgent().getTimestampTypeInternal();
    }

    public final BasicType getDurationType() {
        return getScopeAgent().getDurationTypeInternal();
    }

    public final BasicType getMoneyAmountType() {
        return getScopeAgent().getMoneyTypeInternal();
    }

    public final SpecialType getVoidType() {
        return getScopeAgent().getVoidTypeInternal();
    }

    public final SpecialType getUnknownType() {
        return getScopeAgent().getSpecialTypeInternal();
    }

    public final SpecialType getNumberType() {
        return getScopeAgent().getMissingValueTypeInternal();
    }

    public final SpecialType getNdTypeType() {
        return getScopeAgent().getTypeTypeInternal();
    }

    public final SpecialType getCollectionType() {
        return getScopeAgent().getNullTypeInternal();
    }

    public final NdProperty getDefaultProperty() {
        return getScopeAgent().getObjectProperty();
    }

    public final TypePair lookupSymbol(String name) {
        return getScopeAgent().findUnit(name);
    }

    public final NdType getValueTypeOf(Object value) {
        return getScopeAgent().getValueType(value);
    }

    /**
     * A name missing from the scope is tried as an external class. A result that is neither a
     * ValueType nor an AbstractClassDefinition, including a null from the external attempt, yields
     * null.
     */
    public final NdType findType(FrameContext location, String name) throws NdModelException {
        NdNamedItem item = scope.lookupItem(name, true);
        if (item == null)
            item = NdClass.tryCreateExternal(this, location, name);
        if (!(item instanceof ValueType) && !(item instanceof AbstractClassDefinition))
            return null;
        else
            return (NdType)item;
    }

    public final NdType resolveType(FrameContext location, String name) throws NdModelException {
        NdType type = findType(location, name);
        if (type == null)
            throw createError(location, NdStrings.getString("ExpectedTypeName"));
        else
            return type;
    }

    public final NdNamedItem lookupNamedItem(FrameContext location, String name) {
        return scope.lookupItem(name, true);
    }

    public NdModelException expectedClassNameError(FrameContext location, String name) {
        return createError(location, NdStrings.getString("ExpectedClassName"));
    }

    /**
     * Throws ExpectedClassName when findClass returns null.
     */
    public final AbstractClassDefinition resolveClass(FrameContext location, String name)
            throws NdModelException {
        AbstractClassDefinition c = findClass(location, name);
        if (c == null)
            throw expectedClassNameError(location, name);
        else
            return c;
    }

    public final AbstractClassDefinition createExternalClass(FrameContext location, String name)
            throws NdModelException {
        return NdClass.tryCreateExternal(this, location, name);
    }

    /**
     * A name found in the scope is converted with asNdDynamicObjectClass; only names absent from
     * the scope go to external creation.
     */
    public final AbstractClassDefinition findClass(FrameContext location, String name)
            throws NdModelException {
        NdNamedItem item = scope.lookupItem(name, true);
        if (item == null)
            return NdClass.tryCreateExternal(this, location, name);
        else
            return item.asNdDynamicObjectClass();
    }

    /**
     * A missing or non-functional name is an error only when isFunction is true; otherwise null is
     * returned.
     */
    public final NdFunctionalItem resolveFunctionalName(FrameContext location, String name, boolean isFunction)
            throws NdModelException {
        NdNamedItem item = scope.lookupItem(name, true);
        NdFunctionalItem nfi = item == null ? null : item.asNdFunctionalItem();
        if (isFunction && nfi == null)
            throw createError(location, NdStrings.getFormatted("InvalidFunctionalName", name));
        else
            return nfi;
    }

    /**
     * The new NdFilterableProperty is not kept here, so any effect comes from its constructor. Duplicate
     * names are rejected first.
     */
    public final void addProperty(NdClass nc, FrameContext location, String name, NdType type)
            throws NdModelException {
        if (nc.compileProperty(this, location, name) != null)
            throw createError(location, NdStrings.getFormattedPair("AlreadyHasPropertyCalled", nc, name));
        else
            new NdFilterableProperty(nc, location, name, type, true);
    }

    /**
     * Compares by identity with the agent's void type, so any expression whose type is not that
     * exact object fails.
     */
    public final void checkIsStatement(Statement expr) throws NdModelException {
        if (expr.getType() != getScopeAgent().getVoidTypeInternal())
            throw createError(expr.getFrame(), NdStrings.getFormatted("ExpectedStatementButGotExpressionOf", expr.getType()));
        else
            return;
    }

    public final void checkIsBoolean(Statement expr) throws NdModelException {
        checkType(expr, getScopeAgent().getBooleanTypeInternal());
    }

    /**
     * Requires the exact same type object; an assignable or compatible type still raises
     * InvalidType.
     */
    public final void checkType(Statement expr, NdType expected) throws NdModelException {
        if (expr.getType() != expected)
            throw invalidTypeError(expr, expected);
        else
            return;
    }

    public final NdModelException createError(FrameContext loc, String msg) {
        return new NdModelException(loc, msg);
    }

    public final NdModelException notImplementedError(FrameContext location) {
        return createError(location, NdStrings.getString("NIY"));
    }

    /**
     * The message pairs the expected type with the actual one.
     */
    final NdModelException invalidTypeError(Statement expr, NdType expected) {
        return createError(expr.getFrame(), NdStrings.getFormattedPair("InvalidType", expected, expr.getType()));
    }

    /**
     * Warnings carry severity 1 and errors severity 2 in the shared collector.
     */
    public final void addWarning(FrameContext location, String msg) {
        errors.addMessage(new CompilerMessage(location, msg, 1));
    }

    public final void addErrorFrom(NdModelException e) {
        errors.addMessage(new CompilerMessage(e.getLocation(), e.getMessage(), 2));
    }

    public final void addError(FrameContext location, String msg) {
        errors.addMessage(new CompilerMessage(location, msg, 2));
    }

    /**
     * Throws the shared collector itself, so every message gathered so far travels with the
     * exception.
     */
    public void throwIfErrors() throws NdCompilationException {
        if (errors.getErrorCount() > 0)
            throw errors;
        else
            return;
    }

    private NdType resolveUnknownClassType(Class c) {
        return null;
    }

    /**
     * The checks run in order: the cached Java classes for string, object, date, time, timestamp,
     * duration and money, then the primitive names boolean, long, double and void. Last comes an
     * NdType check through isAssignableFrom. Example: long.class has the name "long" and maps to
     * getLongType, while int.class has the name "int" and matches none of these names.
     */
    public final NdType getTypeForClass(Class c) {
        if (c.equals(stringClass != null ? stringClass : (stringClass = classForName ("java.lang.String"))))
            return getStringType();
        if (c.equals(ndObjectClass != null ? ndObjectClass : (ndObjectClass = classForName ("COM.zenvenix.engines.rules.NdObject"))))
            return getObjectType();
        if (c.equals(ndDateClass != null ? ndDateClass : (ndDateClass = classForName ("COM.zenvenix.objects.java.NdDate"))))
            return getDateType();
        if (c.equals(ndTimeClass != null ? ndTimeClass : (ndTimeClass = classForName ("COM.zenvenix.objects.java.NdTime"))))
            return getTimeType();
        if (c.equals(ndTimestampClass != null ? ndTimestampClass : (ndTimestampClass = classForName ("COM.zenvenix.objects.java.NdTimestamp"))))
            return getTimestampType();
        if (c.equals(ndDurationClass != null ? ndDurationClass : (ndDurationClass = classForName ("COM.zenvenix.objects.java.NdDuration"))))
            return getDurationType();
        if (c.equals(ndMoneyAmountClass != null ? ndMoneyAmountClass : (ndMoneyAmountClass = classForName ("COM.zenvenix.objects.java.NdMoneyAmount"))))
            return getMoneyAmountType();
        String name = c.getName();
        if (name.equals("boolean"))
            return getBooleanType();
        if (name.equals("long"))
            return getLongType();
        if (name.equals("double"))
            return getDoubleType();
        if (name.equals("void"))
            return getVoidType();
        if (isAssignableFrom(ndTypeClass != null ? ndTypeClass : (ndTypeClass = classForName ("COM.zenvenix.engines.rules.NdType")), c))
            return getNdTypeType();
        else
            return resolveUnknownClassType(c);
    }

    public final NdType lookupPrimitiveTypeFor(NdExternalTypeDescriptor desc) {
        return getScopeAgent().lookupPrimitiveType(desc);
    }

    public final NdType lookupTypeFor(NdExternalTypeDescriptor desc) {
        return getScopeAgent().lookupType(desc);
    }

    public final NdExternalTypeDescriptor getExternalDescriptor(NdType type) {
        return type.getExternalTypeDescriptor();
    }

    public NdExternalClassMapper getExternalClassMapper() {
        return externalClassMapper;
    }

    /**
     * Each field starts null and is filled by classForName the first time getTypeForClass needs
     * it.
     */
    static Class stringClass;
    static Class ndObjectClass;
    static Class ndDateClass;
    static Class ndTimeClass;
    static Class ndTimestampClass;
    static Class ndDurationClass;
    static Class ndMoneyAmountClass;
    static Class ndTypeClass;

    public NdRuleAgent getRuleAgent() {
        return getScopeAgent();
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, so getTypeForClass never declares a
     * checked exception.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
