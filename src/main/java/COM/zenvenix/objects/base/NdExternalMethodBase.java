/*
 * Partial NdExternalMethod implementation plus static helpers that read parameter attribute flags.
 * Subclasses supply the name, types and invocation. This class defaults every parameter to
 * PARAMETER_NORMAL, caching that array on the first call, and reports the method as not hidden
 * with an empty warning.
 */
package COM.zenvenix.objects.base;

import java.lang.reflect.InvocationTargetException;

public abstract class NdExternalMethodBase implements NdExternalMethod
{
	public static boolean hasOptionalParameters(NdExternalMethodSignature methodSignature)
	{
		return hasOptionalParameters(methodSignature.getParameterAttributes());
	}
	
	/**
	 * Scans backward from the last parameter and stops at the first optional one; an empty array
	 * gives false. Example: {NORMAL, OPTIONAL, NORMAL} gives true even though the optional
	 * parameter is not trailing.
	 */
	public static boolean hasOptionalParameters(int[] paramAttrs)
	{
		int paramAttrsIndex = paramAttrs.length - 1;
		boolean hasOptionals = false;
		for( ; paramAttrsIndex >= 0; --paramAttrsIndex)
		{
			if((paramAttrs[paramAttrsIndex] & NdExternalMethodSignature.PARAMETER_OPTIONAL) == NdExternalMethodSignature.PARAMETER_OPTIONAL)
			{
				hasOptionals = true;
				break;
			}
		}
		return hasOptionals;
	}
	
	public static int getNumTrailingOptionalParameters(NdExternalMethodSignature methodSignature)
	{
		return getNumTrailingOptionalParameters(methodSignature.getParameterAttributes());
	}
	
	/**
	 * Counts the unbroken run of optional parameters at the end. Example: {OPTIONAL, NORMAL,
	 * OPTIONAL, OPTIONAL} counts indexes 3 and 2, stops at index 1 and returns 2. An empty array
	 * returns 0.
	 */
	public static int getNumTrailingOptionalParameters(int[] paramAttrs)
	{
		boolean isOptional = true;
		int count = 0;
		int paramAttrsIndex = paramAttrs.length - 1;
		// isOptional is tested before each step, so the first normal parameter found from the end
		// stops the loop.
		for( ; isOptional && paramAttrsIndex >= 0; --paramAttrsIndex)
		{
			isOptional = (paramAttrs[paramAttrsIndex] & NdExternalMethodSignature.PARAMETER_OPTIONAL) == NdExternalMethodSignature.PARAMETER_OPTIONAL;
			if(isOptional)
				++count;
		}
		return count;
	}
	
	/**
	 * Built lazily by getParameterAttributes and returned as the same array every time, so a
	 * caller that changes it changes what later calls see.
	 */
	private int[] cachedParameterAttributes;
	
	public int[] getParameterAttributes()
	{
		// getParameterTypes is read only on the first call; subclasses with optional parameters
		// must override this method to report them.
		if(cachedParameterAttributes == null)
		{
			//cache the default attributes: every parameter is normal
			int paramCount = getParameterTypes().length;
			cachedParameterAttributes = new int[paramCount];
			for(--paramCount; paramCount >= 0; --paramCount)
				cachedParameterAttributes[paramCount] = NdExternalMethodSignature.PARAMETER_NORMAL;
		}
		return cachedParameterAttributes;
	}
	
	public abstract String getName();
	public abstract String[] getParameterNames();
	public abstract NdExternalTypeDescriptor getReturnType();
	public abstract void setInvoker(NdExternalMethodInvoker invoker);
 
	public abstract NdExternalClass getDeclaringClass();
	public abstract String getShortDescription();
	public abstract boolean isExpert();
	public boolean isHidden()
	{
		return false;
	}
    public String getWarningMessage()
    {
    	return "";
    }
	public abstract boolean isStatic();
	public abstract Object invoke(NdExternalClassMapper classMapper, NdExternalObject obj, Object[] args) throws 
																	IllegalAccessException,
																	IllegalArgumentException,
																	InvocationTargetException,
																	NdIllegalReturnValueException;
	public abstract Object getNativeSignatureDescriptor();
	
	public abstract NdExternalTypeDescriptor[] getParameterTypes();
}
