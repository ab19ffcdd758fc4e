package COM.zenvenix.engines.rules;

import java.io.File;

/**
 * An implementation of NdDefRuleBaseResource which is associated with
 * a file.
 *
 * @see NdResource
 * @see NdDefResource
 */
public class NdFileRuleBaseResource extends NdDefRuleBaseResource implements FileBacked {
    /**
     * Construct a new instance of this resource without specifying
     * a file name.
     */
    public NdFileRuleBaseResource() {
        setReader(new FileResourceReader());
        setWriter(new FileResourceWriter());
    }
    
    /**
     * Construct a new instance of this resource with a location set
     * to the specified local file name.
     *
     * @param filePath the name and path of the local file.
     */
    public NdFileRuleBaseResource(String filePath) throws NdResourceException {
        this();
        // Unlike the other file resources, this constructor only records the location. Read errors
        // appear on first access, not here.
        setLocation(filePath);
        
        // The content is loaded only when the resource is first accessed.
        deferredLoad= true;
    }
    
    
    /**
     * Construct a new instance of this resource with a location set
     * to the specified local file.
     *
     * @param file the local file.
     */
    public NdFileRuleBaseResource(File file) throws NdResourceException {
        this();
        // Only the location is recorded, so a bad file is not detected by this constructor.
        setLocation(file.getPath());
        
        // The content is loaded only when the resource is first accessed.
        deferredLoad= true;
    }
    
    
    /**
     * Get the path associated with this resource.
     *
     * @return the path associated with this resource.
     */
    public String getPath() {
        return FileResources.parentPath(getLocation());
    }
}
