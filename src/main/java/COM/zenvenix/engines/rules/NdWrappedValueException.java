package COM.zenvenix.engines.rules;

import COM.zenvenix.utilities.NdWrappedRuntimeException;

/**
 * A runtime exception wrapping an NdValueException.
 */
public class NdWrappedValueException extends NdWrappedRuntimeException
{
	public
	NdWrappedValueException(NdValueException e)
	{
		// Lets a checked value status pass through code that cannot throw it.
		super(e);
	}

	/**
	 * Returns the wrapped value exception.
	 * @return the wrapped value exception.
	 */
	public NdValueException
	getSourceValueException()
	{
		// This cast always holds, since the only constructor takes an NdValueException.
		return (NdValueException) getSourceThrowable();
	}
}
