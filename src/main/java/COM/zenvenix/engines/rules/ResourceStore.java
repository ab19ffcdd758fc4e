/*
 * Holds top-level keyed strings and named sections of keyed strings, with each collection created
 * on first use. Top-level keys keep insertion order in a Vector beside the Hashtable of values,
 * while section keys come back sorted. addSection must run before any section read or write, since
 * those methods use sectionMaps without a null check. The static helpers only format resource
 * error messages through NdStrings.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdArray;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class private to this package that stores keyed values and named sections
 * of keyed values.
 */
final class ResourceStore {
	/**
	 * Mirrors the keys of values in insertion order, which a Hashtable enumeration does not give.
	 */
	private Vector keys = null;
	private Hashtable values = null;
	private Vector sectionNames = null;
	private Hashtable sectionMaps = null;

	public String[] getKeys() {
		String[] result = null;
		if (keys != null) {
			result = new String[keys.size()];
			// Keys come back in insertion order; a key put twice appears once.
			keys.copyInto(result);
		} else {
			result = new String[0];
		}
		return result;
	}

	public String get(String key) {
		String result = null;
		if (values != null) {
			// Null means either the key is unknown or nothing has been put yet.
			result = (String) values.get(key);
		}
		return result;
	}

	public void put(String keyName, String keyValue) {
		if (keys == null) {
			keys = new Vector();
		}

		if (values == null) {
			values = new Hashtable();
		}

		// A repeated key is listed only once, and the Hashtable keeps only its last value.
		if (!values.containsKey(keyName)) {
			keys.addElement(keyName);
		}
		values.put(keyName, keyValue);
	}

	public String[] getSectionNames() {
		String[] result;
		if (sectionNames != null) {
			result = new String[sectionNames.size()];
			sectionNames.copyInto(result);
		} else {
			result = new String[0];
		}
		return result;
	}

	public boolean hasSection(String sectionName) {
		boolean has = false;
		if (sectionNames != null) {
			has = sectionNames.contains(sectionName);
		}
		return has;
	}

	public void addSection(String sectionName) {
		Hashtable s;

		if (sectionMaps == null)
			sectionMaps = new Hashtable();

		// A section that already exists is left as is, so calling addSection again neither lists
		// the name twice nor clears its values.
		s = (Hashtable) sectionMaps.get(sectionName);
		if (s == null) {
			if (sectionNames == null) {
				sectionNames = new Vector();
			}

			sectionNames.addElement(sectionName);
			sectionMaps.put(sectionName, new Hashtable(5, 1));
		}
	}

	public String getSectionValue(String sectionName,
			String keyName) {
		String sectionValue = null;
		Hashtable s;

		// Throws NullPointerException if addSection has never been called, because sectionMaps is
		// created only there.
		s = (Hashtable) sectionMaps.get(sectionName);
		if (s != null) {
			sectionValue = (String) s.get(keyName);
		}
		return sectionValue;
	}

	public String[] getSectionKeys(String sectionName) {
		String[] result = null;

		NdArray array = new NdArray();
		Hashtable s = (Hashtable) sectionMaps.get(sectionName);
		if (s != null) {
			Enumeration e = s.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if (key != null) {
					array.add(key);
				}
			}
		}
		if (array.count() > 0) {
			// The keys are sorted before copying, so the result does not depend on the Hashtable's
			// enumeration order.
			array.sortQuick();
			result = new String[array.count()];
			array.copyInto(result);
		} else {
			result = new String[0];
		}
		return result;
	}

	public void putSectionValue(String sectionName, String keyName,
			String keyValue) {
		Hashtable s;

		s = (Hashtable) sectionMaps.get(sectionName);
		// The section must already exist; an existing value for keyName is replaced.
		s.put(keyName, keyValue);
	}

	public static String passwordMissingMessage(NdResource resource) {
		// The message is looked up by key and filled in with the resource's location.
		return NdStrings.getFormatted("PasswordForResourceIsMissing", resource
				.getLocation());
	}

	public static String closingDuringReadingMessage(String s) {
		return NdStrings.getFormatted("ExceptionClosingDuringReading", s);
	}

	public static String readingFromMessage(String s) {
		return NdStrings.getFormatted("ExceptionReadingFrom", s);
	}

	public static String closingDuringWritingMessage(String s) {
		return NdStrings.getFormatted("ExceptionClosingDuringWriting", s);
	}

	public static String writingToMessage(String s) {
		return NdStrings.getFormatted("ExceptionWritingTo", s);
	}
}
