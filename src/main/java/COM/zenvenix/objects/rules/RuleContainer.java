package COM.zenvenix.objects.rules;

/**
 * Model that holds rules and the other entities of a rules directive.
 */
public interface RuleContainer extends Model {
}
