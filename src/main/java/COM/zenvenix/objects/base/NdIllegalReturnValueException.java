/*
 * Checked exception that invoke and createInstance declare for an unacceptable returned value.
 */
package COM.zenvenix.objects.base;

public class NdIllegalReturnValueException extends Exception
{
	public NdIllegalReturnValueException()
	{
	}
	public NdIllegalReturnValueException(String msg)
	{super(msg);
	}
}
