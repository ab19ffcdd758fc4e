/*
 * Refers to a static object class, and its value is that class's default object. The class serves
 * both as the node's type and as the result of toClass. Rewriting never changes the node, and
 * equality holds only for the same class instance.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdStaticObjectClass;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;

final class StaticClassExpression extends Statement
{
    private NdStaticObjectClass staticClass;

    StaticClassExpression(ExpressionCompiler compiler, FrameContext frame, NdStaticObjectClass objClass)
    {
        // The class itself is passed as the type, so the expression's type is the static class.
        super( frame, objClass );
        this.staticClass = objClass;
    }

    final String describe()
    {
      return String.valueOf( staticClass );
    }

    final boolean isEqualTo( Statement b )
    {
        if ( ! ( b instanceof StaticClassExpression) ) return false;
        StaticClassExpression other = (StaticClassExpression)b;
        if ( staticClass != other.staticClass ) return false;
        return true;
    }

    public final Statement rewrite(ExpressionSubstitution ex)
    {
  return this; // No compile-time transformations
    }

    final Object compute(RuleActivation engine)
    throws NdValueException
    {
  // getDefaultObject may return null. In that case, an error naming the class is raised only when
  // engine.isCurrent() is true.
  final NdObject object = staticClass.getDefaultObject();

  // A missing object is only an error for the current activation
  if ( object == null && engine.isCurrent() )
      throw engine.wrapError( null, NdStrings.formatOne( "IsUsedBeforeBeingInitialized", staticClass ) );
  // This line is reached with a non-null object, or with null when the activation is not current.
  return object;
    }

    /**
    * Returns an NdClass if class type is known statically.
    */
    public NdClass toClass(ExpressionCompiler compiler)
    { return staticClass; }

    /**
    * @return the object class.
    */
    final NdStaticObjectClass getStaticClass()
    {
        return staticClass;
    }

    public VisitResult accept( DescriptionBuilder converter )
    {
  return ExpressionConverter.convertStaticClass( this, converter );
    }
}
