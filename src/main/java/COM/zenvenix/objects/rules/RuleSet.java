package COM.zenvenix.objects.rules;

/**
 * Model of a rule set: its parameters, rules and other entities.
 */
public interface RuleSet extends Model {
}
