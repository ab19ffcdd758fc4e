package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

import java.util.Vector;

/**
 * Compiles the declarations of one functional item, a script or a rule set, in the item's own
 * scope. Each phase runs over every declaration before the next phase starts, so all items exist
 * before any signature is set, and all signatures before any body is compiled. An error in one
 * declaration is recorded and the others go on; the declaration takes no further phase.
 */
abstract class FunctionalItemCompiler extends RuleCompilerBase {
    private static final int PREPARE = 0;
    private static final int DECLARE = 1;
    private static final int FINISH = 2;
    private static final int EVALUATE = 3;
    private static final int CHECK = 4;

    private NdFunctionalItem item;
    private Vector declarations;
    private boolean[] failed;

    /**
     * The statements that the declarations give back to initialize the item's variables and
     * objects.
     */
    private Vector initializers = new Vector();

    FunctionalItemCompiler(RuleCompilerBase compiler, NdFunctionalItem item, Vector declarations) {
        super(compiler, item.getContents());
        this.item = item;
        this.declarations = declarations;
        failed = new boolean[declarations.size()];
    }

    final NdFunctionalItem getItem() {
        return item;
    }

    /**
     * A rule that "does not apply" was parsed as null and declares nothing.
     */
    private DeclarationNode getDeclaration(int index) {
        return (DeclarationNode) declarations.elementAt(index);
    }

    private void runPhase(int phase, ExpressionCompiler compiler) {
        for (int i = 0; i < declarations.size(); i++) {
            DeclarationNode declaration = getDeclaration(i);
            if (declaration == null || failed[i])
                continue;
            try {
                switch (phase) {
                case PREPARE:
                    declaration.prepareContext(this);
                    break;
                case DECLARE:
                    declaration.enterScope(this);
                    declaration.exitScope(this);
                    break;
                case FINISH:
                    declaration.finishContext(this);
                    break;
                case EVALUATE:
                    Statement initializer = declaration.evaluateExtra(compiler);
                    if (initializer != null)
                        initializers.addElement(initializer);
                    break;
                default:
                    declaration.checkTypes(compiler);
                }
            } catch (NdModelException e) {
                failed[i] = true;
                addErrorFrom(e);
            }
        }
    }

    /**
     * Creates the item's frame class, then the items that the declarations name.
     */
    void createFrameAndVariables() throws NdModelException {
        item.createFrameClass(this);
        runPhase(PREPARE, null);
        runPhase(DECLARE, null);
    }

    /**
     * Sets the signatures, parents and properties of the items.
     */
    final void finish() {
        runPhase(FINISH, null);
    }

    /**
     * Compiles the bodies, conditions and actions. The initializers become one block, the item's
     * initializer, which runs on each new frame of the item.
     */
    final void evaluateRules() {
        ExpressionCompiler compiler = new ExpressionCompiler(this, item);
        runPhase(EVALUATE, compiler);
        if (initializers.size() == 0)
            return;
        Statement[] statements = new Statement[initializers.size()];
        initializers.copyInto(statements);
        try {
            Statement block = compiler.namedCall(item.getSourcePosition(), statements, null);
            item.setInitializer(this, block);
        } catch (NdModelException e) {
            addErrorFrom(e);
        }
    }

    final void checkTypes() {
        runPhase(CHECK, new ExpressionCompiler(this, item));
    }

    final void validateItems() throws NdCompilationException {
        for (int i = 0; i < declarations.size(); i++)
            if (getDeclaration(i) != null)
                getDeclaration(i).validate(this);
        throwIfErrors();
    }

    /**
     * Runs every phase but validation, then throws the errors collected, if any.
     */
    final void processAll() throws NdCompilationException {
        try {
            createFrameAndVariables();
        } catch (NdModelException e) {
            addErrorFrom(e);
            throwIfErrors();
        }
        finish();
        evaluateRules();
        checkTypes();
        throwIfErrors();
    }
}
