package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdParameter;
import COM.zenvenix.engines.rules.NdType;

import java.util.Vector;

/**
 * Base for function-like declarations. The parameters and return type are optional (null), but the
 * body is dereferenced without a check and must be present.
 */
abstract class FunctionDefinition2
	extends DeclarationNode
{
///////////////////////////////////////////////////////////////////////////////
///	Data:
///////////////////////////////////////////////////////////////////////////////

	private ListExpression parameters;	// Parameter list expression.
	private NameReference returnType;	// Name reference that resolves to the return type.
	private ListExpression body;	// Body item list.

///////////////////////////////////////////////////////////////////////////////
///	Construction:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Function definition constructor.
	/// </summary>
	FunctionDefinition2(
		LexicalToken start,
		LexicalToken end,
		NameReference name,
		ListExpression parameters,
		NameReference returnType,
		ListExpression body)
	{
		super(start, end, name);

		this.parameters = parameters;
		this.returnType = returnType;
		this.body = body;
	}

///////////////////////////////////////////////////////////////////////////////
///	Implementation:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Translate this expression to rule source.
	/// </summary>
	/// <returns>The formatted node.</returns>
	/* String */ final String formatWith(
		/* String */ final String head)
	{
		// A clause whose part is null is left out entirely. With no parameters and no return type
		// the result is "(head type is { ... })".
		return "("+head+" "+getType()
			+ (parameters == null ? "" : " for " + parameters.toSourceString())
			+ (returnType == null ? "" : " returning " + returnType.toSourceString())
			+ " is " + body.toSourceString()
			+")";
	}

	/// <summary>
	/// Create parameter definition objects.
	/// </summary>
	/// <param name="compiler">The rule compilation context.</param>
	/// <param name="item">The functional item that owns the parameters.</param>
	/// <returns>The parameter definitions array.</returns>
	/* NdParameter[] */ NdParameter[] createParameters(
		/* RuleCompilerBase */ final RuleCompilerBase compiler,
		/* NdFunctionalItem */ final NdFunctionalItem item)
		throws /* NdModelException */ NdModelException
	{
		// With no parameter list this returns an empty array rather than null, so callers can
		// always iterate.
		if (getParameters() == null)
			return new NdParameter [0];

		// The local array declared below shadows the field of the same name, so from here on the
		// field is reached only through elements.
		Vector /* ParseNode */ elements = parameters.getElements();
		NdParameter[] parameters = new NdParameter[elements.size()];

		// One symbol table, built for the owning item, is shared by all of its parameters.
		ItemSymbolTable table = new ItemSymbolTable(compiler, item);

		for (int i = 0; i < elements.size(); ++i)
		{
			// Every element must be a TypeAscriptionNode; any other node fails the cast with a
			// ClassCastException.
			TypeAscriptionNode declaration = (TypeAscriptionNode)elements.elementAt(i);

			// The loop index is passed as the parameter position, so source order fixes parameter
			// order.
			parameters[i] = new NdParameter(
				table,
				declaration.getSourceLocation(),
				item,
				declaration.getType().getName(),
				declaration.resolveType(compiler),
				i);
		}

		return parameters;
	}

	/// <summary>
	/// Resolve the return type of this function.
	/// </summary>
	/// <param name="compiler">The rule compilation context.</param>
	/// <returns>The resolved return type.</returns>
	/* NdType */ NdType resolveReturnType(
		/* RuleCompilerBase */ final RuleCompilerBase compiler)
		throws /* NdModelException */ NdModelException
	{
		// Without a returning clause the function gets the compiler's void type.
		return returnType == null
			? compiler.getVoidType()
			: returnType.resolveType(compiler);
	}

	/// <summary>
	/// Return the parameters list.
	/// </summary>
	/// <returns>The parameters list.</returns>
	final ListExpression getParameters()
	{
		return parameters;
	}

	/// <summary>
	/// Return the return type expression.
	/// </summary>
	/// <returns>The return type expression.</returns>
	final /* NameReference */ ParseNode getReturnType()
	{
		return returnType;
	}

	/// <summary>
	/// Return the body item list.
	/// </summary>
	/// <returns>The body item list.</returns>
	final ListExpression getBody()
	{
		return body;
	}
}

/* END OF FILE */
