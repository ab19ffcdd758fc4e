/*
 * Compiles and runs a return statement. The constructor checks the statement against the enclosing
 * function's return type and converts the value. Compute then leaves the function by throwing a
 * ReturnValueException that carries the value.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.ReturnValueException;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
 * A return expression is used to return a value from a function or method.
 */

final class ReturnExpression extends Statement
{
	/**
	 * A null method means the statement is outside any function. A void function must return no
	 * value and a non-void one must return a value. A value that convertTo cannot bring to the
	 * return type is reported as an impossible assignment.
	 */
	ReturnExpression(ExpressionCompiler compiler, FrameContext span, Statement value, NdFunctionalItem method) throws  NdModelException
	{
		super(span, compiler.getVoidType());
		if (method == null)
			throw compiler.createError(span, NdStrings.lookup("ReturnOutsideFunction"));
		NdType returnType = method.getReturnType();
		if (returnType == compiler.getVoidType())
		{
			if (value != null)
				throw compiler.createError(value.getLocation(), NdStrings.lookup("UnexpectedReturnValue"));
			this._value = null;
		}
		else
		{
			if (value == null)
				throw compiler.createError(span, NdStrings.lookup("MissingReturnValue"));
			this._value = adopt(compiler.convertTo(returnType, value, true));
			if (this._value == null)
				throw compiler.impossibleAssignmentError(span, value.getType(), returnType);
		}
	}

	private ReturnExpression(ReturnExpression oldE, Statement expr) {
		super(oldE);
		this._value = adopt(expr);
	}

	final String describe()
	{
		return "return" + concatWith(" ", this._value);
	}

	final boolean isEqualTo(Statement oldE)
	{
		if (!(oldE instanceof ReturnExpression))
			return false;
		ReturnExpression b = (ReturnExpression)oldE;
		return NdBaseObject.areEqual(this._value, b._value);
	}

	public final Statement rewrite(ExpressionSubstitution subst)
	{
		// rewriteNullable copes with the null value of a void return, which then rewrites to this
		// same node.
		Statement value = rewriteNullable(subst, this._value);
		if (value == this._value)
			return this;
		return new ReturnExpression(this, value);
	}

	final Object compute(RuleActivation activation) throws  NdValueException
	{
		Object value = null;
		if (this._value != null)
			value = this._value.evaluate(activation);
		// Object values have use() called on them before leaving through the exception; plain
		// values and null pass through unchanged.
		if (value instanceof NdObject)
			((NdObject)value).use();
		// The value leaves through the exception, so compute never returns normally.
		throw new ReturnValueException(value);
	}

	/**
	 * A return expression is always terminal.
	 */
	public boolean checkReturn(ExpressionCompiler compiler, boolean pure) throws  NdModelException { return true; }

	final Statement getValue() { return this._value; }

	public VisitResult accept(DescriptionBuilder builder) { return ExpressionConverter.convertReturn(this, builder); }

	private Statement _value;
}
