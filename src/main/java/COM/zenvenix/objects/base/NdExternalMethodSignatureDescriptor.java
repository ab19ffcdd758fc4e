/*
 * Value key for a method's name and parameter types, with equality and hashing over both. The
 * method-based factory interns descriptors in a lazily created static Hashtable. It first looks up
 * a shared probe filled with the query and creates and stores a new descriptor only on a miss, so
 * equal signatures from that factory share one instance. equals and hashCode go through the
 * getters rather than the fields.
 */
package COM.zenvenix.objects.base;

import java.util.Hashtable;

public class NdExternalMethodSignatureDescriptor
{
	private String name;
	private NdExternalTypeDescriptor[] parameterTypes;
	/**
	 * Interning table that maps each descriptor to itself; it is null until the first method-based
	 * lookup.
	 */
	private static Hashtable cache;
	/**
	 * A single lookup key shared by all lookups, so its contents hold only until the next probeFor
	 * call; both callers hold the class lock.
	 */
	private static MethodSignatureDescriptorImpl probe;
	
	//Note: package visible so that the cache probe subclass can extend it; other instances
	//      come from the createDescriptor factory methods
	NdExternalMethodSignatureDescriptor()
	{super();
	}
	
	private NdExternalMethodSignatureDescriptor(String name, NdExternalTypeDescriptor[] parameterTypes)
	{super();
		this.name = name;
		this.parameterTypes = parameterTypes;
	}
	
	/**
	 * Skips the cache, so descriptors made here are never interned and may be separate but equal
	 * instances.
	 */
	public static synchronized NdExternalMethodSignatureDescriptor createDescriptor(String name, NdExternalTypeDescriptor[] parameterTypes)
	{
		return new NdExternalMethodSignatureDescriptor(name, parameterTypes);
	}
	
	public static synchronized NdExternalMethodSignatureDescriptor createDescriptor(NdExternalMethod method)
	{
		NdExternalMethodSignatureDescriptor descriptor;
		
		descriptor = null; //not yet found in the cache
		if(cache != null)
		{
			// The probe serves only as the Hashtable key and is never stored, because the next
			// lookup overwrites it.
			NdExternalMethodSignatureDescriptor probeDescriptor = probeFor(method.getName(), method.getParameterTypes());
			NdExternalMethodSignatureDescriptor cachedDescriptor = (NdExternalMethodSignatureDescriptor)cache.get(probeDescriptor);
			if(cachedDescriptor != null)
				descriptor = cachedDescriptor;
		}
		
		if(descriptor == null)
		{	//descriptor is necessarily not in the cache (which may not exist before first call), so add it
			descriptor = new NdExternalMethodSignatureDescriptor(method.getName(), method.getParameterTypes());	
			if(cache == null)
				cache = new Hashtable();
			// Key and value are the same object, so a later hit returns this stored instance.
			cache.put(descriptor, descriptor);
		}
		
		return descriptor;
	}
	
	String getName()
	{
		return name;
	}
	
	NdExternalTypeDescriptor[] getParameterTypes()
	{
		return parameterTypes;
	}
	
	public int hashCode()
	{
		String name = getName();
		NdExternalTypeDescriptor[] parameterTypes = getParameterTypes();
		int paramTypesLen = parameterTypes.length;
		// Example: a name hash of 100 and two parameter hashes of 30 and 60 give a divisor of 3,
		// so 33 + 10 + 20 = 63. Dividing each part keeps the sum in range as parameters grow,
		// though integer division drops remainders.
		int hash = name.hashCode() / (paramTypesLen + 1);
		
		for(int index = 0; index < paramTypesLen; ++index)
		{
			hash += parameterTypes[index].hashCode() / (paramTypesLen + 1);
		}
		
		return hash;
	}
	
	public boolean equals(Object obj)
	{
		String name = getName();
		NdExternalTypeDescriptor[] parameterTypes = getParameterTypes();
		boolean equal = false;
		
		// instanceof also admits subclasses, so a stored descriptor compares equal to the probe.
		if(obj != null && obj instanceof NdExternalMethodSignatureDescriptor)
		{
			NdExternalMethodSignatureDescriptor otherDescriptor = (NdExternalMethodSignatureDescriptor)obj;
			equal = name.equals(otherDescriptor.getName());
			if(equal)
			{
				NdExternalTypeDescriptor[] otherParamTypes = otherDescriptor.getParameterTypes();
				int thisParamTypesLen = parameterTypes.length;
				// Different lengths are unequal; equal lengths compare pairwise and stop at the
				// first mismatch.
				if(otherParamTypes.length == thisParamTypesLen)
				{
					for(int index = 0; index < thisParamTypesLen; ++index)
					{
						equal = parameterTypes[index].equals(otherParamTypes[index]);
						if(!equal)
							break;
					}
				}
				else
					equal = false;
			}
		}
		
		return equal;
	}
	
	/**
	 * Synchronizes on the same class lock, which createDescriptor already holds.
	 */
	private static synchronized NdExternalMethodSignatureDescriptor probeFor(String name, NdExternalTypeDescriptor[] parameterTypes)
	{
		if(probe == null)
			probe = new MethodSignatureDescriptorImpl();
		probe.setName(name);
		probe.setParameterTypes(parameterTypes);
		
		return probe;
	}
}
