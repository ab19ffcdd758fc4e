package COM.zenvenix.engines.rules;

/**
 * File based NdResourceWriter providing an implementation of a resource writer
 * which saves resource data in a file.
 */
public class FileResourceWriter extends ResourceWriterBase {

	private FileResources delegate;

	/**
	 * Creates a new instance of FileResourceWriter class.
	 */
	public FileResourceWriter() {
		// Mode 0 is passed to FileResources unchanged.
		this(0);
	}

	/**
	 * Creates a new instance of FileResourceWriter class.
	 */
	public FileResourceWriter(int mode) {
		delegate = new FileResources(mode);
	}

	public void writeLines(NdResource resource, String name, String[] value)
			throws NdResourceException {
		String path = null;

		NdResource parent = resource.getParent();
		// A path is passed only when both the resource and its parent are FileBacked.
		if (parent != null && resource instanceof FileBacked
				&& parent instanceof FileBacked) {
			path = ((FileBacked) parent).getPath();
		}

		// path is null when the resource or its parent is not FileBacked, or there is no parent.
		delegate.writeLines(path, name, value);
	}

	public void writeValue(NdResource resource, String name, String value)
			throws NdResourceException {
		String path = null;

		NdResource parent = resource.getParent();
		if (parent != null && resource instanceof FileBacked
				&& parent instanceof FileBacked) {
			path = ((FileBacked) parent).getPath();
		}

		delegate.writeText(path, name, value);
	}
}
