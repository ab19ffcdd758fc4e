package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.objects.flow.BlockElement;

/**
 * This object represents a variable used at ruleflow runtime.
 */
public class NdRuleflowVariable {
  private String name;
  private String scope;
  private ValueProvider provider;
  private BlockElement source;
  private boolean local;

  /**
   * A global definition gets a null scope; a variable built from a definition is never local.
   */
  NdRuleflowVariable(BlockElement source) {
    this.name = source.getName();
    this.scope = scopeOf(source);
    this.local = false;
    this.source = source;
  }

  /**
   * The scope of a declared variable is its type, or the untyped type of the rules when it is
   * declared without one; a global definition has none.
   */
  static String scopeOf(BlockElement source) {
    if (source.isGlobal())
      return null;
    return source.getType() != null ? source.getType()
      : NdAdvisorPrimitiveJavaTypeDescriptor.DESC_SPECIAL.getTypeName();
  }

  /**
   * Local variables are never traced when assigned.
   */
  NdRuleflowVariable(String name, String scope) {
    this.name = name;
    this.scope = scope;
    this.local = true;
  }

  /**
   * Global variable known only by name, with no backing definition.
   */
  NdRuleflowVariable(String name) {
    this.name = name;
    this.scope = null;
    this.local = false;
  }

  /**
   * Returns the name of the variable.
   * @return the variable name.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the name of the scope for the variable.
   * @return a scope name, or <code>null</code> for a global variable.
   */
  public String getScope() {
    return scope;
  }

  /**
   * Evaluates the variable within the context provided.
   * @param context a context.
   * @return the value of the variable.
   */
  public Object evaluate(RuleflowContext context) {
    return context.readVariable(this);
  }

  /**
   * Assigns a new value to the current variable, releasing the previous value.
   * @param value a value.
   * @param context a context.
   */
  public void assign(Object value, RuleflowContext context) {
    store(value, context, true);
  }

  /**
   * The new value is claimed before the previous one is released. If the same object is assigned
   * again, its use count never drops to zero in between. Only scoped variables are written into
   * the context table. Tracing happens only when requested and for non-local variables.
   */
  void store(Object value, RuleflowContext context, boolean fireEvent) {
    if (value instanceof NdObject) {
      ((NdObject)value).use();
    }
    Object prevValue = evaluate(context);
    if (prevValue instanceof NdObject) {
      ((NdObject)prevValue).release();
    }
    if (this.scope != null) {
      context.writeVariable(this, value);
    }
    if (fireEvent && ! local) {
      context.traceVariable(this);
    }
  }

  /**
   * Returns the object in the data model that backs the variable.
   * @return a definition, or <code>null</code> if the variable was not created from one.
   */
  public BlockElement getSource() {
    return source;
  }

  boolean isLocal() {
    return local;
  }

  ValueProvider getProvider() {
    return provider;
  }

  void setProvider(ValueProvider p) {
    provider = p;
  }

  /**
   * Without a provider the variable is set to UNKNOWN and no trace event is fired.
   */
  void resolve(RuleflowContext context) {
    if (provider != null) {
      assign(provider.evaluate(context), context);
    }
    else {
      store(NdValueException.UNKNOWN, context, false);
    }
  }
}
