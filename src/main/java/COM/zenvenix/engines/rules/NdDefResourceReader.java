package COM.zenvenix.engines.rules;

import COM.zenvenix.utilities.ArrayUtil;
import COM.zenvenix.utilities.PasswordCipher;
import COM.zenvenix.utilities.DecodeException;

/**
 * Base class for readers of Nd rule resources.
 * The lines read from a resource are parsed into a table of key/value pairs
 * and named sections, which is then accessed through the methods of this class.
 */
public abstract class NdDefResourceReader {
    /**
     * Holds both the top-level key/value pairs and the named sections. It is replaced at the start
     * of every load, so values from an earlier load never survive.
     */
    private ResourceStore store;
    
    /** Creates a new instance of NdDefResourceReader */
    public NdDefResourceReader() {
        // Creating the table here lets the getters answer from an empty table before any load has
        // run.
        createStore();
    }
    
    /**
     * Get the resource names 
     *
     * @return the resource names of the resource. 
     */
    public String[] getResourceNames(){
        // Returns the top-level keys from "key: value" lines, not the section names.
        return store.getKeys();
    }

    /**
     * Get the value of a key.
     *
     * @param key a key.
     * @return the value of a key. Maybe null.
     */
    public String getValue(String key) {
        return store.get(key);
    }
    
    /**
     * Get the key names defined in this resource.
     *
     * @return the key names.
     */ 
    public String[] getKeys(){
        // Returns the section names taken from "resource:" lines, not the top-level keys.
        return store.getSectionNames();
    }
    
    /**
     * Check if the predicate has the specified key.
     *
     * @param key a key to check.
     * @return <code>true</code> if predicate has the specified key. Otherwise, <code>false</code>.
     */
    public boolean hasKey(String key){
        // Tests for a section name, as getKeys lists them, not for a top-level key.
        return store.hasSection(key);
    }
    
    /**
     * Get the value of a property defined in a section of 
     * this resource that may not exist. If there is no defined section or property
     * then null will be returned.
     *
     * @param section a section name of a desired property.
     * @param key a datum for the property in this section.
     * @return the value of the property. Maybe null.
     * @see #getRequiredValue
     */ 
    public String findValue(String section, String key) {
        // Null if the section is missing or the key is not in that section.
        return store.getSectionValue(section, key);
    }

    
    /**
     * Get the value of a property defined in a section of 
     * this resource that must exist.
     *
     * @param section a section name of a desired property.
     * @param key a datum for the property in this section.
     * @return the value of the property.
     * @throws NdResourceException An exception will be thrown if no key exists within this section of this resource.
     */ 
    public String getRequiredValue(String section, String key) throws NdResourceException {
        String value= findValue(section, key);
        if(value == null) {
            throw new NdResourceException(NdStrings.getFormattedPair("CannotFind", section, key));
        }
        return value;
    }

    
    /**
     * Get the value of a string array defined in a section of 
     * this resource. The length is read from the key with the suffix
     * <code>.length</code> and the elements from the keys
     * <code>key[0]</code>, <code>key[1]</code>, and so on.
     *
     * @param section a section name of a desired string array.
     * @param key a datum for the string array in this section.
     * @return the elements of the array.
     * @throws NdResourceException An exception will be thrown if no key exists within this section of this resource.
     */ 
    public String[] getStringArray(String section, String key) throws NdResourceException {
        // Example: key "sizes" reads "sizes.length", then "sizes[0]" up to "sizes[n-1]", all from
        // the same section.
        StringBuffer buffer= new StringBuffer();
        
        buffer.append(key);
        buffer.append(".length");
        
        // A length of 0 gives an empty array, and no element keys are read.
        int length= (int)getLong(section, buffer.toString());
        
        String[] result= new String[length];
        
        buffer.setLength(0);
        buffer.append(key);
        buffer.append("[");
        
        // The buffer now holds "key[". Each pass cuts back to this point and appends only the
        // index and "]".
        final int base= buffer.length();
        for(int i= 0; i < length; i++) {
            buffer.setLength(base);
            buffer.append(i);
            buffer.append("]");
            // Every index from 0 to length-1 must be present, or a missing one throws. Indexed
            // keys beyond the length are never read.
            result[i]= getRequiredValue(section, buffer.toString());
        }
        
        return result;
    }

    
    /**
     * The message is the formatted text, a newline, then the parse exception's own message.
     */
    private NdResourceException createPropertyError(String section, String key, String type, Exception exception) {
        return new NdResourceException(NdStrings.getFormattedTriple("ErrorFetchingResourcePropertyAs", section, key, type) + "\n" + exception.getMessage());
    }
    
    /**
     * Same as createPropertyError, but it also names the failing element's index.
     */
    private NdResourceException createIndexedPropertyError(String section, String key, int index, String type, Exception exception) {
        return new NdResourceException(NdStrings.getFormattedQuad("ErrorFetchingAs", section, key, Integer.toString(index), type) + "\n" + exception.getMessage());
    }
    
    
    /**
     * Get the long value defined in a section of 
     * this resource. This value must exist.
     *
     * @param section a section name of a desired long value.
     * @param key a datum for the long value in this section.
     * @return the value of the property.
     * @throws NdResourceException An exception will be thrown if no key exists within this section of this resource.
     */ 
    public long getLong(String section, String key) throws NdResourceException {
        String value= getRequiredValue(section, key);
        
        long result= 0;
        
        try {
            result= Long.parseLong(value);
        } catch(NumberFormatException exception) {
            // A missing value has already thrown in getRequiredValue. This reports only text that
            // is not a long.
            throw createPropertyError(section, key, "long", exception);
        }
        
        return result;
    }
        
    
    /**
     * Get the value of a long array defined in a section of 
     * this resource. This value must exist.
     *
     * @param section a section name of a desired long array.
     * @param key a datum for the long array in this section.
     * @return the value of the property.
     * @throws NdResourceException An exception will be thrown if no key exists within this section of this resource.
     */ 
    public long[] getLongArray(String section, String key) throws NdResourceException {
        // The length and all elements are read first. A parse error names the index of the first
        // bad element.
        String[] value= getStringArray(section, key);
        
        int size= value.length;
        
        long[] result= new long[size];
        
        for(int i= 0; i < size; i++) {
            try {
                result[i]= Long.parseLong(value[i]);
            } catch(NumberFormatException exception) {
                throw createIndexedPropertyError(section, key, i, "long", exception);
            }
        }
        
        return result;
    }
    
    
    /**
     * Get the value of the double defined in a section of 
     * this resource. This value must exist.
     *
     * @param section a section name of a desired double value.
     * @param key a datum for the double value in this section.
     * @return the value of the property.
     * @throws NdResourceException An exception will be thrown if no key exists within this section of this resource.
     */ 
    public double getDouble(String section, String key) throws NdResourceException {
        String value= getRequiredValue(section, key);
        
        double result= 0;
        
        try {
            // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3", "NaN"
            // and "Infinity".
            result= Double.valueOf(value).doubleValue();
        } catch(NumberFormatException exception) {
            throw createPropertyError(section, key, "double", exception);
        }
        
        return result;
    }
    
    /**
     * Get the value of a double array defined in a section of 
     * this resource. This value must exist.
     *
     * @param section a section name of a desired double array.
     * @param key a datum for the double array in this section.
     * @return the value of the property.
     * @throws NdResourceException An exception will be thrown if no key exists within this section of this resource.
     */ 
    public double[] getDoubleArray(String section, String key) throws NdResourceException {
        String[] value= getStringArray(section, key);
        
        int size= value.length;
        
        double[] result= new double[size];
        
        for(int i= 0; i < size; i++) {
            try {
                result[i]= Double.valueOf(value[i]).doubleValue();
            } catch(NumberFormatException exception) {
                throw createIndexedPropertyError(section, key, i, "double", exception);
            }
        }
        
        return result;
    }
    
    
    /**
     * Get the value of the boolean defined in a section of 
     * this resource. This value must exist.
     *
     * @param section a section name of a desired boolean value.
     * @param key a datum for the boolean value in this section.
     * @return the value of the property.
     * @throws NdResourceException An exception will be thrown if no key exists within this section of this resource.
     */ 
    public boolean getBoolean(String section, String key) throws NdResourceException {
        String value= getRequiredValue(section, key);
        
        boolean result= false;
        
        try {
            // Boolean.valueOf yields true only for "true" in any case. Any other text gives false,
            // not an error.
            result= Boolean.valueOf(value).booleanValue();
        } catch(NumberFormatException exception) {
            throw createPropertyError(section, key, "boolean", exception);
        }
        
        return result;
    }
    
    
    /**
     * Get the value of a boolean array defined in a section of 
     * this resource. This value must exist.
     *
     * @param section a section name of a desired boolean array.
     * @param key a datum for the boolean array in this section.
     * @return the value of the property.
     * @throws NdResourceException An exception will be thrown if no key exists within this section of this resource.
     */ 
    public boolean[] getBooleanArray(String section, String key) throws NdResourceException {
        String[] value= getStringArray(section, key);
        
        int size= value.length;
        
        boolean[] result= new boolean[size];
        
        for(int i= 0; i < size; i++) {
            try {
                // As in getBoolean, an element other than "true" in any case becomes false.
                result[i]= Boolean.valueOf(value[i]).booleanValue();
            } catch(NumberFormatException exception) {
                throw createIndexedPropertyError(section, key, i, "boolean", exception);
            }
        }
        
        return result;
    }
    
    
    private void createStore() {
        store= new ResourceStore();
    }

    // Parses "key: value" lines and "resource: name" sections, which run up to the next empty line.
    private void parseLines(final String lines[]) throws NdResourceException {
        // Lines are trimmed. Blank lines and "//" lines are skipped outside sections.
        for(int i= 0; i < lines.length; i++) {
            String line= lines[i].trim();
            
            if(!line.startsWith("//") && !line.equals("")) {
                // The prefix must start the trimmed line and is case-sensitive. The section name
                // is everything after the first colon, trimmed.
                if(line.startsWith("resource:")) {
                    
                    String section= line.substring(line.indexOf(":")+1, line.length()).trim();
                    
                    store.addSection(section);
                    
                    boolean doLoop= true;
                    
                    // A "resource:" header on the last line leaves an empty section.
                    if(i < lines.length - 1) {
                        // This advances the outer loop's own counter, so lines consumed by the
                        // section are not parsed again as top-level lines.
                        i++;
                        String subline= lines[i].trim();
                        
                        while(doLoop) {
                            // A blank line ends the section. The outer loop's increment then steps
                            // past it.
                            if(subline.equals("")) {
                                doLoop= false;
                            }
                            else if(!subline.startsWith("//")) {
                                int index2= subline.indexOf(":");
                                
                                // Inside a section, a line without a colon is an error and is
                                // reported with its zero-based index. Top-level lines without a
                                // colon are ignored.
                                if(index2 == -1) {
                                    final String message= NdStrings.getFormatted("FormatOfLineIsIncorrect", Integer.toString(i))
                                        + subline;
                                    throw new NdResourceException(message);
                                }
                                
                                // The split is at the first colon, so "a: b:c" maps key "a" to
                                // "b:c".
                                String key= subline.substring(0,index2).trim();
                                String value= subline.substring(index2+1, subline.length()).trim();
                                
                                store.putSectionValue(section, key, value);
                            }
                            
                            if(doLoop) {
                                i++;
                                // Running out of lines also closes the section.
                                if(i >= lines.length) {
                                    doLoop= false;
                                } else {
                                    subline= lines[i].trim();
                                }
                            }
                        }
                    }
                }
                else {
                    int indexValueEncode= line.indexOf(":");
                    
                    if(indexValueEncode != -1) {
                        // Processing a key-value pair of data...
                        
                        
                        String key= line.substring(0,indexValueEncode).trim();
                        String value= line.substring(indexValueEncode+1, line.length()).trim();
                        
                        store.put(key, value);
                    }
                }
                
            }
        }
    }    
    
    // Decrypts the lines following a "PasswordProtected:" header; otherwise returns the lines unchanged.
    String[] decodeProtectedLines(NdResource resource, String lines[]) throws NdResourceException {
        // Only the first line that is not blank and not a comment is examined. The break below
        // stops the loop after it, whether or not it was a header.
        for(int i= 0; i < lines.length; i++) {
            String line= lines[i].trim();
            
            if(line.startsWith("//") || line.equals("")) {
                continue;
            } else if(line.startsWith("PasswordProtected:")) {
                // The flag is set before the checks below, so it stays set even when decoding then
                // fails.
                resource.setProtection(true);
                
                // Only "1" is accepted, after trimming. The error message quotes the untrimmed
                // text.
                String encodeType= line.substring(line.indexOf(':')+1, line.length());
                
                if(!encodeType.trim().equals("1")) {
                    throw new NdResourceException(NdStrings.getString("InvalidResourceEncodingType") + encodeType + "'");
                }
                
                String password= null;
                
                // The password comes from the resource itself first, and only if that is null from
                // the global provider. A null from the provider aborts the load.
                if(resource instanceof NdDefResource) {
                    password= ((NdDefResource)resource).getPassword();
                }
                
                if(password == null) {
                    NdPasswordProvider pp= NdDefResource.getPasswordProvider();
                    
                    if(pp != null) {
                        password= pp.getPassword(resource);
                        
                        if(password == null) {
                            throw new NdResourceException(NdStrings.getString("CannotDecodeResource"));
                        }
                        
                        resource.setPassword(password);
                    }
                    else {
                        throw new NdResourceException(ResourceStore.passwordMissingMessage(resource));
                    }
                }
                
                try {
                    // Only the lines after the header are decrypted, and everything before it is
                    // dropped. Example: 10 lines with the header at index 2 pass 7 lines starting
                    // at index 3.
                    lines= PasswordCipher.decryptLines(ArrayUtil.fromLines(lines, i+1, lines.length-i-1), password);
                }
                catch(DecodeException e) {
                    // A DecodeException keeps only its message. Any other exception is wrapped
                    // whole.
                    throw new NdResourceException(e.getMessage());
                }
                catch(Exception e) {
                    throw new NdResourceException(e);
                }
            }
            
            break;
        }

        // Without a header, the same array comes back unchanged, including input that is all
        // comments or blanks.
        return lines;
    }
    
    /**
     * Load the resource specified.
     *
     * @param resource a resource which the reader is bound to.
     * @param source the location from which a resource is read.
     * @throws NdResourceException An exception will be thrown.
     */
    public void load(NdResource resource, String source) throws NdResourceException {
        // A fresh table comes first, so a failed read leaves the table empty rather than stale.
        createStore();
        
        String lines[]= readLines(resource, source);
        
        // A null from readLines leaves the table empty without an error.
        if(lines != null) {
            // Decryption must come before parsing, because the protected lines are not in
            // key/value form until decoded.
            lines= decodeProtectedLines(resource, lines);
            parseLines(lines);
        }
    }
    
    /**
     * Read the specified resource.
     *
     * @param resource a resource which the reader is bound to.
     * @param source the location from which a resource is read.
     * @throws NdResourceException An exception will be thrown while reading a resource.
     *
     * @return a string array. Maybe null.
     */
    public abstract String[] readLines(NdResource resource, String source) throws NdResourceException;
    
    /**
     * Read the content of a resource.
     *
     * @param resource a resource which the reader is bound to.
     * @param source the location from which a resource is read.
     * @throws NdResourceException An exception will be thrown while reading a resource.
     *
     * @return a string. Maybe null.
     */
    public abstract String readText(NdResource resource, String source) throws NdResourceException;
}
