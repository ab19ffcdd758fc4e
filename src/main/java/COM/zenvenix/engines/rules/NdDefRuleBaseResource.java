package COM.zenvenix.engines.rules;

import java.util.Vector;

/**
 * Implementation of a resource which provides methods for processing
 * the resource as a rule base in textual format.
 *
 * @see NdResource
 */
public class NdDefRuleBaseResource extends NdDefResource implements NdRuleBaseResource {
    /**
     * Starts empty. A load that reads no lines replaces it with null.
     */
    private String text= "";
    
    /**
     * Get the content of this resource.
     *
     * @return the content of this resource.
     */
    public String getText() {
        // A load failure is ignored here, and the text currently held is returned.
        try {
            load();
        }
        catch(NdResourceException e) {
        }
        
        return text;
    }
    
    /**
     * Set the value of the property.
     *
     * @param value the value of the property.
     */
    public void setText(String value) throws NdResourceException {
        // Only a resource with no grandparent may change its text. A resource nested two or more
        // levels deep is refused.
        if(getParent() != null && getParent().getParent() != null) {
            throw new NdResourceException(NdStrings.getFormatted("CannotModifyRuleBaseWhichIsNotTop", getLocation()));
        }
        
        text= value;
        
        setModified(true);
    }
    

    /**
     * Save the lines of the resource.
     *
     * @param writer the writer which receives the lines of the resource.
     * @throws NdResourceException Thrown when writing a resource not well.
     */
    protected synchronized void save(ResourceWriterBase writer) throws NdResourceException {
        
        // The text is brought up to date first. A null text writes nothing and leaves the modified
        // flag as it was.
        load();
        
        if(text == null) {
            return;
        }
        
        if(getParent() != null && getParent().getParent() != null) {
            throw new NdResourceException(NdStrings.getFormatted("ResourceCannotBeSavedBecauseItIsNot", getLocation()));
        }
        
        Vector stringVector= new Vector();
        StringBuffer buffer= new StringBuffer();
        char ch[]= text.toCharArray();
        
        // Splits on '\n' only, so a '\r' stays at the end of its line. "a\nb\n" gives two lines,
        // and "a\n\nb" gives three with an empty middle one.
        for(int i= 0; i < ch.length; i++) {
            if(ch[i] != '\n')
                buffer.append(ch[i]);
            else {
                stringVector.addElement(buffer.toString());
                buffer.setLength(0);
            }
        }
        
        if(buffer.length() != 0)
            stringVector.addElement(buffer.toString());
        
        String result[]= new String[stringVector.size()];
        stringVector.copyInto(result);
        
        writer.setLineOrder(result);
        
        // Cleared only after the writer has received the lines.
        setModified(false);
    }
    

    /**
     * Load the text of this Nd resource specified. This method is declared synchronized.
     *
     * @param reader the reader which reads the lines of this resource.
     */
    protected synchronized void load(NdDefResourceReader reader) throws NdResourceException {
        String result= null;
        String[] lines= reader.readLines(this, getLocation());
        
        if(lines != null) {
            // Decoded the same way as a parsed resource, but kept as raw text. Each line gets a
            // trailing '\n', which save splits off again.
            lines= reader.decodeProtectedLines(this, lines);
            
            StringBuffer buffer= new StringBuffer();
            for(int i= 0; i < lines.length; i++) {
                buffer.append(lines[i]);
                buffer.append('\n');
            }
            
            result= buffer.toString();
        }
        
        // Set directly, not through setText: the depth rule guards edits, and a rule base of an
        // included project must still load.
        text= result;
    }
}
