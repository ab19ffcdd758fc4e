package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

/**
 * A name/value pair read by enclosing nodes through getBoundName and getValue. It has no meaning
 * as a standalone expression.
 */
final class BindingNode
	extends ParseNode
{
///////////////////////////////////////////////////////////////////////////////
///	Data:
///////////////////////////////////////////////////////////////////////////////

	private NameReference name;	// The simple name of the binding.
	private ParseNode value;	// The value expression.

///////////////////////////////////////////////////////////////////////////////
///	Construction:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Construct a binding node.
	/// </summary>
	BindingNode(
		LexicalToken start,
		LexicalToken end,
		NameReference name,
		ParseNode value)
	{
		super(start, end);

		this.name = name;
		this.value = value;
	}

///////////////////////////////////////////////////////////////////////////////
///	Implementation:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Translate this expression to rule source.
	/// </summary>
	/// <returns>The formatted node.</returns>
	/* String */ String toSourceString()
	{
		// For example, name x with value 1 prints as "(x = 1)".
		return "("
			+ name.toSourceString()
			+ " = "
			+ value.toSourceString()
			+ ")";
	}

	/// <summary>
	/// Evaluate this node as an expression.
	/// </summary>
	/// <param name="context">The compilation context.</param>
	/// <returns>The rule expression object.</returns>
	/* Statement */ Statement evaluate(
		/* ExpressionCompiler */ final ExpressionCompiler context)
		throws /* NdModelException */ NdModelException
	{
		// Always fails: reaching this means a binding was compiled directly as an expression. The
		// failure is an internal error, not a located user error.
		throw NdBaseObject.internalError("compiling binding");
	}

	/// <summary>
	/// Return the expression that provides the value.
	/// </summary>
	/// <returns>The expression that provides the value.</returns>
	ParseNode getValue()
	{
		return value;
	}

	/// <summary>
	/// Return the simple name that refers to the value.
	/// </summary>
	/// <returns>The simple name that refers to the value.</returns>
	/* String */ String getBoundName()
	{
		return name.getName();
	}
}

/* END OF FILE */
