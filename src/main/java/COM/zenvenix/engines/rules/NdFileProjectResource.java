package COM.zenvenix.engines.rules;

import java.io.File;

/**
 * An implementation of NdDefProjectResource which is associated with
 * a file.
 *
 * @see NdResource
 * @see NdDefResource
 */
public class NdFileProjectResource extends NdDefProjectResource implements FileBacked {
    /**
     * Construct a new instance of this resource without specifying
     * a file name.
     */
    public NdFileProjectResource() {
        // The path reader and writer are installed before any load, so the path-taking
        // constructors can load at once.
        setReader(new FileResourceReader());
        setWriter(new FileResourceWriter());
    }

    
    /**
     * Construct a new instance of this resource with a location set
     * to the specified local file name.
     *
     * @param filePath the name and path of the local file.
     */
    public NdFileProjectResource(String filePath) throws NdResourceException {
        this();
        // Loads immediately, so an unreadable or malformed file makes construction fail.
        load(null, filePath);
    }
    
    /**
     * Construct a new instance of this resource with a location set
     * to the specified local file name.
     *
     * @param filePath the name and path of the local file.
     * @param password the password of the local file.
     */
    public NdFileProjectResource(String filePath, String password) throws NdResourceException {
        this();
        // The password must be set before loading, because decoding asks the resource for its own
        // password before asking the global provider.
        setPassword(password);
        load(null, filePath);
    }

    /**
     * Construct a new instance of this resource with a location set
     * to the specified local file.
     *
     * @param file the local file.
     */
    public NdFileProjectResource(File file) throws NdResourceException {
        this();
        load(null, file.getPath());
    }

    /**
     * Construct a new instance of this resource with a location set
     * to the specified local file.
     *
     * @param file the local file.
     * @param password the password of the local file.
     */
    public NdFileProjectResource(File file, String password) throws NdResourceException {
        this();
        // Set before loading for the same reason as in the path-and-password constructor.
        setPassword(password);
        load(null, file.getPath());
    }

    
    
    /**
     * Get the path associated with this resource.
     *
     * @return the path associated with this resource.
     */
    public String getPath() {
        String path= FileResources.parentPath(getLocation());
        // A project included by another file project lies relative to that project's path.
        if (getParent() instanceof FileBacked && !new File(path).isAbsolute()) {
            path= ((FileBacked) getParent()).getPath() + File.separator + path;
        }
        return path;
    }
}
