/*
 * Checked exception that NdExternalClass.lookupMethod declares, carrying an optional message and
 * no cause.
 */
package COM.zenvenix.objects.base;

public class NdAmbiguousMethodException extends Exception 
{
    public NdAmbiguousMethodException() 
    {
    }
    public NdAmbiguousMethodException(String message) 
    {
        super(message);
    }
}
