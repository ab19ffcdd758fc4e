/*
 * Rule base resource whose content is held in memory as a string. The no-argument constructor
 * installs string-array reader and writer objects, and load and save do no work of their own.
 */
package COM.zenvenix.engines.rules;

/**
 * String rule base project resource
 */
public class NdStringRuleBaseResource extends NdDefRuleBaseResource
{
    private String text;
    
    public NdStringRuleBaseResource()
    {   
        super();
        setReader( new StringArrayResourceReader());
        setWriter( new StringArrayResourceWriter());
    }
    
    public NdStringRuleBaseResource( String resource )
    {   
        // Chaining to the no-argument constructor installs the reader and writer first; unlike
        // setText, this constructor does not mark the resource modified.
        this();
        text = resource;
    }
    
    public String getText()
    {
        return text;
    }
    
    public void setText( String value )
    {
        text = value;
        // Every call marks the resource modified, even when the new text equals the old.
        setModified( true );
    }
    
    protected void load( NdDefResourceReader reader )
      throws NdResourceException
    {
        // Nothing to do here.
    }
    
    protected void save( ResourceWriterBase seriaResourceWriter )
      throws NdResourceException
    {
        // Nothing to do here.
    }
}
