/*
 * Common metadata for external class members: declaring class, name, description, staticness and
 * design-time visibility flags.
 */
package COM.zenvenix.objects.base;

public interface NdExternalMember 
{
	public NdExternalClass getDeclaringClass();
 
	public String getName();
	public String getShortDescription();
	public boolean isExpert();
	public boolean isStatic();
	public boolean isHidden();
	public String getWarningMessage();
}
