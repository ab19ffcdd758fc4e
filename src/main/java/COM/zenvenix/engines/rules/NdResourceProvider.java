package COM.zenvenix.engines.rules;

/**
 * An abstract factory that provides methods for creating, opening, and
 * loading resources of varying types.
 */
public interface NdResourceProvider {

    /**
     * Create a new resource of the specified resource class and parent.
     */

    public NdResource createResource(Class resourceClass, NdResource newResourceParent) throws NdResourceException;

    /**
     * Open a resource of the specified class and parent.
     */

    public NdResource openResource(Class resourceClass, NdResource newResourceParent) throws NdResourceException;

    /**
     * Load the specified resource. Return the loaded resource object.
     */

    public NdResource loadResource(Class resourceClass, NdResource newResourceParent, String location) throws NdResourceException;

    /**
     * Rename the specified resource.
     */

    public void renameResource(NdResource resource) throws NdResourceException;
}
