package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

/**
 * Class <code>NdNamedItem</code> represents a named rule entity.
 */

public abstract class NdNamedItem extends NdBaseObject
{


  /**
   * A reference to the rule agent.
   */
  private NdRuleAgent ruleAgent;


  /**
   * The container.
   */
  private NamespaceScope container;


  /**
   * Space in the source containing this item.
   */
  private FrameContext sourceSpan;


  /**
   * The item's name.
   */
  private String name;


  /**
   * The declared type.
   */
  private NdType declaredType;


  /**
   * Whether overloads of this name are retained when the
   * item is stored in its container.
   */
  private boolean retained;


  /**
   * The item with the same name that this item can overload,
   * possibly a null pointer.
   */
  private NdNamedItem overload;


  /**
   * Creates a NdNamedItem.
   */
  NdNamedItem(NamespaceScope container, FrameContext sourceLoc,
    String name, NdType declaredType, boolean retained)
    throws NdModelException
  {

    // Set the agent and the container
    if (container != null)
    {
      // The agent comes from the container when there is one. Otherwise it comes from the source
      // span's RuleBase, or from declaredType if there is no span, so one of them must be
      // non-null.
      ruleAgent = container.getAgent();
      this.container = container;
    }
    else

    {
      // This is for objects without a parent namespace.
      if (sourceLoc != null)
        ruleAgent = sourceLoc.sourceField().getAgent();
      else
        ruleAgent = declaredType.getAgent();
      this.container = null;
    }
    this.sourceSpan = sourceLoc;
    this.name = name;
    this.declaredType = declaredType;
    // Only items with a container are registered below. Without a container, overload stays null
    // and getNextItem() returns null.
    this.retained = retained;

    // Handle name redefinition
    if (container != null)
    {

      // Store the name and fetch any overload.
      this.overload = this.container.putItem(this,
        retained);

      // Register the item
      this.container.addItem(this);

      // Items of the script or the default rule set are also
      // registered with their source
      if (sourceLoc != null)
        if (this.container == ruleAgent.getScript().getNamespace()
        || this.container == ruleAgent.getRuleSetInternal().getNamespace())
          sourceLoc.sourceField().addItem(this);

    }

  }


  /**
   * Gets the name.
   */
  final String getItemName()
  {
    return name;
  }


  /**
   * Gets the container.
   */
  final NamespaceScope getContainerContents()
  {
    return container;
  }


  /**
   * Gets a reference to the rule agent.
   */
  final NdRuleAgent getAgent()
  {
    return ruleAgent;
  }


  /**
   * Gets the source location defining the item.
   */
  final FrameContext getSourceLocation()
  {
    return sourceSpan;
  }


  /**
   * Gets the RuleBase of the source location defining this item.
   */
  final RuleSource getRuleBaseInternal()
  {
    // Requires a source span. The constructor accepts a null one.
    return sourceSpan.sourceField();
  }


  /**
   * Gets the declared type.
   */
  final NdType getDeclaredType()
  {
    return declaredType;
  }


  /**
   * Gets the next item with the same name.
   */
  final NdNamedItem getNextItem()
  {
    return overload;
  }


  /**
   * Returns whether overloads of this item are retained.
   */
  final boolean isRetained()
  {
    return retained;
  }


  /**
   * Sets the type.
   */
  final void setType(NdType type)
  {
    this.declaredType = type;
  }


  /**
   * Gets the overloaded item or a null pointer if none.
   */
  public final NdNamedItem getOverload()
  {
    return overload;
  }


  /**
   * Gets the name as a character string.
   */
  public final String toString()
  {
    return name;
  }


  /**
   * Gets the name.
   */
  public String getName()
  {
    return name;
  }


  /**
   * Casts this NdNamedItem to NdRule.
   */
  public NdRule asNdRule()
  {
    // Each as* method returns null here, and the matching subclass overrides it to return this.
    // Callers test for null instead of using instanceof.
    return null;
  }


  /**
   * Casts this NdNamedItem to NdRuleSet.
   */
  public NdRuleSet asNdRuleSet()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to NdParameter.
   */
  public NdParameter asNdParameter()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to Script.
   */
  public Script asNdScript()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to AbstractClassDefinition.
   */
  public AbstractClassDefinition asNdDynamicObjectClass()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to NamedDynamicClass.
   */
  public NamedDynamicClass asNdNamedDynamicObjectClass()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to AnonymousDynamicClass.
   */
  public AnonymousDynamicClass asNdAnonymousDynamicObjectClass()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to NdStaticObjectClass.
   */
  public NdStaticObjectClass asNdStaticObjectClass()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to NdClass.
   */
  public NdClass asNdClass()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to NdType.
   */
  public NdType asNdType()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to ValueType.
   */
  public ValueType asNdValueType()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to IndexedType.
   */
  public IndexedType asNdIndexedType()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to NdPattern.
   */
  public NdPattern asNdPattern()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to NdProperty.
   */
  public NdProperty asNdProperty()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to NdVariable.
   */
  public NdVariable asNdVariable()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to NdFunction.
   */
  public NdFunction asNdFunction()
  {
    return null;
  }


  /**
   * Casts this NdNamedItem to NdFunctionalItem.
   */
  public NdFunctionalItem asNdFunctionalItem()
  {
    return null;
  }


  /**
   * Casts this to <code>NdFilterableProperty</code>.
   */
  public NdFilterableProperty asNdObjectProperty()
  {
    return null;
  }


  /**
   * Overriden by enumeration values to return true.
   */
  public boolean isEnumerated()
  {
    return false;
  }


  /**
   * Gets a string that indicates what kind of named item this is,
   * for exception messages.
   */
  abstract String getKindName();


  /**
   * Gets the RuleBase that defines this item.
   */
  public final RuleSource getRuleBase()
  {
    return getRuleBaseInternal();
  }


  /**
   * Gets the rule agent.
   */
  public final NdRuleAgent getRuleAgent()
  {
    return ruleAgent;
  }


  /**
   * Gets the textual position of this item's definition or null
   * if the definition is from the built-in RuleBase.
   */
  public final FrameContext getSourcePosition()
  {
    // null both when there is no span and when the span lies in the built-in RuleBase.
    return
      sourceSpan != null
      && sourceSpan.sourceField()
      != ruleAgent.getBuiltInRuleBase()
      ?
      sourceSpan :
      null;
  }


  /**
   * Gets the declaration text.
   */
  public final String getSource()
  {
    // An empty string rather than null for built-in or spanless items.
    return getSourcePosition() == null ?
      "" :
      sourceSpan.textSingleLine();
  }


  /**
   * Gets the comment associated with the item.
   */
  public final String getComment()
  {
    // Follows the same rule as getSource(): an empty string when getSourcePosition() is null.
    return getSourcePosition() == null ?
      "" :
      sourceSpan.leadingText();
  }


  /**
   * Gets the type.
   */
  public final NdType getType()
  {
    return declaredType;
  }


  /**
   * Gets the name of the type as a string.
   */
  public String getTypeName()
  {

    // Check all builtin types
    if (declaredType == ruleAgent.getBooleanTypeInternal())
      return "boolean";
    else
      if (declaredType == ruleAgent.getIntegerTypeInternal())
        return "integer";
      else
        if (declaredType == ruleAgent.getRealTypeInternal())
          return "real";
        else
          if (declaredType == ruleAgent.getStringTypeInternal())
            return "string";
          else
            if (declaredType == ruleAgent.getDateTypeInternal())
              return "date";
            else
              if (declaredType == ruleAgent.getTimeTypeInternal())
                return "time";
              else
                if (declaredType == ruleAgent.getTimestampTypeInternal())
                  return "timestamp";
                else
                  if (declaredType == ruleAgent.getDurationTypeInternal())
                    return "duration";
                  else
                    if (declaredType == ruleAgent.getMoneyTypeInternal())
                      return "money";
                    else
                      if (declaredType == ruleAgent.getVoidTypeInternal())
                        return "void";
                      else
                        if (declaredType == ruleAgent.getSpecialTypeInternal())
                          return "special";
                        else
                          if (declaredType instanceof NdClass)
                            return declaredType.getName();
                          else
                            if (declaredType instanceof NdEnumeration)
                              return declaredType.getName();

    // Built-in types are matched by identity against the agent's type objects. null is returned
    // when the type is none of them and neither a class nor an enumeration.
    return null;

  }


  /**
   * Creates a new string describing this item.
   */
  public String debugString()
  {
    // For example "a function: foo".
    return getKindName() + ": " + name;
  }


  /**
   * Gets the container of this item.
   */
  public NdNamedItem getContainer()
  {
    // Items created without a container, such as the globals item, have no container item.
    if (container == null)
      return null;
    else
      return container.getItem();
  }


}
