package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;

/**
 * Expressions implement this to pass themselves to a DescriptionBuilder.
 */
public interface Visitable {
  /*
  * Passes this expression to the given visitor.
  */
  public VisitResult accept( DescriptionBuilder converter );
}
