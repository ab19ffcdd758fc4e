package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

/**
 * A temporary, internal variable. Its value can be given by a default rule expression,
 * and it belongs to the class returned by <tt>getOwnerClass</tt>.
 */
public final class
NdVariable extends NdProperty implements DescriptionFactory
{
	private Statement defaultExpression;

	/**
	 * Constructs a variable with the given name, source position, and type.
	 */
	public
	NdVariable(RuleCompilerBase ruleCompiler, FrameContext sourcePosition, String name, NdType type)
		throws NdModelException
	{
		// The owner class is the item class of the compiler's scope when the variable is created.
		super(ruleCompiler.getScope(), sourcePosition, name, ruleCompiler.getScope().getItemClass(), type);
	}

	/**
	 * Returns a textual description of item kind.
	 */
	String
	getKindName()
	{
		return "a variable";
	}

	/**
	 * Returns this item as a variable.
	 */
	public final NdVariable
	asNdVariable()
	{
		return this;
	}

	/**
	 * Sets the default expression used to assign an initial value to this variable.
	 * @param expression A rule expression specifying the desired initial value.
	 */
	public void
	setDefaultExpression(RuleCompilerBase ruleCompiler, Statement expression)
	{
		// Replaces any earlier expression; null leaves the variable with no default.
		defaultExpression = expression;
	}

	/**
	 * Returns the class for which this variable is declared.
	 */
	final AbstractClassDefinition
	getAssignedType()
	{
		// Assumes the owner class is an AbstractClassDefinition; anything else throws
		// ClassCastException.
		return (AbstractClassDefinition) getOwnerClass();
	}

	/**
	 * Returns the declaring class for this variable.
	 */
	public AbstractClassDefinition
	getDeclaringClass()
	{
		return getAssignedType();
	}

	/**
	 * Returns the object to which this variable belongs.
	 */
	public NdObject
	getOwnerObject()
	{
		// Looked up from the declaring class on every call, not stored.
		return getAssignedType().peekLastInstance();
	}

	/**
	 * Return the expression used to assign a default initial value to this variable.
	 * @return The expression specifying the initial value.
	 */
	public Statement
	getDefaultExpression()
	{
		return defaultExpression;
	}

	/**
	 * Creates a description for this item through the builder's buildVariable. 
	 */
	public Entity 
	createDescription(DescriptionBuilder descriptionBuilder)
			throws DescriptionException
	{
		// The builder decides the description; this only picks the variable form.
		return descriptionBuilder.buildVariable(this);
	}
}
