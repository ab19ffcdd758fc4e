package COM.zenvenix.utilities;

/**
 * Interface for a wrapped throwable (exception).
 * Used to access contained/source throwable.
 */
public interface NdWrappedThrowable {
	/**
	 * Return the source throwable that was supplied for this
	 * exception, if any.
	 */
	public Throwable getSourceThrowable();
	/**
	 * Instruct this wrapped throwable to stop following chain
	 * after it encounters the given stop throwable.
	 * The stop throwable will not be walked.
	 * Pass null to remove stop throwable from wrapped exception.
	 */
	public void setStopThrowable(Throwable stopThrowable);
}
// NdWrappedThrowable
