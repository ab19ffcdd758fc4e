/*
 * Holds one compiled rule: its generated name, salience, guard, test expressions, a changed and a
 * needed condition slot, and the true and false rete nodes. The constructor picks a unique name
 * and records a serial. The compiler then fills in the parts through the setters, and the rete
 * builder attaches nodes with setNode. Setting a needed condition marks the referenced property
 * obtainable, tying the rule to NdProperty's needed-handler machinery. getNeededInputNodeOrNull
 * reads the needed input node back from that property.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.PropertyExpr;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.engines.rules.rete.RuleNode;
import COM.zenvenix.engines.rules.rete.TestNode;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;
import COM.zenvenix.util.NdBaseObject;

public final class NdRule extends NdNamedItem implements DescriptionFactory {

    /**
     * The agent's loaded rule count at construction, not the id taken in generateName.
     */
    private int serial;

    /**
     * The guard expression of the rule; defaults to true.
     */

    private Statement guard;


    /**
     * Integer value of salienceExpression, or zero while no expression has been set.
     */
    private int salience;
    private Statement salienceExpression;
    private Statement firstExpression;
    private Statement secondExpression;
    /**
     * One condition of each kind is stored; a later setCondition of the same kind replaces the
     * earlier one.
     */
    private PropertyExpr changedCondition;
    private PropertyExpr neededCondition;
    private boolean negated;
    /**
     * Rete nodes for the false and true outcomes, stored by setNode and read by getNode.
     */
    private RuleNode falseNode;
    private RuleNode trueNode;
    private NdRuleSet ruleSet;

    //////////////////////////////////////////////////
    //
    //  Creation and initialization.
    //
    //////////////////////////////////////////////////

    //------------------------------//
    // Generate a name (if needed) for the rule.        //
    //------------------------------//

    private static String generateName(RuleCompilerBase compiler, FrameContext positionSpan, String defaultName) {
        NdRuleAgent agent = compiler.getRuleAgent();
        int serial = agent.nextRuleId();

        // Without a default name the base is the localized Rule string followed by the agent's
        // next rule id.
        String baseName =
                (defaultName != null) ? defaultName :
                        NdStrings.getString("Rule") + serial;
        String name = baseName;

        // A clash counts only when the existing item is an NdRule. Suffixes _1, _2 and so on are
        // tried in turn, so if X and X_1 are rules the result is X_2, and a warning reports the
        // new name.
        if (compiler.getScope().lookupItem(name, true) instanceof NdRule) {
            int index = 0;

            do {
                name = baseName + "_" + (++index);
            } while (compiler.getScope().lookupItem(name, true) instanceof NdRule);

            if (name != null) {
                compiler.addWarning(positionSpan, NdStrings.getFormatted("RuleRenamed", name
                ));
            }
        }

        return name;
    }

    //------------------------------//
    // Create a rule within the parent scope.       //
    //------------------------------//

    public NdRule(RuleCompilerBase compiler, FrameContext position, String defaultName, NdRuleSet mustBeNamed
    ) throws NdModelException {
        // The name is chosen before the superclass constructor runs because it is passed to it;
        // the rule's type is the agent's void type.
        super(compiler.getScope(), position, generateName(compiler, position, defaultName), compiler.getRuleAgent().getVoidTypeInternal(), false
        );

        ruleSet = mustBeNamed;
        serial = getAgent().getLoadedRuleCount();

        // The agent's compile limit is checked once each rule has been created.
        getAgent().checkCompileLimit();
    }

    //------------------------------//
    // Set the salience of the rule.  //
    //------------------------------//

    public void setSalience(RuleCompilerBase compiler, Statement salienceExpression, boolean negated
    ) throws NdModelException {

        this.salienceExpression = salienceExpression;
        this.negated = negated;
        if (this.salienceExpression != null) {
            // The expression must yield a constant Long or the cast throws ClassCastException; the
            // long is narrowed to int, so 5 stays 5 and values outside the int range wrap.
            salience = (int) ((Long) this.salienceExpression.constantValue(compiler)).longValue();
        }
    }

    //------------------------------//
    // Set the condition for the rule to fire. This   //
    // is either a changed when expression or a needed when expression.    //
    //------------------------------//

    public void setCondition(RuleCompilerBase compiler, PropertyExpr propertyEventExpression, int event
    ) throws NdModelException {
        // When conditions are allowed only for rules in the agent's own rule set; any other rule
        // set gets a compile error at the expression's frame.
        if (ruleSet != getAgent().getRuleSetInternal()) {
            throw compiler.createError(propertyEventExpression.getFrame(),
                    NdStrings.getString("WhenRulesNotAllowed"));
        }

        // Event type 115 stores the needed condition and marks its property obtainable; any other
        // type must be 112 and stores the changed condition.
        if (event == 115) {
            neededCondition = propertyEventExpression;
            neededCondition.getPropertyRef().setObtainable(true);
        } else {
            NdBaseObject.assert_(event == 112);
            changedCondition = propertyEventExpression;
        }
    }

    //------------------------------//
    // Set the first and second expressions of the rule.      //
    //------------------------------//

    public void setTestExpressions(RuleCompilerBase compiler, Statement first, Statement second
    ) {
        firstExpression = first;
        secondExpression = second;
    }

    //------------------------------//
    // Set the guard of the rule.       //
    //------------------------------//

    public void setGuard(RuleCompilerBase compiler, Statement guard) {

        // A missing guard becomes a literal boolean true at the rule's source location, so
        // getGuard is non-null once setGuard has run.
        this.guard = (guard != null) ? guard :
                Statement.literal(getSourceLocation(),
                        getAgent().getBooleanTypeInternal(), Boolean.TRUE);
    }

    String getKindName() {
        return "a rule";
    }

    public final NdRule asNdRule() {
        return this;
    }

    /**
     * Return the text of the rule's source location.
     */
    public final String getRuleName() {
        // The value is the text of the rule's source location, not the item name.
        return getSourceLocation().text();
    }

    //////////////////////////////////////////////////
    //
    //  Implementation access.
    //
    //////////////////////////////////////////////////

    //------------------------------//
    // Return the first expression.     //
    //------------------------------//

    public Statement getFirstExpression() {
        return firstExpression;
    }

    //------------------------------//
    // Return the second expression.     //
    //------------------------------//

    public Statement getSecondExpression() {
        return secondExpression;
    }

    //------------------------------//
    // Return the guard expression.     //
    //------------------------------//

    public Statement getGuard() {
        return guard;
    }

    //------------------------------//
    // Return the salience expression.          //
    //------------------------------//

    public Statement getSalienceExpression() {
        return salienceExpression;
    }

    //------------------------------//
    // Return the salience.          //
    //------------------------------//

    public int getSalience() {
        return salience;
    }

    //------------------------------//
    // Return the flag given with the salience.  //
    //------------------------------//

    public boolean isNegated() {
        return negated;
    }

    //------------------------------//
    // Return the changed condition.         //
    //------------------------------//

    public Statement getChangedCondition() {
        return changedCondition;
    }

    //------------------------------//
    // Return the needed condition.         //
    //------------------------------//

    public Statement getNeededCondition() {
        return neededCondition;
    }

    public TestNode getNeededInputNodeOrNull() {
        // With no needed condition there is no input node; otherwise the node is the one stored on
        // the referenced property through setNeededInputNode.
        if (neededCondition == null) {
            return null;
        }
        return neededCondition.getPropertyRef().getNeededInputNode();
    }

    public final boolean isNegatedFlag() {
        return negated;
    }

    public final int getSerial() {
        return serial;
    }

    //------------------------------//
    // Access the rete node for a truth value.      //
    //------------------------------//

    public final RuleNode getNode(boolean truthValue) {
        if (truthValue) {
            return trueNode;
        } else {
            return falseNode;
        }
    }

    public final void setNode(boolean truthValue, RuleNode node) {
        if (truthValue) {
            trueNode = node;
        } else {
            falseNode = node;
        }
    }

    public PropertyExpr getNeededConditionRef() {
        return neededCondition;
    }

    public PropertyExpr getChangedConditionRef() {
        return changedCondition;
    }

    public NdRuleSet getRuleSet() {
        return ruleSet;
    }

    //------------------------------//
    // Package accessors.       //
    //------------------------------//

    final PropertyExpr getNeededConditionInternal() {
        return neededCondition;
    }

    final PropertyExpr getChangedConditionInternal() {
        return changedCondition;
    }

    final Statement getGuardInternal() {
        return guard;
    }

    final Statement getFirstExpressionInternal() {
        return firstExpression;
    }

    final Statement getSecondExpressionInternal() {
        return secondExpression;
    }

    final Statement getSalienceExpressionInternal() {
        return salienceExpression;
    }

    final int getSalienceInternal() {
        return salience;
    }

    /**
     * Return a representation of the entity.
     */
    public Entity createDescription(DescriptionBuilder builder) throws DescriptionException {
        return builder.buildRule(this);
    }
}
