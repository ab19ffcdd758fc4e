/*
 * Expression node for the implicit subject "it": it carries a location and type, renders as the
 * text "it", and leaves description building to ExpressionConverter.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;

public abstract class ItBaseExpression extends Statement
{
    ItBaseExpression(ExpressionCompiler cio,
                     FrameContext         span,
                     NdType             type)
    {
        super(span, type);
    }

    /**
     * Fixed text, whatever the node's type.
     */
    final String describe()
    {
        return "it";
    }

    public VisitResult accept(DescriptionBuilder visitor)
    {
        return ExpressionConverter.convertItBase(this, visitor);
    }
}
