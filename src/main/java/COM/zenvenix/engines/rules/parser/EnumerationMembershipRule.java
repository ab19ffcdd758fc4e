/*
 * Represents a declaration that a named type is one of a listed set of names, and compiles it in
 * two phases. prepareContext creates the NdEnumeration for the declared type name. finishContext
 * then creates one EnumerationItem per listed name and attaches it to that enumeration.
 * finishContext reads the enumeration field, so prepareContext must have run first.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.EnumerationItem;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdEnumeration;

import java.util.Vector;

final class EnumerationMembershipRule extends DeclarationNode {

  EnumerationMembershipRule(LexicalToken start, LexicalToken end,
                    NameReference valName,
                    ListExpression members) {
    super(start, end, valName);
    this.values = members;
  }

  String toSourceString() {
    // For a type Color, the text is "(a Color is one of " followed by the list's own source text
    // and ")".
    return "(a " + getType().toSourceString() + " is one of "
      + values.toSourceString() + ")";
  }

  void prepareContext(FunctionalItemCompiler compiler)
    throws NdModelException {
    requireDefinitionContext(compiler);
    enumeration = new NdEnumeration(compiler, getSourceLocation(),
      getType().getName());
  }

  void exitScope(FunctionalItemCompiler compiler) throws NdModelException {
    requireDefinitionContext(compiler);
  }

  void finishContext(FunctionalItemCompiler compiler)
    throws NdModelException {
    Vector vact = values.getElements();
    for (int i = 0; i < vact.size(); ++i) {
      // Each element is cast to NameReference, so a list element of any other node type fails with
      // ClassCastException.
      NameReference val = (NameReference) vact.elementAt(i);
      new EnumerationItem(compiler, val.getSourceLocation(),
        val.getName(), enumeration);
    }
  }

  private NameReference member;

  private ListExpression values;

  private NdEnumeration enumeration;
}
