/*
 * Entity with one ClassEntity owner, which addDeclaredProperty sets, plus parameter type
 * descriptors and an isParameterless flag.
 */
package COM.zenvenix.objects.rules;

public interface Property extends Entity {
	ClassEntity getOwner() throws ModelException;
	void setOwner(ClassEntity owner) throws ModelException;
	boolean isParameterless() throws ModelException;
	TypeDescriptor[] getParameters() throws ModelException;
	void setParameters(TypeDescriptor[] values) throws ModelException;
}
