/*
 * Calls an external method on an object with arguments, through the class mapper.
 * getNativeSignatureDescriptor returns an opaque key for the native signature, which
 * NdExternalPropertyBase compares to identify accessors.
 */
package COM.zenvenix.objects.base;

import java.lang.reflect.InvocationTargetException;

public interface NdExternalMethodInvoker 
{
	public Object invoke(NdExternalClassMapper classMapper, NdExternalObject obj, Object[] args) throws IllegalAccessException,
																	IllegalArgumentException,
																	InvocationTargetException,
																	NdIllegalReturnValueException;
	public Object getNativeSignatureDescriptor();
}
