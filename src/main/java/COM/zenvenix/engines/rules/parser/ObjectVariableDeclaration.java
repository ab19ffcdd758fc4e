package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NamedDynamicClass;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * "a Name is a Type [with { ... }] [initially value]": the class Name, derived from Type, with the
 * properties of the with clause and the value as its initializer.
 */
final class ObjectVariableDeclaration extends DeclarationNode {
    private NameReference parentType;
    private ListExpression properties;
    private ParseNode initialValue;
    private NamedDynamicClass declaredClass;

    ObjectVariableDeclaration(LexicalToken start, LexicalToken end, NameReference name,
            NameReference parentType, ListExpression properties, ParseNode initialValue) {
        super(start, end, name);
        this.parentType = parentType;
        this.properties = properties;
        this.initialValue = initialValue;
    }

    String toSourceString() {
        return "(a " + getType().toSourceString() + " is a " + parentType.toSourceString()
                + (properties == null ? "" : " with " + properties.toSourceString())
                + (initialValue == null ? "" : " initially " + initialValue.toSourceString()) + ")";
    }

    /**
     * The class exists before any declaration goes on, so each of them can refer to it.
     */
    void prepareContext(FunctionalItemCompiler compiler) throws NdModelException {
        requireDefinitionContext(compiler);
        declaredClass = new NamedDynamicClass(compiler, getSourceLocation(), getTypeName());
    }

    void exitScope(FunctionalItemCompiler compiler) throws NdModelException {
        declaredClass.setParent(compiler, parentType.resolveBinding(compiler));
    }

    /**
     * Runs after every parent is set, since setParent replaces the class's property scope.
     */
    void finishContext(FunctionalItemCompiler compiler) throws NdModelException {
        if (properties != null)
            declareAll(compiler, declaredClass, properties);
    }

    Statement evaluateExtra(ExpressionCompiler compiler) throws NdModelException {
        if (initialValue != null)
            declaredClass.setInitializer(compiler, initialValue.evaluateInScope(compiler, declaredClass));
        return null;
    }
}
