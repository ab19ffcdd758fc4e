package COM.zenvenix.engines.rules;

/**
 * An agenda entry: a rule together with its patterns and bound objects, plus a name and a source
 * position.
 */
public interface NdRuleAgendaEntry {
    //------------------------------//
    // Return the name of this entry.   //
    //------------------------------//

    public String getEntryName();

    //------------------------------//
    // Return the rule behind this entry.   //
    //------------------------------//

    public NdRule getRule();

    //------------------------------//
    // Return the patterns for the rule.      //
    //------------------------------//

    public NdPattern[] getPatterns();

    //------------------------------//
    // Return the binding objects for the rule.      //
    //------------------------------//

    public Object[] getBindings();

    //------------------------------//
    // Return the source position of this entry.    //
    //------------------------------//

    public FrameContext getSourcePosition2();
}
