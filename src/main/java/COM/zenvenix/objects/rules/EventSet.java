/*
 * Subtype of Model with no members; ConstantImpl implements it.
 */
package COM.zenvenix.objects.rules;

public interface EventSet extends Model {
}
