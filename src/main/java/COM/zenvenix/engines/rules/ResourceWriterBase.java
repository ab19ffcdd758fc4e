package COM.zenvenix.engines.rules;

import COM.zenvenix.utilities.ArrayUtil;
import COM.zenvenix.utilities.PasswordCipher;
import COM.zenvenix.utilities.DecodeException;

import java.util.Vector;

/**
 * Provides a basic writer implementation for built-in resource types.
 * Entries and sections are collected and written as "key: value" lines,
 * encrypted when the resource is password protected.
 */
public abstract class
ResourceWriterBase
{
	/**
	 * Collected entries and sections; replaced by an empty table after each write.
	 */
	private ResourceStore properties;
	/**
	 * When non-null, these lines replace the collected ones. They are not cleared by write, so
	 * later writes reuse them.
	 */
	private String[] lineOrder;
	
	/**
	 * Constructs an empty text writer.
	 */
	public
	ResourceWriterBase()
	{
		resetProperties();
	}

	/**
	 * Sets an entry value.
	 */
	public void 
	addEntry(String key, String value)
	{
		// The same key again replaces the earlier value.
		properties.put(key, value);		
	}

	/**
	 * Adds a section.
	 */
	public void 
	addSection(String section)
	{
		properties.addSection(section);
	}

	/**
	 * Sets a section value.
	 */
	public void 
	addKeyValue(String section, String key, String value)
	{
		properties.putSectionValue(section, key, value);
	}

	/**
	 * Sets a section value to an array of string values.
	 */
	public void 
	addArray(String section, String key, String[] value)
	{
		// Key "x" with {"a","b"} stores x.length=2, x[0]=a, x[1]=b. An empty array stores only
		// x.length=0.
		StringBuffer sb = new StringBuffer();
		sb.append(key).append(".length");
		
		int l = value.length;
		addLong(section, sb.toString(), (long)l);
		
		sb.setLength(0);
		sb.append(key)
			.append('[');
		
		// Length of "key[", so each pass trims back to it before adding the index.
		int sl = sb.length();
		
		for (int i = 0; i < l; ++i)
		{
			sb.setLength(sl);
			sb.append(i)
				.append(']');
			
			addKeyValue(section, sb.toString(), value[i]);					
		}
	}

	/**
	 * Sets a section value to a long.
	 */
	public void 
	addLong(String section, String key, long value)
	{
		addKeyValue(section, key, Long.toString(value, 10));
	}

	/**
	 * Sets a section value to an array of long.
	 */
	public void 
	addLongArray(String section, String key, long[] value)
	{
		int l = value.length;
		String[] sa = new String[l];
		
		for (int i = 0; i < l; ++i)
			sa[i] = Long.toString(value[i], 10);
		
		addArray(section, key, sa);
	}

	/**
	 * Sets a section value to a double.
	 */
	public void 
	addDouble(String section, String key, double value)
	{
		addKeyValue(section, key, Double.toString(value));
	}

	/**
	 * Sets a section value to an array of double.
	 */
	public void 
	addDoubleArray(String section, String key, double[] value)
	{
		int l = value.length;
		String[] sa = new String[l];
		
		for (int i = 0; i < l; ++i)
			sa[i] = Double.toString(value[i]);
		
		addArray(section, key, sa);
	}

	/**
	 * Sets a section value to a boolean.
	 */
	public void 
	addBoolean(String section, String key, boolean value)
	{
		// Stored as "true" or "false".
		addKeyValue(section, key, (new Boolean(value)).toString());
	}

	/**
	 * Sets a section value to an array of boolean.
	 */
	public void 
	addBooleanArray(String section, String key, boolean[] value)
	{
		int l = value.length;
		String[] sa = new String[l];
		
		for (int i = 0; i < l; ++i)
			sa[i] = (new Boolean(value[i])).toString();
		
		addArray(section, key, sa);
	}

	/**
	 * Sets the lines to output. If this option is present, the writer
	 * outputs these lines instead of the collected entries and sections.
	 */
	public void
	setLineOrder(String[] order)
	{
		// The array is kept as given, not copied.
		this.lineOrder = order;
	}
	
	private void
	resetProperties()
	{
		properties = new ResourceStore();
	}
	
	private String[]
	buildLines()
	{
		String[] retArray = null;
		
		if (lineOrder != null)
			retArray = lineOrder;
		else
		{
			Vector temp = new Vector();
			String[] keys = properties.getKeys();
			String key;
			String value;
			
			// First get all the property members
			for (int i = 0; i < keys.length; ++i)
			{
				key = keys[i];
				value = properties.get(key);
				// A null value is written as "null".
				temp.addElement(new StringBuffer(String.valueOf(key)).append(": ").append(value).toString());
			}
			
			// A blank line ends the top-level entries, even when there are none.
			temp.addElement("");
			
			// Now get the sections
			String[] sectionNames = properties.getSectionNames();
			String sectionName;
			
			for (int i = 0; i < sectionNames.length; ++i)
			{
				sectionName = sectionNames[i];
				// Each section is "resource: name", then its "key: value" lines, then a blank
				// line.
				temp.addElement(new StringBuffer("resource").append(": ").append(sectionName).toString());
				
				String[] keyArray = properties.getSectionKeys(sectionName);
				for (int j = 0; j < keyArray.length; ++j)
				{
					key = keyArray[j];
					value = properties.getSectionValue(sectionName, key);
					temp.addElement(new StringBuffer(String.valueOf(key)).append(": ").append(value).toString());
				}
				
				temp.addElement("");
			}
			
			if (temp.size() > 0)
			{
				retArray = new String[temp.size()];
				temp.copyInto(retArray);				
			}		
		}
		
		return retArray;
	}

	// Protect lines with password, if necessary
	String[]
	protectLines(NdResource resource, String[] lines)
		throws NdResourceException
	{
		String password = null;
		
		if (resource instanceof NdDefResource)
			password = ((NdDefResource) resource).getPassword();

		// Protected with no password: ask the provider and store the answer on the resource, so
		// later writes do not ask again.
		if (resource.getProtection() && password == null)
		{
			NdPasswordProvider pp = NdDefResource.getPasswordProvider();
			if (pp == null)
				throw new NdResourceException(ResourceStore.passwordMissingMessage(resource));
			
			password = pp.getPassword(resource);
			resource.setPassword(password);
		}
		
		// No password means the lines are written as plain text.
		if (password == null)
			return lines;
		
		String[] result = null;
		try
		{
			result = ArrayUtil.toLines(PasswordCipher.encryptLines(lines, password));
		}
		catch (DecodeException sze)
		{
			throw new NdResourceException(sze.getMessage());
		}
		catch (Exception e)
		{
			throw new NdResourceException(e);
		}
			
		// The marker line comes first, so the result is one line longer than the encrypted lines.
		String[] zresult = new String[result.length + 1];
		
		zresult[0] = "PasswordProtected: 1";
		System.arraycopy(result, 0, zresult, 1, result.length);
		
		return zresult;
	}
	
	/**
	 * Writes the collected lines to the specified locator and resets the collected entries.
	 * @param resource the specified resource.
	 * @param fullPath the URL or file locator.
	 * @throws NdResourceException
	 */
	public void
	write(NdResource resource, String fullPath)
		throws NdResourceException
	{
		// Entries are reset only after writeLines returns; if it throws, the collected entries are
		// kept.
		String[] lines = buildLines();
		
		if (lines != null)
		{
			// Check for password protection.
			lines = protectLines(resource, lines);
		}
		
		writeLines(resource, fullPath, lines);
		
		resetProperties();
	}
	
	/**
	 * Writes given lines to the specified locator.
	 *
	 * @param resource the specified resource.
	 * @param fullPath the URL or file locator.
	 * @param lines the given lines.
	 */
	public abstract void
	writeLines(NdResource resource, String fullPath, String[] lines)
		throws NdResourceException;
	
	/**
	 * Writes a given value to the specified locator.
	 *
	 * @param resource the specified resource.
	 * @param fullPath the URL or file locator.
	 * @param value the given value.
	 */
	public abstract void
	writeValue(NdResource resource, String fullPath, String value)
		throws NdResourceException;
	
}
