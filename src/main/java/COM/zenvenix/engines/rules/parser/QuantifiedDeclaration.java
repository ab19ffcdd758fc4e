/*
 * Represents one quantified declaration, made of a type name, an optional second name after a
 * colon, and an existential flag. declare resolves the declaration against the compiler and adds
 * the result as a property of a class.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.RuleCompilerBase;

// quantified declaration node
final class QuantifiedDeclaration extends DeclarationNode {
    private NameReference name;
    private boolean existential;

    QuantifiedDeclaration(LexicalToken startToken,
                                 LexicalToken
                                         endToken, NameReference typeName,
                                 NameReference name,
                                 boolean existential) {
        super(startToken, endToken, typeName);
        this.name = name;
        this.existential = existential;
    }

    /**
     * Only the existential flag picks the quantifier word. Without a second name the output looks
     * like '(a Foo)' or '(some Foo)'.
     */
    String toSourceString() {
        if (name == null)
            return new StringBuffer("(").
                    append(existential ? "some " : "a ").
                    append(getType().toSourceString()).append(")").
                    toString();
        else
            return new StringBuffer("(a ").
                    append(getType().toSourceString()).
                    append(" : ").
                    append(existential ? "some " : "a ").
                    append(name.toSourceString()).append(")").
                    toString();
    }

    void declare(RuleCompilerBase compiler, NdClass ndClass)
            throws NdModelException {
        // The second name is resolved when it is present, otherwise the type name is; for example,
        // 'a Foo' resolves Foo, while 'a Foo : a Bar' resolves Bar.
        NameReference ref = name != null ? name : getType();
        NdType type;

        // An existential form resolves as a binding. Any other form resolves as a type, and an
        // AbstractClassDefinition is rejected with the IsClass error at the resolved name.
        if (existential)
            type = ref.resolveBinding(compiler);
        else {
            type = ref.resolveType(compiler);

            if (type instanceof AbstractClassDefinition)
                throw compiler.createError(ref.getSourceLocation(),
                        NdStrings.formatOne("IsClass", type));
        }

        // The first name is always passed here, even when the type came from the second name.
        compiler.addProperty(ndClass, getSourceLocation(),
                getTypeName(), type);
    }
}
