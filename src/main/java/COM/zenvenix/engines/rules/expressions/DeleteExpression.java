/*
 * Compiles and runs a statement that deletes the object its operand evaluates to. The constructor
 * asks the compiler to check that the operand is deletable, and compute calls applyExplicitDelete
 * on the evaluated value and yields no value.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
 * A delete expression explicitly deletes the object its operand evaluates to.
 */

final class DeleteExpression extends Statement
{
	/**
	 * The node has void type. The deletable check runs at construction, so an invalid operand
	 * fails when the expression is compiled rather than when it runs.
	 */
	DeleteExpression(ExpressionCompiler compiler, FrameContext span, Statement operand) throws  NdModelException
	{
		super(span, compiler.getVoidType());
		this._operand = adopt(operand);
		compiler.checkDeletable(this._operand);
	}

	private DeleteExpression(DeleteExpression oldE, Statement operand)
	{
		super(oldE);
		this._operand = adopt(operand);
	}

	final String describe()
	{
		return "delete " + this._operand;
	}

	final boolean isEqualTo(Statement oldE)
	{
		if (!(oldE instanceof DeleteExpression))
			return false;
		DeleteExpression b = (DeleteExpression)oldE;
		return NdBaseObject.areEqual(this._operand, b._operand);
	}

	public final Statement rewrite(ExpressionSubstitution subst)
	{
		Statement operand = this._operand.rewrite(subst);
		// An unchanged operand returns this same node; otherwise the private constructor builds a
		// new node from this one with the rewritten operand.
		if (operand == this._operand)
			return this;
		return new DeleteExpression(this, operand);
	}

	final Object compute(RuleActivation activation) throws  NdValueException
	{
		Object ov = this._operand.evaluate(activation);
		// A null operand value raises a value error rather than being ignored; any non-null value
		// is cast to NdObject before being deleted.
		if (ov == null)
			throw activation.valueError(this._operand, null);
		((NdObject)ov).applyExplicitDelete();
		return null;
	}

	final Statement getOperand() { return this._operand; }

	public VisitResult accept(DescriptionBuilder builder) { return ExpressionConverter.convertDelete(this, builder); }

	private Statement _operand;
}
