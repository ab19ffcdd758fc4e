package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdExternalAccessEvent;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.EvaluationException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.java.NdDuration;
import COM.zenvenix.objects.java.NdMoneyAmount;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

import java.lang.reflect.InvocationTargetException;

/**
 * Holds a literal or a static external property value. A stored NdValueException is thrown on
 * evaluation instead of being returned.
 */
final class ConstantExpression extends Statement
{
    private Object value;
    private NdExternalProperty property;
    /**
     * Marks a property value that has not been read yet; it is compared only by identity.
     */
    private static final Object NOT_SET = new Object();

    private int scale; // # of digits after decimal point, -1 if not set.

    /**
    * @param property [nullable] external property the constant is read from.
    */
    ConstantExpression(ExpressionCompiler compiler, FrameContext frame, NdExternalProperty property, NdType type, Object value)
    {
        // Tells the base class whether the value is the NdValueException.KNOWN or UNKNOWN marker.
        super( frame, type, value == NdValueException.KNOWN || value == NdValueException.UNKNOWN );
  this.value = value;
        this.scale = -1;
        this.property = property;
    }

    ConstantExpression(ExpressionCompiler compiler, FrameContext frame, NdType type, Object value)
    {
  this( compiler, frame, null, type, value );
    }

    /**
    * This constructor is used to postpone reading the value of the external
    * property until it is needed for evaluation.
    */
    ConstantExpression(ExpressionCompiler compiler, FrameContext frame, NdExternalProperty property, NdType type)
    {
        // The value starts as NOT_SET, so the first evaluation reads the property.
        this( compiler, frame, property, type, NOT_SET );
    }

    /**
    * Use this method only when 'compiler' argument is missing (can be null)
    */
    ConstantExpression(FrameContext frame, NdType type, Object value)
    {
  this( null, frame, null, type, value );
    }

    final String describe()
    {
        if ( value instanceof String ) {
            return "\"" + value + "\"";
        }
        return String.valueOf( value );
    }

    final boolean isEqualTo( Statement b )
    {
        if ( ! ( b instanceof ConstantExpression ) ) return false;
  final ConstantExpression other = (ConstantExpression)b;
  // Values are compared; the property is compared only when neither value has been read yet.
  if ( value == NOT_SET && other.value == NOT_SET )
      return NdBaseObject.areEqual( property, other.property );
  return NdBaseObject.areEqual( value, other.value );
    }

    /**
    * Returns the negated constant; throws if the type cannot be negated.
    */
    final ConstantExpression negate(ExpressionCompiler compiler, FrameContext frame)
          throws NdModelException
    {
  ConstantExpression result;
        // Types are matched by identity against the compiler's types; any other type raises a
        // numeric expression error.
        if ( getType() == compiler.getLongType() )
      result = new ConstantExpression( compiler, frame, getType(),
             new Long( - ( (Long) value ).longValue() ) );
        else if ( getType() == compiler.getDoubleType() )
      result = new ConstantExpression( compiler, frame, getType(),
             new Double( - ( (Double) value ).doubleValue() ) );
  else if ( getType() == compiler.getDurationType() )
      result = new ConstantExpression( compiler, frame, getType(),
                                             ( (NdDuration) value ).multiply( -1L ) );
  else if ( getType() == compiler.getMoneyAmountType() )
      result = new ConstantExpression( compiler, frame, getType(),
                                             ( (NdMoneyAmount) value ).invert() );
  else {
      throw compiler.numericExpressionError( this );
  }
  // The scale is kept, so a negated literal such as 1.50 still has scale 2.
  result.scale = this.scale;
  return result;
    }

    public final Statement rewrite(ExpressionSubstitution expressionHelper)
    {
  // Constant does not need to be rewritten.
  return this;
    }

    /**
    * Wraps an error trying to get the value of a constant.
    *
    * @return exception to be thrown.
    */
    private EvaluationException readError( RuleActivation engine, Throwable t)
    {
        // Requires property to be non-null; it is only reached from readValue, which asserts this.
        return engine.wrapError( t,
          NdStrings.formatThree( "ErrorTryingToAccessConstantValueOf", property.getDeclaringClass(),
        property.getName(), t ) );
    }

    /**
    * Reads the value of the external property.
    *
    * @throws EvaluationException if the value cannot be read.
    */
    private Object readValue(RuleActivation engine)
    {
        NdBaseObject.assert_( property != null );
        NdExternalMethod executer = property.getReadMethod();

        NdBaseObject.assert_( executer != null );

        Object theValue = null;

      Error recordError = null;
      try
      {
            theValue = executer.invoke( getAgent(), null, null );
            // Equal Boolean results are replaced by the shared Boolean.TRUE and Boolean.FALSE
            // instances, so later identity tests hold.
            if ( Boolean.TRUE.equals( theValue ) )
                theValue = Boolean.TRUE;
            else if ( Boolean.FALSE.equals( theValue ) )
                theValue = Boolean.FALSE;
      }
      catch ( IllegalAccessException oops )
      { throw readError( engine, oops ); }
      catch ( IllegalArgumentException oops )
      { throw readError( engine, oops ); }
      catch ( InvocationTargetException oops )
      {
          // An Error raised by the read method is rethrown unwrapped. Any other cause is wrapped
          // together with the InvocationTargetException.
          Throwable t = oops.getTargetException();
          if ( t instanceof Error )
          { recordError = (Error) t; throw recordError; }
          else throw readError( engine, oops );
      }
      catch ( NdIllegalReturnValueException oops )
      { throw readError( engine, oops ); }
      catch ( Error oops )
      { recordError = oops; throw oops; }
      finally {
          // Listeners are told of every read, including ones that failed with an
          // EvaluationException, except when an Error escaped.
          if ( recordError == null && getAgent().hasNdExternalAccessListeners()) {
                NdExternalAccessEvent event = new NdExternalAccessEvent( this, null,
                  executer, 2, theValue, null );
                getAgent().notifyExternalAccessEvent( event );
          }
      }
        return theValue;
    }

    /**
    * If a NdValueException is part of the constant, it is thrown.
    */
    final Object compute( RuleActivation engine) throws NdValueException
    {
        // The first evaluation reads and caches the value. If the read throws, value stays NOT_SET
        // and the next evaluation reads again.
        if ( value == NOT_SET )
            value = readValue( engine );
  // A stored NdValueException is thrown on every evaluation.
  if ( value instanceof NdValueException ) throw (NdValueException)value;
  return value;
    }

    final Object getValue() {  return value; }

    public Object constantValue(RuleCompilerBase ucx) { return value; }

    public Object peekValue() { return value; }

    public VisitResult accept( DescriptionBuilder converter )
    {
  return ExpressionConverter.convertLiteral( this, converter );
    }

    /*
    * @return external static property from which this constant expression
    * was created; null if was compiled from literal value.
    */
    public NdExternalProperty getProperty() { return property; }

    /*
    * Sets number of digits after decimal point for Number constants
    * @param digits number of digits after decimal point
    */
    void setScale( int digits) { this.scale = digits; }

    /*
    * @return number of digits after decimal point for Number constants
    */
    int getScale() { return this.scale; }

}
