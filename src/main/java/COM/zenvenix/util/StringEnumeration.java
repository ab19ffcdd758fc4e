package COM.zenvenix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration for strings.
 */
public class 
StringEnumeration
{
    public static final String REVISION = "$Revision: 1.5 $";

    //----
    // Wraps the given enumeration.
    //----
    StringEnumeration(Enumeration e)
    {
        enumeration = e;
    }

    //----
    // Returns next string in string enumerator.
    //----
    public String
    nextString() throws NoSuchElementException
    { 
        return (String)enumeration.nextElement();
    }

    //----
    // Returns true if there are more strings.
    //----
    public boolean
    hasMoreStrings()
    {
        return enumeration.hasMoreElements();
    }

    Enumeration enumeration;
  
} // StringEnumeration
