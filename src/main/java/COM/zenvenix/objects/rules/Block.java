/*
 * Adds no members; types the VisitResult nodes stored as bodies and initializers.
 */
package COM.zenvenix.objects.rules;

public interface Block extends VisitResult {
}
