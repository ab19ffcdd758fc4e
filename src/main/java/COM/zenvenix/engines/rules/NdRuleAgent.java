/*
 * Hosts a rule engine session: it gathers rule sources, compiles them into a Rete network, then
 * initializes and runs them, while mapping outside objects to engine objects and back. The agent
 * moves through a small state machine (needs compilation, compiled, ready to run, running,
 * stopped, error, end of session), and most operations check that state first; the usual order of
 * calls is loadProject, compile, initialize, execute, as executeProject shows. External classes
 * come from registered class providers, and values pass through a chain of type converters that is
 * tried newest first. Mapped objects live in a table keyed through a chain of identity
 * comparators. Rule, functional item, statement, error, trace and agent listeners are each
 * notified over a copy of their vector, so a listener may add or remove listeners while it is
 * being called.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.flow.RuleflowCompiler;
import COM.zenvenix.engines.flow.RuleflowEngine;
import COM.zenvenix.engines.flow.RuleflowEvent;
import COM.zenvenix.engines.flow.RuleflowListener;
import COM.zenvenix.engines.flow.RuleflowMessage;
import COM.zenvenix.engines.flow.RuleflowSpec;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.engines.rules.java.NdAdvisorExternalJavaClass;
import COM.zenvenix.engines.rules.java.NdAdvisorExternalJavaClassProvider;
import COM.zenvenix.engines.rules.java.NdJavaTypeConverter;
import COM.zenvenix.engines.rules.parser.RuleSetLoader;
import COM.zenvenix.engines.rules.rete.Agenda;
import COM.zenvenix.engines.rules.rete.ReteEngine;
import COM.zenvenix.objects.base.NdEnvironment;
import COM.zenvenix.objects.base.BaseWrappedException;
import COM.zenvenix.objects.base.DefaultIdentityComparator;
import COM.zenvenix.objects.base.DuplicateExternalClassException;
import COM.zenvenix.objects.base.ExternalClassRegistry;
import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalClassProvider;
import COM.zenvenix.objects.base.NdExternalCollectionClassProvider;
import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalObjectIdentityComparator;
import COM.zenvenix.objects.base.NdExternalTypeConversionDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdTypeConverter;
import COM.zenvenix.objects.base.NdTypeConverterProvider;
import COM.zenvenix.objects.base.NdValueTypeConverter;
import COM.zenvenix.objects.com.ComInterop;
import COM.zenvenix.objects.corba.CorbaBridge;
import COM.zenvenix.objects.flow.NdBlock;
import COM.zenvenix.objects.java.NdCalendar;
import COM.zenvenix.objects.java.NdCollection;
import COM.zenvenix.objects.java.NdCurrencyManager;
import COM.zenvenix.objects.java.NdDate;
import COM.zenvenix.objects.java.NdDuration;
import COM.zenvenix.objects.java.NdExternalJavaType;
import COM.zenvenix.objects.java.NdIndexedCollection;
import COM.zenvenix.objects.java.NdMoneyAmount;
import COM.zenvenix.objects.java.NdTime;
import COM.zenvenix.objects.java.NdTimestamp;
import COM.zenvenix.util.LicenseChecker;
import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.utilities.NdHashtable;
import COM.zenvenix.utilities.NdIdentityComparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Implements Runnable so run() can be handed to a thread; the agent also acts as its own
 * environment and type converter, returning itself from getEnvironment and getTypeConverter.
 */
public class NdRuleAgent extends NdBaseObject implements NdAdvisorConstants, NdExternalClassMapper,
                                                            AdvisorClassResolver, NdEnvironment,
                                                            StatementListener, RuleAgendaListener, FunctionalItemListener,
                                                            RuleflowListener, NdTypeConverter,
                                                            NdTypeConverterProvider,
                                                            Runnable {

  /**
   * May stay null even when the constructor read its settings from a default project; loadProject
   * refuses to work until setProjectResource supplies one.
   */
  private NdProjectResource projectResource;
  /**
   * Maps each outside object to its engine wrapper; keys are hashed and compared through
   * identityComparators rather than equals, and reset replaces the whole table.
   */
  private NdHashtable externalObjectMap;
  private ExternalClassRegistry externalClassRegistry;
  private Vector typeConverters;
  private Vector classProviders;
  private NdAdvisorExternalObjectMapper objectMapper;
  private NdAdvisorExternalEventManager externalEventManager;
  private NdType firstUnusedType;
  private NdType secondUnusedType;
  /**
   * Unit name to TypePair; doCompile rebuilds it empty, initBuiltInTypes fills it, and a repeated
   * name is rejected.
   */
  private Hashtable unitsByName;
  private NdCompilationException compilationErrors;
  private NdExternalExceptionManager externalExceptionManager;

  /**
   * Index 0 holds builtInRuleBase, added by the constructor, and add only appends, so getRuleBases
   * and getRuleBaseResources can skip that first slot.
   */
  private RuleSource[] ruleBases;
  private DefaultRuleBase builtInRuleBase;
  private RuleflowSpec[] ruleflows;
  /**
   * Maps read-only rule sources to the ruleflow compiler that produced them, so compiler messages
   * can be turned back into ruleflow block messages.
   */
  private Hashtable ruleBaseSources;
  private BasicType booleanType;
  private BasicType integerType;
  private BasicType realType;
  private BasicType stringType;
  private BasicType dateType;
  private BasicType timeType;
  private BasicType timestampType;
  private BasicType durationType;
  private BasicType moneyType;
  private AbstractClassDefinition objectClass;
  private SpecialType specialType;
  private SpecialType missingValueType;
  private SpecialType nullType;
  private SpecialType voidType;
  private SpecialType typeType;
  private NdProperty objectProperty;
  /**
   * Head and tail of a list of the types created in a compile, chained through setLinkedType by
   * appendType.
   */
  private NdType firstType;
  private NdType lastType;
  /**
   * Counters behind the next*Id methods; they are pre-incremented, so the first id handed out is
   * 1, and doCompile zeroes them.
   */
  private int loadedRuleCount;
  private int variableCounter;
  private int unusedCounter;
  private int functionCounter;
  private int patternCounter;
  private NdCalendar calendar;
  private NdCurrencyManager currencyManager;
  private Locale locale;
  private DecimalFormatSymbols decimalSymbols;
  private int decimalGrouping;
  private NdExecutionHandlers executionHandlers;
  private ReteEngine reteEngine;
  private Agenda defaultAgenda;
  private boolean projectLoaded;
  private Vector ruleListeners;
  private Vector functionalItemListeners;
  private Vector agentListeners;
  private Vector statementListeners;
  private Vector errorListeners;
  private Vector traceListeners;
  private int state;
  private boolean exitRequested;
  private NdRuleSet defaultRuleSet;
  private Script defaultScript;
  private RuleActivation currentContext;
  /**
   * Shared by the compile-time and run-time limit checks and zeroed only when compile starts, so
   * in counted mode the run-time checks keep counting from where compilation stopped.
   */
  private int limitCounter;
  /**
   * Agent life-cycle states; getStateName gives each a readable name for error messages.
   */
  private static final int STATE_NEEDS_COMPILATION = 0;
  private static final int STATE_COMPILED = 1;
  private static final int STATE_READY_TO_RUN = 2;
  private static final int STATE_RUNNING = 3;
  private static final int STATE_STOPPED = 4;
  private static final int STATE_ERROR = 5;
  private static final int STATE_END_OF_SESSION = 6;
  static final String LINE_SEPARATOR = System.getProperty("line.separator");
  /**
   * Event flags, each a distinct bit, so several can be combined with | and tested with &.
   */
  public static final int EVENT_SCHEDULE  = 0x0001;
  public static final int EVENT_UNSCHEDULE  = 0x0002;
  public static final int EVENT_FIRE  = 0x0004;
  public static final int EVENT_CREATE  = 0x0008;
  public static final int EVENT_DELETE  = 0x0010;
  public static final int EVENT_MODIFY  = 0x0020;
  public static final int EVENT_QUERY  = 0x0040;
  public static final int EVENT_PROPAGATE = 0x0080;
  public static final int EVENT_PROPERTY_NOTIFY = 0x0100;
  public static final int EVENT_RECLASSIFIED = 0x0200;
  public static final int EVENT_CALL = 0x0400;
  public static final int EVENT_RETURN = 0x0800;
  
  private NdBuiltIns builtInsSupport;
  private NdExternalClass builtInsExternalClass;
  private NdExternalObject builtInsExternalObject;
  private NdAgentMain agentMain;
  private static final String MAIN_FUNCTION_NAME = "main";
  private static final String MAIN_SIGNATURE = "main()->void";
  private RuleCompilerBase compilationContext;
  private IdentityComparatorChain identityComparators;
  
  private static final int INITIAL_MAP_CAPACITY = 101;

  private static final float MAP_LOAD_FACTOR = 0.75F;

  /**
   * Needs identityComparators to be set already, because the table hashes and compares its keys
   * through that chain; the constructor creates the chain just before its first call here.
   */
  private NdHashtable createObjectMap() {
    return new NdHashtable(identityComparators, INITIAL_MAP_CAPACITY, MAP_LOAD_FACTOR);
  }
  /**
   * Limit modes taken from the key tokens: limited mode caps only the compile check, counted mode
   * caps every limit check.
   */
  static final int MODE_LIMITED = 100;
  static final int MODE_COUNTED = 101;


  private static int limitMode;


  private static int limitValue;
  static {
    // Runs once per class load, so the two tokens read here fix limitMode and limitValue for every
    // agent in the JVM.
    LicenseChecker.validateKey(1);
    limitMode = LicenseChecker.getKeyToken(1,0);
    limitValue = LicenseChecker.getKeyToken(1,1);
  }
  private static final String noVariablesMessage = NdStrings.getString("RuleAgentHasNoVariables");
  /**
   * Depth of nested map contexts, changed only by pushMapContext and popMapContext.
   */
  private int mapContextDepth;
  /**
   * Bit set of engine optimizations; the default 3 sets bits 1 and 2 and no index bits, though the
   * constructor replaces it with the project's value.
   */
  private long optimizations = 3L;
  private long warningOptions = 1L;
  /**
   * Level 1 or more turns on object life-cycle control, 2 or more also automatic collection after
   * main or the agent main returns.
   */
  private int garbageCollectionLevel = 2;
  private int propertyMappingLevel = 0;
  private int collectionIndexesMappingLevel = 0;
  private Vector externalAccessListeners;
  /**
   * Free list of activations that pushContext reuses and popContext refills.
   */
  private RuleActivation spareContext;
  private NdPropertyEvent propertyEvent;
  private NdObjectEvent objectEvent;
  /**
   * Free lists of frames, one slot per part type at index partType - 1, grown on demand by
   * releaseContext.
   */
  private RuleFrame[] contextPool;
  /**
   * Singly linked queue of objects awaiting refresh, chained through setPendingObject and drained
   * by flushPendingObjects.
   */
  private NdObject pendingObjectsHead;
  private NdObject pendingObjectsTail;
  /**
   * Objects scheduled for deferred propagation; propagatePendingObjects swaps in a fresh vector
   * before processing the old one.
   */
  private Vector pendingObjects;
  /**
   * Nesting depth of propagation; isPropagating reports true while it is above zero.
   */
  private int propagateLevel;
  private long updateCount;
  private long objectCreateCount;
  private long objectDeleteCount;
  /**
   * Null until the first push; while it is non-null, runAgentEntry runs the external event loop
   * when there is no agent main.
   */
  private Stack classEventHandlers;
  private String executionEnvironmentDescriptor = "nd.advisor.ruleagent";
  
  /**
   * Filled lazily on first use by getTypeDescriptorForClass and then reused.
   */
  static Class indexedCollectionClass;
  
  static Class builtInsClass;


  /**
   * Takes locale, time zone and engine options from a default project and leaves projectResource
   * null.
   */
  public NdRuleAgent() {
    this(null);
  }

  /**
   * The order of steps matters: the calendar needs the locale, the currency manager needs the
   * locale too, and every listener vector and the object map must exist before reset() runs,
   * because reset notifies agent listeners and replaces the map.
   */
  public NdRuleAgent(NdProjectResource inProject) {
    super ();
    contextPool = new RuleFrame[1];
    LicenseChecker.checkValidated(1);
    // Settings come from a default project when none is given, but projectResource is later set to
    // the argument itself, which may be null.
    NdProjectResource project = inProject != null ? inProject : new NdDefProjectResource();
    locale = createLocale(project);
    // must set up time zone first
    calendar = new NdCalendar(createTimeZone(project), locale);
    // and number formats
    decimalSymbols = null;
    decimalGrouping = 0;
    // Localized number symbols are kept only when the locale's number format is a DecimalFormat;
    // otherwise symbols stay null and grouping stays 0.
    if (project.getUsesLocalizedNumbers()) {
      NumberFormat fmt = NumberFormat.getNumberInstance(locale);
      if (fmt instanceof DecimalFormat) {
        DecimalFormat decFmt = (DecimalFormat)fmt;
        decimalSymbols = decFmt.getDecimalFormatSymbols();
        decimalGrouping = decFmt.getGroupingSize();
      }
    }
    // and now currencies
    currencyManager = new NdCurrencyManager(getNonDefaultLocale());
    String mappingCurrencyName = project.getMappingCurrencyName();
    if (mappingCurrencyName != null) {
      // A named mapping currency is looked up in the manager just built, so it must be known for
      // the chosen locale.
      currencyManager.setDefaultMappingCurrency(currencyManager.find(mappingCurrencyName));
    }
    garbageCollectionLevel = project.getGarbageCollectionLevel();
    optimizations = project.getEngineOptimizations();
    warningOptions = project.getWarningOptions();
    identityComparators = new IdentityComparatorChain();
    externalObjectMap = createObjectMap();
    externalClassRegistry = new ExternalClassRegistry();
    classProviders = new Vector();
    executionHandlers = new ConsoleExecutionHandlers();
    ruleBases = new RuleSource[0];
    builtInRuleBase = new DefaultRuleBase(this);
    // Added before any loaded source, which is what keeps the built-in base at index 0.
    add(builtInRuleBase);
    ruleflows = new RuleflowSpec[0];
    ruleBaseSources = new Hashtable(23, 1.0F);
    agentListeners = new Vector();
    ruleListeners = new Vector();
    functionalItemListeners = new Vector();
    statementListeners = new Vector();
    errorListeners = new Vector();
    traceListeners = new Vector();
    typeConverters = new Vector();
    reteEngine = null;
    // reset() is allowed here because state still holds its default 0, which is
    // STATE_NEEDS_COMPILATION and not the running state reset refuses.
    reset();
    projectResource = inProject;
    state = STATE_NEEDS_COMPILATION;
    objectMapper = new NdAdvisorExternalObjectMapper(this);
    setBuiltInsSupport(new NdDefBuiltIns(this));
    externalEventManager = new NdAdvisorExternalEventManager(this);
    externalEventManager.addEventFilter(new RuleEventFilter(this));
    // Converters are consulted newest first, so after these additions the value converter is tried
    // first, then COM if present, then Java, then CORBA if present.
    if (CorbaBridge.isAvailable()) {
      NdTypeConverter cbConv = CorbaBridge.getTypeConverter();
      if (cbConv != null) {
        addTypeConverter(cbConv);
      }
    }
    // add in standard type converter for Java
    addTypeConverter(new NdJavaTypeConverter());
    if (ComInterop.isComAvailable()) {
      NdTypeConverter comConv = ComInterop.getTypeConverter();
      if (comConv != null) {
        addTypeConverter(comConv);
      }
    }
    // add in converter for Java value types
    addTypeConverter(new NdValueTypeConverter());
    runGarbageCollection();
  }


  /**
   * Sends agent event 8 to listeners when the collector finalizes this agent.
   */
  protected void finalize() throws Throwable {
    super.finalize();

    notifyAgentState(8);
  }


  /**
   * When the project names an agent class, that class must have a public constructor taking one
   * NdProjectResource and must extend NdRuleAgent, or the reflection call or the cast fails; with
   * no name a plain NdRuleAgent is built.
   */
  public static NdRuleAgent createRuleAgent(NdProjectResource inProject)
    throws ClassNotFoundException, NoSuchMethodException, SecurityException, InstantiationException,
           IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    Object[] ctrArgs = null;
    NdRuleAgent ruleAgent = null;
    String agentClassName = inProject.getRuleAgentClassName();
    if (agentClassName != null) {
      Class agentClass = Class.forName(agentClassName);
      Class[] ctrParameterTypes = new Class[]
                                {
                                  Class.forName("COM.zenvenix.engines.rules.NdProjectResource")
                                };
      Constructor ctr = agentClass.getConstructor(ctrParameterTypes);
      ctrArgs  = new Object[]
                                {
                                  inProject
                                };
      ruleAgent = (NdRuleAgent)ctr.newInstance(ctrArgs);
    } else {
      ruleAgent = new NdRuleAgent(inProject);
    }
    return ruleAgent;
  }


  /**
   * Puts first and undoes on conflict: if a wrapper was already stored under an identical key, the
   * old one is put back before throwing, leaving the table as it was.
   */
  void putExternalObject(NdExternalObject inObject, Object inExternalObject) {
    Object key =  inExternalObject;
    Object previous = externalObjectMap.put(key, inObject);
    if (previous != null) {
      externalObjectMap.put(key, previous);
      throw new RuleError(
        NdStrings.getFormattedPair("ObjectAlreadyMapped", inExternalObject.toString(), previous.toString())
      );
    }
  }


  void removeExternalObject(Object inExternalObject) {
    NdExternalObject inObject = getExternalObject(inExternalObject);
    externalObjectMap.remove(inExternalObject);
    inObject.reset(this);
  }


  /**
   * Returns null when nothing is mapped; which stored key matches is decided by the identity
   * comparator chain.
   */
  public NdExternalObject getExternalObject(Object inExternalObject) {
    return (NdExternalObject)externalObjectMap.get(inExternalObject);
  }

  /**
   * Providers are searched in the order they were added and the first match wins.
   */
  public void addExternalClassProvider(NdExternalClassProvider inProvider) {
    classProviders.addElement(inProvider);
  }


  public void removeExternalClassProvider(NdExternalClassProvider inProvider) {
    classProviders.removeElement(inProvider);
  }

  public NdCalendar getCalendar() {
    return calendar;
  }


  public Locale getLocale() {
    return locale;
  }


  public NdCurrencyManager getCurrencyManager() {
    return currencyManager;
  }


  public DecimalFormatSymbols getDecimalSymbols() {
    return decimalSymbols;
  }


  public int getDecimalGrouping() {
    return decimalGrouping;
  }


  public NdEnvironment getEnvironment() {
    return this;
  }

  public NdExternalClass getExternalClass(String inName) {
    return externalClassRegistry.findByName(inName);
  }

  /**
   * These lookups read the registry that registerExternalClass fills and doCompile clears.
   */
  public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor inClassType) {
    return externalClassRegistry.findByImplementation(inClassType);
  }

  public Object getInternalInfo(NdExternalClass inClass) {
    return externalClassRegistry.getObject(inClass);
  }

  public NdTypeConverter getTypeConverter() {
    return this;
  }

  void registerExternalClass(NdExternalClass inClass, NdType inImpl)
    throws DuplicateExternalClassException {
    externalClassRegistry.register(inClass, inImpl);
  }


  /**
   * Asks only providers that can supply collection classes, stopping at the first non-null answer;
   * returns null when none does.
   */
  private NdExternalClass findExternalCollectionClass2(NdExternalCollectionTypeDescriptor inType)
    throws NdClassImportException {
    NdExternalClass externalClass = null;
    Vector providerVector = classProviders;
    for (int i = 0, n = providerVector.size(); i < n && externalClass == null; ++i) {
      NdExternalClassProvider provider = (NdExternalClassProvider)providerVector.elementAt(i);
      if (provider instanceof NdExternalCollectionClassProvider) {
        externalClass =
          ((NdExternalCollectionClassProvider)provider).findExternalCollectionClass(this, inType);
      }
    }
    return externalClass;
  }


  /**
   * Tries three sources in turn: the implementation of an external class of that name, a built-in
   * type name, then a Java primitive type name; null when none knows the name.
   */
  NdExternalTypeDescriptor resolveTypeDescriptor(String inClassName)
  throws NdClassImportException {
    // first try external class
    NdExternalTypeDescriptor externalTD = null;
    NdExternalClass externalClass = findExternalClass(inClassName);
    if (externalClass != null) {
      externalTD = externalClass.getImplementationClass();
    } else {
      // then try advisor type name
      externalTD = NdAdvisorInternalTypeDescriptor.getAdvisorInternalTypeDescriptor(this, inClassName);
      // lastly try Java primitive type name
      if (externalTD == null) {
        externalTD = NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(inClassName);
      }
    }
    return externalTD;
  }


  /**
   * Returns null unless the name parses as a collection signature whose contained type resolves. A
   * key type is optional; when a key name is present but does not resolve, the keyless descriptor
   * is built instead.
   */
  private NdExternalClass findCollectionClass(String inClassName)
    throws NdClassImportException {
    NdExternalClass extCollectionClass = null;
    // is this name a collection class name?
    Class collectionClass = NdCollection.getCollectionClassForSignature(inClassName);
    if (collectionClass != null) {
      // try to find NdTypeDescriptors for collection components
      String containedName = NdCollection.getContainedTypeNameFromCollectionClassSignature(inClassName);
      String keyName = NdCollection.getKeyTypeNameFromCollectionClassSignature(inClassName);
      NdExternalTypeDescriptor containedTD = resolveTypeDescriptor(containedName);
      NdExternalTypeDescriptor keyTD = (keyName != null) ? resolveTypeDescriptor(keyName) : null;
      // now that we have descriptors for contained and key objects,
      // try to find the external collection class for them
      if (containedTD != null) {
        NdAdvisorExternalJavaCollectionTypeDescriptor collTD =
          keyTD != null ?
            NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(collectionClass, containedTD, keyTD) :
            NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(collectionClass, containedTD);
        extCollectionClass = findExternalCollectionClass2(collTD);
      }
    }
    return extCollectionClass;
  }


  /**
   * Providers see the name first, in order; the name is parsed as a collection signature only when
   * no provider knows it.
   */
  public NdExternalClass findExternalClass(String inClassName)
    throws NdClassImportException {
    NdExternalClass externalClass = null;
    // give providers a shot first
    Vector providerVector = classProviders;
    for (int i = 0, n = providerVector.size(); i < n && externalClass == null; ++i) {
      NdExternalClassProvider provider = (NdExternalClassProvider)providerVector.elementAt(i);
      externalClass = provider.findExternalClass(inClassName);
    }
    if (externalClass == null) {
      externalClass = findCollectionClass(inClassName);
    }
    return externalClass;
  }


  /**
   * Same search as findExternalClass but by implementation descriptor, falling back to collection
   * providers only for collection descriptors.
   */
  public NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor inImpl)
    throws NdClassImportException {
    NdExternalClass extClass = null;
    Vector providerVector = classProviders;
    for (int i = 0, n = providerVector.size(); i < n && extClass == null; ++i) {
      extClass = ((NdExternalClassProvider)providerVector.elementAt(i)).findExternalClassForImplementation(inImpl);
    }
    if (extClass == null && inImpl instanceof NdExternalCollectionTypeDescriptor) {
      extClass = findExternalCollectionClass2((NdExternalCollectionTypeDescriptor)inImpl);
    }
    return extClass;
  }


  /**
   * Starts with a class declared in the rules, else walks the external class and its superclasses
   * until one has an engine class registered; an import failure gives null.
   */
  private NdClass findNdClass(String inClassName) {
    NdClass ndClass = lookupClass(inClassName);
    if (ndClass == null) {
      try {
        NdExternalClass externalClass = findExternalClass(inClassName);
        while (externalClass != null) {
          ndClass = (NdClass)getInternalInfo(externalClass);
          if (ndClass != null) {
            break;
          }
          externalClass = externalClass.getSuperclass();
        }
      } catch (NdClassImportException cix) {
        // ignore
        ndClass = null;
      }
    }
    return ndClass;
  }


  /**
   * Allowed only between runs (ready to run or end of session); returns the new depth, for example
   * 1 after the first push.
   */
  public int pushMapContext() {
    if (state == STATE_READY_TO_RUN ||
        state == STATE_END_OF_SESSION
    ) {
      return (++mapContextDepth);
    } else {
      throw invalidStateError("pushMapContext");
    }
  }


  /**
   * After lowering the depth it calls abortStaleOperations and garbageCollect; garbageCollect
   * asserts life-cycle control, so a pop expects a garbage collection level of 1 or more.
   */
  public int popMapContext() {
    if (state == STATE_READY_TO_RUN ||
        state == STATE_END_OF_SESSION
    ) {
      --mapContextDepth;
      NdBaseObject.assert_(mapContextDepth >= 0);
      NdObject.abortStaleOperations(this);
      garbageCollect();
      return mapContextDepth;
    } else {
      throw invalidStateError("popMapContext");
    }
  }


  int getMapContextDepth() {
    return mapContextDepth;
  }


  /**
   * Resolves the engine class by name and requires it to have an external class. A Java array
   * mapped to a collection class is first wrapped in an NdIndexedCollection of the contained type.
   * Exceptions from inside the mapping are unwrapped: Errors and evaluation exceptions are
   * rethrown as they are, anything else becomes an NdRuntimeException carrying the mapping error
   * text.
   */
  private NdObject mapInstance(String inClassName, Object inExternalObject, boolean inTransient) {
    NdClass ndClass = findNdClass(inClassName);
    if (ndClass == null) {
      throw new IllegalArgumentException(
        NdStrings.getFormatted("IsNotRecognizedAdvisorClass", inClassName)
      );
    }
    NdExternalClass extClass = ndClass.getExternalClass();
    if (extClass == null) {
      throw new IllegalArgumentException(
        NdStrings.getFormatted("DoesNotHaveExternalClass", inClassName)
      );
    }
    if (
      extClass instanceof NdAdvisorExternalJavaClass &&
      inExternalObject.getClass().isArray()
    ) {
      NdExternalTypeDescriptor extClassImplementation =
        extClass.getImplementationClass();
      if (extClassImplementation instanceof NdExternalCollectionTypeDescriptor) {
        inExternalObject =
          new NdIndexedCollection(
            ((NdExternalCollectionTypeDescriptor)extClassImplementation).getContainedTypeDescriptor(),
            inExternalObject
          );
      }
    }
    Object externalObject = null;
    try {
      NdObject ndObject = inTransient ?
        (NdObject)extClass.mapTransientInstance(this, ndClass, inExternalObject) :
        (NdObject)extClass.mapInstance(this, ndClass, inExternalObject);
      return ndObject;
    } catch (InvocationTargetException iox) {
      Throwable cause = iox.getTargetException();
      if (cause instanceof Error) {
        throw (Error)cause;
      } else if (cause instanceof EvaluationException) {
        throw (EvaluationException)cause;
      } else {
        throw new NdRuntimeException(
          cause, NdStrings.getString("MappingError") + cause
        );
      }
    }
  }


  /**
   * Arrays recurse on their component type, so String[][] becomes an indexed collection of an
   * indexed collection of the String descriptor; advisor primitive types get their fixed
   * descriptors, every other class a Java descriptor.
   */
  private NdExternalTypeDescriptor getTypeDescriptorForClass(Class inClass) {
    NdExternalTypeDescriptor typeDesc = null;
    if (inClass.isArray()) {
      NdExternalTypeDescriptor containedTypeDesc = getTypeDescriptorForClass(inClass.getComponentType());
      typeDesc =
        NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(
          indexedCollectionClass != null ? indexedCollectionClass : (indexedCollectionClass = classForName(
            "COM.zenvenix.objects.java.NdIndexedCollection"
          )),
          containedTypeDesc
        );
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType(inClass)) {
      typeDesc = NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(inClass);
    } else {
      typeDesc = NdAdvisorExternalJavaTypeDescriptor.createInstance(inClass);
    }
    return typeDesc;
  }


  /**
   * Walks from the object's runtime class up through its superclasses until a registered external
   * class with an engine class is found; interfaces are never tried. An ArrayList, for example, is
   * tried as ArrayList, AbstractList, AbstractCollection, then Object, and an array class goes
   * straight from itself to Object.
   */
  private NdObject mapObject(Object inExternalObject, boolean inTransient) {
    Object externalObject = null;
    Class objectClass = inExternalObject.getClass();
    NdExternalClass inClass = null;
    Class candidateClass = objectClass;
    while (candidateClass != null && inClass == null) {
      NdExternalTypeDescriptor typeDesc = getTypeDescriptorForClass(candidateClass);
      NdExternalClass maybeClass = getExternalClassForImplementation(typeDesc);
      if (
        maybeClass != null &&
        getInternalInfo(maybeClass) != null
      ) {
        // A match on a collection descriptor means the object itself is an array, so it is wrapped
        // before mapping.
        if (typeDesc instanceof NdExternalCollectionTypeDescriptor) {
          inExternalObject =
            new NdIndexedCollection(
              ((NdExternalCollectionTypeDescriptor)typeDesc).getContainedTypeDescriptor(),
              inExternalObject
            );
        }
        inClass = maybeClass;
      } else {
        candidateClass = candidateClass.getSuperclass();
      }
    }
    if (inClass == null) {
      throw new IllegalArgumentException(
        NdStrings.getFormatted("JavaClassDoesNotHaveExternalClass", objectClass.getName())
      );
    }
    // Mapping then goes back through the by-name path using the class that was found.
    NdObject ndObj = inTransient ?
      mapTransientInstance(inClass.getName(), inExternalObject) :
      mapInstanceOfClass(inClass.getName(), inExternalObject);
    return ndObj;
  }


  final NdObject mapInstanceOfClass(String inClassName, Object inExternalObject) {
    return mapInstance(inClassName, inExternalObject, false);
  }

  final NdObject mapJavaObject(Object inExternalObject) {
    return mapObject(inExternalObject, false);
  }

  public final NdObject mapTransientInstance(String inClassName, Object inExternalObject) {
    return mapInstance(inClassName, inExternalObject, true);
  }

  public final NdObject mapTransientInstance(Object inExternalObject) {
    return mapObject(inExternalObject, true);
  }

  /**
   * Fails through getMappedObject when nothing is mapped, before any abort is attempted.
   */
  final void unmapObject(Object inExternalObject) {
    getAdvisorObject(inExternalObject).abortOperation();
  }

  final NdObject getMappedObject(Object inExternalObject) {
    NdObject ndObject = (NdObject)getExternalObject(inExternalObject);
    if (ndObject == null) {
      throw new IllegalArgumentException(
        NdStrings.getString("NoAdvisorObjectMappedTo")
      );
    }
    return ndObject;
  }

  public NdObject mapExternalObject(String inClassName, Object inExternalObject) {
    return mapInstanceOfClass(inClassName, inExternalObject);
  }

  public NdObject mapExternalObject(Object inExternalObject) {
    return mapJavaObject(inExternalObject);
  }

  public void unmapExternalObject(Object inExternalObject) throws NdUnavailableValueException {
    unmapObject(inExternalObject);
  }

  public NdObject getAdvisorObject(Object inExternalObject) {
    return getMappedObject(inExternalObject);
  }

  public NdAdvisorExternalObjectMapper getObjectMapper() {
    return objectMapper;
  }

  public NdClass getAdvisorClassForImplementation(NdAdvisorInternalTypeDescriptor inImpl) {
    return lookupClass(inImpl.getNdTypeName());
  }

  /**
   * Only boxed Long, Double, Boolean and String count as basic values here; an Integer or Float,
   * for example, matches no branch and gives null, as does any other unlisted class.
   */
  public NdType getValueType(Object inExternal) {
    NdType ndType = null;
    if (inExternal == null) {
      ndType = nullType;
    } else if (inExternal instanceof Boolean) {
      ndType = booleanType;
    } else if (inExternal instanceof Long) {
      ndType = integerType;
    } else if (inExternal instanceof Double) {
      ndType = realType;
    } else if (inExternal instanceof String) {
      ndType = stringType;
    } else if (NdValueException.MISSING_VALUE.getClass().isInstance(inExternal)) {
      ndType = missingValueType; // must check this before $special
    } else if (inExternal instanceof NdValueException) {
      ndType = specialType;
    } else if (inExternal instanceof NdDate) {
      ndType = dateType;
    } else if (inExternal instanceof NdTime) {
      ndType = timeType;
    } else if (inExternal instanceof NdTimestamp) {
      ndType = timestampType;
    } else if (inExternal instanceof NdDuration) {
      ndType = durationType;
    } else if (inExternal instanceof NdMoneyAmount) {
      ndType = moneyType;
    } else if (inExternal instanceof NdObject) {
      ndType = ( (NdObject) inExternal).getNdClass();
    } else if (inExternal instanceof NdType) {
      ndType = typeType;
    }
    return ndType;
  }

  /**
   * Copies into an array one longer, so sources keep their order and earlier indexes never move.
   */
  public void add(RuleSource inBase) {
    RuleSource[] newList = new RuleSource[ruleBases.length + 1];
    System.arraycopy(ruleBases, 0, newList, 0, ruleBases.length);
    newList[ruleBases.length] = inBase;
    ruleBases = newList;
  }
  
  /**
   * Remembers the compiler so convertCompilationMessages can map this source's messages back to
   * ruleflow blocks.
   */
  public void add(RuleSource inBase, RuleflowCompiler inCompiler) {
    add(inBase);
    ruleBaseSources.put(inBase, inCompiler);
  }

  public void add(RuleflowSpec inFlow) {
    RuleflowSpec[] newList = new RuleflowSpec[ruleflows.length + 1];
    System.arraycopy(ruleflows, 0, newList, 0, ruleflows.length);
    newList[ruleflows.length] = inFlow;
    ruleflows = newList;
  }

  /**
   * unitsByName is created by doCompile, so units can be registered only after that point; a label
   * that is already present is an internal error.
   */
  void registerUnit(TypePair inPair) {
    String alias = inPair.getLabel();
    if (unitsByName.get(alias) != null) {
      throw NdBaseObject.internalError("duplicate unit: " + alias);
    }
    unitsByName.put(alias, inPair);
  }


  TypePair findUnit(String inAlias) {
    return (TypePair)unitsByName.get(inAlias);
  }

  public NdType lookupType(String inName) {
    return defaultScript.findType(inName, false);
  }

  /**
   * Compares against each fixed descriptor in turn; the null and object types are not among them,
   * so they give null here.
   */
  public NdType lookupPrimitiveType(NdExternalTypeDescriptor inType) {
    if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN.equals(inType)) {
      return getBooleanTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER.equals(inType)) {
      return getIntegerTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL.equals(inType)) {
      return getRealTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING.equals(inType)) {
      return getStringTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE.equals(inType)) {
      return getDateTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME.equals(inType)) {
      return getTimeTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP.equals(inType)) {
      return getTimestampTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DURATION.equals(inType)) {
      return getDurationTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY.equals(inType)) {
      return getMoneyTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_SPECIAL.equals(inType)) {
      return getSpecialTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MISSING_VALUE.equals(inType)) {
      return getMissingValueTypeInternal();
    } else if (NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID.equals(inType)) {
      return getVoidTypeInternal();
    } else {
      return null;
    }
  }


  /**
   * Order: internal descriptors by name, fixed primitive descriptors, three engine Java classes by
   * exact name (NdType and NdEnumeration both give the type type), and last any registered
   * external class, whose engine class is returned.
   */
  public NdType lookupType(NdExternalTypeDescriptor inImpl) {
    if (inImpl instanceof NdAdvisorInternalTypeDescriptor) {
      return lookupType(((NdAdvisorInternalTypeDescriptor)inImpl).getNdTypeName());
    }
    NdType type = lookupPrimitiveType(inImpl);
    if (type != null) {
      return type;
    }
    if (inImpl instanceof NdExternalJavaType) {
      String className = ((NdExternalJavaType)inImpl).getJavaClass().getName();
      if (className.equals("COM.zenvenix.engines.rules.NdObject")) {
        return getObjectTypeInternal();
      } else if (className.equals("COM.zenvenix.engines.rules.NdType")) {
        return getTypeTypeInternal();
      } else if (className.equals("COM.zenvenix.engines.rules.NdEnumeration")) {
        return getTypeTypeInternal();
      }
    }
    NdExternalClass extClass = getExternalClassForImplementation(inImpl);
    return (extClass != null) ? (NdClass)getInternalInfo(extClass) : null;
  }

  public final NdRuleSet getDefaultRuleSet() {
    return defaultRuleSet;
  }

  public final Script getDefaultScript() {
    return defaultScript;
  }

  public NdFunction lookupFunction(String inName) {
    return defaultScript.lookupFunction(inName, false);
  }

  public NdRuleSet lookupRuleSet(String inName) {
    return defaultScript.lookupRuleSet(inName, false);
  }

  public NdRule lookupRule(String inName) {
    return defaultRuleSet.findRule(inName, false);
  }

  public NdRule[] getRules() {
    return defaultRuleSet.getRules();
  }

  public NdClass lookupClass(String inName) {
    return defaultScript.lookupClass(inName, false);
  }

  public NdObject lookupObject(String inClass, String inName) {
    return defaultScript.lookupClassObject(inClass, inName, false);
  }

  public NdObject lookupStaticObject(String inName) {
    return defaultScript.lookupStaticObject(inName, false);
  }

  public NdClass[] getAllClasses() {
    return defaultScript.getClasses();
  }

  /**
   * Two passes, one to count the non-system classes and one to copy them in order; with 5 classes
   * of which 2 are system, the result holds the other 3.
   */
  public NdClass[] getClasses() {
    int sysCount = 0;
    NdClass[] allClasses = getAllClasses();
    for (int i = 0; i < allClasses.length; ++i) {
      if (!allClasses[i].isSystem()) {
        ++sysCount;
      }
    }
    NdClass[] subClasses = new NdClass[sysCount];
    int k = 0;
    for (int i = 0; i < allClasses.length; ++i) {
      if (!allClasses[i].isSystem()) {
        subClasses[k++] = allClasses[i];
      }
    }
    return subClasses;
  }

  public NdObject[] getStaticObjects() {
    return defaultScript.getStaticObjects();
  }

  public NdPattern lookupPattern(String inName) {
    return defaultRuleSet.findPattern(inName, false);
  }

  public NdVariable lookupVariable(String inName) {
    return defaultScript.lookupVariable(inName, false);
  }

  /**
   * Requires a compile to have set compilationContext. A name unknown as given is converted from a
   * collection display name and tried again, and a found class is created and has its references
   * resolved on the spot. Import and model errors surface as RuntimeExceptions.
   */
  public NdClass tryResolveClass(String inName) {
    NdBaseObject.assert_(compilationContext != null);
    NdClass ndClass = lookupClass(inName);
    if (ndClass == null) {
      try {
        NdExternalClass externalClass = findExternalClass(inName);
        if (externalClass == null) {
          inName = NdCollection.getCollectionNameFromDisplayName(inName);
          if (inName != null) {
            externalClass = findExternalClass(inName);
          }
        }
        if (externalClass != null) {
          ndClass = NdClass.tryCreateExternal(compilationContext, null, inName);
          ndClass.resolveReferences();
        }
      } catch (NdClassImportException cix) {
        throw new RuntimeException(
          NdStrings.getFormattedPair("ErrorResolvingClass", inName, cix)
        );
      } catch (NdModelException whax) {
        throw new RuntimeException(
          NdStrings.getFormattedPair("ErrorResolvingClass", inName, whax)
        );
      }
    }
    return ndClass;
  }

  public NdAgentMain getAgentMain() {
    return agentMain;
  }


  /**
   * Unregisters the previous main as an agent listener when it is one, so a replaced main stops
   * getting agent events.
   */
  private void setAgentMain(NdAgentMain inMain) {
    if (agentMain instanceof RuleAgentListener) {
      removeNdRuleAgentListener((RuleAgentListener)agentMain);
    }
    agentMain = inMain;
  }


  private String getStateName() {
    switch (state) {
      case STATE_NEEDS_COMPILATION:
        return NdStrings.getString("NeedsCompilation");
      case STATE_COMPILED:
        return NdStrings.getString("Compiled");
      case STATE_READY_TO_RUN:
        return NdStrings.getString("ReadyToRun");
      case STATE_RUNNING:
        return NdStrings.getString("Running");
      case STATE_STOPPED:
        return NdStrings.getString("Stopped");
      case STATE_ERROR:
        return NdStrings.getString("Error");
      case STATE_END_OF_SESSION:
        return NdStrings.getString("EndOfSession");
      default:
        return NdStrings.getString("UnknownState");
    }
  }

  /**
   * Builds the error without throwing it, so callers write throw invalidStateError(...) and the
   * compiler sees the branch end.
   */
  private RuntimeException invalidStateError(String inProhibitedOp) {
    return internalError(
      NdStrings.getFormattedPair("InvalidAgentStateFor",
                                 inProhibitedOp,
                                 getStateName())
    );
  }


  private void checkNotRunning(String inProhibitedOp) {
    if (state == STATE_RUNNING) {
      throw invalidStateError(inProhibitedOp);
    }
  }


  /**
   * Returns in every state except needs-compilation and error, and throws in those two.
   */
  void checkLoadAllowed(String inProhibitedOp) {
    if (state != STATE_NEEDS_COMPILATION && state != STATE_ERROR) {
      return;
    }
    throw invalidStateError(inProhibitedOp);
  }


  public NdCompilationException getCompilationException() {
    return compilationErrors;
  }


  /**
   * Returns the stored exception itself, viewed as diagnostics, when it holds any warning;
   * otherwise null.
   */
  public NdCompilationDiagnostics getCompilationWarnings() {
    return compilationErrors.getWarningCount() > 0 ? (NdCompilationDiagnostics)compilationErrors : null;
  }


  /**
   * Flattens each source's compiled entries in rule base order, built-in base first.
   */
  private Vector collectRuleBaseEntries() {
    Vector entries = new Vector();
    for (int i = 0; i < ruleBases.length; ++i) {
      for (int j = 0, m = ruleBases[i].getCompiled().size(); j < m; ++j) {
        entries.addElement(ruleBases[i].getCompiled().elementAt(j));
      }
    }
    return entries;
  }


  /**
   * Resolves every type on the linked list, recording each failure instead of stopping, then
   * throws once if any error was recorded.
   */
  public void initTypeInternals(RuleCompilerBase inContext)
    throws NdCompilationException {
    for (NdType type = firstType; type != null; type = type.getLinkedType()) {
      try {
        type.resolveReferences();
      } catch (NdModelException whax) {
        inContext.addErrorFrom(whax);
      }
    }
    inContext.throwIfErrors();
  }


  /**
   * Returns a declared class, else creates one from an external class of that name in the built-in
   * rule base's frame context; null when neither exists.
   */
  private NdClass findOrImportClass(RuleCompilerBase inContext, String inClassName)
    throws NdClassImportException, NdModelException {
    NdClass ndClass = null;
    ndClass = lookupClass(inClassName);
    if (ndClass != null) {
      return ndClass;
    }
    NdExternalClass extClass = findExternalClass(inClassName);
    if (extClass != null) {
      ndClass = NdClass.tryCreateExternal(inContext,
                                          new FrameContext(builtInRuleBase, 1, 0, 0),
                                          inClassName);
    }
    return ndClass;
  }


  /**
   * Prefers an external class for the actual built-ins support object's class and falls back to
   * the NdBuiltIns class. The built-ins class and the control event class are imported and marked
   * system, which keeps them out of getClasses.
   */
  private void importBuiltInsClasses(RuleCompilerBase inContext) {
    try {
      builtInsExternalClass = findExternalClassForImplementation(
        NdAdvisorExternalJavaTypeDescriptor.createInstance(
          getBuiltInsSupport().getClass()
        )
      );
      if (builtInsExternalClass == null) {
        builtInsExternalClass = findExternalClassForImplementation(
          NdAdvisorExternalJavaTypeDescriptor.createInstance( builtInsClass != null ? builtInsClass : (builtInsClass = classForName(
            "COM.zenvenix.engines.rules.NdBuiltIns"
          )) ));
      }
      findOrImportClass(inContext, builtInsExternalClass.getName()).setSystem(true);
      findOrImportClass(inContext, "NdAdvisorControlEvent").setSystem(true);
      // Imported without the system mark, so it stays visible in getClasses.
      findOrImportClass(inContext, "Enumeration");
    } catch (NdClassImportException cix) {
      throw new RuntimeException(
        NdStrings.getString("ErrorImportingBuiltInsSupport") + cix
      );
    } catch (NdModelException whax) {
      throw new RuntimeException(
        NdStrings.getString("ErrorImportingBuiltInsSupport") + whax
      );
    }
  }


  /**
   * Runs the whole build: every source compiles first, and any error stops before the engine is
   * touched. Only then are counters, items and the class registry cleared, a new Rete engine and
   * compile context created, built-ins imported, all entries loaded and the network prepared.
   * State reaches compiled only after loading succeeds.
   */
  private void doCompile()
    throws NdCompilationException, NdResourceException {
    checkNotRunning("compile");
    // State stays at needs compilation on any early throw, so initialize and execute refuse to run
    // half-built rules.
    state = STATE_NEEDS_COMPILATION;
    compilationErrors = new NdCompilationException();
    if (ruleflows.length != 0) {
      ruleflows = new RuleflowSpec[0];
    }
    setAgentMain(null);
    // Listeners get event 9 carrying the new, still empty diagnostics object.
    notifyAgentListeners(9, compilationErrors);
    RuleflowEngine flowEngine = null;
    if (ruleflows.length != 0) {
      flowEngine = new RuleflowEngine(ruleflows, compilationErrors);
      addNdRuleAgentListener(flowEngine);
      flowEngine.setKeepAlive((projectResource.getFlowOptions() & 2L) != 0L);
      if (compilationErrors.getErrorCount() > 0) {
        state = STATE_NEEDS_COMPILATION;
        throw compilationErrors;
      }
      setAgentMain(flowEngine);
    }
    for (int i = 0; i < ruleBases.length; ++i) {
      ruleBases[i].compile(compilationErrors);
    }
    if (compilationErrors.getErrorCount() > 0) {
      throw compilationErrors;
    }
    // Per-compile numbering restarts here, so rule, variable, function and pattern ids begin at 1
    // again.
    unitsByName = new Hashtable();
    firstType = null;
    lastType = null;
    loadedRuleCount = 0;
    variableCounter = 0;
    functionCounter = 0;
    patternCounter = 0;
    for (int i = 0; i < ruleBases.length; ++i) {
      ruleBases[i].clearItems();
    }
    // Cleared so classes registered by a previous compile do not clash as duplicates when they are
    // registered again.
    externalClassRegistry.clear();
    reteEngine = new ReteEngine(this);
    compilationContext = new RuleCompileContext(this, compilationErrors);
    importBuiltInsClasses(compilationContext);
    new RuleSetLoader(compilationContext, collectRuleBaseEntries()).compileAll();
    reteEngine.prepare();
    state = STATE_COMPILED;
    // Event 2 announces the compiled state together with the diagnostics.
    notifyAgentListeners(2, compilationErrors);
    if (flowEngine != null) {
      flowEngine.checkRuleflows(compilationErrors);
    }
    if (compilationErrors.getErrorCount() > 0) {
      state = STATE_NEEDS_COMPILATION;
      throw compilationErrors;
    } else if (compilationErrors.getWarningCount() > 0) {
      // Warnings alone do not fail the compile; their messages are still rewritten for ruleflow
      // sources.
      convertCompilationMessages(compilationErrors);
    }
    runGarbageCollection();
    // With either index optimization bit set, sources are invalidated after loading and memory is
    // collected again.
    if (hasIndexOptimizations()) {
      finishRuleBases();
      runGarbageCollection();
    }
  }


  /**
   * Messages with flag 1 that come from a read-only source are rewritten as ruleflow messages
   * pointing at the block holding the reported line, using the compiler recorded by
   * add(RuleSource, RuleflowCompiler). A new exception is built only when something was rewritten;
   * either way the result replaces compilationErrors.
   */
  private void convertCompilationMessages(NdCompilationException inSource) {
    ResourceFormat[] sourceMsgs = inSource.getMessages();
    ResourceFormat[] destMsgs = new ResourceFormat[sourceMsgs.length];
    boolean isChanged = false;
    for (int i = 0; i < sourceMsgs.length; ++i) {
      if (sourceMsgs[i].getFlags() == 1) {
        CompilerMessage msg = (CompilerMessage)sourceMsgs[i];
        RuleSource ruleBase = msg.getFile();
        if (ruleBase.isReadOnly()) {
          RuleflowCompiler compiler =(RuleflowCompiler)ruleBaseSources.get(ruleBase);
          NdBlock inBlock = compiler.blockForLine(msg.getLine());
          destMsgs[i] = new RuleflowMessage(compiler.getRootBlock(),
                                            inBlock,
                                            msg.getFormatName(),
                                            msg.getFormatCode());
          isChanged = true;
        } else {
          destMsgs[i] = sourceMsgs[i];
        }
      } else {
        destMsgs[i] = sourceMsgs[i];
      }
    }
    if (isChanged) {
      NdCompilationException modified = new NdCompilationException();
      for (int i = 0; i < destMsgs.length; ++i) {
        modified.addMessage(destMsgs[i]);
      }
      inSource = modified;
    }
    compilationErrors = inSource;
  }


  /**
   * Collects, runs finalizers, then collects again so objects released by finalizers are reclaimed
   * in the same call.
   */
  private void runGarbageCollection() {
    Runtime rt = Runtime.getRuntime();
    rt.gc();
    rt.runFinalization();
    rt.gc();
  }


  void finishRuleBases() {
    for (int i = 0; i < ruleBases.length; ++i) {
      ruleBases[i].invalidate();
    }
  }


  /**
   * Resets the limit counter, then on any failure clears the agent main and sends event 10. Limit
   * errors also drop the engine and surface as plain RuntimeExceptions with the same message;
   * compilation errors are rewritten and rethrown as the stored exception; other runtime errors
   * also reach error listeners.
   */
  public void compile() throws NdCompilationException, NdResourceException {
    try {
      limitCounter = 0;
      doCompile();
    } catch (CodedError limX) {
      setAgentMain(null);
      notifyAgentState(10);
      reteEngine = null;
      // convert to runtime exception
      throw new RuntimeException(limX.getMessage());
    } catch (NdCompilationException cx) {
      setAgentMain(null);
      notifyAgentState(10);
      convertCompilationMessages(cx);
      throw compilationErrors;
    } catch (RuntimeException rx) {
      setAgentMain(null);
      notifyAgentState(10);
      notifyErrorEvent(rx);
      throw rx;
    }
  }

  /**
   * Counts in both limit modes; with a limit of 3, the fourth call throws CodedError. In any other
   * mode it never throws.
   */
  void checkCompileLimit() {
    if (limitMode == MODE_LIMITED || limitMode == MODE_COUNTED) {
      if (++limitCounter > limitValue) {
        throw new CodedError(limitMode, limitValue);
      }
    }
  }


  /**
   * This check and the two after it act alike: they count and throw only in counted mode, sharing
   * limitCounter with the compile check.
   */
  void checkUsageLimit() {
    if (limitMode == MODE_COUNTED && ++limitCounter > limitValue) {
      throw new CodedError(MODE_COUNTED, limitValue);
    }
  }


  void checkStepLimit() {
    if (limitMode == MODE_COUNTED && ++limitCounter > limitValue) {
      throw new CodedError(MODE_COUNTED, limitValue);
    }
  }


  void checkCountLimit() {
    if (limitMode == MODE_COUNTED && ++limitCounter > limitValue) {
      throw new CodedError(MODE_COUNTED, limitValue);
    }
  }


  /**
   * Refreshes queued objects first, then propagates scheduled ones; the result is true only when
   * something was scheduled.
   */
  public boolean flushChanges(RuleActivation inContext) {
    flushPendingObjects(inContext);
    return propagatePendingObjects(inContext);
  }


  public Agenda getDefaultAgenda() {
    NdBaseObject.assert_(defaultAgenda != null);
    return defaultAgenda;
  }


  /**
   * Steps propagation while state stays running; a false step stops the engine and ends the
   * session, while stop() ends the loop with state stopped. Exit requests pass through unchanged,
   * and other failures set the error state and reach error listeners.
   */
  public void applyDefaultRuleSet() {
    if (defaultRuleSet == null) {
      state = STATE_ERROR;
      throw new RuntimeException(
        NdStrings.getString("ErrorExecutingDefaultRun")
      );
    }
    while (state == STATE_RUNNING) {
      try {
        if (!defaultRuleSet.stepPropagation(defaultAgenda)) {
          reteEngine.stop();
          state = STATE_END_OF_SESSION;
          break;
        }
      } catch (NdExitRuntimeException xa) {
        throw xa;
      } catch (EvaluationException wah) {
        state = STATE_ERROR;
        notifyErrorEvent(wah);
        throw wah;
      } catch (RuntimeException rx) {
        state = STATE_ERROR;
        notifyErrorEvent(rx);
        throw rx;
      }
    }
  }


  /**
   * Precedence: the agent main, then the external event loop when class event handlers are pushed,
   * then the default rule set.
   */
  void runAgentEntry() {
    NdAgentMain agentMain = this.agentMain;
    if (agentMain != null) {
      agentMain.run(this);
    } else if (classEventHandlers != null) {
      processEventLoop();
    } else {
      applyDefaultRuleSet();
    }
  }


  /**
   * Lets the agent run on a thread; an exit request simply ends the call.
   */
  public void run() {
    try {
      execute();
    } catch (NdExitException xa) {
    }
  }


  /**
   * Runs from ready, stopped, error or end of session. A function named main with signature
   * main()->void is searched among the overloads and wins over the agent main; with neither, the
   * default rule set runs in a second phase. Exit runtime exceptions become the checked
   * NdExitException.
   */
  public void execute() throws NdExitException {
    exitRequested = false;
    if (state == STATE_NEEDS_COMPILATION ||
        state == STATE_COMPILED ||
        state == STATE_RUNNING) {
      throw invalidStateError("run");
    }
    state = STATE_RUNNING;
    notifyAgentState(4);
    boolean runDefault = false;
    try {
      NdFunctionalItem main = null;
      for (NdFunctionalItem func = defaultScript.lookupFunction(MAIN_FUNCTION_NAME, true);
           func != null;
           func = func.getNextOverload()) {
        if (func instanceof NdFunction && func.getSignatureString().equals(MAIN_SIGNATURE)) {
          main = (NdFunction)func;
          break;
        }
      }
      NdAgentMain agentMain = this.agentMain;
      if (main != null) {
        try {
          main.invoke(new Object[]{});
          if (controlAutoCollect()) {
            garbageCollect();
          }
        } catch (NdValueException vx) {
          // do nothing
        }
        state = STATE_END_OF_SESSION;
      } else if (agentMain != null) {
        agentMain.run(this);
        if (controlAutoCollect()) {
          garbageCollect();
        }
        state = STATE_END_OF_SESSION;
      } else {
        runDefault = true;
      }
    } catch (NdExitRuntimeException xa) {
      throw new NdExitException();
    } catch (EvaluationException wah) {
      state = STATE_ERROR;
      notifyErrorEvent(wah);
      throw wah;
    } catch (RuntimeException rx) {
      state = STATE_ERROR;
      notifyErrorEvent(rx);
      throw rx;
    }
    // Event 5 is sent whenever the first phase completed, whether or not the default run then
    // fails.
    try {
      if (runDefault) {
        applyDefaultRuleSet();
      }
    } catch (NdExitRuntimeException xa) {
      throw new NdExitException();
    } finally {
      notifyAgentState(5);
    }
  }

  /**
   * Needs a compiled agent that is not running. It resets, starts the engine, maps the built-ins
   * support object as a system object, enables event handlers and builds frames for the script and
   * the default rule set, whose evaluation gives the default agenda. The external exception
   * manager is created only after success, since reset clears it.
   */
  public void initialize() {
    if (state == STATE_NEEDS_COMPILATION ||
        state == STATE_RUNNING) {
      throw invalidStateError("initialize");
    }
    try {
      reset();
      reteEngine.start();
      RuleActivation root = RuleActivation.createRoot(this);
      builtInsExternalObject = (NdExternalObject)mapExternalObject(
        builtInsExternalClass.getName(),
        getBuiltInsSupport()
      );
      ( (NdObject) builtInsExternalObject).setSystem(true);
      defaultScript.enableEventHandlers();
      defaultScript.instantiateFrame(root);
      RuleActivation inContext = root.withFunction(defaultRuleSet, new Object[]{}, null);
      defaultRuleSet.instantiateFrame(inContext);
      defaultAgenda = defaultRuleSet.beginEvaluation(inContext);
      state = STATE_READY_TO_RUN;
    } catch (NdExitRuntimeException xa) {
      throw xa;
    } catch (EvaluationException wah) {
      state = STATE_ERROR;
      notifyErrorEvent(wah);
      throw wah;
    } catch (RuntimeException rx) {
      state = STATE_ERROR;
      notifyErrorEvent(rx);
      throw rx;
    }
    externalExceptionManager = new NdExternalExceptionManager(this);
    notifyAgentState(3);
  }

  /**
   * Refused while running; sends event 6 before and event 7 after. The agenda, activation, pending
   * queues, counts and type references are cleared, and a fresh object map is installed before the
   * old wrappers are reset and the old table emptied.
   */
  public void reset() {
    if (state == STATE_RUNNING) {
      throw invalidStateError("reset");
    }
    notifyAgentState(6);
    defaultAgenda = null;
    if (reteEngine != null) {
      reteEngine.reset();
    }
    if (currentContext != null) {
      currentContext = null;
    }
    pendingObjectsHead = null;
    pendingObjectsTail = null;
    pendingObjects = new Vector();
    propagateLevel = 0;
    objectCreateCount = 0;
    objectDeleteCount = 0;
    updateCount = 0;
    for (NdType type = firstType; type != null; type = type.getLinkedType()) {
      type.clearReferences();
    }
    // Dropping the handler stack means runAgentEntry no longer picks the event loop until handlers
    // are pushed again.
    classEventHandlers = null;
    NdHashtable oldObjectMap = externalObjectMap;
    externalObjectMap = createObjectMap();
    for (Enumeration enumeration = oldObjectMap.elements(); enumeration.hasMoreElements();) {
      ((NdExternalObject)enumeration.nextElement()).reset(this);
    }
    oldObjectMap.clear();
    externalExceptionManager = null;
    if (externalEventManager != null) {
      externalEventManager.resetRequestsChannel();
    }
    exitRequested = false;
    notifyAgentState(7);
  }

  /**
   * Only a running agent moves to stopped; other states are kept. The default run loop notices on
   * its next check.
   */
  public void stop() {
    if (state == STATE_RUNNING) {
      state = STATE_STOPPED;
    }
  }

  /**
   * Stops and unwinds by throwing; execute turns this into NdExitException, and the default run
   * loop passes it through.
   */
  public void exit() {
    stop();
    throw new NdExitRuntimeException();
  }

  /**
   * Only sets a flag; the next rule, functional item, statement or ruleflow event calls exit() on
   * the thread doing the work.
   */
  public void requestExit() {
    exitRequested = true;
  }

  public boolean isExitRequested() {
    return exitRequested;
  }

  public boolean isRunning() {
    return (state == STATE_RUNNING) ? true : false;
  }

  /**
   * Concatenates frame descriptions from the current activation outward and prints them through
   * the execution handlers; prints an empty string when no activation is current.
   */
  public void dumpStack() {
    String dump = "";
    for (ActivationFrame frame = getCurrentStackFrame();
         frame != null;
         frame = frame.next()
    ) {
      dump += frame.describe();
    }
    print(dump);
  }


  public SpecialType getVoidType() {
    return voidType;
  }


  public BasicType getBooleanType() {
    return booleanType;
  }


  public BasicType getIntegerType() {
    return integerType;
  }


  public BasicType getRealType() {
    return realType;
  }


  public BasicType getStringType() {
    return stringType;
  }


  public AbstractClassDefinition getObjectClass() {
    return objectClass;
  }


  public AbstractClassDefinition getGlobalsInstance() {
    return defaultScript.getFrameClass();
  }

  public NdType getTypeByName(String inName) {
    return defaultScript.findType(inName, true);
  }

  /**
   * Skips index 0, the built-in base, so an agent with two loaded sources returns an array of two.
   */
  public RuleSource[] getRuleBases() {
    RuleSource[] layers = new RuleSource[ruleBases.length - 1];
    System.arraycopy(ruleBases, 1, layers, 0, layers.length);
    return layers;
  }

  public RuleflowSpec[] getRuleflows() {
    RuleflowSpec[] specs = new RuleflowSpec[ruleflows.length];
    System.arraycopy(ruleflows, 0, specs, 0, specs.length);
    return specs;
  }

  /**
   * Same offset as getRuleBases: resource i comes from rule base i + 1.
   */
  public NdRuleBaseResource[] getRuleBaseResources() {
    NdRuleBaseResource[] resources = new NdRuleBaseResource[ruleBases.length - 1];
    for (int i = 0, n = resources.length; i < n; ++i) {
      resources[i] = ruleBases[i + 1].getResource();
    }
    return resources;
  }

  /**
   * Includes the built-in base at index 0, unlike getRuleBases.
   */
  RuleSource[] copyRuleBases() {
    RuleSource[] layers = new RuleSource[ruleBases.length];
    System.arraycopy(ruleBases, 0, layers, 0, layers.length);
    return layers;
  }

  public void setExecutionHandlers(NdExecutionHandlers inHandlers) {
    executionHandlers = inHandlers;
  }


  public NdExecutionHandlers getExecutionHandlers() {
    return executionHandlers;
  }


  public void setBuiltInsSupport(NdBuiltIns inSupport) {
    builtInsSupport = inSupport;
  }


  public NdBuiltIns getBuiltInsSupport() {
    return builtInsSupport;
  }


  public NdExternalClass getBuiltInsSupportExternalClass() {
    return builtInsExternalClass;
  }


  public NdExternalObject getBuiltInsSupportExternalObject() {
    return builtInsExternalObject;
  }


  public void print(String inText) {
    executionHandlers.print(inText);
  }


  public boolean promptBoolean(String inPrompt) throws NdValueException {
    return executionHandlers.promptBoolean(inPrompt);
  }


  public String promptString(String inPrompt) throws NdValueException {
    return executionHandlers.promptString(inPrompt);
  }

  /**
   * An answer that names no item makes the lookup return -1, which becomes a runtime error.
   */
  public long promptEnumerationItem(NdEnumeration inEnumeration, String inPrompt)
    throws NdValueException {
    String[] items = inEnumeration.getEnumerationItemNames();
    String itemName = executionHandlers.promptEnumerationItem(items, inPrompt);
    long item = inEnumeration.lookupEnumerationItem(itemName);
    if (item == -1L) {
      throw new NdRuntimeException(
        NdEnumeration.enumerationValueError(itemName)
      );
    }
    return item;
  }

  public long promptInteger(String inPrompt) throws NdValueException {
    return executionHandlers.promptInteger(inPrompt);
  }

  public double promptReal(String inPrompt) throws NdValueException {
    return executionHandlers.promptReal(inPrompt);
  }

  public NdObject promptObject(NdType inType, String inPrompt) throws NdValueException {
    return executionHandlers.promptObject(inType, inPrompt);
  }

  public void ignore(Object inExternalObject) {
  }

  public void addRuleListener(RuleAgendaListener inListener) {
    ruleListeners.addElement(inListener);
  }


  public void removeRuleListener(RuleAgendaListener inListener) {
    ruleListeners.removeElement(inListener);
  }


  /**
   * A pending exit request is acted on first, before any listener runs. Listeners run over a copy,
   * and one removed by an earlier listener during the same pass is skipped by the contains check.
   */
  public void notifyRuleEvent(NdRuleAgendaEntry entry, int inType) {
    if (exitRequested) {
      exit();
    }
    if (ruleListeners.size() == 0) {
      return;
    }
    Vector vector = (Vector)ruleListeners.clone();
    for (int i = 0; i < vector.size(); ++i) {
      RuleAgendaListener listener = (RuleAgendaListener)vector.elementAt(i);
      if (ruleListeners.contains(listener)) {
        listener.ruleEvent(entry, inType);
      }
    }
  }

  public void addFunctionalItemListener(FunctionalItemListener inListener) {
    functionalItemListeners.addElement(inListener);
  }


  public void removeFunctionalItemListener(FunctionalItemListener inListener) {
    functionalItemListeners.removeElement(inListener);
  }


  /**
   * Checks for exit the same way; the event object is built only when someone listens, and all
   * listeners share it.
   */
  void fireFunctionalItemEvent(NdFunctionalItem inItem,
                               int inType,
                               Object[] inParameters,
                               Object inResult) {
    if (exitRequested) {
      exit();
    }
    if (functionalItemListeners.size() == 0) {
      return;
    }
    FunctionalItemEvent event = new FunctionalItemEvent(this, inItem, inType, inParameters, inResult);
    Vector vector = (Vector)functionalItemListeners.clone();
    for (int i = 0; i < vector.size(); ++i) {
      FunctionalItemListener listener = (FunctionalItemListener)vector.elementAt(i);
      if (functionalItemListeners.contains(listener)) {
        listener.functionalItemEvent(event);
      }
    }
  }

  public void addStatementListener(StatementListener inListener) {
    statementListeners.addElement(inListener);
  }


  public void removeStatementListener(StatementListener inListener) {
    statementListeners.removeElement(inListener);
  }


  /**
   * Statements without a frame are not reported, and listeners always receive event code 4
   * whatever the statement is.
   */
  void fireStatementEvent(RuleActivation inContext, Statement inExpr) {
    if (exitRequested) {
      exit();
    }
    if (inExpr.getFrame() == null || statementListeners.size() == 0) {
      return;
    }
    Vector listenerVector = (Vector)statementListeners.clone();
    for (int i = 0; i < listenerVector.size(); ++i) {
      StatementListener listener = (StatementListener)listenerVector.elementAt(i);
      if (statementListeners.contains(listener)) {
        listener.statementEvent(inContext, inExpr, 4);
      }
    }
    return;
  }

  /**
   * Has effect only when an agent main is set, which is treated as a RuleflowEngine.
   */
  public void addRuleflowListener(RuleflowListener inListener) {
    RuleflowEngine flowEngine = (RuleflowEngine)agentMain;
    if (flowEngine != null) {
      flowEngine.addListener(inListener);
    }
  }


  public void removeRuleflowListener(RuleflowListener inListener) {
    RuleflowEngine flowEngine = (RuleflowEngine)agentMain;
    if (flowEngine != null) {
      flowEngine.removeListener(inListener);
    }
  }

  public void addNdErrorListener(NdErrorListener inListener) {
    errorListeners.addElement(inListener);
  }


  public void removeNdErrorListener(NdErrorListener inListener) {
    errorListeners.removeElement(inListener);
  }


  /**
   * Copies the listener vector before dispatch, like the other notify methods, and builds one
   * event for all listeners.
   */
  public void notifyErrorEvent(Throwable inError) {
    if (errorListeners.size() == 0) {
      return;
    }
    NdErrorEvent event = new NdErrorEvent(this, inError);
    Vector vector = (Vector)errorListeners.clone();
    for (int i = 0; i < vector.size(); ++i) {
      NdErrorListener listener = (NdErrorListener)vector.elementAt(i);
      if (errorListeners.contains(listener)) {
        listener.errorEvent(event);
      }
    }
  }

  /**
   * The first trace listener makes the agent listen to its own statement, rule, functional item
   * and ruleflow events, which it turns into trace events; the last removal undoes this, so
   * untraced runs do no trace work.
   */
  public void addNdTraceListener(NdTraceListener inListener) {
    traceListeners.addElement(inListener);
    if (traceListeners.size() == 1) {
      addStatementListener(this);
      addRuleListener(this);
      addFunctionalItemListener(this);
      addRuleflowListener(this);
    }
  }

  public void addTraceListener(NdTraceListener inListener) {
    addNdTraceListener(inListener);
  }


  public void removeNdTraceListener(NdTraceListener inListener) {
    traceListeners.removeElement(inListener);
    if (traceListeners.size() == 0) {
      removeStatementListener(this);
      removeRuleListener(this);
      removeFunctionalItemListener(this);
      removeRuleflowListener(this);
    }
  }

  public void removeTraceListener(NdTraceListener inListener) {
    removeNdTraceListener(inListener);
  }


  private void fireTraceEvent(NdTraceEvent inEvent) {
    // if listener adds or removes itself, make sure we don't get a concurrent modification exception
    Vector vector = (Vector)traceListeners.clone();
    for (int i = 0; i < vector.size(); ++i) {
      NdTraceListener listener = (NdTraceListener)vector.elementAt(i);
      if (traceListeners.contains(listener)) {
        listener.traceEvent(inEvent);
      }
    }
  }


  /**
   * Items from read-only rule bases are treated as system code and kept out of statement and
   * functional item traces; a null item counts as user code.
   */
  private boolean isSystemItem(NdFunctionalItem inItem) {
    if (inItem == null) {
      return false;
    }
    return inItem.getRuleBase().isReadOnly();
  }


  public void statementEvent(RuleActivation inContext, Statement inExpr, int inEvent) {
    if (traceListeners.size() > 0 &&
        !isSystemItem(inContext.getFunctionalItem())
    ) {
      fireTraceEvent(new NdTraceEvent(this, inContext, inExpr, inEvent));
    }
  }


  /**
   * Rule events are traced without the system filter.
   */
  public void ruleEvent(NdRuleAgendaEntry entry, int inType) {
    if (traceListeners.size() > 0) {
      fireTraceEvent(new NdTraceEvent(this, entry, inType));
    }
  }


  public void functionalItemEvent(FunctionalItemEvent inEvent) {
    if (traceListeners.size() > 0 &&
        !isSystemItem(inEvent.getItem())
    ) {
      fireTraceEvent(new NdTraceEvent(inEvent));
    }
  }


  /**
   * Ruleflow events also honour a pending exit request before tracing.
   */
  public void ruleflowEvent(RuleflowEvent inEvent) {
    if (exitRequested) {
      exit();
    }
    if (traceListeners.size() > 0) {
      fireTraceEvent(new NdTraceEvent(this, inEvent));
    }
  }


  public void addNdRuleAgentListener(RuleAgentListener inListener) {
    agentListeners.addElement(inListener);
  }


  public void removeNdRuleAgentListener(RuleAgentListener inListener) {
    agentListeners.removeElement(inListener);
  }


  private void notifyAgentState(int inType) {
    notifyAgentListeners(inType, null);
  }


  /**
   * Sends nothing when no listener is registered; otherwise one event object is shared by all
   * listeners.
   */
  private void notifyAgentListeners(int inType, Object inData) {
    if (agentListeners.size() == 0) {
     return;
    }
    Vector vector = (Vector)agentListeners.clone();
    RuleAgentEvent event = new RuleAgentEvent(this, inType, inData);
    for (int i = 0; i < vector.size(); ++i) {
      RuleAgentListener listener = (RuleAgentListener)vector.elementAt(i);
      if (agentListeners.contains(listener)) {
        listener.ruleAgentEvent(event);
      }
    }
  }

  RuleActivation getCurrentContext() {
    return currentContext;
  }

  /**
   * Returns the bindings of the current activation, or null when none is current.
   */
  Statement getCurrentStatement() {
    return currentContext == null ? null : currentContext.getBindings();
  }

  public ActivationFrame getCurrentStackFrame() {
    return currentContext == null ? null : new ActivationFrame(currentContext);
  }

  public RuleActivation getCurrentEvalCx() {
    return getCurrentContext();
  }

  /**
   * These return empty arrays rather than null when the agenda or engine does not exist yet.
   */
  public NdRuleAgendaEntry[] getRuleAgendaEntries() {
    return defaultAgenda == null ?
              new NdRuleAgendaEntry[0] :
              defaultAgenda.toArray();
  }


  public PropertyRef[] getNeededAgendaEntries()  {
    return reteEngine == null ?
      new PropertyRef[0] :
      reteEngine.getRightRoots();
  }


  public PropertyRef[] getChangedAgendaEntries()  {
    return reteEngine == null ?
      new PropertyRef[0] :
      reteEngine.getLeftRoots();
  }

  public RuleSource loadRuleBase(File inFile) throws NdResourceException {
    return loadRuleBase(new NdFileRuleBaseResource(inFile));
  }


  /**
   * Text sources become rule sources only and are not added to the project; any load drops the
   * agent back to needs compilation.
   */
  public RuleSource loadRuleBase(String inText) throws NdResourceException {
    checkNotRunning("loadRuleBase");
    state = STATE_NEEDS_COMPILATION;
    RuleSource newBase = new RuleSource(this, new NdStringRuleBaseResource());
    newBase.setText(inText);
    add(newBase);
    return newBase;
  }


  public RuleSource loadRuleBase(URL inURL) throws NdResourceException {
    return loadRuleBase(new NdURLRuleBaseResource(inURL));
  }


  /**
   * Unlike text, a resource is also recorded in the project resource.
   */
  public RuleSource loadRuleBase(NdRuleBaseResource inResource)
    throws NdResourceException {
    checkNotRunning("loadRuleBase");
    state = STATE_NEEDS_COMPILATION;
    RuleSource newBase = new RuleSource(this, inResource);
    add(newBase);
    projectResource.addResource(inResource);
    return newBase;
  }

  /**
   * Registers at once only after loadProject; before that, loadProject picks the resource up from
   * the project's list.
   */
  public void addResource(NdResource inResource) {
    projectResource.addResource(inResource);
    if (projectLoaded) {
      registerResource(inResource);
    }
  }

  /**
   * Rule base resources not already loaded become rule sources and class provider resources add
   * their provider. A resource that is also an agent listener is registered as one too.
   */
  private void registerResource(NdResource inResource) {
    if (inResource instanceof NdRuleBaseResource) {
      if (!hasRuleBaseFor((NdRuleBaseResource)inResource)) {
        add(new RuleSource(this, (NdRuleBaseResource)inResource));
      }
    } else if (inResource instanceof NdClassProviderResource) {
      addExternalClassProvider(
        ((NdClassProviderResource)inResource).getClassProvider()
      );
    }
    if (inResource instanceof RuleAgentListener) {
      addNdRuleAgentListener((RuleAgentListener)inResource);
    }
  }

  /**
   * Compares resources by reference, so an equal but distinct resource object still becomes its
   * own source.
   */
  private boolean hasRuleBaseFor(NdRuleBaseResource inResource) {
    for (int i = 0; i < ruleBases.length; ++i) {
      if (ruleBases[i].getResource() == inResource) {
        return true;
      }
    }
    return false;
  }

  /**
   * Allowed once per agent and not while running; registers each project resource in order, then
   * sends event 1.
   */
  public void loadProject() throws NdResourceException {
    checkNotRunning("loadProject");
    if (projectResource == null) {
      throw new NdResourceException(
        NdStrings.getString("RuleAgentHasNoProjectResource")
      );
    }
    if (projectLoaded) {
      throw new NdResourceException(
        NdStrings.getString("RuleAgentProjectAlreadyLoaded")
      );
    }
    state = STATE_NEEDS_COMPILATION;
    NdResource[] resources = projectResource.getResources();
    for (int i = 0; i < resources.length; ++i) {
      registerResource(resources[i]);
    }
    notifyAgentState(1);
    projectLoaded = true;
  }


  public NdProjectResource getProjectResource() {
    return projectResource;
  }


  /**
   * A project can be set only on an agent that has none.
   */
  public void setProjectResource(NdProjectResource inResource) throws NdResourceException {
    if (projectResource != null) {
      throw new NdResourceException(
        NdStrings.getString("RuleAgentAlreadyHasProjectResource")
      );
    }
    projectResource = inResource;
  }

  public void runProject()
    throws NdCompilationException, FileNotFoundException, IOException, NdResourceException {
    try {
      executeProject();
    } catch (NdExitException xa) {
    }
  }


  /**
   * The full life cycle in its required order: load, compile, initialize, execute.
   */
  public void executeProject()
    throws NdCompilationException, FileNotFoundException, IOException, NdResourceException, NdExitException {
    loadProject();
    compile();
    initialize();
    execute();
  }

  public void setLastExternalInvocationException(Exception inX) {
    if (externalExceptionManager != null) {
      externalExceptionManager.setException(inX);
    }
  }


  public NdExternalExceptionManager getExternalExceptionManager() {
    return externalExceptionManager;
  }

  /**
   * Any change forces recompilation; the value is kept as a bit set that the tests below read.
   */
  public void setOptimizations(int inLevel) {
    if (getOptimizations() != inLevel) {
      state = STATE_NEEDS_COMPILATION;
      optimizations = inLevel;
    }
  }


  public int getOptimizations() {
    return (int)optimizations;
  }


  /**
   * Bit 1 is agenda optimization, bit 2 property tests and 0x10 reference optimization; with the
   * default 3, the first two are on.
   */
  public boolean optimizeAgenda() {
    return  (optimizations & 1L) == 0 ? false : true;
  }


  public boolean optimizePropertyTests() {
    return (optimizations & 2L) == 0 ? false : true;
  }


  public boolean optimizeReferences() {
    return  (optimizations & 0x10L) == 0 ? false : true;
  }

  public void setGarbageCollectionLevel(int inLevel) {
    garbageCollectionLevel = inLevel;
  }


  public int getGarbageCollectionLevel() {
    return garbageCollectionLevel;
  }

  public int getPropertyMappingLevel() {
    return propertyMappingLevel;
  }


  public void setPropertyMappingLevel(int inLevel) {
    propertyMappingLevel = inLevel;
  }


  public int getCollectionIndexesMappingLevel() {
    return collectionIndexesMappingLevel;
  }


  public void setCollectionIndexesMappingLevel(int inLevel) {
    collectionIndexesMappingLevel = inLevel;
  }


  /**
   * Asserts life-cycle control is on, then cleans up the current activation if there is one.
   */
  public void garbageCollect() {
    NdBaseObject.assert_(controlObjectLifeCycle());
    if (currentContext != null) {
      currentContext.cleanup();
    }
  }


  public boolean controlObjectLifeCycle() {
    return (garbageCollectionLevel >= 1) ? true : false;
  }


  public boolean controlAutoCollect() {
    return (garbageCollectionLevel >= 2) ? true : false;
  }


  /**
   * Either bit 4 or bit 8 counts as an index optimization, so values 4, 8 and 12 all return true.
   */
  boolean hasIndexOptimizations() {
    return (optimizations & 0xcL) == 0 ? false : true;
  }


  boolean isReferenceOptimizationOn() {
    return (optimizations & 8L) == 0 ? false : true;
  }

  /**
   * A change forces recompilation, since warnings come from the compiler.
   */
  public void setWarningOptions(long inOptions) {
    if (getWarningOptions() != inOptions) {
      state = STATE_NEEDS_COMPILATION;
      warningOptions = inOptions;
    }
  }


  public long getWarningOptions() {
    return warningOptions;
  }


  /**
   * True when any of the given flags is enabled, not only when all are.
   */
  public boolean warnsAbout(long inWarningFlags) {
    return (warningOptions & inWarningFlags) == 0 ? false : true;
  }

  /**
   * Reports the tokens the engine has passed, or 0 before a compile.
   */
  public int getSessionChecksum() {
    return reteEngine == null ? 0 : reteEngine.getTokensPassed();
  }


  public String getSessionStatisticsString() {
    return reteEngine == null ? "" :
            reteEngine.getStatistics() +
            getObjectStatsString() +
            getRulesLoadedString();
  }

  /**
   * The vector exists only while at least one listener is registered, so a non-null check is
   * enough.
   */
  public boolean hasNdExternalAccessListeners() {
    return externalAccessListeners == null ? false : true;
  }


  public void addNdExternalAccessListener(NdExternalAccessListener inListener) {
    if (externalAccessListeners == null) {
      externalAccessListeners = new Vector();
    }
    externalAccessListeners.addElement(inListener);
  }


  public void removeNdExternalAccessListener(NdExternalAccessListener inListener) {
    externalAccessListeners.removeElement(inListener);
    if (externalAccessListeners.size() == 0) {
      externalAccessListeners = null;
    }
  }


  public void notifyExternalAccessEvent(NdExternalAccessEvent inEvent) {
    if (externalAccessListeners == null ||
        externalAccessListeners.size() == 0
    ) {
      return;
    }
    Vector vector = (Vector)externalAccessListeners.clone();
    for (int i = 0; i < vector.size(); ++i) {
      NdExternalAccessListener listener = (NdExternalAccessListener)vector.elementAt(i);
      if (externalAccessListeners.contains(listener)) {
        listener.onExternalAccess(inEvent);
      }
    }
  }

  /**
   * Variables are properties of the last instance of the script's frame class, which exists only
   * after initialize; both missing cases give the same no-variables error.
   */
  private NdObject getGlobalsLastInstance() {
    if (defaultScript == null) {
      throw new IllegalArgumentException(noVariablesMessage);
    }
    NdObject globals = defaultScript.getFrameClass().getLastInstance();
    if (globals == null) {
      throw new IllegalArgumentException(noVariablesMessage);
    }
    return globals;
  }


  /**
   * Each accessor below looks the variable up by name and reads or writes that property on the
   * globals instance.
   */
  public final Object getVariableObjectValue(String inName) throws NdValueException {
   return getGlobalsLastInstance().getPropertyObjectValue(
     lookupVariable(inName)
   );
  }


  public final void setVariableObjectValue(String inName, Object inValue)
    throws NdUnavailableValueException {
    getGlobalsLastInstance().setPropertyObjectValue(
      lookupVariable(inName),
      inValue
    );
  }


  public final int getVariableIntValue(String inName) throws NdValueException {
   return getGlobalsLastInstance().getPropertyIntValue(
     lookupVariable(inName)
   );
  }


  public final void setVariableIntValue(String inName, int inValue)
    throws NdUnavailableValueException {
    getGlobalsLastInstance().setPropertyIntValue(
      lookupVariable(inName),
      inValue
    );
  }


  public final long getVariableLongValue(String inName) throws NdValueException {
   return getGlobalsLastInstance().getPropertyLongValue(
     lookupVariable(inName)
   );
  }


  public final void setVariableLongValue(String inName, long inValue)
    throws NdUnavailableValueException {
    getGlobalsLastInstance().setPropertyLongValue(
      lookupVariable(inName),
      inValue
    );
  }


  public final boolean getVariableBooleanValue(String inName) throws NdValueException {
   return getGlobalsLastInstance().getPropertyBooleanValue(
     lookupVariable(inName)
   );
  }


  public final void setVariableBooleanValue(String inName, boolean inValue)
    throws NdUnavailableValueException {
    getGlobalsLastInstance().setPropertyBooleanValue(
      lookupVariable(inName),
      inValue
    );
  }


  public final String getVariableStringValue(String inName) throws NdValueException {
   return getGlobalsLastInstance().getPropertyStringValue(
     lookupVariable(inName)
   );
  }


  public final void setVariableStringValue(String inName, String inValue)
    throws NdUnavailableValueException {
    getGlobalsLastInstance().setPropertyStringValue(
      lookupVariable(inName),
      inValue
    );
  }


  public final float getVariableFloatValue(String inName) throws NdValueException {
   return getGlobalsLastInstance().getPropertyFloatValue(
     lookupVariable(inName)
   );
  }


  public final void setVariableFloatValue(String inName, float inValue)
    throws NdUnavailableValueException {
    getGlobalsLastInstance().setPropertyFloatValue(
      lookupVariable(inName),
      inValue
    );
  }


  public final double getVariableDoubleValue(String inName) throws NdValueException {
   return getGlobalsLastInstance().getPropertyDoubleValue(
     lookupVariable(inName)
   );
  }


  public final void setVariableDoubleValue(String inName, double inValue)
    throws NdUnavailableValueException {
    getGlobalsLastInstance().setPropertyDoubleValue(
      lookupVariable(inName),
      inValue
    );
  }

  /**
   * Later converters take precedence, because every lookup walks the list from the end.
   */
  public void addTypeConverter(NdTypeConverter inConverter) {
    typeConverters.addElement(inConverter);
  }


  public void removeTypeConverter(NdTypeConverter inConverter) {
    if (typeConverters.contains(inConverter)) {
      typeConverters.removeElement(inConverter);
    }
  }


  public NdTypeConverter getImplicitTypeConverter(NdExternalClassMapper inMapper,
                                                    NdExternalTypeConversionDescriptor inDesc) {
    for (int i = typeConverters.size() - 1; i >= 0; --i) {
      NdTypeConverter converter = (NdTypeConverter)typeConverters.elementAt(i);
      if (converter.isImplicitConversion(inMapper, inDesc)) {
        return converter;
      }
    }
    return null;
  }

  public NdTypeConverter getExplicitTypeConverter(NdExternalClassMapper inMapper,
                                                    NdExternalTypeConversionDescriptor inDesc) {
    for (int i = typeConverters.size() - 1; i >= 0; --i) {
      NdTypeConverter converter = (NdTypeConverter)typeConverters.elementAt(i);
      if (converter.isExplicitConversion(inMapper, inDesc)) {
        return converter;
      }
    }
    return null;
  }

  /**
   * Tries converters newest first and returns the first result. A BaseWrappedException moves on to
   * the next converter, and only the failure of the oldest one, at index 0, is rethrown. With no
   * converters at all the result is null.
   */
  public Object convertTo(NdExternalClassMapper inMapper, NdExternalTypeDescriptor inDesc,
                          Object inObject) throws BaseWrappedException {
    Object target = null;
    for (int i = typeConverters.size() - 1; i >= 0; --i) {
      NdTypeConverter converter = (NdTypeConverter)typeConverters.elementAt(i);
      try {
        target = converter.convertTo(inMapper, inDesc, inObject);
        break;
      } catch (BaseWrappedException tz) {
        if (i == 0) {
          throw tz;
        }
      }
    }
    return target;
  }

  public boolean isImplicitConversion(NdExternalClassMapper inMapper, NdExternalTypeConversionDescriptor inDesc) {
    return getImplicitTypeConverter(inMapper, inDesc) == null ? false : true;
  }

  public boolean isExplicitConversion(NdExternalClassMapper inMapper, NdExternalTypeConversionDescriptor inDesc) {
    return getExplicitTypeConverter(inMapper, inDesc) == null ? false : true;
  }

  /**
   * Adding or removing a comparator resets the agent, as the chain itself does.
   */
  public void addIdentityComparator(NdExternalObjectIdentityComparator inComparator) {
    identityComparators.addComparator(inComparator);
  }


  public void removeIdentityComparator(NdExternalObjectIdentityComparator inComparator) {
    identityComparators.removeComparator(inComparator);
  }

  /**
   * The script must come first, since every type lives in its namespace, and units are registered
   * only after the duration, integer, money and real types they pair.
   */
  void initBuiltInTypes() throws NdModelException {
    FrameContext inContext = new FrameContext(builtInRuleBase, 1, 0, 0);
    defaultScript = new Script(this, inContext);
    booleanType = new BasicType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN);
    integerType = new BasicType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER);
    realType = new BasicType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL);
    stringType = new BasicType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING);
    dateType = new BasicType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE);
    timeType = new BasicType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME);
    timestampType = new BasicType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP);
    durationType = new BasicType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DURATION);
    moneyType = new BasicType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY);
    initCalendarUnits();
    initCurrencyUnits();
    objectClass = new NamedDynamicClass(defaultScript.getNamespace(), inContext, "object", null);
    specialType = new SpecialType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_SPECIAL.getTypeName());
    missingValueType = new SpecialType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MISSING_VALUE.getTypeName());
    nullType = new SpecialType(defaultScript.getNamespace(), inContext, "null");
    voidType = new SpecialType(defaultScript.getNamespace(), inContext, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID.getTypeName());
    typeType = new SpecialType(defaultScript.getNamespace(), inContext, DefaultRuleBase.TYPE_TYPE);
    defaultRuleSet = new NdRuleSet(defaultScript);
    objectProperty = new NdFilterableProperty(objectClass, inContext, "$object", objectClass, true);
  }


  /**
   * Each calendar unit is registered under two names, one per value of the flag, so the two must
   * differ or the duplicate check fails.
   */
  private void initCalendarUnits() {
    int[] units = calendar.getUnits();
    for (int i = 0; i < units.length; ++i) {
      registerUnit(new TypePair(durationType, integerType, calendar.getUnitName(units[i], false), units[i]));
      registerUnit(new TypePair(durationType, integerType, calendar.getUnitName(units[i], true), units[i]));
    }
  }


  private void initCurrencyUnits() {
    int[] currencyUnits = NdCurrencyManager.getUnits();
    for (int i = 0; i < currencyUnits.length; ++i) {
      registerUnit(new TypePair(moneyType, realType, NdCurrencyManager.getUnitName(currencyUnits[i]), currencyUnits[i]));
    }
  }


  /**
   * Returns the first Java class provider in registration order, or null.
   */
  private NdAdvisorExternalJavaClassProvider getAdvisorJavaClassProvider() {
    NdAdvisorExternalJavaClassProvider provider = null;
    for (int i = 0; i < classProviders.size(); ++i) {
      if (classProviders.elementAt(i) instanceof NdAdvisorExternalJavaClassProvider) {
        provider = (NdAdvisorExternalJavaClassProvider)classProviders.elementAt(i);
        break;
      }
    }
    return provider;
  }


  /**
   * Appends to the tail so types stay in creation order; the first call sets both head and tail.
   */
  final void appendType(NdType inType) {
    if (lastType == null) {
      firstType = inType;
      lastType = inType;
      return;
    }
    lastType.setLinkedType(inType);
    lastType = inType;
  }


  final int nextFunctionIndex() {
    return (++functionCounter);
  }


  final int nextRuleId() {
    return (++loadedRuleCount);
  }


  final int nextVariableId() {
    return (++variableCounter);
  }


  final int nextPatternId() {
    return (++patternCounter);
  }

  final Script getScript() {
    return defaultScript;
  }

  final NdRuleSet getRuleSetInternal() {
    return defaultRuleSet;
  }


  final ReteEngine getSession() {
    return reteEngine;
  }


  final BasicType getBooleanTypeInternal() {
    return booleanType;
  }


  final BasicType getIntegerTypeInternal() {
    return integerType;
  }


  final BasicType getRealTypeInternal() {
    return realType;
  }


  final BasicType getStringTypeInternal() {
    return stringType;
  }


  final BasicType getDateTypeInternal() {
    return dateType;
  }


  final BasicType getTimeTypeInternal() {
    return timeType;
  }


  final BasicType getTimestampTypeInternal() {
    return timestampType;
  }


  final BasicType getDurationTypeInternal() {
    return durationType;
  }


  final BasicType getMoneyTypeInternal() {
    return moneyType;
  }


  final AbstractClassDefinition getObjectTypeInternal() {
    return objectClass;
  }


  final SpecialType getSpecialTypeInternal() {
    return specialType;
  }


  final SpecialType getMissingValueTypeInternal() {
    return missingValueType;
  }


  final SpecialType getNullTypeInternal() {
    return nullType;
  }


  final SpecialType getVoidTypeInternal() {
    return voidType;
  }


  final SpecialType getTypeTypeInternal() {
    return typeType;
  }


  final NdProperty getObjectProperty() {
    return objectProperty;
  }

  final DefaultRuleBase getBuiltInRuleBase() {
    return builtInRuleBase;
  }


  final int getLoadedRuleCount() {
    return loadedRuleCount;
  }

  final NdType getFirstType() {
    return firstType;
  }

  /**
   * Reuses the head of the spare list when there is one, advancing the list to what
   * swapParent(null) returns; otherwise it allocates a new activation.
   */
  RuleActivation pushContext() {
    if (spareContext != null) {
      currentContext = spareContext;
      spareContext = spareContext.swapParent(null);
    } else {
      currentContext = new RuleActivation(this);
    }
    return currentContext;
  }

  /**
   * The popped activation becomes the new spare head, and the current activation becomes whatever
   * swapParent returned for it.
   */
  void popContext(RuleActivation inContext) {
    currentContext = inContext.swapParent(spareContext);
    spareContext = inContext;
  }


  final NdPropertyEvent getPropertyEvent() {
    return propertyEvent;
  }


  final void setPropertyEvent(NdPropertyEvent inEvent) {
    propertyEvent = inEvent;
  }


  final NdObjectEvent getObjectEvent() {
    return objectEvent;
  }


  final void setObjectEvent(NdObjectEvent inEvent) {
    objectEvent = inEvent;
  }

  /**
   * Part types start at 1 and use slot partType - 1; a type beyond the pool's length, or an empty
   * slot, gets a new frame. A taken frame has its link cleared and the slot advances to its former
   * successor.
   */
  RuleFrame acquireContext(int inPartType) {
    RuleFrame frame;
    if (contextPool.length >= inPartType &&
        contextPool[inPartType - 1] != null
    ) {
      frame = contextPool[inPartType - 1];
      contextPool[inPartType - 1] = frame.swapLink(null);
    } else {
      frame = new RuleFrame(this, inPartType);
    }
    return frame;
  }


  /**
   * Grows the pool to at least the part type, then pushes the frame on that slot's list; releasing
   * type 3 into a pool of length 1 grows it to length 3.
   */
  void releaseContext(RuleFrame inContext, int inPartType) {
    if (contextPool.length < inPartType) {
      RuleFrame[] tmp = new RuleFrame[inPartType];
      System.arraycopy(contextPool, 0, tmp, 0, contextPool.length);
      contextPool = tmp;
    }
    inContext.swapLink(contextPool[inPartType - 1]);
    contextPool[inPartType - 1] = inContext;
  }

  /**
   * Pops the head before refreshing it, and clears the tail once the list is empty.
   */
  private void flushPendingObjects(RuleActivation inContext) {
    while (pendingObjectsHead != null) {
      NdObject ndObject = pendingObjectsHead;
      pendingObjectsHead = ndObject.takePendingObject();
      ndObject.refreshAfterChange(inContext);
    }
    pendingObjectsTail = null;
  }


  /**
   * Returns early when the object is already at either end of the queue; otherwise it is appended
   * at the tail.
   */
  final void addPendingObject(NdObject inObject) {
    if (inObject == pendingObjectsHead ||
         inObject == pendingObjectsTail
    ) {
      return;
    }
    if (pendingObjectsHead == null) {
      pendingObjectsHead = inObject;
      pendingObjectsTail = inObject;
    } else {
      pendingObjectsTail.setPendingObject(inObject);
      pendingObjectsTail= inObject;
    }
  }

  final boolean isPropagating() {
    return propagateLevel <= 0 ? false : true;
  }


  void scheduleObject(NdObject inObject) {
    pendingObjects.addElement(inObject);
    inObject.setDeferred(true);
  }


  /**
   * Propagates one object at once instead of waiting; when it was scheduled it leaves the pending
   * vector so the batch pass does not handle it again. The level is raised for the duration and
   * restored even on failure.
   */
  void propagateObject(RuleActivation inContext, NdObject inObject, boolean inScheduled) {
    if (inScheduled) {
      pendingObjects.removeElement(inObject);
    }
    try {
      ++propagateLevel;
      inObject.setDeferred(true);
      inObject.retainChangedValues(inContext, false);
      inObject.firePendingEvents();
    } finally {
      --propagateLevel;
    }
  }


  public void changePropagateLevel(int inIncrement) {
    propagateLevel = propagateLevel + inIncrement;
  }


  /**
   * Swaps in a fresh vector, so objects scheduled during this pass wait for the next call. Every
   * object first gets retainChangedValues(false), counted in updateCount, and only then is each
   * finished with true and has its pending events fired.
   */
  private boolean propagatePendingObjects(RuleActivation inContext) {
    if (pendingObjects.size() == 0) {
      return false;
    }
    Vector oldPending = pendingObjects;
    pendingObjects = new Vector();
    try {
      ++propagateLevel;
      for (int i = 0; i < oldPending.size(); ++i) {
        ++updateCount;
        ((NdObject)oldPending.elementAt(i)).retainChangedValues(inContext, false);
      }
      for (int i = 0; i < oldPending.size(); ++i) {
        NdObject ndObject = (NdObject)oldPending.elementAt(i);
        ndObject.retainChangedValues(inContext, true);
        ndObject.firePendingEvents();
      }
    } finally {
      --propagateLevel;
    }
    return true;
  }


  final int nextObjectCreateId() {
    return (int)(++objectCreateCount);
  }


  final void incrementObjectDeletes() {
    ++objectDeleteCount;
  }


  /**
   * For example 5 created, 2 deleted and 7 updates give "objects:", a tab, +5, a tab, -2, a tab,
   * ~7 and a newline.
   */
  private String getObjectStatsString() {
    return "objects:\t" + "+" + objectCreateCount + "\t" + "-" + objectDeleteCount + "\t" + "~" + updateCount + "\n";
  }


  private String getRulesLoadedString() {
    return "rules loaded:\t" + loadedRuleCount + "\n";
  }

  /**
   * Without a language the locale is Locale.US; a missing country or variant becomes an empty
   * string.
   */
  private Locale createLocale(NdProjectResource inProject) {
    String language = inProject.getLanguageName();
    String country = inProject.getCountryName();
    String variant = inProject.getLocaleVariantName();
    if (language != null && language.length() > 0) {
      if (country == null) {
        country = "";
      }
      if (variant == null) {
        variant = "";
      }
      return new Locale(language, country, variant);
    } else {
      return Locale.US;
    }
  }


  /**
   * Compares by reference, so only the Locale.US fallback object gives null; a project naming en
   * and US builds a distinct Locale object, which is passed on.
   */
  private Locale getNonDefaultLocale() {
    return (locale == Locale.US) ? null : locale;
  }

  /**
   * A missing or empty name uses the JVM default zone. TimeZone.getTimeZone answers GMT for IDs it
   * does not know, so an unknown name gives GMT rather than the default.
   */
  private TimeZone createTimeZone(NdProjectResource inProject) {
    TimeZone tz = null;
    String timeZoneName = inProject.getTimeZoneName();
    if (timeZoneName != null && timeZoneName.length() > 0) {
      tz = TimeZone.getTimeZone(timeZoneName);
    }
    if (tz != null) {
      return tz;
    } else {
      return TimeZone.getDefault();
    }
  }

  /**
   * Created lazily when missing, so callers always get a manager.
   */
  public NdAdvisorExternalEventManager getExternalEventManager() {
    if (externalEventManager == null) {
      externalEventManager = new NdAdvisorExternalEventManager(this);
    }
    return externalEventManager;
  }


  /**
   * An interruption while processing pending events becomes an EvaluationException.
   */
  private void processEventLoop() {
    try {
      getExternalEventManager().processPendingEvents();
    } catch (InterruptedException eix) {
      throw new EvaluationException(
        this,
        NdStrings.getFormatted("ExceptionProcessingEventLoop", eix)
      );
    }
  }


  public synchronized boolean canBeInvoked() {
    return (state == STATE_READY_TO_RUN || state == STATE_RUNNING || state == STATE_END_OF_SESSION)
            ? true : false;
  }


  /**
   * Entering from ready or end of session switches to running for the call and restores the entry
   * state afterward, also on failure; a call made while already running leaves the state alone and
   * sends no run events.
   */
  public void processEvent(NdObject inObject) {
    if (state != STATE_READY_TO_RUN &&
         state != STATE_RUNNING &&
         state != STATE_END_OF_SESSION
    ) {
      throw invalidStateError("processEvent");
    }
    final int entryState = state;
    if (state == STATE_READY_TO_RUN ||
        state == STATE_END_OF_SESSION
    ) {
      state = STATE_RUNNING;
      notifyAgentState(4);
    }
    try {
      fireClassEvent(inObject, 175);
    } finally {
      if (entryState == STATE_READY_TO_RUN ||
          entryState == STATE_END_OF_SESSION
      ) {
        state = entryState;
        notifyAgentState(5);
      }
    }
  }


  final void pushClassEventHandler(NdClassEventHandler inHandler) {
    if (classEventHandlers == null) {
      classEventHandlers = new Stack();
    }
    classEventHandlers.push(inHandler);
  }


  /**
   * Handlers must be popped in reverse push order; the assertion checks that the given one is on
   * top.
   */
  final void popClassEventHandler(NdClassEventHandler inHandler) {
    NdBaseObject.assert_(classEventHandlers != null && classEventHandlers.peek() == inHandler);
    classEventHandlers.pop();
  }


  /**
   * System objects and an empty handler stack produce nothing; handlers run from the most recently
   * pushed downward, each given the current activation's parameters.
   */
  final void fireClassEvent(NdObject inEvent, int inID) {
    if (inEvent.isSystem()) {
      return;
    }
    if (classEventHandlers == null) {
      return;
    }
    for (int i = classEventHandlers.size() - 1; i >= 0; --i) {
      ((NdClassEventHandler)classEventHandlers.elementAt(i)).fire(
        inEvent, inID, currentContext.getParameters()
      );
    }
  }

  public String getExecutionEnvironmentDescriptor() {
    return executionEnvironmentDescriptor;
  }


  public void setExecutionEnvironmentDescriptor(String inDescriptor) {
    executionEnvironmentDescriptor = inDescriptor;
  }


  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping its message.
   */
  static Class classForName(String inClassName) {
    try {
      return Class.forName(inClassName);
    } catch (ClassNotFoundException cnfx) {
      throw new NoClassDefFoundError(cnfx.getMessage());
    }
  }


  /**
   * Decides key identity for the external object table: each added comparator may decide or pass,
   * newest first, and the default comparator answers when none decides.
   */
  private class IdentityComparatorChain implements NdIdentityComparator {

    private Vector comparators;
    private DefaultIdentityComparator defaultComparator;

    public IdentityComparatorChain() {
      comparators = new Vector(1);
      defaultComparator = new DefaultIdentityComparator();
    }

    /**
     * One-element arrays receive a comparator's answer, while its return value tells whether it
     * decided at all.
     */
    private boolean[] identityResult = new boolean[1];
    private int[] hashResult = new int[1];

    /**
     * The agent is reset first because existing keys were placed under the old chain; inserting at
     * index 0 makes the newest comparator the first one consulted.
     */
    public synchronized void addComparator(NdExternalObjectIdentityComparator inComparator) {
      NdRuleAgent.this.reset();
      comparators.insertElementAt(inComparator, 0);
    }

    public synchronized void removeComparator(NdExternalObjectIdentityComparator inComparator) {
      NdRuleAgent.this.reset();
      comparators.removeElement(inComparator);
    }

    public boolean areIdentical(Object obj1, Object obj2) {
      boolean areIdentical = false;
      boolean isComputed = false;
      for (int i = 0, n = comparators.size(); i < n; ++i) {
        isComputed =
          ((NdExternalObjectIdentityComparator)comparators.elementAt(i)).checkIdentity(
            obj1,
            obj2,
            identityResult
          );
        if (isComputed) {
          areIdentical = identityResult[0];
          break;
        }
      }
      if (!isComputed) {
        areIdentical = defaultComparator.areIdentical(obj1, obj2);
      }
      return areIdentical;
    }

    /**
     * Uses the same newest-first order as areIdentical, so a comparator that decides identity for
     * a pair can also supply matching hash codes for the table.
     */
    public int identityHashCode(Object obj) {
      int hashValue = 0;
      boolean isComputed = false;
      for (int i = 0, n = comparators.size(); i < n; ++i) {
        isComputed =
          ((NdExternalObjectIdentityComparator)comparators.elementAt(i)).computeIdentityHashCode(
            obj,
            hashResult
          );
        if (isComputed) {
          hashValue = hashResult[0];
          break;
        }
      }
      if (!isComputed) {
        hashValue = defaultComparator.identityHashCode(obj);
      }
      return hashValue;
    }
  }
}
