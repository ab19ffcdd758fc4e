/*
 * Parses an eventset declaration as a function-style definition that has only a name and an
 * argument list. When its scope closes, it creates an EventSet from the compiler, its source
 * location and its type name.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.EventSet;
import COM.zenvenix.engines.rules.NdModelException;

final class EventSetStatement extends FunctionDefinition2
{
    private EventSet   eventSet;

    EventSetStatement(LexicalToken anchor, LexicalToken positionToken, NameReference name, ListExpression argList)
    {
        super(anchor, positionToken, name, null, null, argList);
    }

    final String toSourceString()
    {
        return formatWith("eventset");
    }

    final void exitScope(FunctionalItemCompiler compiler)
        throws NdModelException
    {
        // The definition-context check runs first, and the EventSet is built only after it
        // returns.
        requireDefinitionContext(compiler);

        eventSet            = new EventSet(compiler, getSourceLocation(), getType().getName());
    }
}
