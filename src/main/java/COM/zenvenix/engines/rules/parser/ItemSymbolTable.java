/*
 * A compiler scope built from a parent compiler and the given functional item's contents; it adds
 * no behaviour of its own.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.RuleCompilerBase;

final class ItemSymbolTable extends RuleCompilerBase {

  ItemSymbolTable(RuleCompilerBase parent, NdFunctionalItem item) {
    super(parent, item.getContents());
  }
}
