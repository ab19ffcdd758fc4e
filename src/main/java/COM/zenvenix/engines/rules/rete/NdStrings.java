/*
 * Gives this package static access to a single NdStringsLoader tied to this class, passing a
 * message id and up to four arguments to its get or format methods.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.util.NdStringsLoader;

class NdStrings {
	
	/**
	 * The one loader every method below shares.
	 */
	private static NdStringsLoader strings = new NdStringsLoader(NdStrings.class);

	static String getString(String id) { return strings.get(id); }
	/**
	 * Takes its arguments as one array, for messages needing more than four.
	 */
	static String formatArray(String id, Object[] args) { return strings.format(id, args); }
	static String formatOne(String id, Object a1) { return strings.format(id, a1); }
	static String formatTwo(String id, Object a1, Object a2) { return strings.format(id, a1, a2);
	}
	static String formatThree(String id, Object a1, Object a2, Object a3) { return strings.format(id, a1, a2, a3); }
	static String formatFour(String id, Object a1, Object a2, Object a3, Object a4) {
		return strings.format(id, a1, a2, a3, a4);
	}
	
}
