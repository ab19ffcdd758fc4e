package COM.zenvenix.objects.rules;

/**
 * RuleSet whose entities are stored by AbstractEntityContainer; visitors see it through
 * visitRuleSet.
 */
public class DefaultRuleSet extends AbstractEntityContainer implements RuleSet {
	public void accept(Visitor visitor) throws ModelException {
		visitor.visitRuleSet(this);
	}
}
