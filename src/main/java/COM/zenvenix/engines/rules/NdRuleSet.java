/*
 * Represents a rule set as a functional item. It answers lookups for parameters, static objects,
 * variables, rules and patterns by delegating to getContents. It evaluates through a RuleSetNode
 * network that buildNetwork must create before any evaluation. Evaluation has three phases that
 * must run in order on the same Agenda: beginEvaluation asserts the current frame and yields the
 * agenda, stepPropagation is called until it returns false, and finishEvaluation computes the
 * result. doEvaluate chains these phases in one call and refuses to start while the agent is
 * already propagating.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.rete.Agenda;
import COM.zenvenix.engines.rules.rete.RuleSetNode;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;
import COM.zenvenix.util.NdBaseObject;

public final class NdRuleSet extends NdFunctionalItem
                             implements DescriptionFactory
{
    /**
     * Assigned only by buildNetwork, so it is null until the network is built; every evaluation
     * phase dereferences it.
     */
    private RuleSetNode reteNetwork;

    public NdRuleSet( RuleCompilerBase compiler, FrameContext sourceSpan,
                      String name )
      throws NdModelException
    {
        super( compiler, sourceSpan, name );
        // Only this compiler-driven constructor checks the agent's usage limit; the Script
        // constructor does not.
        getAgent().checkUsageLimit();
    }

    public NdRuleSet( Script source )
      throws NdModelException
    {
        super( source );
    }

    /* package */ String getKindName() 
    {
        return "a rule set";
    }

    public final NdRuleSet asNdRuleSet()
    {
        return this;
    }

    public final void buildNetwork( RuleCompilerBase compiler )
      throws NdCompilationException
    {
        // Each call replaces any earlier network with a fresh node bound to the agent's current
        // session before compiling it.
        reteNetwork = new RuleSetNode( this, getAgent().getSession() );
        reteNetwork.compile( compiler );
    }

    public NdParameter findParameter( String name,
                                      boolean includeAncestors )
    {
        // includeAncestors is passed through unchanged, so whether inherited definitions are
        // searched is decided by the contents lookup; the other find methods follow the same
        // pattern.
        return getContents().lookupParameter( name, includeAncestors );
    }

    public NdStaticObjectClass[] getObjectClasses()
    {
        return getContents().getStaticClasses();
    }

    public NdObject[] getObjects()
    {
        return getContents().getStaticObjects();
    }

    public NdObject findObject( String name, boolean includeAncestors )
    {
        return getContents().lookupStaticObject( name, includeAncestors );
    }

    public NdVariable[] getVariables()
    {
        return getContents().getVariables();
    }

    public NdVariable findVariable( String name, boolean includeAncestors )
    {
        return getContents().lookupVariable( name, includeAncestors );
    }

    public NdRule[] getRules()
    {
        return getContents().getRules();
    }

    public NdRule findRule( String name, boolean includeAncestors )
    {
        return getContents().lookupRule( name, includeAncestors );
    }

    public NdPattern[] getPatterns()
    {
        return getContents().getPatterns();
    }

    public NdPattern findPattern( String name, boolean includeAncestors )
    {
        return getContents().lookupPattern( name, includeAncestors );
    }

    public NdNamedItem[] getNamedItems()
    {
        return getContents().getItems();
    }

    /* package */ void traceContents()
    {
        // Only object classes, variables, rules and patterns are traced; parameters and the full
        // named-item list are not printed.
        NdBaseObject.trace( "objects: " +
                            NdBaseObject.niceString( getObjectClasses() ));
        NdBaseObject.trace( "variables: " +
                            NdBaseObject.niceString( getVariables() ));
        NdBaseObject.trace( "rules: " +
                            NdBaseObject.niceString( getRules() ));
        NdBaseObject.trace( "patterns: " +
                            NdBaseObject.niceString( getPatterns() ));
    }

    /* package */ final boolean isDeferred()
    {
        // Fixed at false for rule sets, and usesFrameInstance returns this same value.
        return false;
    }

    /**
     * A rule set's frame is written by rule actions, never while the agent propagates: a rule set
     * is not deferred.
     */
    /* package */ final boolean usesFrameInstance()
    {
        return isDeferred();
    }

    /*
     * Each of these methods handles a different phase of invoking a rule set
     */
    
    /* package */ Agenda beginEvaluation( RuleActivation linksToParent )
    {
        // Pending agent changes are flushed before the assert, so the network works on the agent's
        // current state. The object asserted is the frame class's most recent instance from
        // peekLastInstance.
        getAgent().flushChanges( linksToParent );
        Agenda agenda = reteNetwork.assertObject( linksToParent,
                                                  getFrameClassInternal().peekLastInstance());
        // The agenda is stored on the caller's activation as its rete node, tying this
        // evaluation's state to that activation.
        linksToParent.setReteNode( agenda );
        return agenda;
    }
    
    /* package */ boolean stepPropagation( Agenda agenda )
    {
        // doEvaluate keeps calling this while it returns true, so true means the agenda has more
        // to run.
        return agenda.run( getAgent() );
    }
    
    /* package */ Object finishEvaluation( Agenda agenda,
                                           RuleActivation linksToParent )
      throws NdValueException
    {
        Object result  = reteNetwork.evaluate( agenda, linksToParent );
        // Garbage collection happens only after the result is computed, and only when the agent's
        // auto-collect control is on.
        if ( getAgent().controlAutoCollect() )
        {
            getAgent().garbageCollect();
        }
        return result;
    }
    
    /**
     * Perform an entire ruleset evaluation in a single call.
     */
    public final Object doEvaluate( RuleActivation linksToParent )
      throws NdValueException
    {
        // Starting a rule set while the agent propagates is rejected before any flush or assert,
        // with a message naming this rule set.
        if (getAgent().isPropagating() )
        {
            throw new NdRuntimeException( NdStrings.getFormatted( "CannotInvokeRulesetDuringPropagation",
                                                                  getName()));
        }
        Agenda agenda = beginEvaluation( linksToParent );
        // The loop body is empty: stepPropagation does the work and its return value alone ends
        // the loop.
        while ( stepPropagation( agenda ))
        {}
        return finishEvaluation( agenda, linksToParent );
    }

    public RuleSetNode getReteNetwork()
    {
        return reteNetwork;
    }
    
    public Entity createDescription( DescriptionBuilder builder )
      throws DescriptionException
    {
        return builder.buildRuleSet( this );
    }
    
}
