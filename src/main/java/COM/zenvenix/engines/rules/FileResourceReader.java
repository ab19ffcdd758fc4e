package COM.zenvenix.engines.rules;

/**
 * File based NdDefResourceReader providing an implementation of a resource
 * reader which reads resource data from a file.
 */
public class FileResourceReader extends NdDefResourceReader {

	private FileResources delegate;

	/**
	 * Creates a new instance of FileResourceReader class.
	 */
	public FileResourceReader() {
		// Mode 0 is passed to FileResources unchanged.
		this(0);
	}

	/**
	 * Creates a new instance of FileResourceReader class.
	 */
	public FileResourceReader(int mode) {
		delegate = new FileResources(mode);
	}

	public String[] readLines(NdResource resource, String name)
			throws NdResourceException {
		String path = null;

		NdResource parent = resource.getParent();
		// A path is passed only when both the resource and its parent are FileBacked.
		if (parent != null && resource instanceof FileBacked
				&& parent instanceof FileBacked) {
			path = ((FileBacked) parent).getPath();
		}

		// path is null when the resource or its parent is not FileBacked, or there is no parent.
		return delegate.readLines(path, name);
	}

	public String readText(NdResource resource, String name)
			throws NdResourceException {
		String path = null;

		NdResource parent = resource.getParent();
		if (parent != null && resource instanceof FileBacked
				&& parent instanceof FileBacked) {
			path = ((FileBacked) parent).getPath();
		}

		return delegate.readText(path, name);
	}
}
