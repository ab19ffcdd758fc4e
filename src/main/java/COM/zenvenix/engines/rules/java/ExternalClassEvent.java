/*
 * Carries a change notice from an external class provider: the source, a type code (added, removed
 * or remove all) and, when relevant, the affected external class. The alias constants share values
 * with ADDED and REMOVE_ALL, so getTypeName reports them under the same names, and any other code
 * reads as "unknown type". toString appends the class name only when a class is present.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalClass;

import java.util.EventObject;

public class ExternalClassEvent extends EventObject
{
	private NdExternalClass externalClass;
	public static final String REVISION = "$Revision: 1.3 $";
	public static final int ADDED = 0;
	public static final int ADDED_ALIAS = ADDED;
	public static final int REMOVED = 1;
	public static final int REMOVE_ALL = 2;
	public static final int REMOVE_ALL_ALIAS = REMOVE_ALL;
	private int type;

	public ExternalClassEvent(Object source_p, int type_p, NdExternalClass externalClass_p)
	{
		super(source_p);
		type = type_p;
		externalClass = externalClass_p;
	}

	public int getType()
	{
		return type;
	}

	public String getTypeName()
	{
		String retval = "unknown type";
		switch (getType())
		{
			case ADDED:
			{
				retval = "EXTERNAL_CLASS_ADDED";
				break;
			}
			case REMOVED:
			{
				retval = "EXTERNAL_CLASS_REMOVED";
				break;
			}
			case REMOVE_ALL:
			{
				retval = "EXTERNAL_CLASS_REMOVE_ALL";
				break;
			}
		}
		return retval;
	}
	
	public String toString()
	{
		String retval = this.getClass().getName() + "[" + getTypeName() + "]" + " on " + getSource();
		if (externalClass != null) retval += ".\nExternal class name = " + externalClass.getName();
		return retval;
	}
	
	public NdExternalClass getExternalClass()
	{
		return externalClass;
	}
}
