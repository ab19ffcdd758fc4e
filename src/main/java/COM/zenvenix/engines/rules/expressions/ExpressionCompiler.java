/*
 * Turns the operands and names of a rule program into typed expression nodes, type-checking each
 * step and reporting failures as NdModelException values whose messages are built by NdStrings.
 * Each builder method resolves names or members, moves class-typed operands onto their value
 * property where needed, converts arguments, and then wraps the result in a node that receives
 * this compiler. Variants of the compiler come from the with/for/as methods, which copy the
 * current flags into a new instance and change one or two of them. Flags set this way gate
 * patterns, declarations, rule-set calls and external instantiation for everything compiled
 * through that instance. Calls to overloaded functions pick the most specific matching overload,
 * and static constants of externally mapped classes are read once through their read method.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.EnumerationItem;
import COM.zenvenix.engines.rules.IndexedType;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NamespaceScope;
import COM.zenvenix.engines.rules.NdAdvisorConstants;
import COM.zenvenix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdEnumeration;
import COM.zenvenix.engines.rules.NdEventHandler;
import COM.zenvenix.engines.rules.NdExternalAccessEvent;
import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdNamedItem;
import COM.zenvenix.engines.rules.NdParameter;
import COM.zenvenix.engines.rules.NdPattern;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdRuleSet;
import COM.zenvenix.engines.rules.NdStaticObjectClass;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdVariable;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.engines.rules.ValueType;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.TypePair;
import COM.zenvenix.engines.rules.Token;
import COM.zenvenix.engines.rules.java.NdAdvisorExternalJavaClass;
import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.base.NdExternalTypeConversionDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.base.NdTypeConverter;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.util.NdBaseObject;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * Compiles the expressions and statements of rule programs within a scope.
 */

public final class ExpressionCompiler extends RuleCompilerBase implements NdAdvisorConstants {
	/**
	 * Item whose members resolve without qualification; null at frame level, where thisReference
	 * fails and contextClass and contextType return null.
	 */
	private NdNamedItem scopeItem;
	/**
	 * Statement-mode flag: checkStatement rejects an expression while it is set, and
	 * checkExpression rejects a statement while it is clear.
	 */
	private boolean statement;
	/**
	 * Functional item whose frame is being compiled; returns are bound to it and checkDeclaration
	 * looks up its parameters to reject shadowing names.
	 */
	private NdFunctionalItem frameItem;
	/**
	 * Gates pattern names in resolveName. It is set only by withPatterns, forCondition and
	 * asPatternStatement, and every constructor except the first copies it from the parent.
	 */
	private boolean patternsAllowed;
	/**
	 * When set, newExternal also accepts classes whose isInstantiable is false.
	 */
	private boolean externalInstantiationAllowed;
	/**
	 * Set by forCondition; while set, invoke refuses to call an NdRuleSet.
	 */
	private boolean inCondition;
	/**
	 * No constructor copies this flag, so only an instance returned directly by withBlockScope
	 * accepts declarations through checkDeclaration.
	 */
	private boolean inBlock;
	private NdClass eventClass;
	private NdProperty eventProperty;
	/**
	 * Set by forEvent; eventPropertyRef accepts a property qualifier only when this equals 'p'.
	 */
	private int eventQualifier;
	/**
	 * Lazily filled on the first checkExceptionClass call and shared by all instances afterwards.
	 */
	static Class exceptionClass;

	/**
	 * Top-level compiler for a frame: it uses the frame's contents as its namespace, starts in
	 * statement mode with every gate off, and leaves the event fields at null and zero.
	 */
	public ExpressionCompiler(RuleCompilerBase env, NdFunctionalItem frame) {
		super(env, frame.getContents());
		frameItem = frame;
		scopeItem = null;
		statement = true;
		patternsAllowed = false;
		externalInstantiationAllowed = false;
		inCondition = false;
	}

	/**
	 * Opens a nested namespace under env for newScope, so names declared inside do not reach env;
	 * the caller chooses statement or expression mode.
	 */
	public ExpressionCompiler(ExpressionCompiler env, NdNamedItem newScope, boolean statement) {
		super(env, new NamespaceScope(env));
		scopeItem = newScope;
		frameItem = env.frameItem;
		this.statement = statement;
		patternsAllowed = env.patternsAllowed;
		externalInstantiationAllowed = env.externalInstantiationAllowed;
		eventClass = env.eventClass;
		eventProperty = env.eventProperty;
		eventQualifier = env.eventQualifier;
		inCondition = env.inCondition;
	}

	/**
	 * Used by withBlockScope, asPatternStatement and forEvent. It installs the given local scope
	 * and forces statement mode while keeping the parent's scope item.
	 */
	private ExpressionCompiler(ExpressionCompiler env, NamespaceScope localScope) {
		super(env, localScope);
		scopeItem = env.scopeItem;
		frameItem = env.frameItem;
		statement = true;
		patternsAllowed = env.patternsAllowed;
		externalInstantiationAllowed = env.externalInstantiationAllowed;
		eventClass = env.eventClass;
		eventProperty = env.eventProperty;
		eventQualifier = env.eventQualifier;
		inCondition = env.inCondition;
	}

	/**
	 * Copies every flag except inBlock, so the derived builders below can change one flag on the
	 * copy without altering this instance.
	 */
	private ExpressionCompiler(ExpressionCompiler env) {
		super(env);
		scopeItem = env.scopeItem;
		frameItem = env.frameItem;
		statement = env.statement;
		patternsAllowed = env.patternsAllowed;
		externalInstantiationAllowed = env.externalInstantiationAllowed;
		eventClass = env.eventClass;
		eventProperty = env.eventProperty;
		eventQualifier = env.eventQualifier;
		inCondition = env.inCondition;
	}

	/**
	 * With closeScope the result gets a fresh nested namespace over the same scope item in
	 * expression mode. Without it, an instance already in expression mode is reused as is, and
	 * otherwise a copy is switched.
	 */
	public ExpressionCompiler asExpression(boolean closeScope) {
		if (closeScope)
			return new ExpressionCompiler(this, scopeItem, false);
		else if (!statement)
			return this;
		else {
			// A copy is used so that this instance stays in statement mode for the statements that
			// follow.
			ExpressionCompiler env = new ExpressionCompiler(this);
			env.statement = false;
			return env;
		}
	}

	/**
	 * Only instances created here accept variable and static-object declarations, because inBlock
	 * is set nowhere else.
	 */
	public ExpressionCompiler withBlockScope() {
		ExpressionCompiler env = new ExpressionCompiler(this, new NamespaceScope(this));
		env.inBlock = true;
		return env;
	}

	/**
	 * Same namespace and mode; only pattern names become resolvable.
	 */
	public ExpressionCompiler withPatterns() {
		ExpressionCompiler env = new ExpressionCompiler(this);
		env.patternsAllowed = true;
		return env;
	}

	/**
	 * Conditions allow patterns but set inCondition, so rule sets cannot be invoked from them.
	 */
	public ExpressionCompiler forCondition() {
		ExpressionCompiler env = new ExpressionCompiler(this);
		env.patternsAllowed = true;
		env.inCondition = true;
		return env;
	}

	/**
	 * New local namespace in statement mode with patterns enabled.
	 */
	public ExpressionCompiler asPatternStatement() {
		ExpressionCompiler env = new ExpressionCompiler(this, new NamespaceScope(this));
		env.patternsAllowed = true;
		env.statement = true;
		return env;
	}

	public ExpressionCompiler allowExternalInstantiation() {
		ExpressionCompiler env = new ExpressionCompiler(this);
		env.externalInstantiationAllowed = true;
		return env;
	}

	/**
	 * The handler serves as the local namespace. Class, property and qualifier are stored for
	 * eventPropertyRef, which compares op against the characters 'p' and 'e'.
	 */
	public ExpressionCompiler forEvent(NdEventHandler it, NdClass ndClass, NdProperty prop, int op) {
		ExpressionCompiler env = new ExpressionCompiler(this, it);
		env.eventClass = ndClass;
		env.eventProperty = prop;
		env.eventQualifier = op;
		return env;
	}

	public boolean isStatement() {
		return statement;
	}

	/**
	 * Rejects a void-typed operand, which conjunction uses to keep statements out of concatenated
	 * values.
	 */
	private void checkNotVoid(Statement e) throws NdModelException {
		if (e.getType() == getVoidType())
			throw unexpectedStatementError(e.getLocation());
	}

	/**
	 * Throws when in statement mode, naming the expression's type in the message.
	 */
	void checkStatement(Statement result) throws NdModelException {
		if (statement)
			throw createError(result.getLocation(), NdStrings.formatOne("ExpectedStatementButGotExpressionOf",
					result.getType()));
	}

	/**
	 * Throws when not in statement mode.
	 */
	void checkExpression(FrameContext span) throws NdModelException {
		if (!statement)
			throw unexpectedStatementError(span);
	}

	/**
	 * A missing unit is reported as an invalid unit only for numeric operands; for any other type
	 * the generic invalid-expression error is raised.
	 */
	public TypePair lookupUnit(FrameContext span, String unit_name, NdType type) throws NdModelException {
		TypePair unit = lookupSymbol(unit_name);
		if (unit == null)
			throw type.isNumeric() ? (createError(span, NdStrings.formatOne("InvalidUnit", unit_name)))
					: invalidExpressionError(span);
		return unit;
	}
	
	/**
	 * Asserts that the external mapping is Java-backed before casting, so callers must pass only
	 * classes with such a mapping.
	 */
	static Class getJavaClass(AbstractClassDefinition ndClass) {
		NdExternalClass ext = ndClass.getExternalClass();
		NdBaseObject.assert_(ext instanceof NdAdvisorExternalJavaClass);
		return ((NdAdvisorExternalJavaClass) ext).getMappedJavaClass();
	}

	private NdModelException notExceptionClassError(FrameContext span, Object className) {
		return createError(span, NdStrings.formatOne("NotAnExceptionClass", className));
	}

	/**
	 * Three checks in order: the type must be a dynamic object class, it must have an external
	 * mapping that is Java-backed, and the mapped Java class must pass
	 * NdBaseObject.isAssignableFrom against java.lang.Exception. A failure at each stage reports
	 * the most specific thing known at that stage.
	 */
	AbstractClassDefinition checkExceptionClass(FrameContext span, NdType type) throws NdModelException {
		AbstractClassDefinition cls = type.asNdDynamicObjectClass();
		if (cls == null)
			throw notExceptionClassError(span, type);
		NdExternalClass ext = requireExternalClass(span, cls);
		if (!(ext instanceof NdAdvisorExternalJavaClass))
			throw notExceptionClassError(span, cls);
		Class class_ = ((NdAdvisorExternalJavaClass) ext).getMappedJavaClass();
		// Resolves java.lang.Exception on the first call and stores it in the static field for
		// later calls.
		if (!(NdBaseObject.isAssignableFrom((exceptionClass != null ? exceptionClass
				: (exceptionClass = classForName("java.lang.Exception"))), class_)))
			throw notExceptionClassError(span, class_);
		return cls;
	}

	public AbstractClassDefinition checkExceptionClassName(FrameContext span, String className) throws NdModelException {
		return checkExceptionClass(span, resolveType(span, className));
	}

	public final NdModelException invalidExpressionError(FrameContext span) {
		return createError(span, NdStrings.lookup("InvalidExpression"));
	}

	private NdModelException unexpectedStatementError(FrameContext span) {
		return createError(span, NdStrings.lookup("StatementIsUnexpected"));
	}

	final NdModelException numericExpressionError(Statement result) {
		return createError(result.getLocation(), NdStrings.formatOne("ExpectedNumericExpressionButGot", result
				.getType()));
	}

	private final NdModelException numericOrDurationError(Statement result) {
		return createError(result.getLocation(), NdStrings.formatOne("ExpectedNumericOrDurationExpression", result
				.getType()));
	}

	private NdModelException comparableTypeError(Statement leftResult) {
		return createError(leftResult.getLocation(), NdStrings.formatOne(
				"ExpectedExpressionOfComparableType", leftResult.getType()));
	}

	private NdModelException objectTypeError(Statement obj) {
		return createError(obj.getLocation(), NdStrings.formatOne("ExpectedExpressionOfTypeObjectBut", obj
				.getType()));
	}

	NdModelException incompatibleTypesError(FrameContext span, NdType type, NdType type2) {
		return createError(span, NdStrings.formatTwo("AndAreIncompatibleTypes", type, type2));
	}

	/**
	 * Static object classes are described together with their parent; every other type uses the
	 * default format.
	 */
	private String typeDescription(NdType type) {
		if (type instanceof NdStaticObjectClass)
			return NdStrings.formatTwo("StaticClassFormat", type, ((NdStaticObjectClass) type).getParent());
		else
			return NdStrings.formatOne("DefaultTypeFormat", type);
	}
	
	/**
	 * A real-to-integer pair gets its own message; any other pair is reported with both type
	 * descriptions.
	 */
	NdModelException impossibleAssignmentError(FrameContext span, NdType lhsType, NdType rhsType) {
		if (lhsType.isReal() && rhsType.isInteger())
			return createError(span, NdStrings.lookup("ImpossibleRealToIntegerAssignment"));
		return createError(span, NdStrings.formatTwo("ImpossibleAssignment", typeDescription(lhsType), typeDescription(rhsType)));
	}
	
	private NdModelException castError(FrameContext span, NdType type, NdType targetType) {
		if (type.isReal() && targetType.isInteger())
			return createError(span, NdStrings.lookup("CannotCastFromRealToInteger"));
		return createError(span, NdStrings.formatTwo("CannotCastFromTo", type, targetType));
	}

	NdModelException missingReturnError(Statement result) {
		return createError(result.getLocation(), NdStrings.lookup("MissingReturnStatement"));
	}

	NdModelException unreachedStatementError(Statement result) {
		return createError(result.getLocation(), NdStrings.lookup("UnreachedStatement"));
	}

	NdModelException invalidTypeError2(Statement e, NdType targetType) {
		return createError(e.getLocation(), NdStrings.formatTwo("InvalidType", targetType, e.getType()));
	}

	private NdModelException assignmentTargetError(Statement lhs, String message) {
		return createError(lhs.getLocation(), NdStrings.lookup("AssignmentTargetIsInvalid") + " " + message);
	}

	private NdModelException notPropertyError(FrameContext span, String s, String fullName) {
		return createError(span, NdStrings.formatTwo("IsNotPropertyOf", s, fullName));
	}

	private NdModelException notIndexedPropertyError(FrameContext span, String s, String fullName) {
		return createError(span, NdStrings.formatTwo("IsNotIndexedPropertyOf", s, fullName));
	}

	NdModelException invertedExpressionError(FrameContext span, int token, NdType rightType, NdType leftType) {
		return createError(span, NdStrings.formatThree("InvertedExpressionIsMoreGeneralThan", leftType, rightType,
				Token.tokenText(token)));
	}

	/**
	 * The warning is added only when the rule agent's warnsAbout accepts the flag 1L; the
	 * compilation itself continues.
	 */
	void warnAmbiguousValueProperty(Statement obj) {
		if (getRuleAgent().warnsAbout(1L))
			addWarning(obj.getLocation(), NdStrings.lookup("AmbiguousValueProperty"));
	}

	private NdModelException notScopeNameError(FrameContext span, String fullName) {
		return createError(span, NdStrings.formatOne("IsNotScopeDefinedName", fullName));
	}

	void checkNumeric(Statement result) throws NdModelException {
		if (!result.getType().isNumeric())
			throw numericExpressionError(result);
	}

	/**
	 * Accepts duration and money-amount types in addition to numeric types.
	 */
	void checkNumericOrDuration(Statement result) throws NdModelException {
		if (result.getType() != getDurationType() && result.getType() != getMoneyAmountType() && !result.getType().isNumeric())
			throw numericOrDurationError(result);
	}

	void checkComparable(Statement leftResult) throws NdModelException {
		if (!leftResult.getType().isComparable())
			throw comparableTypeError(leftResult);
	}

	void checkSimpleType(Statement obj) throws NdModelException {
		if (!isSimpleType(obj.getType()))
			throw invalidTypeError2(obj, getBooleanType());
	}

	/**
	 * Boolean, collection and unknown are the only types accepted here.
	 */
	private boolean isSimpleType(NdType type) {
		if (type == getBooleanType() || type == getCollectionType() || type == getUnknownType())
			return true;
		else
			return false;
	}

	void checkClass(Statement obj) throws NdModelException {
		if (!(obj.getType() instanceof NdClass))
			throw objectTypeError(obj);
	}

	/**
	 * Static objects cannot be deleted, so a class type is required and NdStaticObjectClass is
	 * then rejected on top of that.
	 */
	void checkDeletable(Statement obj) throws NdModelException {
		checkClass(obj);
		if (obj.getType() instanceof NdStaticObjectClass)
			throw createError(obj.getLocation(), NdStrings.formatOne("CannotDeleteWhichIsStaticObject", obj
					.getType()));
	}
	
	/**
	 * Returns the expression unchanged unless it is simple, its type is a class, and that class
	 * has a non-indexed value property; only then is it replaced by a read of that property.
	 */
	final Statement unwrapValue(Statement exp) {
		if (!exp.isSimple(this))
			return exp;
		NdClass baseClass = exp.getType().asNdClass();
		if (baseClass == null)
			return exp;
		NdProperty prop = baseClass.getValueProperty();
		if (prop == null || prop.isIndexed())
			return exp;
		return new PropertyExpr(this, exp.getLocation(), exp, prop);
	}
	
	/**
	 * Follows a class to its value property's type and keeps the result only if it is a ValueType.
	 * For example, a class whose value property is a ValueType yields that type, while a class
	 * without a value property yields null.
	 */
	private NdType valueTypeOf(NdType type) {
		if (type instanceof NdClass) {
			NdNamedItem valueProp = ((NdClass) type).getValueProperty();
			if (valueProp != null)
				type = valueProp.getType();
		}
		if (type instanceof ValueType)
			return type;
		else
			return null;
	}
	
	/**
	 * Class-typed operands move onto their value property when one exists. Otherwise an implicit
	 * external conversion toward the value type of resultType is tried, and an error is raised if
	 * that fails. Non-class operands pass through unchanged.
	 */
	private Statement coerceToValue(Statement e, NdType resultType) throws NdModelException {
		NdClass eClass = e.getType().asNdClass();
		if (eClass == null)
			return e;
		NdProperty prop = eClass.getValueProperty();
		if (prop != null)
			return new PropertyExpr(this, e.getLocation(), e, prop);
		// resultType may be null, as numeric and negate pass; valueTypeOf(null) is not an NdClass
		// or ValueType, so it yields null and the conversion attempt is skipped.
		NdType propType = valueTypeOf(resultType);
		if (propType != null) {
			Statement unwrapped = implicitConvert(propType, e);
			if (unwrapped != null)
				return unwrapped;
		}
		throw createError(e.getLocation(), NdStrings.lookup("CannotConvertToValue"));
	}
	
	/**
	 * Tries, in order: direct assignability, the unknown type passing through, the unwrapped value
	 * property, Long widening to Double, Long from an external call to an enumeration, and then,
	 * when implicit is set, external converters on the original and on the unwrapped expression.
	 * It returns null when nothing applies, and callers turn that into their own error.
	 */
	final Statement convertTo(NdType targetType, Statement e, boolean implicit) {
		// Only class and value types can be targets; any other target type yields null at once.
		if (!(targetType instanceof AbstractClassDefinition) && !(targetType instanceof ValueType))
			return null;
		if (e.getType().directlyAssignableTo(targetType))
			return e;
		// Operands of the unknown type are accepted for any target without a conversion node.
		if (e.getType() == getUnknownType())
			return e;
		Statement result = unwrapValue(e);
		if (result.getType().directlyAssignableTo(targetType))
			return result;
		// For example, a Long operand targeting the Double type gets a ConversionExpression,
		// whereas Double to Long falls through to the external converters.
		if (result.getType() == getLongType()) {
			if (targetType == getDoubleType())
				return new ConversionExpression(this, result.getLocation(), targetType, result);
			else if (targetType instanceof NdEnumeration && result instanceof ExternalCall)
				return new ConversionExpression(this, result.getLocation(), targetType, result);
		}
		// The original expression is tried before the unwrapped one, so a converter registered for
		// the class type wins over one for its value type.
		if (implicit) {
			Statement implicitConversion = implicitConvert(targetType, e);
			if (implicitConversion != null)
				return implicitConversion;
			implicitConversion = implicitConvert(targetType, result);
			if (implicitConversion != null)
				return implicitConversion;
		}
		return null;
	}
	
	
	// ---------------------- External type conversions ----------------------
	
	private Statement externalConvert(FrameContext span, NdType targetType, Statement obj, boolean implicit) {
		NdExternalTypeDescriptor fromDesc = obj.getType().getExternalTypeDescriptor();
		NdExternalTypeDescriptor toDesc = targetType.getExternalTypeDescriptor();
		if (fromDesc != null && toDesc != null) {
			NdExternalTypeConversionDescriptor desc = new NdExternalTypeConversionDescriptor(fromDesc, toDesc);
			NdTypeConverter converter = implicit ? getRuleAgent().getImplicitTypeConverter(getRuleAgent(), desc) :
												 getRuleAgent().getExplicitTypeConverter(getRuleAgent(), desc);
			if (converter != null)
				return new TypeConvertedValue(this, span, targetType, obj, converter, desc);
		}
		return null;
	}
	
	/**
	 * Only simple expressions are converted implicitly; others yield null.
	 */
	final Statement implicitConvert(NdType targetType, Statement obj) {
		if (!obj.isSimpleIn(this))
			return null;
		return externalConvert(obj.getLocation(), targetType, obj, true);
	}

	private void checkWritable(PropertyExpression p) throws NdModelException {
		if (p.getProperty().isReadOnly())
			throw assignmentTargetError(p, NdStrings.formatOne("PropertyIsReadOnly", p.getProperty()));
	}

	/**
	 * Both lhs and its unwrapped value property are tried as targets, and each gets its own
	 * conversion of rhs. When both succeed on distinct properties, a read-only one is dropped in
	 * favour of the other; if both are writable, lhs itself wins and an ambiguity warning is
	 * issued.
	 */
	public final Statement assign(FrameContext span, Statement lhs, Statement rhs) throws NdModelException {
		PropertyExpression pe = lhs.asProperty(this, span);
		Statement unwrapped = unwrapValue(lhs);
		// When unwrapping changed nothing, the same property expression is reused, so the
		// tie-break below is skipped.
		PropertyExpression unwrappedProp = unwrapped == lhs ? pe : unwrapped.asProperty(this, span);
		if (pe == null && unwrappedProp == null)
			throw assignmentTargetError(lhs, NdStrings.lookup("CanAssignValuesOnlyToPropertiesAnd"));
		// A null value means rhs cannot be converted to that target's property type.
		Statement value = pe == null ? null : convertTo(pe.getPropertyType(), rhs, true);
		Statement unwrappedValue = unwrappedProp == null ? null : convertTo(unwrappedProp.getPropertyType(), rhs, true);
		if (value == null && unwrappedValue == null)
			throw impossibleAssignmentError(span, rhs.getType(), lhs.getType());
		if (value != null && unwrappedValue != null && pe != unwrappedProp)
			if (pe.getProperty().isReadOnly())
				value = null;
			else if (unwrappedProp.getProperty().isReadOnly())
				unwrappedValue = null;
			else {
				// ambiguous as both lhs and lhs.value are writable
				warnAmbiguousValueProperty(rhs);
				unwrappedValue = null;
			}
		// The chosen property is checked for writability only after the choice, so a read-only
		// target that is the only candidate still raises an error here.
		if (value != null) {
			checkWritable(pe);
			pe.setValue(value);
			return pe;
		} else {
			checkWritable(unwrappedProp);
			unwrappedProp.setValue(unwrappedValue);
			return unwrappedProp;
		}
	}

	/**
	 * Variables are read as a property of the last instance of their declaring class.
	 */
	private PropertyExpr variableRef(FrameContext span, NdVariable v) {
		AbstractClassDefinition cls = v.getDeclaringClass();
		LastInstanceExpression frame = new LastInstanceExpression(this, span, cls);
		return new PropertyExpr(this, span, frame, v);
	}

	private PropertyExpr propertyRef(FrameContext span, Statement base, NdProperty p) throws NdModelException {
		return new PropertyExpr(this, span, base, p);
	}

	/**
	 * Inside a static object's own scope, only static objects with a lower object count may be
	 * referenced. For example, with the scope at count 3, count 2 passes and counts 3 or 5 are
	 * rejected as used before initialisation.
	 */
	private StaticClassExpression staticObjectRef(FrameContext span, NdStaticObjectClass ndClass) throws NdModelException {
		if (scopeItem instanceof NdStaticObjectClass && ndClass.getObjectCount() >= ((NdStaticObjectClass) scopeItem).getObjectCount())
			throw createError(span, NdStrings.formatOne("ObjectIsUsedBeforeBeingInitialized", ndClass));

		return new StaticClassExpression(this, span, ndClass);
	}

	/**
	 * Lookup order: the namespace, then an external class of that name, then the default script
	 * for "$globals". A found item is mapped by its kind to a variable, parameter, static object,
	 * pattern, enumeration constant, type constant or frame instance reference.
	 */
	private Statement resolveName(FrameContext span, String name) throws NdModelException {
		NdNamedItem item = lookupNamedItem(span, name);
		if (item == null)
			item = createExternalClass(span, name);
		if (item == null && name.equals("$globals"))
			item = getRuleAgent().getDefaultScript();
		// With a scope item the message names it as the place searched; otherwise it names only
		// the unresolved identifier.
		if (item == null)
			if (scopeItem != null)
				throw createError(span, NdStrings.formatTwo("IsNeitherPropertyOfNorScope", name, scopeItem));
			else
				throw notScopeNameError(span, name);
		else if (item instanceof NdVariable)
			return variableRef(span, (NdVariable) item);
		else if (item instanceof NdParameter)
			return new ParameterExpression(this, span, (NdParameter) item);
		else if (item instanceof NdStaticObjectClass)
			return staticObjectRef(span, (NdStaticObjectClass) item);
		else if (item instanceof NdPattern)
			if (patternsAllowed)
				return new PatternExpression(this, span, (NdPattern) item);
			else
				throw createError(span, NdStrings.lookup("PatternNotAllowed"));
		else if (item instanceof EnumerationItem)
			return new ConstantExpression(this, span, item.getType(), item);
		else if (item instanceof ValueType || item instanceof AbstractClassDefinition)
			return new ConstantExpression(this, span, getNdTypeType(), item);
		else if (item instanceof NdFunctionalItem)
			return new LastInstanceExpression(this, span, ((NdFunctionalItem) item).getFrameClass());
		else
			throw notScopeNameError(span, name);
	}

	/**
	 * A class scope item is returned itself; for other scope items the item's type is used if it
	 * is a class.
	 */
	NdClass contextClass() {
		if (scopeItem == null)
			return null;
		else if (scopeItem instanceof NdClass)
			return (NdClass) scopeItem;
		else if (scopeItem.getType() instanceof NdClass)
			return (NdClass) scopeItem.getType();
		else
			return null;
	}

	/**
	 * Builds the node for the implicit current object from the kind of scope item; any other kind
	 * is reported as an internal error, so callers must ensure the scope item is one of these
	 * kinds.
	 */
	private Statement contextRef(FrameContext span) {
		if (scopeItem instanceof AbstractClassDefinition)
			return new CurrentObjectExpression2(this, span, (AbstractClassDefinition) scopeItem);
		else if (scopeItem instanceof NdStaticObjectClass)
			return new StaticClassExpression(this, span, (NdStaticObjectClass) scopeItem);
		else if (scopeItem instanceof NdPattern)
			return new PatternExpression(this, span, (NdPattern) scopeItem);
		else if (scopeItem instanceof NdType && ((NdType) scopeItem).isPrimitive())
			return new CurrentObjectExpression(this, span, (NdType) scopeItem);
		else
			throw NdBaseObject.internalError("bad it: " + scopeItem);
	}

	/**
	 * Unlike contextClass, this accepts patterns and primitive types as scope items and raises an
	 * internal error for any other non-null item.
	 */
	NdType contextType() {
		NdType dynClass = null;
		if (scopeItem != null)
			if (scopeItem instanceof NdClass)
				dynClass = (NdClass) scopeItem;
			else if (scopeItem instanceof NdPattern)
				dynClass = scopeItem.getType();
			else if (scopeItem instanceof NdType && ((NdType) scopeItem).isPrimitive())
				dynClass = (NdType) scopeItem;
			else
				throw NdBaseObject.internalError("bad it: " + scopeItem);
		return dynClass;
	}

	/**
	 * True if the name compiles as a property of the context class or names a variable in the
	 * namespace; parameters and other items give false.
	 */
	public boolean hasProperty(FrameContext span, String fullName) throws NdModelException {
		if (contextClass() != null && contextClass().compileProperty(this, span, fullName) != null)
			return true;
		NdNamedItem item = lookupNamedItem(span, fullName);
		if (item instanceof NdVariable)
			return true;
		return false;
	}

	/**
	 * A property of the context class takes precedence over any namespace item with the same name.
	 */
	public Statement resolveProperty(FrameContext span, String fullName) throws NdModelException {
		if (contextClass() != null) {
			NdProperty p = contextClass().compileProperty(this, span, fullName);
			if (p != null)
				return propertyRef(span, contextRef(span), p);
		}
		return resolveName(span, fullName);
	}

	/**
	 * Allowed only in handlers whose qualifier is 'p', and only for the handler's own property. Op
	 * 'e' reads the property through the current object; any other op builds an OldPropertyExpr.
	 */
	public Statement eventPropertyRef(FrameContext span, int op, String name, FrameContext nameSpan)
			throws NdModelException {
		if (eventQualifier != 'p')
			throw createError(span, NdStrings.formatOne("InvalidUseOfPropertyQualifier", Token.tokenText(op)));
		NdBaseObject.assert_(eventProperty != null);
		if (!name.equals(eventProperty.getName()))
			throw createError(nameSpan, NdStrings.formatTwo("InvalidEventPropertyName", eventProperty.getName(),
					Token.tokenText(op)));
		// contextClass is assumed non-null here, so this method needs a class scope item.
		NdProperty p = contextClass().compileProperty(this, nameSpan, name);
		NdBaseObject.assert_(p != null);
		if (op == 'e')
			return propertyRef(span, contextRef(span), p);
		else
			return new OldPropertyExpr(this, span, p);
	}

	/**
	 * The indexed value is first moved to its value property. Indices are then counted against the
	 * type: extra indices are errors, and trailing omitted ones must all be optional.
	 */
	public Statement indexed(FrameContext span, Statement obj, Statement[] index) throws NdModelException {
		obj = coerceToValue(obj, null);
		IndexedType indexedType = obj.getType().asNdIndexedType();
		if (indexedType == null)
			throw createError(span, NdStrings.formatOne("TypeCannotBeIndexed", obj.getType()));
		NdType[] argTypes = indexedType.getIndexTypes();
		// For example, with index types flagged optional [false, true, true], one or two indices
		// pass, zero or four fail.
		if (argTypes.length < index.length)
			throw createError(span, NdStrings.formatTwo("WrongNumberOfIndices", new Integer(argTypes.length), new Integer(
					index.length)));
		if (argTypes.length > index.length) {
			boolean optional[] = indexedType.getOptionalFlags();
			for (int i = index.length; i < argTypes.length; i++)
				if (!optional[i])
					throw createError(span, NdStrings.formatTwo("WrongNumberOfIndices", new Integer(argTypes.length),
							new Integer(index.length)));
		}
		// A null entry marks a skipped index and becomes a missing-value literal of the number
		// type, without any conversion check; other entries must convert implicitly to the index
		// type at their position.
		for (int i = 0; i < index.length; i++)
			if (index[i] == null)
				index[i] = Statement.literal(null, getNumberType(), NdValueException.MISSING_VALUE);
			else {
				Statement implicitConversion = convertTo(argTypes[i], index[i], true);
				if (implicitConversion == null)
					throw createError(index[i].getLocation(), NdStrings.formatOne("InvalidIndexType", index[i]));
				else
					index[i] = implicitConversion;
			}
		return new InvocationExpression(this, span, indexedType.getBaseType(), obj, index);
	}

	/**
	 * Raises an error instead of returning null, so callers can rely on a mapping.
	 */
	NdExternalClass requireExternalClass(FrameContext span, NdType type) throws NdModelException {
		NdExternalClass ext = type.getExternalClass();
		if (ext == null)
			throw createError(span, NdStrings.formatOne("NoJavaMappingFor", type));
		return ext;
	}

	/**
	 * Declared properties of the frame class are searched first, and a name declared twice is an
	 * error. Otherwise the functional item is found by stripping the frame suffix, for example
	 * "a.b.$frame" becomes "a.b", and its parameters are searched.
	 */
	private Statement frameVariable(FrameContext span, NdClass frameClass, String fullName)
			throws NdModelException {
		NdProperty[] props = frameClass.getDeclaredProperties();
		NdProperty v = null;
		for (int i = 0; i < props.length; i++)
			if (props[i].getName().equals(fullName))
				if (v != null)
					throw createError(span, NdStrings.formatOne("DuplicateVariable", fullName));
				else
					v = props[i];
		if (v != null)
			return variableRef(span, (NdVariable) v);
		String frameClassName = frameClass.getName();
		NdBaseObject.assert_(frameClassName.endsWith(".$frame"));
		// The cast assumes that name resolves to a functional item; a null result only skips the
		// parameter lookup.
		NdFunctionalItem functional = (NdFunctionalItem) lookupNamedItem(span, frameClassName.substring(0, frameClassName
				.length() - ".$frame".length()));
		if (functional != null) {
			NdParameter parameter = functional.lookupParameter(fullName);
			if (parameter != null)
				return new ParameterExpression(this, span, parameter);
		}
		throw createError(span, NdStrings.formatOne("InvalidVariableOrParameter", fullName));
	}

	/**
	 * Unknown-typed bases defer the member to a PropertyReadExpression without checking it. Frame
	 * classes resolve variables and parameters, and other classes compile the member as a
	 * property.
	 */
	public Statement member(FrameContext span, Statement base, String memberName) throws NdModelException {
		if (!(base.getType() instanceof NdClass)) {
			if (base.getType() == getUnknownType())
				return new PropertyReadExpression(this, span, memberName, null, base, new Statement[0]);
			else
				throw objectTypeError(base);
		}
		NdClass baseClass = (NdClass) base.getType();
		if (baseClass.getName().endsWith(".$frame"))
			return frameVariable(span, baseClass, memberName);
		NdProperty p = baseClass.compileProperty(this, span, memberName);
		if (p != null)
			return propertyRef(span, base, p);
		throw notPropertyError(span, memberName, base.getType().getName());
	}

	/**
	 * Converts staticConstant's null result (not found, not constant or untyped) into an error
	 * naming the type.
	 */
	public Statement constant(FrameContext span, NdType type, String name) throws NdModelException {
		ConstantExpression value = staticConstant(type, span, name);
		if (value == null)
			throw createError(span, NdStrings.formatTwo("IsNotConstantDefinedBy", name, type));
		return value;
	}

	/**
	 * Order: warn about a superfluous cast, then implicit conversion retyped to the target, then
	 * class downcasts and interface casts, then casts from a class mapped to the generic external
	 * Object type, then Long to Double and Long or String to enumeration, and finally explicit
	 * external converters.
	 */
	public Statement cast(FrameContext span, Statement obj, NdType targetType) throws NdModelException {
		// The warning applies only when unwrapping would not change the operand, so a cast that
		// selects a value property is not flagged.
		if (obj.getType() == targetType && obj == unwrapValue(obj)) {
			addWarning(span, NdStrings.lookup("SuperfluousCast"));
			return obj;
		}
		Statement result = convertTo(targetType, obj, true);
		if (result != null) {
			// The converted node is retyped to the target, so the cast's type is exactly the
			// target even when only assignability held.
			result.setType(targetType);
			return result;
		}
		if (targetType instanceof AbstractClassDefinition) {
			// Target assignable to the operand type means a narrowing cast, which is checked at
			// run time.
			if (targetType.directlyAssignableTo(obj.getType()))
				return new ConversionExpression(this, span, targetType, obj);
					// for example Object as ConcreteClass
			else if (((NdClass) targetType).isInterface())
				return new ConversionExpression(this, span, targetType, obj);
			else {
				NdClass targetClass = targetType.asNdClass();
				if (targetClass != null) {
					NdClass objClass = obj.getType().asNdClass();
					if (objClass != null && objClass.isExternalClass()) {
						NdBaseObject.assert_(!targetClass.inheritsFrom(objClass));
						// An external class cast to an unrelated class is allowed only when its
						// implementation is the generic object descriptor; the assertion relies on
						// the earlier assignability checks having failed.
						NdAdvisorExternalJavaTypeDescriptor objectType = NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT;
						if (objClass.getExternalClass().getImplementationClass().equals(objectType))
							return new ConversionExpression(this, span, targetType, obj);
					}
				}
			}
		} else if (targetType instanceof ValueType) {
			// Value-type targets compare against the unwrapped operand, so a class with a Long
			// value property can be cast to Double.
			obj = unwrapValue(obj);
			if (targetType == getDoubleType() && obj.getType() == getLongType())
				return new ConversionExpression(this, span, targetType, obj);
			else if (targetType instanceof NdEnumeration
					&& (obj.getType() == getLongType() || obj.getType() == getStringType()))
				return new ConversionExpression(this, span, targetType, obj);
		}
		// Explicit converters are asked for only after all built-in rules fail.
		Statement ex = externalConvert(span, targetType, obj, false);
		if (ex != null)
			return ex;
		throw castError(span, obj.getType(), targetType);
	}

	/**
	 * Each side is coerced using the other side's type as the hint for its value type.
	 */
	public Statement relational(FrameContext span, int op, Statement lhs, Statement rhs) throws NdModelException {
		return new ComparisonExpression(this, span, op, coerceToValue(lhs, rhs.getType()), coerceToValue(rhs, lhs.getType()));
	}

	public Statement arithmetic(FrameContext span, int op, Statement lhs, Statement rhs)
			throws NdModelException {
			return new ArithmeticExpression(this, span, op, coerceToValue(lhs, rhs.getType()), 
							coerceToValue(rhs, lhs.getType()));
	}

	/**
	 * Both operands are passed unconverted to an EqualityExpression.
	 */
	public Statement logical(FrameContext span, int token, Statement lhs, Statement rhs)
			throws NdModelException {
		return new EqualityExpression(this, span, token, lhs, rhs);
	}

	/**
	 * Both sides are coerced toward the boolean type before a LogicalExpression is built.
	 */
	public Statement concatenation(FrameContext span, int op, Statement lhs, Statement rhs)
			throws NdModelException {
		return new LogicalExpression(this, span, op, coerceToValue(lhs, getBooleanType()), coerceToValue(rhs,
				getBooleanType()));
	}

	/**
	 * Builds lhs op rhs through arithmetic and then assigns it to lhs, so lhs is evaluated as part
	 * of both the operand and the target.
	 */
	public Statement compoundAssign(FrameContext span, int op, Statement lhs, Statement rhs)
			throws NdModelException {
		int arithmOp = Token.toArithmeticOp(op);
		Statement value = arithmetic(span, arithmOp, lhs, rhs);
		return assign(span, lhs, value);
	}

	/**
	 * Result must be numeric, duration or money amount after moving onto the value property.
	 */
	public Statement numeric(FrameContext span, Statement e) throws NdModelException {
		e = coerceToValue(e, null);
		checkNumericOrDuration(e);
		return e;
	}

	/**
	 * Constants are negated directly through ConstantExpression.negate; other operands are coerced
	 * first.
	 */
	public Statement negate(FrameContext span, Statement rightResult) throws NdModelException {
		if (rightResult instanceof ConstantExpression)
			return ((ConstantExpression) rightResult).negate(this, span);
		else
			return new NegateExpression(this, span, coerceToValue(rightResult, null)) ;
	}

	public Statement logicalNot(FrameContext span, Statement e) throws NdModelException {
		return new NotExpr(this, span, coerceToValue(e, getBooleanType()));
	}

	public Statement unaryOp(FrameContext span, int op, Statement e) throws NdModelException {
		return new ErrorGuardExpr(this, span, op, e);
	}

	public Statement namedCall(FrameContext span, Statement[] object, String name) throws NdModelException {
		return new CompoundExpression(this, span, object, name);
	}

	/**
	 * Void operands are rejected before unwrapping, and both sides are unwrapped before
	 * concatenation.
	 */
	public Statement conjunction(FrameContext span, Statement leftResult, Statement rightResult)
			throws NdModelException {
		checkNotVoid(leftResult);
		checkNotVoid(rightResult);
		leftResult = unwrapValue(leftResult);
		rightResult = unwrapValue(rightResult);
		return new ConcatExpression(this, span, leftResult, rightResult);
	}

	/**
	 * The operand is coerced toward the unit's second type before the unit node is built.
	 */
	public Statement unitConversion(FrameContext span, Statement obj, TypePair unit) throws NdModelException {
		obj = coerceToValue(obj, unit.getSecondType());
		return new UnitExpression(this, span, obj, unit);
	}

	/**
	 * Fails when no scope item exists; otherwise the same node as contextRef.
	 */
	public Statement thisReference(FrameContext span) throws NdModelException {
		if (scopeItem == null)
			throw createError(span, NdStrings.lookup("DoesNotReferToAnyObjectInThis"));
		else
			return contextRef(span);
	}

	/**
	 * Null argument slots, left by named arguments that were not given, become literals of the
	 * unknown type, which convertTo accepts for any parameter type.
	 */
	private void fillUnknown(Statement[] r) {
		for (int i = 0; i < r.length; i++)
			if (r[i] == null)
				r[i] = Statement.literal(null, getUnknownType(), NdValueException.UNKNOWN);
	}

	/**
	 * Returns converted arguments in parameter order, or null if the method does not fit. Named
	 * calls map each argument by name; a later argument with the same name replaces the earlier
	 * one. Positional calls need an exact count and fail silently on a mismatch. Name and type
	 * mismatches append to errorMessage separated by commas.
	 */
	private Statement[] matchArguments(NdFunctionalItem method, Statement[] rightResult, String[] argNames,
			StringBuffer errorMessage) {
		NdParameter[] parameters = method.getParameters();
		Statement[] r;
		if (argNames != null) {
			r = new Statement[parameters.length];
			for (int i = 0; i < rightResult.length; i++) {
				NdParameter match = method.lookupParameter(argNames[i]);
				if (match == null) {
					if (errorMessage.length() > 0)
						errorMessage.append(", ");
					errorMessage.append(NdStrings.formatTwo("ArgumentNameMismatch", method.getSignatureString(),
							argNames[i]));
					return null;
				}
				// Arguments are placed at their parameter's index, so named arguments may be given
				// in any order.
				r[match.getIndex()] = rightResult[i];
			}
		} else if (parameters.length != rightResult.length)
			return null;
		else
			r = rightResult;
		// In a positional call r is the caller's array, so any null entries in it are replaced in
		// place.
		fillUnknown(r);
		Statement[] converted = new Statement[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			converted[i] = convertTo(parameters[i].getType(), r[i], true);
			if (converted[i] == null) {
				if (errorMessage.length() > 0)
					errorMessage.append(", ");
				errorMessage.append(NdStrings.formatThree("ArgumentTypeMismatch", method.getSignatureString(), parameters[i]
						.getName(), r[i].getType()));
				return null;
			}
		}
		return converted;
	}

	private NdModelException ambiguousError(FrameContext span, NdFunctionalItem m1, NdFunctionalItem m2) {
		return createError(span, NdStrings.formatTwo("AmbiguousFunction", m1.getSignatureString(), m2.getSignatureString()));
	}

	/**
	 * Compares parameter types position by position. A method whose differing type is implicitly
	 * assignable to the other's gets a point. If points go to both, or two differing types are
	 * mutually unassignable, the call is ambiguous. With no differing positions the shorter list
	 * wins, and equal lengths are ambiguous.
	 */
	private NdFunctionalItem moreSpecific(FrameContext span, NdFunctionalItem m1, NdFunctionalItem m2)
			throws NdModelException {
		NdParameter[] p1 = m1.getParameters();
		NdParameter[] p2 = m2.getParameters();
		int minArgs = NdBaseObject.minInt(p1.length, p2.length);
		NdFunctionalItem result = null;
		for (int i = 0; i < minArgs; i++) {
			if (p1[i].getType() != p2[i].getType())
				if (p1[i].getType().implicitlyAssignableTo(p2[i].getType()))
					if (result == m2)
						throw ambiguousError(span, m1, m2);
					else
						result = m1;
				else if (p2[i].getType().implicitlyAssignableTo(p1[i].getType()))
					if (result == m1)
						throw ambiguousError(span, m1, m2);
					else
						result = m2;
				else
					// for example int and float
					throw ambiguousError(span, m1, m2);
		}
		// Reached only when every shared position has the same type, or one method gained all the
		// points.
		if (result != null)
			return result;
		else if (p1.length < p2.length)
			return m1;
		else if (p2.length < p1.length)
			return m2;
		// m1 and m2 have argument lists of equal length where for each pair i, p1[i] and p2[i]
		// share the same type
		else
			throw ambiguousError(span, m1, m2);
	}

	/**
	 * Walks the overload chain recursively, carrying the best match so far in throwsException. The
	 * overload vector always holds the converted arguments of that match, replaced only when the
	 * newest candidate becomes the best.
	 */
	private NdFunctionalItem resolveOverload(FrameContext span, NdFunctionalItem method, Statement[] rightResult, String[] argNames, 
			NdFunctionalItem throwsException, Vector overload, StringBuffer errorMessage) throws NdModelException {
		Statement[] a = matchArguments(method, rightResult, argNames, errorMessage);
		if (a != null) {
			// The first match is accepted outright; each later match is compared with
			// moreSpecific, which may raise an ambiguity error.
			throwsException =
				throwsException == null ? method : moreSpecific(span, throwsException, method);
			if (throwsException == method) {
				overload.removeAllElements();
				for (int i = 0; i < a.length; i++)
					overload.addElement(a[i]);
			}
		}
		NdFunctionalItem next = method.getNextOverload();
		if (next == null)
			return throwsException;
		else
			return resolveOverload(span, next, rightResult, argNames, throwsException, overload, errorMessage);
	}

	/**
	 * An empty error message after resolution means no overload reached the argument checks, which
	 * happens when every positional count differed; otherwise the collected mismatches are
	 * reported.
	 */
	public Statement invoke(FrameContext span, NdFunctionalItem method, Statement[] rightResult, String[] argNames)
			throws NdModelException {
		Vector overload = new Vector();
		StringBuffer errorMessage = new StringBuffer();
		method = resolveOverload(span, method, rightResult, argNames, null, overload, errorMessage);
		if (method == null)
			if (errorMessage.length() == 0)
				throw createError(span, NdStrings.lookup("ArgumentCountMismatch"));
			else
				throw createError(span, errorMessage.toString());
		else if (inCondition && method instanceof NdRuleSet)
			throw createError(span, NdStrings.formatOne("RuleSetInvokeNotAllowedFromCondition", method));
		else {
			// The call node receives the converted arguments of the chosen overload, not the raw
			// ones.
			Statement[] rr = new Statement[overload.size()];
			overload.copyInto(rr);
			return new FunctionCallExpression(this, span, method, rr);
		}
	}

	/**
	 * Unlike fillUnknown, empty slots here become missing-value literals of the number type.
	 */
	private void fillMissing(Statement[] r) {
		for (int i = 0; i < r.length; i++)
			if (r[i] == null)
				r[i] = Statement.literal(null, getNumberType(), NdValueException.MISSING_VALUE);
	}

	public Statement externalCall(FrameContext span, String name, AbstractClassDefinition resultType,
			Statement stat, Statement[] arguments) throws NdModelException {
		fillMissing(arguments);
		return new MethodCallExpression(this, span, name, resultType, stat, arguments);
	}

	public Statement rangeOp(FrameContext span, int min, int max, NdType type, Statement var,
			Statement falseCondition, Statement trueCondition) throws NdModelException {
		return new Quantifier(this, span, min, max, type, var, falseCondition, trueCondition);
	}

	/**
	 * Non-instantiable classes are accepted only after allowExternalInstantiation.
	 */
	public Statement newExternal(FrameContext span, AbstractClassDefinition ndClass, Statement classResult)
			throws NdModelException {
		if (!ndClass.isInstantiable() && !externalInstantiationAllowed)
			throw createError(span, NdStrings.lookup("ExternalClassFollowingMustHave"));
		return new ObjectCreateExpression(this, span, ndClass, classResult, false);
	}

	/**
	 * The object's value type must be known to the base compiler; the scale is stored on the
	 * constant node.
	 */
	public Statement constantValue(FrameContext span, Object object, int scale) throws NdModelException {
		NdType type = getValueTypeOf(object);
		NdBaseObject.assert_(type != null);
		ConstantExpression cv = new ConstantExpression(this, span, type, object);
		cv.setScale(scale);
		return cv;
	}

	/**
	 * Only object creations can be turned into an explicit class-name creation.
	 */
	public Statement resolveClassName(FrameContext span, Statement obj) throws NdModelException {
		if (!(obj instanceof ObjectCreateExpression))
			throw createError(obj.getLocation(), NdStrings.lookup("ExpectedAAnClassName"));
		else
			return ((ObjectCreateExpression) obj).asExplicitCreate(this, span);
	}

	/**
	 * The operand is wrapped in a DeleteExpression.
	 */
	public Statement typeOf(FrameContext span, Statement rightResult) throws NdModelException {
		return new DeleteExpression(this, span, rightResult);
	}

	/**
	 * A constant condition picks its branch at compile time. A false condition with no else branch
	 * yields a StringExpression holding null; otherwise a ConditionalExpression is built.
	 */
	public Statement ternary(FrameContext span, Statement condition, Statement positive, Statement negative)
			throws NdModelException {
		Object constantPart = condition.peekValue();
		if (constantPart == Boolean.TRUE)
			return positive;
		else if (constantPart == Boolean.FALSE)
			if (negative != null)
				return negative;
			else
				return new StringExpression(this, span, null);
		else
			return new ConditionalExpression(this, span, condition, positive, negative);
	}

	/**
	 * The operands are wrapped in a LoopExpression.
	 */
	public Statement isTest(FrameContext span, Statement type, boolean negated, Statement instanceTest)
			throws NdModelException {
			return new LoopExpression(this, span, type, negated, instanceTest);
	}

	/**
	 * Binding the return to frameItem lets the node check the value against that item.
	 */
	public Statement returnStatement(FrameContext span, Statement value) throws NdModelException {
		return new ReturnExpression(this, span, value, frameItem);
	}

	public Statement throwStatement(FrameContext span, Statement arg) throws NdModelException {
		return new ThrowExpression(this, span, arg);
	}

	/**
	 * The operands are wrapped in a CaseExpression.
	 */
	public Statement tryCatch(FrameContext span, Statement body, Statement[] types, Statement[] clauses,
			Statement recovery) throws NdModelException {
		return new CaseExpression(this, span, body, types, clauses, recovery);
	}

	private NdModelException constantAccessError(FrameContext span, String name, Throwable e) {
		return createError(span, NdStrings.formatThree("ErrorTryingToAccessConstantValueOf", this, name, e));
	}
	
	/**
	 * Looks up a static property of the type's external class and returns null unless it is found,
	 * its type can be mapped or imported, it has no write method and it has a read method.
	 * Primitive constants are read here once and stored; other types produce a constant node
	 * without a value.
	 */
	final ConstantExpression staticConstant(NdType objectType, FrameContext span, String constantName)
			throws NdModelException {
		NdExternalClass ext = objectType.getExternalClass();
		String warning;
		// A type without an external mapping is an error, with a separate message for classes.
		if (ext == null)
			if (objectType instanceof NdClass)
				throw createError(span, NdStrings.formatOne("NoClassStaticProperties", objectType));
			else
				throw createError(span, NdStrings.formatOne("NoJavaMappingFor", objectType));
		NdExternalProperty p = ext.lookupStaticProperty(constantName);
		if (p == null)
			return null ;
		// Warnings attached to the external property are passed through to the compilation.
		warning = p.getWarningMessage() ;
		if (warning.length() > 0)
			addWarning(span, warning);
		NdType type;
		NdExternalTypeDescriptor descriptor = p.getPropertyType();
		type = lookupTypeFor(descriptor);
		// When no type is registered for the descriptor, the rule agent is asked for a matching
		// external class, which is then imported; an import failure becomes a compilation error.
		if (type == null) {
			try {
				NdExternalClass externalClass = getRuleAgent().findExternalClassForImplementation(
				        descriptor);
				if (externalClass != null)
					type = NdClass.tryCreateExternal(this, span, externalClass.getName());
			} catch (NdClassImportException e1) {
				throw createError(span, NdStrings.formatOne("ErrorImportingExternalClass",
						TypeDescriptionFormatter.getTypeName(descriptor)));
			}
		}
		if (type == null)
			return null;
		// a writable static property is not treated as a constant
		if (p.getWriteMethod() != null)
			return null;
		NdExternalMethod readMethod = p.getReadMethod();
		if (p.getReadMethod() == null)
			return null;
		// Only primitive constants are read at compile time.
		if (type.isPrimitive()) {
			Object object = null;
			Error error = null;
			try {
				// A static read passes null as both target and arguments.
				object = readMethod.invoke(getRuleAgent(), null, null);
				// make Boolean values identical to Boolean.TRUE or Boolean.FALSE so that == can compare them
				if (Boolean.TRUE.equals(object))
					object = Boolean.TRUE;
				else if (Boolean.FALSE.equals(object))
					object = Boolean.FALSE;
			} catch (IllegalAccessException e) {
				throw constantAccessError(span, constantName, e);
			} catch (IllegalArgumentException e) {
				throw constantAccessError(span, constantName, e);
			} catch (InvocationTargetException e) {
				// Errors raised inside the read method are rethrown unchanged; other causes become
				// a constant-access error.
				Throwable target = e.getTargetException();
				if (target instanceof Error)
					throw error = (Error) target;
				else
					throw constantAccessError(span, constantName, target);
			} catch (NdIllegalReturnValueException e) {
				throw constantAccessError(span, constantName, e);
			} catch (Error e) {
				throw error = e;
			} finally {
				// Listeners are notified on every exit except the two Error paths, so a read that
				// fails with an access error is also reported, with the object still null.
				if (error == null && getRuleAgent().hasNdExternalAccessListeners()) {
					// notify NdExternalAccessListeners
					NdExternalAccessEvent event = new NdExternalAccessEvent(this, null, readMethod,
					        2, object, null);
					getRuleAgent().notifyExternalAccessEvent(event);
				}
			}
			return new ConstantExpression(this, span, p, type, object);
		} else
			return new ConstantExpression(this, span, p, type);
	}

	/**
	 * The creation node is retyped to void, so a static object declaration produces no value.
	 */
	public Statement declareClass(NdStaticObjectClass assignTo, Statement classResult, boolean declaration)
			throws NdModelException {
		if (!assignTo.isInstantiable())
			throw createError(assignTo.getSourcePosition(), NdStrings.lookup("ExternalClassFollowingMustHave"));
		Statement staticDeclare = new ObjectCreateExpression(this, assignTo.getSourcePosition(), assignTo, classResult, true);
		staticDeclare.setType(getVoidType());
		return staticDeclare;
	}

	/**
	 * Without an initial value, the result is a StringExpression holding the variable name. With
	 * one, the value must convert implicitly, and the unconverted expression is stored as the
	 * variable's default. On failure, a void value or a BinaryExpression with code 'F' or 20 gets
	 * the must-initialise message. Any other value reports the type mismatch.
	 */
	public Statement initializeVariable(NdVariable variable, Statement initialValue) throws NdModelException {
		Statement result;
		if (initialValue == null)
			result = new StringExpression(this, variable.getSourcePosition(), variable.getName());
		else {
			Statement assignedValue = convertTo(variable.getType(), initialValue, true);
			if (assignedValue != null) {
				LastInstanceExpression base = new LastInstanceExpression(this, initialValue.getLocation(), variable
						.getDeclaringClass());
				PropertyAssignment assignment = new PropertyAssignment(this, variable.getSourcePosition(), base, variable);
				assignment.setValue(assignedValue);
				// The unconverted initial value is stored as the default, while the assignment
				// itself uses the converted one.
				variable.setDefaultExpression(this, initialValue);
				result = assignment;
			} else if (initialValue.getType() != getVoidType()
					&& (!(initialValue instanceof BinaryExpression) || ((BinaryExpression) initialValue).getOpcode() != 'F'
							&& ((BinaryExpression) initialValue).getOpcode() != 20))
				throw createError(initialValue.getLocation(), NdStrings.formatTwo("TypeForInitialValueIsInvalid",
						initialValue.getType(), variable.getType()));
			else
				throw createError(initialValue.getLocation(), NdStrings
						.lookup("InVariableDeclarationInitiallyMust"));
		}
		// Every result, including the name-only StringExpression, is tagged with the variable it
		// declares.
		result.setVariable(variable);
		return result;
	}

	/**
	 * Declarations must be compiled by a withBlockScope instance and must not reuse a parameter
	 * name of the frame's functional item.
	 */
	private void checkDeclaration(FrameContext span, String name) throws NdModelException {
		if (!inBlock)
			throw createError(span, NdStrings.lookup("DeclarationRequiresBlock"));
		if (frameItem.lookupParameter(name) != null)
			throw createError(span, NdStrings.formatOne("DeclarationShadowsParameter", name));
	}

	/**
	 * Creates a new static object class under the given name and passes it through declareClass,
	 * which requires it to be instantiable.
	 */
	public Statement declareStaticClass(FrameContext span, String name, FrameContext nameSpan, AbstractClassDefinition ndClass, Statement init)
			throws NdModelException {
		checkDeclaration(span, name);
		return declareClass(new NdStaticObjectClass(this, span, name, ndClass), init, true);
	}

	/**
	 * Creates the variable and then compiles its initialisation through initializeVariable.
	 */
	public Statement declareVariable(FrameContext span, String name, FrameContext nameSpan, NdType ndClass, Statement init)
			throws NdModelException {
		checkDeclaration(span, name);
		return initializeVariable(new NdVariable(this, span, name, ndClass), init);
	}

	/**
	 * A type test is accepted when either type is assignable to the other, or when both are
	 * interfaces. Any other pair returns null because the test could never be true.
	 */
	private Statement instanceOfCompatible(FrameContext span, Statement instance, boolean negated, AbstractClassDefinition referenceType) {
		if (instance.getType().directlyAssignableTo(referenceType))
			return new TypeTestExpression(this, span, instance, negated, referenceType);
		else if (referenceType.directlyAssignableTo(instance.getType()))
			return new TypeTestExpression(this, span, instance, negated, referenceType);
		else if (referenceType.isInterface()
				&& instance.getType().asNdClass() != null
				&& instance.getType().asNdClass().isInterface())
			return new TypeTestExpression(this, span, instance, negated, referenceType);
					// two interfaces do not restrain each other
		else
			return null;
	}

	/**
	 * The operand is tested first; if that fails, its value property is tested, and the error
	 * names the original operand's type.
	 */
	public Statement checkedInstanceTest(FrameContext span, Statement instance, boolean negated, AbstractClassDefinition referenceType)
			throws NdModelException {
		Statement instanceTest = instanceOfCompatible(span, instance, negated, referenceType);
		if (instanceTest != null)
			return instanceTest;
		Statement unwrapped = unwrapValue(instance);
		if (unwrapped != instance)
			instanceTest = instanceOfCompatible(span, unwrapped, negated, referenceType);
		if (instanceTest != null)
			return instanceTest;
		throw createError(span, NdStrings.formatTwo("InvalidClassTest", instance.getType(), referenceType));
	}

	/**
	 * The operands are wrapped in a ForEachExpression.
	 */
	public Statement conditional(FrameContext span, NdType type, Statement container, Statement conditionPart,
			Statement exprPart) throws NdModelException {
		return new ForEachExpression(this, span, type, container, conditionPart, exprPart);
	}

	/**
	 * The current scope's object is the base of the ContainsExpression around e.
	 */
	public Statement closeScope(FrameContext span, Statement e) throws NdModelException {
		Statement baseObject = contextRef(span);
		return new ContainsExpression(this, span, e, baseObject);
	}

	/**
	 * A nested expression-mode compiler scoped to baseClass provides both the base object and the
	 * environment of the resulting node.
	 */
	public Statement withClassScope(FrameContext span, NdClass baseClass, Statement e) throws NdModelException {
		ExpressionCompiler env = new ExpressionCompiler(this, baseClass, false);
		Statement baseObject = env.contextRef(span);
		return new ContainsExpression(env, span, e, baseObject);
	}

	/**
	 * Exception classes are passed as already-checked class definitions, parallel to the handler
	 * expressions.
	 */
	public Statement specializedCall(FrameContext span, Statement protectedExpression,
			AbstractClassDefinition[] exceptionList, Statement[] handlingExpressions, Statement finallyExpression)
			throws NdModelException {
		return new TryCatchExpr(this, span, protectedExpression, exceptionList, handlingExpressions, finallyExpression);
	}
		
	/**
	 * Only an existing PropertyExpr is accepted; nothing is converted.
	 */
	public PropertyExpr asObjectProperty( Statement argResult) throws NdModelException {
		if (argResult instanceof PropertyExpr)
			return (PropertyExpr)argResult;
		else
			throw createError(argResult.getLocation(), NdStrings.lookup("ExpectedObjectProp"));
	}
	

	/**
	 * A missing class becomes NoClassDefFoundError, so callers see an unchecked error instead of a
	 * checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
