/*
 * AbstractEntityContainer subclass that visitors receive through visitEventSet; it adds nothing
 * else.
 */
package COM.zenvenix.objects.rules;

public class ConstantImpl extends AbstractEntityContainer implements EventSet {
	public ConstantImpl() throws ModelException {
	}
	public void accept(Visitor visitor) throws ModelException {
		visitor.visitEventSet(this);
	}
}
