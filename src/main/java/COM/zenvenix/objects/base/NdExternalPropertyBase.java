/*
 * Partial NdExternalProperty implementation that defaults to not hidden with an empty warning. A
 * static helper builds an identity key for a property from the native signatures of its read and
 * write methods. Two keys are equal when both signature pairs match under NdBaseObject.areEqual.
 */
package COM.zenvenix.objects.base;

import COM.zenvenix.util.NdBaseObject;

public abstract class NdExternalPropertyBase implements NdExternalProperty
{
	/**
	 * At least one accessor must exist, as assert_ checks; a missing accessor leaves its signature
	 * null.
	 */
	private static class AccessorSignaturePair
	{
		private Object readSignature;
		private Object writeSignature;
		
		public AccessorSignaturePair(NdExternalMethod readMethod, NdExternalMethod writeMethod)
		{super();
			NdBaseObject.assert_(readMethod != null || writeMethod != null);
			if(readMethod != null)
			{
				readSignature = readMethod.getNativeSignatureDescriptor();
			}
			if(writeMethod !=  null)
			{
				writeSignature = writeMethod.getNativeSignatureDescriptor();
			}
		}
		
		public int hashCode()
		{
			int hash = 0;
			if(readSignature != null)
				hash = readSignature.hashCode();
			// Each part is halved before adding so the sum stays in int range. Example: read hash
			// 10 and write hash 20 give 5 + 10 = 15; a read method alone keeps its own hash, 10.
			if(writeSignature != null)
				hash = hash / 2 + writeSignature.hashCode() / 2;
			
			return hash;
		}
		
		public boolean equals(Object obj)
		{
			boolean equal = false;
			if(obj instanceof AccessorSignaturePair)
			{
				AccessorSignaturePair otherPair = (AccessorSignaturePair)obj;
				equal = NdBaseObject.areEqual(readSignature, otherPair.readSignature);
				if(equal)
				{
					equal = NdBaseObject.areEqual(writeSignature, otherPair.writeSignature);
				}
			}
			
			return equal;
		}
	}
	
	
	/**
	 * Each call builds a new pair, so results must be compared with equals, not ==.
	 */
	public static Object getNativeSignatureDescriptor(NdExternalProperty property)
	{
		AccessorSignaturePair descriptor = new AccessorSignaturePair(property.getReadMethod(), property.getWriteMethod());
		return descriptor;
	}
	
	public abstract boolean isBound();
	public abstract NdExternalTypeDescriptor getPropertyType();
	public abstract NdExternalMethod getReadMethod();
	public abstract NdExternalMethod getWriteMethod();
	public abstract NdExternalClass getDeclaringClass();
	public abstract String getName();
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
}
