package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.Definition;
import COM.zenvenix.engines.rules.RuleCompilerBase;

import java.util.Vector;

// compile scope for a definition
final class DefinitionScope extends FunctionalItemCompiler {
    /**
     * requireDefinitionContext recognises a definition context by this class.
     */
    private Definition definition;

    DefinitionScope(RuleCompilerBase compiler,
                   Definition def, Vector query) {
        super(compiler, def, query);
        definition = def;
    }
}
