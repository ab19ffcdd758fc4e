/*
 * Event delivering one trace message to listeners, with the agent as its source. Each constructor
 * converts one kind of input into a public eventCode, a formatted traceString, the related named
 * item and pattern bindings. The inputs are a functional-item call or return, a statement
 * execution, an agenda-entry change, or a ruleflow event. Raw flag or type values that match no
 * case become UNSPECIFIED. The static format methods build message text without creating an event.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.flow.RuleflowEvent;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

import java.util.EventObject;

public final class NdTraceEvent extends EventObject
{
    public static final int UNSPECIFIED = 0;
    public static final int RULE_SCHEDULED = 1;
    public static final int RULE_UNSCHEDULED = 2;
    public static final int RULE_FIRED = 3;
    public static final int NAMESPACE_ENTRY = 4;
    public static final int NAMESPACE_EXIT = 5;
    public static final int STATEMENT_EXECUTION = 6;
    public static final int RULEFLOW_STARTING = 7;
    public static final int RULEFLOW_ENDING = 8;
    public static final int RULEFLOW_ENTERINGBLOCK = 9;
    public static final int RULEFLOW_EXITINGBLOCK = 10;
    public static final int RULEFLOW_BEGINNINGFLOW = 11;
    public static final int RULEFLOW_ENDINGFLOW = 12;
    public static final int RULEFLOW_MODIFYINGVARIABLE = 13;
    public static final int RULEFLOW_CONTINUINGLOOP = 14;
    public static final int RULEFLOW_ENDINGLOOP = 15;
    public static final int RULEFLOW_TAKINGDECISION = 16;
    public static final int RULEFLOW_INVOKINGTASK = 17;
    public static final int RULEFLOW_ENDINGEVENTWAIT = 18;
    
    /**
     * Message text shown to trace listeners; it is null if a ruleflow event supplies no message.
     */
    private String traceString;
    private NdNamedItem traceItem;
    /**
     * An empty array for item and statement events, derived from the agenda entry for rule events,
     * and null for ruleflow events.
     */
    private NdPatternBinding[] patternBindings;
    private int eventCode;

    /* package */ NdTraceEvent( FunctionalItemEvent event )
    {
        super( event.getAgent());
        traceItem = event.getItem();
        // Item events carry no bindings, so an empty array is used rather than null.
        patternBindings = new NdPatternBinding[ 0 ];
        
        // Only flags exactly equal to 1024 or 2048 are recognised. A combined value such as 1024 |
        // 4 = 1028 falls to UNSPECIFIED.
        switch ( event.getFlags())
        {
            case 1024 :
                eventCode = NAMESPACE_ENTRY;
                break;
            case 2048 :
                eventCode = NAMESPACE_EXIT;
                break;
            default :
                eventCode = UNSPECIFIED;
        }
            
        traceString = formatFunctionalItemEvent( event );
    }
    
    public static String formatFunctionalItemEvent( FunctionalItemEvent event )
    {            
        NdFunctionalItem item = event.getItem();
        // The item name is followed by its arguments joined with commas between parentheses, as
        // produced by arrayFormat.
        String invocation = item.getName() +
                            NdBaseObject.arrayFormat( event.getArguments(),
                                                      "(", ",", ")");
        switch ( event.getFlags())
        {
            case 1024 :
                return NdStrings.getFormatted( "FunctionalItemCall", invocation );
            case 2048 :
                // On return, a void item gets a message without a result; any other item's message
                // includes event.getResult() as the second argument.
                return item.getReturnType().isVoid()
                                ? NdStrings.getFormatted( "FunctionalItemVoidReturn", invocation )
                                : NdStrings.getFormattedPair(
                                                    "FunctionalItemResultReturn",
                                                    invocation,
                                                    event.getResult());
            default :
                // Unmatched flags are echoed between ?? markers; for example, flags 5 give ??5??.
                return "??" + event.getFlags() + "??";
        }
    }

    /* package */ NdTraceEvent( NdRuleAgent agent, RuleActivation context,
                                Statement expression, int callFlags )
    {
        super( agent );
        traceItem = context.getFunctionalItem();
        // The text is the Executing message directly followed by the statement's string form, and
        // the code is always STATEMENT_EXECUTION.
        traceString = NdStrings.getString( "Executing" ) + expression;
        patternBindings = new NdPatternBinding[ 0 ];
        eventCode = STATEMENT_EXECUTION;
    }
    
    /* package */ NdTraceEvent( NdRuleAgent agent,
                                NdRuleAgendaEntry entry, int flow )
    {
        super( agent );
        // Flow values 1, 2 and 4 map to scheduled, unscheduled and fired. Values 1024 and 2048
        // reuse the namespace entry and exit codes used for item events.
        switch ( flow )
        {
            case 1 :
                eventCode = RULE_SCHEDULED;
                break;
            case 2 :
                eventCode = RULE_UNSCHEDULED;
                break;
            case 4 :
                eventCode = RULE_FIRED;
                break;
            case 1024 :
                eventCode = NAMESPACE_ENTRY;
                break;
            case 2048 :
                eventCode = NAMESPACE_EXIT;
                break;
            default :
                eventCode = UNSPECIFIED;
        }
        
        traceItem = entry.getRule();
        // formatRuleEvent is given the same flow value, so the message word always matches the
        // event code chosen above.
        traceString = formatRuleEvent( entry, flow );
        patternBindings = NdPatternBinding.createBindings( entry );

    }

    /* package */ NdTraceEvent( NdRuleAgent agent, RuleflowEvent event )
    {
    	super(agent);
    	
    	// Ruleflow events have no traced item and a null bindings array, so getTraceItem and
    	// getPatternBindings return null for them.
    	traceItem = null;
        traceString = event.getMessage();
        patternBindings = null;
        
        // Each recognised type is a single bit, from 1048576 (1 << 20) up to -2147483648 (1 << 31,
        // the sign bit), mapped in ascending bit order to codes 7 through 18. Any combination of
        // bits is UNSPECIFIED.
        switch (event.getType())
        {
        	case 1048576:
        		eventCode = RULEFLOW_STARTING;
        		break;
        	case 2097152:
        		eventCode = RULEFLOW_ENDING;
        		break;
        	case 4194304:
        		eventCode = RULEFLOW_ENTERINGBLOCK;
        		break;
        	case 8388608:
        		eventCode = RULEFLOW_EXITINGBLOCK;
        		break;
        	case 16777216:
        		eventCode = RULEFLOW_BEGINNINGFLOW;
        		break;
        	case 33554432:
        		eventCode = RULEFLOW_ENDINGFLOW;
        		break;
        	case 67108864:
        		eventCode = RULEFLOW_MODIFYINGVARIABLE;
        		break;
        	case 134217728:
        		eventCode = RULEFLOW_CONTINUINGLOOP;
        		break;
        	case 268435456:
        		eventCode = RULEFLOW_ENDINGLOOP;
        		break;
        	case 536870912:
        		eventCode = RULEFLOW_TAKINGDECISION;
        		break;
        	case 1073741824:
        		eventCode = RULEFLOW_INVOKINGTASK;
        		break;
        	case -2147483648:
        		eventCode = RULEFLOW_ENDINGEVENTWAIT;
        		break;
        	default :
                eventCode = UNSPECIFIED;
        }
    }
    
    public static String formatRuleEvent( NdRuleAgendaEntry entry, int eventType )
    {
        String message;
        switch ( eventType )
        {
            case 1 :
                message = NdStrings.getString( "Scheduling" );
                break;
            case 2 :
                message = NdStrings.getString( "Unscheduling" );
                break;
            case 4 :
                message = NdStrings.getString( "Firing" );
                break;
            case 1024 :
                message = NdStrings.getString( "StartFiring" );
                break;
            case 2048 :
                message = NdStrings.getString( "EndFiring" );
                break;
            default :
                message = "??" + eventType + "??";
        }
        
        // The result is the phase word, a single space, then the rule's item name.
        return message + " " + entry.getRule().getItemName();
    }

    public NdRuleAgent getRuleAgent()
    {
        // The cast relies on the event source set in the constructor being an NdRuleAgent.
        return (NdRuleAgent) getSource();
    }
    
    public String getTraceString()
    {
        return traceString;
    }
    
    /**
     * Returns the rule, function or rule set to reference when tracing
     */
    public NdNamedItem getTraceItem()
    {
        return traceItem;
    }
    
    public NdPatternBinding[] getPatternBindings()
    {
        return patternBindings;
    }
    
    public int getEventCode()
    {
        return eventCode;
    }
}
