package COM.zenvenix.objects.rules;

/**
 * Plain holder of the enumeration a value belongs to; AllowedValues sets it when the value is
 * added. Visitors see it through visitEnumValue.
 */
public class EnumValueImpl extends BaseObject implements EnumValue {

	private Enumeration2 literal;

	public void accept(Visitor visitor) throws ModelException {
		visitor.visitEnumValue(this);
	}

	public Enumeration2 getLiteral() throws ModelException {
		return literal;
	}

	public void setLiteral(Enumeration2 literal) throws ModelException {
		this.literal = literal;
	}
}
