/*
 * Represents "operand is [not] a/some Type [initially value]" and compiles it one of two ways,
 * chosen by the compiler's statement mode. In statement mode the operand picks the route. A name
 * with "a" and a class type is declared as a static class name, and any other name becomes a typed
 * variable. A non-name operand with a class type is assigned a new external instance. Outside
 * statement mode the whole node becomes an instance test.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class IsTypeExpression extends ParseNode {
    private ParseNode operand;

    /**
     * Set only when "not" came before the article; instance tests accept it, and statement mode
     * rejects it.
     */
    private boolean negated;

    /**
     * True for the "some" article and false for "a"; instance tests reject it, and in statement
     * mode it requires a class type.
     */
    private boolean some;

    private NameReference typeName;

    /**
     * Optional initial value; only statement mode accepts it.
     */
    private ParseNode initial;

    IsTypeExpression(ParseNode parsenode, LexicalToken token, boolean flag,
            boolean flag1, NameReference namereference, ParseNode parsenode1) {
        super(parsenode.getStartToken(), token);
        negated = flag;
        some = flag1;
        operand = parsenode;
        typeName = namereference;
        initial = parsenode1;
    }

    String toSourceString() {
        return (new StringBuffer("(")).append(operand.toSourceString()).append(
                " is ").append(negated ? "not " : "").append(
                some ? "some " : "a ").append(
                typeName.toSourceString()).append(
                initial == null ? "" : new StringBuffer(" initially ")
                        .append(initial.toSourceString()).toString()).append(")")
                .toString();
    }

    Statement evaluate(ExpressionCompiler expressioncompiler) throws NdModelException {
        if (expressioncompiler.isStatement())
            return compileTyped(expressioncompiler);
        else
            return compilePlainTest(expressioncompiler);
    }

    private Statement compileTyped(
            ExpressionCompiler expressioncompiler) throws NdModelException {
        // Resolved before every check below, because every statement route uses the resolved type.
        NdType ndtype = typeName.resolveType(expressioncompiler);
        if (negated)
            throw expressioncompiler.createError(getSourceLocation(),
                    NdStrings.lookup("NotNotAllowed"));
        // An operand that is not a plain name can only receive a new instance, and only when the
        // type is a class.
        if (!(operand instanceof NameReference)) {
            if (ndtype instanceof AbstractClassDefinition)
                return compileCompatibility(expressioncompiler,
                        (AbstractClassDefinition) ndtype);
            else
                throw expressioncompiler.createError(operand
                        .getSourceLocation(), NdStrings
                        .lookup("IdentifierIsExpected"));
        }
        NameReference namereference = (NameReference) operand;
        // With "a" and a class type the name is declared as a static class name, with a warning
        // when a property of that name already exists. With "a" and a non-class type, control
        // falls through to a variable declaration.
        if (!some) {
            if (ndtype instanceof AbstractClassDefinition) {
                if (expressioncompiler
                        .hasProperty(namereference.getSourceLocation(),
                                namereference.getName()))
                    expressioncompiler.addWarning(getSourceLocation(),
                            NdStrings.lookup("AmbiguityWith22Assignment"));
                return compileClassAssignment(expressioncompiler,
                        namereference, (AbstractClassDefinition) ndtype);
            }
        } else if (!(ndtype instanceof AbstractClassDefinition))
            throw expressioncompiler.expectedClassNameError(typeName
                    .getSourceLocation(), typeName.getName());
        // Reached for "a" with a non-class type and for "some" with a class type; "some" with a
        // non-class type has already thrown.
        return compileTypeAssignment(expressioncompiler, namereference, ndtype);
    }

    /**
     * Warns about the compatibility reading, then builds an external instance of the class from
     * the optional initial value, evaluated in the class's scope, and assigns it to the operand.
     */
    private Statement compileCompatibility(
            ExpressionCompiler expressioncompiler,
            AbstractClassDefinition abstractclassdefinition)
            throws NdModelException {
        expressioncompiler.addWarning(getSourceLocation(), NdStrings
                .lookup("CompatibilityWith22Assignment"));
        Statement parsenode = operand.evaluate(expressioncompiler
                .asExpression(false));
        Statement parsenode1 = initial == null ? null : initial
                .evaluateInScope(expressioncompiler, abstractclassdefinition);
        Statement parsenode2 = expressioncompiler.newExternal(
                getSourceLocation(), abstractclassdefinition, parsenode1);
        return expressioncompiler.assign(getSourceLocation(), parsenode,
                parsenode2);
    }

    private Statement compileClassAssignment(
            ExpressionCompiler expressioncompiler,
            NameReference namereference,
            AbstractClassDefinition abstractclassdefinition)
            throws NdModelException {
        // The name is checked first; the initial value is then evaluated in the scope of the class
        // being declared.
        namereference.checkNameCompile(expressioncompiler);
        Statement parsenode = initial == null ? null : initial
                .evaluateInScope(expressioncompiler, abstractclassdefinition);
        return expressioncompiler.declareStaticClass(getSourceLocation(),
                namereference.getName(), namereference.getSourceLocation(),
                abstractclassdefinition, parsenode);
    }

    private Statement compileTypeAssignment(
            ExpressionCompiler expressioncompiler,
            NameReference namereference, NdType ndtype)
            throws NdModelException {
        namereference.checkNameCompile(expressioncompiler);
        // Unlike the class route, the initial value is compiled with no type scope.
        Statement parsenode = initial == null ? null : initial
                .evaluateNoScope(expressioncompiler);
        return expressioncompiler.declareVariable(getSourceLocation(),
                namereference.getName(), namereference.getSourceLocation(),
                ndtype, parsenode);
    }

    private Statement compilePlainTest(
            ExpressionCompiler expressioncompiler) throws NdModelException {
        // Instance tests allow neither "some" nor an initial value, and the operand is compiled in
        // the caller's own mode rather than through asExpression.
        if (some)
            throw expressioncompiler.createError(getSourceLocation(),
                    NdStrings.lookup("SomeNotAllowed"));
        if (initial != null)
            throw expressioncompiler.createError(initial.getSourceLocation(),
                    NdStrings.lookup("SyntaxError"));
        Statement parsenode = operand.evaluate(expressioncompiler);
        // The type is resolved as a class definition, and negated passes straight into
        // checkedInstanceTest.
        AbstractClassDefinition abstractclassdefinition = typeName
                .resolveBinding(expressioncompiler);
        return expressioncompiler.checkedInstanceTest(getSourceLocation(),
                parsenode, negated, abstractclassdefinition);
    }
}
