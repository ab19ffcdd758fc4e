/*
 * Base type for the substitutions that statements apply in their rewrite methods.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.util.NdBaseObject;

public abstract class ExpressionSubstitution extends NdBaseObject {
}
