/*
 * Formats parser messages through one NdStringsLoader bound to this class, which is looked up by
 * name once during class initialization and cached in ndStringsClass.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.util.NdStringsLoader;

class NdStrings {
	static Class ndStringsClass; // cached NdStrings class
	/**
	 * The loader is built during static initialization, so a failed lookup surfaces as
	 * NoClassDefFoundError from loadClass.
	 */
	private static NdStringsLoader loader = new NdStringsLoader((ndStringsClass != null) ? ndStringsClass
			: (ndStringsClass = loadClass("COM.zenvenix.engines.rules.parser.NdStrings")));

	static String lookup(String key) {
		return loader.get(key);
	}

	static String formatArgs(String key, Object[] args) {
		return loader.format(key, args);
	}

	/**
	 * Each format helper only forwards its key and arguments to the shared loader.
	 */
	static String formatOne(String key, Object argItem) {
		return loader.format(key, argItem);
	}

	static String formatTwo(String key, Object argFirst, Object argLast) {
		return loader.format(key, argFirst, argLast);
	}

	static String formatThree(String key, Object argFirst, Object argSecond, Object argThird) {
		return loader.format(key, argFirst, argSecond, argThird);
	}

	static String formatFour(String key, Object argFirst, Object argSecond, Object argThird, Object argFourth) {
		return loader.format(key, argFirst, argSecond, argThird, argFourth);
	}

	// Used only in initialization code
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfEx) {
			throw new NoClassDefFoundError(cnfEx.getMessage());
		}
	}
}
