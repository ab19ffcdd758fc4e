package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdRuleSet;
import COM.zenvenix.engines.rules.RuleCompilerBase;

import java.util.Vector;

/**
 * Compiles the rules of a rule set, and whatever else its body declares, in the rule set's scope.
 * requireRuleContext recognises a rule context by this class.
 */
final class RuleSetProcessor extends FunctionalItemCompiler {
    RuleSetProcessor(RuleCompilerBase compiler, NdRuleSet ruleSet, Vector declarations) {
        super(compiler, ruleSet, declarations);
    }
}
