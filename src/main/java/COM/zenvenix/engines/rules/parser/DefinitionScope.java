/*
 * FunctionalItemCompiler for a definition script, which also keeps the script in its own field;
 * DeclarationNode.requireDefinitionContext accepts only compilers of this class.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.Script;
import COM.zenvenix.engines.rules.RuleCompilerBase;

import java.util.Vector;

// compile scope for a definition
final class DefinitionScope extends FunctionalItemCompiler {
    private Script definition;

    DefinitionScope(RuleCompilerBase compiler,
                   Script def, Vector query) {
        super(compiler, def, query);
        definition = def;
    }
}
