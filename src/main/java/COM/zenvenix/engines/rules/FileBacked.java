package COM.zenvenix.engines.rules;

/**
 * Resources that have a path should implement this interface.
 */
public interface FileBacked extends NdResource {
	    /**
	     * The file reader and writer pass the parent's path to FileStore.
	     */
	    String getPath();
}
