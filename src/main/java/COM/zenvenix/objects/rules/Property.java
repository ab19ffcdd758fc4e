package COM.zenvenix.objects.rules;

/**
 * Property of a class entity; addDeclaredProperty sets its owner.
 */
public interface Property extends Entity {
	ClassEntity getOwner() throws ModelException;
	void setOwner(ClassEntity owner) throws ModelException;
	boolean isConstant() throws ModelException;
	TypeDescriptor[] getTypes() throws ModelException;
	void setTypes(TypeDescriptor[] values) throws ModelException;
}
