/*
 * Looks up localized strings and message formats for this package through one shared loader tied
 * to this class, with helpers taking zero to four arguments or an array.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.util.NdStringsLoader;

public class NdStrings
{
	/**
	 * The initializer stores the class in stringsClass. Because stringsClass is declared later
	 * without an initializer, that assignment is kept and not reset.
	 */
	private static NdStringsLoader loader  = new NdStringsLoader(
				(NdStrings.stringsClass != null 
					? NdStrings.stringsClass
					: (NdStrings.stringsClass = classForName("COM.zenvenix.engines.rules.java.NdStrings"))
				)
	);

	static Class                  stringsClass;

	static String getString(String key)
	{
		return loader.get(key);
	}

	static String formatWithArray(String key, Object[] format_)
	{
		return loader.format(key, format_);
	}
		
	static String formatWithArg(String key, Object format_)
	{
		return loader.format(key, format_);
	}
		
	static String formatWithTwoArgs(String key, Object format_1, Object format_2)
	{
		return loader.format(key, format_1, format_2);
	}
		
	static String formatWithThreeArgs(String key, Object format_1, Object format_2, Object format_3)
	{
		return loader.format(key, format_1, format_2, format_3);
	}
		
	static String formatWithFourArgs(String key, Object format_1, Object format_2, Object format_3, Object format_4)
	{
		return loader.format(key, format_1, format_2, format_3, format_4);
	}


	// Wraps ClassNotFoundException in NoClassDefFoundError
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}catch (ClassNotFoundException cnf) {
			// A missing class becomes an unchecked error, so the static loader initializer needs
			// no checked-exception handling.
			throw new NoClassDefFoundError(cnf.getMessage());
		}
	}

}
