/*
 * Declaration of the form "name : a Type", rendered by toSourceString as "(name : a Type)". The
 * first name goes to the superclass and is what getType returns, while the resolved type comes
 * from the second name.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.RuleCompilerBase;

final class TypeAscriptionNode extends DeclarationNode {
    private NameReference type2;

    TypeAscriptionNode(LexicalToken start, LexicalToken end, NameReference type1, NameReference type2) {
        super(start, end, type1);
        this.type2 = type2;
    }

    String toSourceString() {
        return (new StringBuffer("(")).append(getType().toSourceString()).append(" : a ").append(type2.toSourceString()).append(")").toString();
    }

    final NdType resolveType(RuleCompilerBase p) throws NdModelException {
        return type2.resolveType(p);
    }
}
