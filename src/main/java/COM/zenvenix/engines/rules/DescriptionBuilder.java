/*
 * Turns the named items of a rule agent's default script and default rule set into description
 * entities: types, classes, enumerations, functions, rule sets, variables, rules, patterns and
 * event handlers. A two-way table links each source item to its entity. The constructor works in
 * passes. It first creates bare entities for global types, classes, rule sets, functions and
 * variables, then builds external classes, then calls createDescription with this builder on each
 * global and rule-set item. Most build methods return an already bound entity, and currentScope
 * chooses which model receives registered and added entities.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.ExpressionConverter;
import COM.zenvenix.objects.rules.AllowedValues;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Binding;
import COM.zenvenix.objects.rules.ClassDefinition;
import COM.zenvenix.objects.rules.ClassEntity;
import COM.zenvenix.objects.rules.ClassEntityImpl;
import COM.zenvenix.objects.rules.ConstantImpl;
import COM.zenvenix.objects.rules.Constraint;
import COM.zenvenix.objects.rules.DefaultRuleSet;
import COM.zenvenix.objects.rules.Directive;
import COM.zenvenix.objects.rules.Enumeration2;
import COM.zenvenix.objects.rules.Entity;
import COM.zenvenix.objects.rules.EnumValue;
import COM.zenvenix.objects.rules.EnumValueImpl;
import COM.zenvenix.objects.rules.EventImpl;
import COM.zenvenix.objects.rules.EventSet;
import COM.zenvenix.objects.rules.ExpressionWrapper;
import COM.zenvenix.objects.rules.FunctionImpl;
import COM.zenvenix.objects.rules.TypeDescriptor;
import COM.zenvenix.objects.rules.Model;
import COM.zenvenix.objects.rules.Pattern;
import COM.zenvenix.objects.rules.Property;
import COM.zenvenix.objects.rules.PropertyRef;
import COM.zenvenix.objects.rules.Rule;
import COM.zenvenix.objects.rules.RuleImpl;
import COM.zenvenix.objects.rules.RuleSet;
import COM.zenvenix.objects.rules.SimpleType;
import COM.zenvenix.objects.rules.StaticObject;
import COM.zenvenix.objects.rules.StatementExpression;
import COM.zenvenix.objects.rules.TestExpression;
import COM.zenvenix.objects.rules.TypedElement;
import COM.zenvenix.objects.rules.TypedValue;
import COM.zenvenix.objects.rules.Action;
import COM.zenvenix.objects.rules.Variable;
import COM.zenvenix.objects.rules.VisitResult;

import java.util.Hashtable;
import java.util.Vector;

public class DescriptionBuilder extends Directive
{

  //-----------------------------------------------------------------
  //  Tables for binding items to entities
  //-----------------------------------------------------------------

  private Hashtable itemToEntity = new Hashtable();
  /**
   * Reverse of itemToEntity. bind fills both tables, so an entity maps back to the last item bound
   * to it.
   */
  private Hashtable entityToItem = new Hashtable();

  /**
   * A null item is ignored, so callers can pass optional items unchecked. Rebinding replaces the
   * earlier entry: the constructor binds both the script and the default rule set to this builder,
   * so entityToItem ends up mapping the builder to the rule set.
   */
  private void bind(NdNamedItem item, Object obj)
  {
    if (item != null)
    {
      itemToEntity.put(item, obj);
      entityToItem.put(obj, item);
    }
  }

  /**
   * Returns null for a null item, an unbound item, or one bound to something that is not a
   * TypeDescriptor.
   */
  public TypeDescriptor lookupRule2(NdNamedItem item) 
  {
    TypeDescriptor s = null;
    
    if (item != null)
    {
      Object ob = itemToEntity.get(item);
      
      s = (ob instanceof TypeDescriptor) ? (TypeDescriptor) ob : null;
    }
    
    return s;
  }
  
  /**
   * Same lookup as lookupRule2 but filtered to Entity. Build methods use it to decide whether an
   * item already has an entity, and a binding to a non-Entity object reads as unbound.
   */
  public Entity lookupEntity(NdNamedItem item) 
  {
    Entity ent = null;
    
    if (item != null)
    {
      Object ob = itemToEntity.get(item);
      
      ent = (ob instanceof Entity) ? (Entity) ob : null;
    }
    
    return ent;
  }

  /**
   * Reverse lookup through entityToItem; a null or unbound entity gives null.
   */
  public NdNamedItem lookupItem(Entity ent)
  {
    return (ent == null) ? null : (NdNamedItem) entityToItem.get(ent);
  }

  /**
   * Describes each item with holder as the current scope, then restores the previous scope. Every
   * item must have a non-null name and implement DescriptionFactory, or the cast below fails.
   */
  private void describeItems(Model holder,
                             NdNamedItem[] items) throws DescriptionException
  {
    // Saving and restoring the scope lets nested descriptions, such as a function's parameters
    // inside a rule set, return to the enclosing scope on normal exit.
    Model save = currentScope;
    
    currentScope = holder;
    
    for (NdNamedItem item : items)
    {
      
      String str = item.getItemName();
      
      // Items whose names start with '$' are not described
      if (str.startsWith("$"))
        continue;
      
      ((DescriptionFactory) item).createDescription(this);
    
    }
    
    currentScope = save;
  }

  /**
   * The pass order matters. Every global class, rule set, function and variable gets a bound
   * entity before any description runs, so lookups made while describing one item find items
   * declared after it. External classes are built next, and the default rule set's items are
   * described last, all in this builder's own scope.
   */
  public DescriptionBuilder(NdRuleAgent agent) throws DescriptionException
  {
    Script script = agent.getDefaultScript();
    
    // itemToEntity now maps the script item to this builder.
    bind(script, this);
    
    NdNamedItem[] globals = script.getItems();
    // External classes are collected and built after the loop, once every global class has an
    // entity, because buildClass looks its parents up by binding.
    Vector externs = new Vector();
    
    for (NdNamedItem item : globals)
    {
      if ((item instanceof BasicType) || (item instanceof SpecialType)
        || (item instanceof IndexedType))
      {
        // Basic, special and indexed types become SimpleType entities named after the item and are
        // bound at once, so later type lookups through lookupRule2 can reach them.
        SimpleType s = new SimpleType(item, item.getItemName());
        
        addType(s);
        
        bind(item, s);
        
        continue;
      }
      
      if (item instanceof AbstractClassDefinition)
      {
        // Only creates the class entity and marks it pending, together with its parent and
        // interfaces; building waits until all globals are bound.
        NdClass classdef = (NdClass) item;
        
        getOrCreateClass(classdef);
        
        if (classdef.isExternalClass())
          externs.addElement(classdef);
        
        continue;
      }
      
      if (item instanceof NdRuleSet)
      {
        // Rule sets, functions and variables get a bare, registered entity with no type here.
        // buildRuleSet, buildFunction and buildVariable later complete that same object, treating
        // a null type as not yet built.
        createRuleSet((NdRuleSet) item);
      
        continue;
      }
      
      if (item instanceof NdFunction)
      {
        createFunction((NdFunction) item);
      
        continue;
      }
      
      if (item instanceof NdVariable)
      {
        createVariable((NdVariable) item);
      
        continue;
      }
      
      if (item instanceof NdEnumeration)
      {
        ((DescriptionFactory) item).createDescription(this);
      
        continue;
      }
    }
    
    int num = externs.size();
    
    for (int k = 0; k < num; k++) 
    {
      NdClass cc = (NdClass) externs.elementAt(k);
      
      // A class built here is no longer pending, so a later buildClass call on it returns the
      // entity unchanged.
      buildClass(cc);
    }
    
    // Describes every global with this builder as scope; items whose names start with '$' keep
    // only what the first pass gave them.
    describeItems(this, globals);
    
    NdRuleSet rset = agent.getDefaultRuleSet();
    
    // The default rule set gets no RuleSet entity of its own; bound to this builder, its
    // parameters, contents and named items are described straight into the top-level scope.
    bind(rset, this);
    
    describeItems(this, rset.getParameters());
    describeItems(this, rset.getContents().getItems());
    describeItems(this, rset.getNamedItems());
  }

  //-----------------------------------------------------------------
  //  Building of classes and objects
  //-----------------------------------------------------------------
  
  private Model currentScope = this;

  // Classes that have been created but not yet fully built
  private Hashtable pendingEntities = new Hashtable();
    
  

  /**
   * The entity is both key and value, so a non-null get means pending.
   */
  private void markPending(Entity ent)
  {
    pendingEntities.put(ent, ent);
  }
  private void unmarkPending(Entity ent)
  {
    pendingEntities.remove(ent);
  }

  /**
   * True when the entity is not in the pending table. This covers classes already built and any
   * entity that was never marked.
   */
  private boolean isReady(Entity ent)
  {
    if (pendingEntities.get(ent) != null)
      return false;
    else
      return true;
  }

  /**
   * Returns the bound class entity, or creates, registers, binds and marks a new one pending. It
   * then recursively ensures the parent and each declared interface have entities too. Binding
   * happens before the recursion, so a class reached again through its own ancestry finds its
   * entity and stops. A null classdef gives null.
   */
  private ClassEntity getOrCreateClass(NdClass classdef)
    throws DescriptionException
  {
    if (classdef == null)
      return null;

    ClassEntity result = (ClassEntity) lookupEntity(classdef);

    if (result == null)
    {
      result = new ClassEntityImpl();

      result.setObject(classdef);

      currentScope.registerEntity(result);

      bind(classdef, result);

      markPending(result);

      result.setInterface(classdef.isInterface());

      NdClass superclass = classdef.getParent();

      // The result is not needed; the call only guarantees the parent is bound so buildClass can
      // find it by lookupEntity.
      getOrCreateClass(superclass);

      NdClass[] extras = classdef.getDeclaredInterfaces();

      int a = extras.length;

      for (int k = 0; k < a; k++)
        getOrCreateClass(extras[k]);

      return result;
    }
    else
      return result;
  }

  ClassEntity buildClass(NdClass classdef)
    throws DescriptionException
  {
    // System classes are never built and give null, although getOrCreateClass may still have
    // created entities for them as parents.
    if (classdef.isSystem())
      return null;

    ClassEntity result = getOrCreateClass(classdef);

    // A class that is not pending is already built and is returned as is. Otherwise it is unmarked
    // before any building, so re-entry through its own properties or parents returns early instead
    // of building twice.
    if (isReady(result))
      return result;
    else
      unmarkPending(result);

    currentScope.addEntity(result);

    result.setComment(classdef.getComment());

    // A class entity serves as its own type.
    result.setType(result);

    NdProperty[] props = classdef.getOwnProperties();

    int num0 = props.length;

    Property[] fresh = new Property[num0];

    for (int k0 = 0; k0 < num0; k0++)
    {
      NdProperty cur = props[k0];

      fresh[k0] = buildProperty(cur);
    }

    result.setDeclaredProperties(fresh);

    // The value property is built and bound but kept out of the declared property array.
    NdProperty valProp = classdef.getValueProperty();

    if (valProp != null)
      buildProperty(valProp);

    result.setInitializer(StatementExpression.wrap(
        ExpressionConverter.convertValue(classdef.getInitializer(), this)));

    result.setExternal(classdef.isExternalClass());

    NdClass superclass = classdef.getParent();

    // getOrCreateClass bound the parent earlier, so this lookup finds it even when the parent is
    // still pending.
    if (superclass != null)
      result.addParent((ClassEntity) lookupEntity(superclass));

    NdClass[] extras = classdef.getDeclaredInterfaces();

    int a = extras.length;

    for (int k = 0; k < a; k++)
      result.addParent((ClassEntity) lookupEntity(extras[k]));

    return result;
  }

  //-----------------------------------------------------------------
  //  Building of enumerations
  //-----------------------------------------------------------------

  Enumeration2 buildEnumeration(NdEnumeration item)
    throws DescriptionException
  {
    Enumeration2 result = (Enumeration2) lookupEntity(item);

    if (result != null)
      return result;

    result = new AllowedValues();

    result.setObject(item);

    currentScope.registerEntity(result);

    // Bound before its values are built, so any lookup made while building them sees the
    // enumeration.
    bind(item, result);

    currentScope.addEntity(result);

    result.setComment(item.getComment());

    result.setType(result);

    EnumerationItem[] items = item.getItemArray();

    // A null item array is treated as empty, giving an enumeration with no values.
    int num = (items == null) ? 0 : items.length;

    for (int k = 0; k < num; k++)
    {
      EnumValue e = buildEnumValue(items[k]);

      bind(items[k], e);

      result.addValue(e);
    }

    return result;
  }

  /**
   * Enum values are bound but never registered or added to a scope; the enumeration holds them
   * through addValue.
   */
  private EnumValue buildEnumValue(EnumerationItem item)
    throws DescriptionException
  {
    EnumValue result = (EnumValue) lookupEntity(item);

    if (result != null)
      return result;

    result = new EnumValueImpl();

    bind(item, result);

    result.setObject(item);

    result.setComment(item.getComment());

    // The value's type is whatever entity its type item is bound to, or null if that item is
    // unbound.
    result.setType(lookupRule2(item.getType()));

    return result;
  }

  EnumValue skipEnumValue(EnumerationItem item)
    throws DescriptionException
  {
    // Builds and binds nothing and returns null.
    return null;
  }

  //-----------------------------------------------------------------
  //  Building of event handlers
  //-----------------------------------------------------------------

  Binding buildEventHandler(NdEventHandler handler)
            throws DescriptionException
  {
      Binding result = (Binding) lookupEntity(handler);
      
      if (result != null)
          return result;
      
      result = new EventImpl();
      
      result.setObject(handler);
      
      currentScope.registerEntity(result);
      
      bind(handler, result);
      
      currentScope.addEntity(result);
      
      result.setComment(handler.getComment());
      
      result.setType(lookupRule2(handler.getReturnType()));
      
      NdClass ownerClass = handler.getEventClass();
      
      // The source depends on the handler kind. A class handler converts its event class, a
      // property handler converts the class paired with its bound property, and any other handler
      // gets a null source.
      VisitResult a0 = (handler instanceof NdClassEventHandler)
                          ? ExpressionConverter.convertItem(ownerClass, this)
                          : ((handler instanceof NdPropertyEventHandler)
                             ? ExpressionConverter.convertItemPair(
                                     ownerClass,
                                     ((NdPropertyEventHandler) handler).getBoundProperty(), this)
                             : null);
      
      result.setSource(a0);
      
      // The handler body is converted with this builder and stored as the target statement.
      result.setTarget(StatementExpression.wrap(
          ExpressionConverter.convertValue(handler.getBody(),
                                           this)));
      
      // The event the handler reacts to is stored as its kind.
      result.setKind(handler.getEvent());
      
      return result;
  }

  //-----------------------------------------------------------------
  //  Building of value items
  //-----------------------------------------------------------------

  EventSet buildValueItem(COM.zenvenix.engines.rules.EventSet item)
    throws DescriptionException
  {
    // The parameter is the engine's own EventSet type, written in full because the imported
    // EventSet from the objects package is the result type.
    EventSet result = (EventSet) lookupEntity(item);

    if (result != null)
      return result;

    // A constant entity; only its comment and type are filled in.
    result = new ConstantImpl();

    result.setObject(item);

    currentScope.registerEntity(result);

    bind(item, result);

    currentScope.addEntity(result);

    result.setComment(item.getComment());

    result.setType(lookupRule2(item.getType()));

    return result;
  }

  //-----------------------------------------------------------------
  //  Building of functions
  //-----------------------------------------------------------------

  private Action createFunction(NdFunction function)
    throws DescriptionException
  {
    // Creates and registers a bare function entity without adding it to the scope or giving it a
    // type. buildFunction treats the missing type as unfinished and completes the same object.
    Action result = new FunctionImpl();

    result.setObject(function);

    currentScope.registerEntity(result);

    bind(function, result);

    return result;
  }

  Action buildFunction(NdFunction function)
    throws DescriptionException
  {
    // A bound function with a non-null type counts as built and is returned. One without a type,
    // such as one from the constructor's first pass, is completed in place.
    Action result = (Action) lookupEntity(function);

    if (result != null)
    {
      if (result.getType() != null)
        return result;
    }
    else
      result = createFunction(function);

    currentScope.addEntity(result);

    result.setComment(function.getComment());

    result.setType(lookupRule2(function.getReturnType()));

    // Parameters, local items and frame-class properties are described with the function as scope.
    describeItems(result, function.getParameters());

    describeItems(result, function.getContents().getItems());
    
    describeItems(result, function.getFrameClass().getDeclaredProperties());
        
    // The function stays the current scope during body conversion, so any build call the converter
    // makes back into this builder registers in the function rather than the enclosing scope.
    Model save = currentScope;
    
    currentScope = result;
    
    result.setBody(StatementExpression.wrap(ExpressionConverter.convertValue(function
        .getBodyExpression(), this)));
    
    currentScope = save;
    
    return result;
  }

  TypedValue buildParameter(NdParameter item)
    throws DescriptionException
  {
    // Parameters follow the common pattern: return the bound entity, otherwise create, register,
    // bind and add, then set comment and type.
    TypedValue result = (TypedValue) lookupEntity(item);

    if (result != null)
      return result;

    result = new TypedElement();

    result.setObject(item);

    currentScope.registerEntity(result);

    bind(item, result);

    currentScope.addEntity(result);

    result.setComment(item.getComment());

    result.setType(lookupRule2(item.getType()));

    return result;
  }

  //-----------------------------------------------------------------
  //  Building of filters
  //-----------------------------------------------------------------

  Pattern buildPattern(NdPattern pattern)
    throws DescriptionException
  {
    Pattern result = (Pattern) lookupEntity(pattern);

    if (result != null)
      return result;

    result = new Constraint();

    result.setObject(pattern);

    currentScope.registerEntity(result);

    bind(pattern, result);

    currentScope.addEntity(result);

    result.setComment(pattern.getComment());

    result.setType(lookupRule2(pattern.getType()));

    // The pattern's condition is converted and stored as a test expression.
    result.setExpression(TestExpression.wrap(
        ExpressionConverter.convertValue(pattern.getCondition(), this)));

    return result;
  }

  //-----------------------------------------------------------------
  //  Building of properties
  //-----------------------------------------------------------------

  private Property buildProperty(NdProperty property)
    throws DescriptionException
  {
    // Properties are bound but neither registered nor added to a scope; the owning class keeps
    // them through its declared property array.
    Property result = (Property) lookupEntity(property);

    if (result != null)
      return result;

    result = new PropertyRef();

    bind(property, result);

    result.setObject(property);

    result.setComment(property.getComment());

    NdType t = property.getType();

    // Indexed properties are typed by their element type
    if (t instanceof IndexedType)
      t = ((IndexedType) t).getBaseType();

    result.setType(lookupRule2(t));

    return result;
  }

  Property skipProperty(NdProperty prop)
    throws DescriptionException
  {
    // Builds and binds nothing and returns null.
    return null;
  }

  //-----------------------------------------------------------------
  //  Building of other items
  //-----------------------------------------------------------------

  Entity skipPlaceholder(BasicType item)
    throws DescriptionException
  {
    // Builds and binds nothing and returns null.
    return null;
  }

  Entity skipMarker(SpecialType item)
    throws DescriptionException
  {
    // Builds and binds nothing and returns null.
    return null;
  }

  //-----------------------------------------------------------------
  //  Building of rules
  //-----------------------------------------------------------------

  Rule buildRule(NdRule rule)
    throws DescriptionException
  {
    Rule result = (Rule) lookupEntity(rule);

    if (result != null)
      return result;

    result = new RuleImpl();

    result.setObject(rule);

    currentScope.registerEntity(result);

    bind(rule, result);

    currentScope.addEntity(result);

    result.setComment(rule.getComment());

    // The guard is stored as a test expression in the keyword slot. The first and second
    // expressions are stored as the minimum and maximum statements.
    result.setKeyword(TestExpression.wrap(ExpressionConverter.convertValue(rule
        .getGuard(), this)));

    result
        .setMinimum(StatementExpression.wrap(ExpressionConverter.convertValue(
            rule.getFirstExpression(), this)));
    result
        .setMaximum(StatementExpression.wrap(ExpressionConverter.convertValue(
            rule.getSecondExpression(), this)));

    // Salience becomes the rule's position.
    result.setPosition(rule.getSalience());

    // The negation flag is copied as the required flag.
    result.setRequired(rule.isNegated());

    // The needed and changed conditions are converted but stored unwrapped, unlike the other rule
    // expressions.
    result.setStart(ExpressionConverter.convertValue(rule
        .getNeededCondition(), this));
    result.setEnd(ExpressionConverter.convertValue(rule
        .getChangedCondition(), this));

    return result;
  }

  //-----------------------------------------------------------------
  //  Building of rule sets
  //-----------------------------------------------------------------

  private RuleSet createRuleSet(NdRuleSet ruleset)
    throws DescriptionException
  {
    // Creates and registers a bare rule set with no type; buildRuleSet completes it later.
    RuleSet result = new DefaultRuleSet();

    result.setObject(ruleset);

    currentScope.registerEntity(result);

    bind(ruleset, result);

    return result;
  }

  RuleSet buildRuleSet(NdRuleSet item)
    throws DescriptionException
  {
    // As with functions, a non-null type marks the rule set as built. A typeless bound rule set is
    // completed in place, and an unbound one is created first.
    RuleSet result = (RuleSet) lookupEntity(item);

    if (result != null)
    {
      if (result.getType() != null)
        return result;
    }
    else
      result = createRuleSet(item);

    currentScope.addEntity(result);

    result.setComment(item.getComment());

    result.setType(lookupRule2(item.getReturnType()));

    // The rule set becomes the scope for its parameters, contents and named items; describeItems
    // restores the previous scope after each call.
    describeItems(result, item.getParameters());

    describeItems(result, item.getContents().getItems());
    describeItems(result, item.getNamedItems());

    return result;
  }

  //-----------------------------------------------------------------
  //  Building of static objects and global variables
  //-----------------------------------------------------------------

  public StaticObject buildStaticObject(NdStaticObjectClass item)
    throws DescriptionException
  {
    StaticObject result = (StaticObject) lookupEntity(item);

    if (result != null)
      return result;

    result = new ClassDefinition();

    result.setObject(item);

    currentScope.registerEntity(result);

    bind(item, result);

    currentScope.addEntity(result);

    result.setComment(item.getComment());

    NdNamedItem parent = item.getParent();

    // The type comes from the parent item's type. A null parent gives a null type, since
    // lookupRule2 returns null for a null item.
    result.setType(lookupRule2((parent == null) ? null : parent.getType()));

    // The superclass is whatever entity the parent item is bound to, cast to ClassEntity.
    result.setSuperclass((parent == null) ? null : (ClassEntity) lookupEntity(parent));

    NdProperty[] props = item.getOwnProperties();

    int num0 = props.length;

    Property[] fresh = new Property[num0];

    for (int k0 = 0; k0 < num0; k0++)
    {
      NdProperty cur = props[k0];

      fresh[k0] = buildProperty(cur);
    }

    result.setDeclaredProperties(fresh);

    NdProperty valProp = item.getValueProperty();

    if (valProp != null)
      buildProperty(valProp);

    // The initializer is converted and stored as the meta type.
    result.setMetaType(StatementExpression.wrap(
        ExpressionConverter.convertValue(item.getInitializer(), this)));

    return result;
  }

  /**
   * Builds the static object without registering it in the current scope.
   */

  public StaticObject buildStaticObjectLite(NdStaticObjectClass item)
    throws DescriptionException
  {
    // An already bound item returns its existing entity, which may be one that buildStaticObject
    // registered. Otherwise the steps match buildStaticObject apart from scope registration.
    StaticObject result = (StaticObject) lookupEntity(item);

    if (result != null)
      return result;
    result = new ClassDefinition();

    result.setObject(item);

    bind(item, result);

    result.setComment(item.getComment());

    NdNamedItem parent = item.getParent();

    result.setType(lookupRule2((parent == null) ? null : parent.getType()));

    result.setSuperclass((parent == null) ? null : (ClassEntity) lookupEntity(parent));

    NdProperty[] props = item.getOwnProperties();

    int num0 = props.length;

    Property[] fresh = new Property[num0];

    for (int k0 = 0; k0 < num0; k0++)
    {
      NdProperty cur = props[k0];

      fresh[k0] = buildProperty(cur);
    }

    result.setDeclaredProperties(fresh);

    NdProperty valProp = item.getValueProperty();

    if (valProp != null)
      buildProperty(valProp);

    result.setMetaType(StatementExpression.wrap(
        ExpressionConverter.convertValue(item.getInitializer(), this)));

    return result;
  }

  //-----------------------------------------------------------------
  //  Building of global variables
  //-----------------------------------------------------------------

  private Variable createVariable(NdVariable item)
    throws DescriptionException
  {
    // Creates and registers a bare variable with no type; buildVariable completes it later.
    Variable result = new ExpressionWrapper();

    result.setObject(item);

    currentScope.registerEntity(result);

    bind(item, result);

    return result;
  }

  Variable buildVariable(NdVariable item)
    throws DescriptionException
  {
    // A non-null type marks the variable as built. A typeless bound variable, for example from the
    // constructor's first pass, is completed and added to the current scope.
    Variable result = (Variable) lookupEntity(item);

    if (result != null)
    {
      if (result.getType() != null)
        return result;
    }
    else
      result = createVariable(item);

    currentScope.addEntity(result);

    result.setComment(item.getComment());

    result.setType(lookupRule2(item.getType()));

    // The default expression is converted and stored as the variable's content.
    result.setContent(StatementExpression.wrap(
        ExpressionConverter.convertValue(item.getDefaultExpression(), this)));

    return result;
  }

  /**
   * Builds the variable without registering it in the current scope.
   */

  public Variable buildVariableLite(NdVariable item)
    throws DescriptionException
  {
    // Unlike buildVariable, any bound entity is returned as is, even one from the first pass that
    // still has no type or content.
    Variable result = (Variable) lookupEntity(item);

    if (result != null)
      return result;

    result = new ExpressionWrapper();

    result.setObject(item);

    bind(item, result);

    result.setComment(item.getComment());

    result.setType(lookupRule2(item.getType()));

    result.setContent(StatementExpression.wrap(
        ExpressionConverter.convertValue(item.getDefaultExpression(), this)));

    return result;
  }

  //-----------------------------------------------------------------
  //  Skipping of unhandled items
  //-----------------------------------------------------------------

  Entity skipAlias(IndexedType item)
    throws DescriptionException
  {
    // Builds and binds nothing and returns null.
    return null;
  }

}
