package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdNamedItem;
import COM.zenvenix.engines.rules.NdStaticObjectClass;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdVariable;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * "Name is a Type [with { ... }] [such that ...]" or "Name is some Type [such that ...]". As with
 * "is" in a statement, "a" with a class gives an object with a class of its own derived from it,
 * and any other type a variable; "some" needs a class and gives a variable. The such that part
 * initializes it: for an object a statement in the object's scope, for a variable its value.
 */
final class VariableDeclaration2 extends DeclarationNode {
    private NameReference typeRef;
    private boolean plural;
    private ListExpression properties;
    private ParseNode constraint;
    private NdNamedItem declared;

    VariableDeclaration2(LexicalToken start, LexicalToken end, NameReference name,
            NameReference typeRef, boolean plural, ListExpression properties, ParseNode constraint) {
        super(start, end, name);
        this.typeRef = typeRef;
        this.plural = plural;
        this.properties = properties;
        this.constraint = constraint;
    }

    String toSourceString() {
        return "(" + getType().toSourceString() + " is " + (plural ? "some " : "a ")
                + typeRef.toSourceString()
                + (properties == null ? "" : " with " + properties.toSourceString())
                + (constraint == null ? "" : " such that " + constraint.toSourceString()) + ")";
    }

    void exitScope(FunctionalItemCompiler compiler) throws NdModelException {
        requireDefinitionContext(compiler);
        NdType type = typeRef.resolveType(compiler);
        if (!plural && type instanceof AbstractClassDefinition)
            declared = new NdStaticObjectClass(compiler, getSourceLocation(), getTypeName(),
                    (AbstractClassDefinition) type);
        else if (!plural || type instanceof AbstractClassDefinition)
            declared = new NdVariable(compiler, getSourceLocation(), getTypeName(), type);
        else
            throw compiler.expectedClassNameError(typeRef.getSourceLocation(), typeRef.getName());
    }

    /**
     * Only an object has a class that properties can be added to.
     */
    void finishContext(FunctionalItemCompiler compiler) throws NdModelException {
        if (properties == null)
            return;
        if (!(declared instanceof NdClass))
            throw compiler.expectedClassNameError(typeRef.getSourceLocation(), typeRef.getName());
        declareAll(compiler, (NdClass) declared, properties);
    }

    /**
     * Returns what initializes the item, as a declaration in a block does: the creation of the
     * object, or the assignment of the variable's value; the item's compiler runs it with the
     * frame.
     */
    Statement evaluateExtra(ExpressionCompiler compiler) throws NdModelException {
        if (declared instanceof NdStaticObjectClass)
            return compiler.declareClass((NdStaticObjectClass) declared,
                    constraint == null ? null : constraint.evaluateInScope(compiler, declared), true);
        if (constraint == null)
            return null;
        return compiler.initializeVariable((NdVariable) declared, constraint.evaluateNoScope(compiler));
    }
}
