/*
 * Callable external member joining signature, invocation and metadata; setInvoker lets another
 * invoker be supplied.
 */
package COM.zenvenix.objects.base;

public interface NdExternalMethod extends NdExternalMember, NdExternalMethodInvoker, NdExternalMethodSignature
{
	public String getName();
	public String[] getParameterNames();
	public NdExternalTypeDescriptor getReturnType();
	public void setInvoker(NdExternalMethodInvoker invoker);
}
