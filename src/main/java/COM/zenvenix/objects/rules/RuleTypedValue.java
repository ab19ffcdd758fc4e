package COM.zenvenix.objects.rules;

/**
 * Expression tree node type for tests (conditions); it adds nothing to VisitResult.
 */
public interface RuleTypedValue extends VisitResult {
}
