/*
 * Calls a rule-language function with the values of its argument statements, and the node's type
 * is the function's return type. compute evaluates every argument, opens a function activation for
 * those values, runs the function, and then releases that activation.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.ReturnValueException;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

final class FunctionCallExpression extends Statement
{
    private NdFunctionalItem function;
    private Statement[] arguments;

    FunctionCallExpression(ExpressionCompiler compiler, FrameContext frame, NdFunctionalItem functional,
             Statement[] variables)
    throws NdModelException
    {
  super( frame, functional.getReturnType() );

  function = functional;
  arguments = adoptAll( variables, true );
    }

    private FunctionCallExpression( FunctionCallExpression call, Statement[] variables)
    {
  super( call );
  function = call.function;
  arguments = adoptAll( variables, true );
    }

    final String describe()
    {
        return function + NdBaseObject.arrayFormat( arguments, "(", ", ", ")" );
    }

    final boolean isEqualTo( Statement b )
    {
        if ( ! ( b instanceof FunctionCallExpression) ) return false;
        FunctionCallExpression other = (FunctionCallExpression)b;
        // The function is compared by identity, and the arguments by NdBaseObject.areEqual over
        // the two arrays.
        if ( function != other.function ) return false;
        if ( ! NdBaseObject.areEqual( arguments, other.arguments ) ) return false;
        return true;
    }

    public final Statement rewrite(ExpressionSubstitution substitution)
    {
  Statement[] v1 = rewriteAll( substitution, arguments );
  // A new call node is built only if rewriteAll returned a different array; otherwise this node is
  // reused.
  return v1 == arguments ? this : new FunctionCallExpression( this, v1 );
    }

    final Object compute(RuleActivation engine) throws NdValueException
    {
  final Object[] values = evaluateAll( engine, arguments );
  final RuleActivation functionActivation = engine.withFunction(function, values, null);
  // The activation is released unless an Error escapes
  boolean ok = true;
  // returnValue is set on both normal paths: from evaluate, or from the ReturnValueException
  // payload. Any other exception, such as NdValueException, leaves ok true, so the finally block
  // still releases the activation before the exception propagates.
  Object returnValue;
  // A ReturnValueException carries the returned value, so an explicit return counts as normal
  // completion.
  try { returnValue = function.evaluate( functionActivation ); }
  catch ( ReturnValueException w ) { returnValue = w.getReturnValue(); }
  catch ( Error e ) { ok = false; throw e; }
  finally { if (ok) functionActivation.release(); }
  // An NdObject result is registered as transient and has release called on it before it is
  // returned. Other results, including null, are returned unchanged.
  if ( returnValue instanceof NdObject )
  {
        final NdObject object = (NdObject)returnValue;
      // Register the returned object as transient
        object.registerTransient();
        object.release();
  }
  return returnValue;
    }

    final NdFunctionalItem getFunction() { return function; }

    final Statement[] getArguments() { return arguments; }

    public VisitResult accept( DescriptionBuilder converter )
    {
  return ExpressionConverter.convertFunctionCall( this, converter );
    }
}
