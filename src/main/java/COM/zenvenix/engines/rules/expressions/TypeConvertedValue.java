/*
 * Statement that evaluates an inner statement and passes any non-null result through an
 * NdTypeConverter, targeting the destination type of a conversion descriptor. Rewriting rebuilds
 * the node only when the inner statement changes, keeping the same converter and descriptor.
 * Equality compares the result type, inner statement, converter and descriptor. For description,
 * accept hands the node to ExpressionConverter, which yields only the inner expression's
 * conversion.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.objects.base.BaseWrappedException;
import COM.zenvenix.objects.base.NdExternalTypeConversionDescriptor;
import COM.zenvenix.objects.base.NdTypeConverter;
import COM.zenvenix.objects.rules.VisitResult;

/**
 * Expression that converts the value of its inner expression with a
 * type converter.
 */

final class TypeConvertedValue extends Statement
{
   private Statement inner;
   private NdTypeConverter converter;
   private NdExternalTypeConversionDescriptor descriptor;

   TypeConvertedValue(ExpressionCompiler compiler, FrameContext pos, NdType t, Statement b, NdTypeConverter ntc, NdExternalTypeConversionDescriptor tcd)
   {
      super(pos, t);
      this.inner = adopt(b);
      this.converter = ntc;
      this.descriptor = tcd;
   }

   private TypeConvertedValue(TypeConvertedValue wvq, Statement b)
   {
      // Used by rewrite. It keeps the converter and descriptor and replaces only the inner
      // expression.
      super(wvq);
      this.inner = adopt(b);
      this.converter = wvq.converter;
      this.descriptor = wvq.descriptor;
   }

   final String describe()
   {
      // Renders as the inner statement's text followed by "as a" and the result type.
      return (new StringBuffer().append(inner).append(" as a ").append(getResultType()).toString());
   }

   final boolean isEqualTo(Statement b)
   {
      if (!(b instanceof TypeConvertedValue)) {
         return (false);
      }

      TypeConvertedValue wvq = (TypeConvertedValue)b;

      // The converter, descriptor and result type are compared by reference, while the inner
      // statements are compared structurally through isEqualTo.
      if ((getResultType() != wvq.getResultType()) || !inner.isEqualTo(wvq.inner) || (converter != wvq.converter) || (descriptor != wvq.descriptor)) {
         return (false);
      }

      return (true);
   }

   public final Statement rewrite(ExpressionSubstitution hr)
   {
      Statement b = inner.rewrite(hr);

      // An unchanged inner statement returns this very node, so no copy is made when the
      // substitution touches nothing inside.
      if (b == inner) {
         return this;
      }

      return new TypeConvertedValue(this, b);
   }

   final Object compute(RuleActivation ll) throws NdValueException
   {
      Object o = inner.evaluate(ll);

      // A null inner value stays null and the converter is never called.
      if (o == null) {
         return (null);
      }

      try {
         return converter.convertTo(getAgent(), descriptor.getDestinationType(), o);
      } catch (BaseWrappedException tz) {
         // Converter failures arrive as BaseWrappedException and are rethrown as whatever the
         // activation's wrapError returns.
         throw ll.wrapError(tz, null);
      }
   }

   /**
    * Extract the wrapped expression.
    */
   final Statement getInner()
   {
      return inner;
   }

   public VisitResult accept(DescriptionBuilder ctx)
   {
      return ExpressionConverter.convertTypeConverted(this, ctx);
   }
}
