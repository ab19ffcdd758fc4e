/*
 * Unchecked exception carrying an optional message, so callers need not declare or catch it.
 */
package COM.zenvenix.objects.base;

public class NdBoundPropertyBindException extends RuntimeException 
{
    public NdBoundPropertyBindException() 
    {
    }
    public NdBoundPropertyBindException(String message) 
    {
        super(message);
    }
}
