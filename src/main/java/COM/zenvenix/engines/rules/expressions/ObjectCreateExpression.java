package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdStaticObjectClass;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.rete.ReteRuleCompiler;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
 * Creates a new {@code NdObject} instance with an optional initialization
 * expression and returns the new instance.  This expression can be used as the
 * argument to explicit object creation rules.
 */
final class ObjectCreateExpression extends Statement {
	/** The new object's class. */
	private NdClass targetClass;

	/** Expression to initialize object. */
	private Statement initializer;

	/** Indicates if creation is for a local variable. */
	private boolean local;

	/** Indicates whether this create will be applied explicitly. */
	private boolean explicitCreate;

	/** Initializes a new instance of this object. */
	ObjectCreateExpression(
		ExpressionCompiler compiler,
		FrameContext context,
		NdClass targetClass,
		Statement initializer,
		boolean local) {
		// The result type starts as the target class; asExplicitCreate later replaces it with the
		// void type.
		super(context, targetClass);
		this.targetClass = targetClass;
		// The initializer is stored only after passing through adopt.
		this.initializer = adopt(initializer);
		this.local = local;
		// Only asExplicitCreate sets this flag to true, and it does so after construction.
		this.explicitCreate = false;
	}

	/** Reconstructs the subexpressions of an existing instance. */
	private ObjectCreateExpression(
		ObjectCreateExpression existing,
		Statement initializer) {
		// Used by rewriteInitializer: the target class and both flags are kept, and only the
		// initializer changes.
		super(existing);
		this.initializer = adopt(initializer);
		this.targetClass = existing.targetClass;
		this.local = existing.local;
		this.explicitCreate = existing.explicitCreate;
	}

	/**
	 * Returns the expression description using a symbolic format.
	 *
	 * @return The expression description.
	 */
	final String describe() {
		StringBuffer sb = new StringBuffer();

		sb.append("(");
		sb.append(explicitCreate ? "create " : "");

		// Static object classes are printed bare, while other classes get an article; for example
		// "(create a Foo ...)" for an explicit create of an ordinary class.
		if (targetClass instanceof NdStaticObjectClass)
			sb.append(targetClass);
		else {
			sb.append("a ");
			sb.append(targetClass);
		}

		sb.append(concatWith(" initially ", initializer));
		sb.append(")");

		return sb.toString();
	}

	/**
	 * Returns a value indicating whether the specified expression is the same as
	 * this expression.
	 *
	 * @param expr The expression that is being tested for equivalence.
	 * @return The value <b>true</b> if the specified expression is this
	 * expression; <b>false</b> if it's not.
	 */
	final boolean isEqualTo(Statement expr) {
		if (!(expr instanceof ObjectCreateExpression))
			return false;

		ObjectCreateExpression ocExpr = (ObjectCreateExpression) expr;

		// Sameness depends only on the target class, compared by identity, and on the initializer;
		// the local and explicit flags play no part.
		if (targetClass != ocExpr.targetClass
			|| !NdBaseObject.areEqual(initializer, ocExpr.initializer))
			return false;
		return true;
	}

	/**
	 * Converts the create to an explicit create.
	 *
	 * @param compiler The compilation object.
	 * @param context The context for this expression.
	 * @return The converted create expression.
	 * @throws NdModelException On compile error.
	 */
	final ObjectCreateExpression asExplicitCreate(
		ExpressionCompiler compiler,
		FrameContext context)
		throws NdModelException {
		compiler.checkExpression(context);

		// Passing false means an explicit create is never registered as local.
		ObjectCreateExpression newExpr = new ObjectCreateExpression(compiler,
			context, targetClass, initializer, false);

		// This must be set after construction because the constructor always clears it.
		newExpr.explicitCreate = true;
		// With a void type, evaluate returns null instead of the instance.
		newExpr.setType(compiler.getVoidType());

		return newExpr;
	}

	/**
	 * Creates a clone of this expression with its initialization
	 * subexpression replaced as indicated.
	 *
	 * @param subst The transformation to use when rewriting this expression.
	 * @return The new expression.
	 */
	private ObjectCreateExpression rewriteInitializer(ExpressionSubstitution subst) {
		Statement newInitializer = rewriteNullable(subst, initializer);

		// An unchanged initializer, compared by identity, returns this node, so trees with no
		// substitutions keep their existing nodes.
		if (newInitializer == initializer)
			return this;
		else
			return new ObjectCreateExpression(this, newInitializer);
	}

	/**
	 * Creates a copy of this expression with all sub-expressions translated
	 * according to the specified function.
	 *
	 * @param subst Generates new expression trees based on the current expression.
	 * @return The rewritten expression.
	 */
	public final Statement rewrite(ExpressionSubstitution subst) {
		// The Rete compiler sees this node before its initializer is rewritten.
		if (subst instanceof ReteRuleCompiler)
			((ReteRuleCompiler) subst).visitThisExpr(this);

		return rewriteInitializer(subst);
	}

	/**
	 * Executes this expression.
	 *
	 * @param context The evaluation context.
	 * @return The object instance created, or <b>null</b> if this expression does
	 * not return a value.
	 * @throws NdValueException When referenced value is not available.
	 */
	final Object compute(RuleActivation context) throws NdValueException {
		// When an initializer exists, instantiation runs in a derived context from withInvalid;
		// otherwise the caller's context is used and is not released here.
		RuleActivation newContext =
			(initializer != null) ? context.withInvalid() : context;
		// Contexts are left unreleased when an Error is thrown.
		boolean success = true;
		NdObject instance;

		try {
			instance = targetClass.instantiate(newContext);
		}
		catch (Error e) {
			success = false;
			throw e;
		}
		finally {
			// Only the derived context is released, and not when an Error escapes.
			if (success && (newContext != context))
				newContext.release();
		}

		// Exactly one registration applies, in priority order: explicit create, then local, then
		// transient.
		if (explicitCreate)
			instance.applyExplicitCreate();
		else if (local)
			instance.registerLocal(context);
		else
			instance.registerTransient();

		if (initializer != null) {
			// The initializer runs against a context bound to the new instance.
			RuleActivation instanceCtx = context.withInstance(instance);

			try {
				initializer.check(instanceCtx);
			}
			catch (Error e) {
				success = false;
				throw e;
			}
			finally {
				if (success)
					instanceCtx.release();
			}

			// Initialized handlers fire only when there is an initializer, and only after it
			// completes.
			instance.callInitializedHandlers(context);
		}

		// Explicit creates have void type, so they yield null here.
		return getResultType().isVoid() ? null : instance;
	}

	/**
	 * Indicates whether this {@code Statement} has a constant value.
	 *
	 * @param compiler The compilation object.
	 * @return The value <b>true</b> if this expression has a constant value;
	 * <b>false</b> if it does not.
	 */
	final boolean isSimple(ExpressionCompiler compiler) {
		// Every evaluation creates a new instance, so the value is never constant.
		return false;
	}

	/**
	 * Indicates whether this expression is total - meaning that the only
	 * conditions under which its evaluation will not return successfully are
	 * those that cause a system error (e.g. I/O failure).
	 *
	 * @param compiler The compilation object.
	 * @return The value <b>true</b> if this expression is total; <b>false</b> if
	 * it is not.
	 */
	final boolean isSimpleIn(ExpressionCompiler compiler) {
		return true;
	}

	/**
	 * Compiles operator and operands and returns result's data type.
	 *
	 * @param compiler The compilation object.
	 * @return The data type of this expression.
	 * @throws NdModelException On compile error.
	 */
	public NdClass toClass(ExpressionCompiler compiler)
		throws NdModelException {
		// Without an initializer or an explicit create, the type is just the target class.
		return (explicitCreate || (initializer != null)) ? super.toClass(compiler) : targetClass;
	}

	/**
	 * Sets the expression which is used to initialize property fields of the
	 * newly created object instance, or <b>null</b> if an explicit initializer is
	 * not specified.
	 *
	 * @param expr An initializer expression, or <b>null</b>.
	 */
	final void setInitializer(Statement expr) { initializer = expr; }

	/**
	 * Returns the expression which is used to initialize property fields of the
	 * newly created object instance, or <b>null</b> if an explicit initializer is
	 * not specified.
	 *
	 * @return Initializer expression, or <b>null</b>.
	 */
	final Statement getInitializer() { return initializer; }

	/**
	 * Returns the about-to-be-created instance's class.
	 *
	 * @return The instance's class.
	 */
	final NdClass getTargetClass() { return targetClass; }

	/**
	 * Returns a value indicating whether the object is to be created as a local
	 * object instead of a transient object.
	 *
	 * @return The value <b>true</b> if the object is to be created as a local
	 * object instead of a transient object; <b>false</b> if it is to be created as
	 * a transient object instead of a local object.
	 */
	final boolean isLocal() { return local; }

	/**
	 * Accepts an expression visitor to convert the expression tree found under
	 * this expression to a {@code VisitResult} graph.
	 *
	 * @param visitor The visitor to use.
	 * @return The converted node graph.
	 */
	public VisitResult accept(DescriptionBuilder visitor) {
		return ExpressionConverter.convertObjectCreate(this, visitor);
	}
}
