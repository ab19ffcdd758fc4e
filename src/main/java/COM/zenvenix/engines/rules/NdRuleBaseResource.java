package COM.zenvenix.engines.rules;

/**
 * A resource that holds the text of a rule base.
 */
public interface NdRuleBaseResource extends NdResource {

    /**
     * Gets the text of the resource.
     *
     * @return The text of the resource.
     */
    public String getText();

    /**
     * Replaces the text of the Resource.
     *
     * @param newText The new text of the resource.
     */
    public void setText(String newText) throws NdResourceException;

}
