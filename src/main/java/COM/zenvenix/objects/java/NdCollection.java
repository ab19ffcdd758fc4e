/*
 * Maps collection type signatures such as "array_of_Foo" or "association_from_String_to_Foo" to
 * registered collection classes and back. It also converts them to and from display text such as
 * "array of Foo". A static block registers four patterns using "$contained$" and "$key$"
 * placeholders in two Hashtables. Lookups rewrite a concrete signature into its pattern before
 * reading the table. Each instance holds a contained type descriptor, an optional native
 * collection and a change-support object, and all listener and fire calls delegate to that object.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.objects.base.NdExternalTypeDescriptor;

import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

// NdCollection is the abstract root class of the collection types.
// The base collection types are registered by the static initializer block below.
//
// A collection may wrap a native collection object (see getNativeCollection()
// and isNative()).

public abstract class NdCollection implements NdTemplateJavaClass {
    static final String COUNT_PROPERTY= "count";
	static final String VALUE_KEY= "$value";
	static final String IS_CONTAINED_PROPERTY= "isContained";
    public static final String BASE_KW= "base";
    public static final String FIXED_KW= "fixed";
    public static final String COLLECTION_KW= "collection";
    public static final String ARRAY_KW= "array";
	public static final String MAPPING_KW= "mapping";
	public static final String ASSOCIATION_KW= "association";
	/**
	 * Placeholders for the element and key type names in registered patterns; lookups turn
	 * concrete names back into these markers.
	 */
	private final static String CONTAINED_MARKER= "$contained$";
	private final static String KEY_MARKER= "$key$";
	private final static String OF_SEPARATOR= "_of_";
	private final static String FROM_SEPARATOR= "_from_";
	private final static String TO_SEPARATOR= "_to_";
	/**
	 * Each display separator has the same length as its signature counterpart (4, 6 and 4
	 * characters). getCollectionNameFromDisplayName relies on this because it skips display
	 * separators using the signature constants' lengths.
	 */
	private final static String DISPLAY_OF= " of ";
	private final static String DISPLAY_FROM= " from ";
	private final static String DISPLAY_TO= " to ";
    
	private NdExternalTypeDescriptor  containedType;
	private NdCollectionPropertyChangeSupport propertyChangeSupport;

	/**
	 * Two-way registry filled by registerCollectionClass; both tables are created on the first
	 * registration.
	 */
	private static Hashtable collectionClassesBySignature;
	private static Hashtable signaturesByCollectionClass;

	/**
	 * Null when the collection has no native implementation; isNative tests exactly this.
	 */
	private Object nativeCollection;

public NdCollection(NdExternalTypeDescriptor containedType, Object nativeCollection) {
	super();
	this.containedType= containedType;
	// Built once per instance and handed this collection; every listener and fire method below
	// delegates to it.
	this.propertyChangeSupport= new NdCollectionPropertyChangeSupport(this);
	this.nativeCollection= nativeCollection;
}
/**
 * Leaves both the contained type and the native collection null.
 */
public NdCollection() {
	this(null, null);
}
public NdExternalTypeDescriptor getContainedType() {
    return this.containedType;
}
public void setContainedType(NdExternalTypeDescriptor containedType) {
	this.containedType= containedType;
}
/**
 * Answer a pointer to the native implementation of this collection, 
 * which may be null.
 */
public Object getNativeCollection() {
    return this.nativeCollection;
}
public abstract int getCount();
public abstract java.util.Enumeration buildEnumeration();
public abstract boolean contains(Object claimedElement); 

/**
 * Listener registration is synchronized on this collection, while the fire methods are not.
 */
public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
	this.propertyChangeSupport.addPropertyChangeListener(listener);
}
public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
	this.propertyChangeSupport.removePropertyChangeListener(listener);
}
public void firePropertyModified(String key, Object oldValue, Object newValue) {
	this.propertyChangeSupport.firePropertyModified(key, oldValue, newValue);
}
public void fireItemModified(Object key, Object oldValue, Object newValue) {
	this.propertyChangeSupport.fireItemModified(key, oldValue, newValue);
}
public void fireItemAdded(int index, Object key, Object newValue) {
	this.propertyChangeSupport.fireItemAdded(index, key, newValue);
}
public void fireItemRemoved(int index, Object key, Object oldValue) {
	this.propertyChangeSupport.fireItemRemoved(index, key, oldValue);
}
public void fireItemCountModified(int oldCount, int newCount) {
	this.propertyChangeSupport.fireItemCountModified(oldCount, newCount);
}

/**
 * Answer the signature for the collection type with the given contained type
 * and potentially, key type.
 */
public static String getCollectionClassSignature(Class collectionClass, String containedTypeName, String keyTypeName) {
	String signature= null;
	// The class must already be registered; for an unregistered class klassSig is null and indexOf
	// throws NullPointerException.
	String klassSig= (String)signaturesByCollectionClass.get(collectionClass);
	// Only keyed patterns, which contain both "_from_" and "_to_", use the key type. For example,
	// NdKeyedCollection with key "String" and contained "Foo" gives
	// "association_from_String_to_Foo".
	if (klassSig.indexOf(FROM_SEPARATOR) > -1 && klassSig.indexOf(TO_SEPARATOR) > -1) {
		signature=
			new StringBuffer(klassSig.substring(0, klassSig.indexOf(FROM_SEPARATOR)))
				.append(FROM_SEPARATOR).append(keyTypeName)
				.append(TO_SEPARATOR).append(containedTypeName).toString();
	}
	// Non-keyed patterns fall back to the single-type form and ignore keyTypeName.
	if (signature == null) {
		return getCollectionClassSignature(collectionClass, containedTypeName);
	}
	return signature;	
}

/**
 * Answer the signature for the collection type with the given contained type.
 */
public static String getCollectionClassSignature(Class collectionClass, String typeName) {
	String signature= null;
	String klassSig= (String)signaturesByCollectionClass.get(collectionClass);
	// Keeps the pattern text before "_of_" and appends the type name, so
	// "fixed_array_of_$contained$" with "Foo" becomes "fixed_array_of_Foo". A pattern without
	// "_of_" yields null.
	if (klassSig.indexOf(OF_SEPARATOR) > -1) {
		signature=
			new StringBuffer(klassSig.substring(0, klassSig.indexOf(OF_SEPARATOR)))
				.append(OF_SEPARATOR).append(typeName)
				.toString();
	}
	return signature;
}
/**
 * Registering the same signature or class again replaces the earlier entry in the matching table.
 */
public static void registerCollectionClass(String collectionTypeSignature, Class collectionClass) {
	if (collectionClassesBySignature == null) collectionClassesBySignature= new Hashtable();
	collectionClassesBySignature.put(collectionTypeSignature, collectionClass);
	if (signaturesByCollectionClass == null) signaturesByCollectionClass= new Hashtable();
	signaturesByCollectionClass.put(collectionClass, collectionTypeSignature);
}
public static Class getCollectionClassForSignature(String collectionTypeSignature) {
	Class klass= null;
	String signature= null;
	int fromIndex= collectionTypeSignature.indexOf(FROM_SEPARATOR);
	int toIndex= collectionTypeSignature.indexOf(TO_SEPARATOR);
	int ofIndex= collectionTypeSignature.indexOf(OF_SEPARATOR);
	
	// The keyed form wins unless an "_of_" occurs before "_from_". So
	// "association_from_String_to_Foo" maps to "association_from_$key$_to_$contained$". By
	// contrast, "array_of_association_from_A_to_B" has "_of_" at index 5, before "_from_", and
	// maps to "array_of_$contained$".
	if (fromIndex >= 0 && toIndex >= 0 && (ofIndex < 0 || ofIndex >= fromIndex)) {
		// THE FOLLOWING IS NOT LOCALIZABLE
		signature= 
			collectionTypeSignature.substring(0, fromIndex)
			+ FROM_SEPARATOR + KEY_MARKER
			+ TO_SEPARATOR + CONTAINED_MARKER;
	} else if (ofIndex > -1) {
		// THE FOLLOWING IS NOT LOCALIZABLE
		signature= collectionTypeSignature.substring(0, ofIndex)
		+ OF_SEPARATOR + CONTAINED_MARKER;
	}
	// Null when the text has no separator or when its rewritten pattern is not registered.
	if (signature != null) klass= (Class)collectionClassesBySignature.get(signature);
	return klass;
}

public static String getContainedTypeNameFromCollectionClassSignature(String collClassSignature) {
	String typeName= null;
	int fromIndex= collClassSignature.indexOf(FROM_SEPARATOR);
	int toIndex= collClassSignature.indexOf(TO_SEPARATOR);
	int ofIndex= collClassSignature.indexOf(OF_SEPARATOR);
	
	if (fromIndex >= 0 && toIndex >= 0 && (ofIndex < 0 || ofIndex >= fromIndex)) {
		// The contained type is everything after the first "_to_", for example "Foo" in
		// "association_from_String_to_Foo". With neither form present the result is null.
		typeName= collClassSignature.substring(toIndex + TO_SEPARATOR.length());
	} else if (ofIndex >= 0) {
		typeName= collClassSignature.substring(ofIndex + OF_SEPARATOR.length());
	}
	return typeName;
}
public static String getKeyTypeNameFromCollectionClassSignature(String collClassSignature) {
	String typeName= null;
	int fromIndex= collClassSignature.indexOf(FROM_SEPARATOR);
	
	if (fromIndex > -1) {
		// The key type is the text between the first "_from_" and the first "_to_", so a "_to_"
		// must follow the "_from_".
		typeName= collClassSignature.substring(fromIndex + FROM_SEPARATOR.length(), collClassSignature.indexOf(TO_SEPARATOR));
	} 
	return typeName;
}

/**
 * Answer a localizable display name for the given collection class signature
 */
public static String getCollectionDisplayName(String collClassSignature) {
	String collName= null;
	int fromIndex= collClassSignature.indexOf(FROM_SEPARATOR);
	int toIndex= collClassSignature.indexOf(TO_SEPARATOR);
	int ofIndex= collClassSignature.indexOf(OF_SEPARATOR);
	
	// Uses the same precedence as getCollectionClassForSignature and converts the key and
	// contained parts recursively. For example, "association_from_String_to_array_of_Foo" becomes
	// "association from String to array of Foo".
	if (fromIndex >= 0 && toIndex >= 0 && (ofIndex < 0 || ofIndex >= fromIndex)) {
		// THE FOLLOWING IS LOCALIZABLE
		collName=
			collClassSignature.substring(0, fromIndex)
			+ DISPLAY_FROM +
			getCollectionDisplayName(
				collClassSignature.substring(fromIndex + FROM_SEPARATOR.length(), toIndex)
			)
			+ DISPLAY_TO +
			getCollectionDisplayName(
				collClassSignature.substring(toIndex + TO_SEPARATOR.length())
			);
	} else if (ofIndex >= 0) {
		// Only "base_collection", "fixed_array" and "array" get display text; any other prefix
		// leaves the whole signature unchanged.
		String unLocalizedName= collClassSignature.substring(0, ofIndex);
		// THE FOLLOWING IS LOCALIZABLE
		if (unLocalizedName.equals(BASE_KW + "_" + COLLECTION_KW)) {
			collName= "base collection";
		} else if (unLocalizedName.equals(FIXED_KW + "_" + ARRAY_KW)) {
			collName = "fixed array";
		} else if (unLocalizedName.equals(ARRAY_KW)) {
			collName = "array";
		}
		if (collName != null) {
			collName += DISPLAY_OF;
			String elementTypeName= getCollectionDisplayName(collClassSignature.substring(ofIndex + OF_SEPARATOR.length()));
			// A leading count on the element is split off at its first underscore, with ofIndex
			// reused to hold that position. For "fixed_array_of_3_Foo", the element "3_Foo"
			// becomes "3 " plus "Foo", giving "fixed array of 3 Foo".
			if (elementTypeName.length() > 0 
			&&  Character.isDigit(elementTypeName.charAt(0))
			&&  (ofIndex= elementTypeName.indexOf('_')) >= 0) {
				collName += elementTypeName.substring(0, ofIndex) + " ";
				elementTypeName= elementTypeName.substring(ofIndex +1);
			}
				collName += elementTypeName;
		} else {
			collName= collClassSignature;
		} 
	} else { // nothing more to be done: name is simply the name.
		// Text with no separator, such as a plain type name, is its own display name; this also
		// ends the recursion.
		collName= collClassSignature;
	}
	return collName;
}
/**
 * Answer the collection class signature for the given display name,
 * or null if the display name names no collection.
 */
public static String getCollectionNameFromDisplayName(String collDisplayName) {
	String collName= null;
	int ofIndex= collDisplayName.indexOf(DISPLAY_OF);
	int fromIndex= collDisplayName.indexOf(DISPLAY_FROM);
	int toIndex= collDisplayName.indexOf(DISPLAY_TO);
	// Key and contained parts are converted back recursively through nameFromDisplayName, so
	// "association from String to Foo" gives "association_from_String_to_Foo".
	if (fromIndex >= 0 && toIndex >= 0 && (ofIndex < 0 || ofIndex >= fromIndex)) {
		collName=
			collDisplayName.substring(0, fromIndex)
			+ FROM_SEPARATOR
			+ nameFromDisplayName(collDisplayName.substring(fromIndex + FROM_SEPARATOR.length(), toIndex))
			+ TO_SEPARATOR
			+ nameFromDisplayName(collDisplayName.substring(toIndex + TO_SEPARATOR.length()));
	} else if (ofIndex > -1) {
		// Only "base collection" and "fixed array" are mapped back; "array" and any other prefix
		// are kept as written.
		String unLocalizedName= collDisplayName.substring(0, ofIndex);
		// THE FOLLOWING IS LOCALIZABLE
		if (unLocalizedName.equals("base collection")) {
			unLocalizedName= BASE_KW + "_" + COLLECTION_KW;
		} else if (unLocalizedName.equals("fixed array")) {
			unLocalizedName= FIXED_KW + "_" + ARRAY_KW;
		}
		// THE FOLLOWING IS NOT LOCALIZABLE
		collName= unLocalizedName + OF_SEPARATOR;
		String containedTypeName= collDisplayName.substring(ofIndex + OF_SEPARATOR.length());
		int digitIndex = 0;
		// Reverses the count split, with digitIndex reused for the first space. "fixed array of 3
		// Foo" yields "fixed_array_of_", then "3_", then "Foo".
		if (containedTypeName.length() > 0
		&& Character.isDigit(containedTypeName.charAt(digitIndex))
		&& (digitIndex= containedTypeName.indexOf(' ')) >= 0) {
			collName += containedTypeName.substring(0, digitIndex) + "_";
			containedTypeName= containedTypeName.substring(digitIndex + 1); // Skip the space
		}
		collName += nameFromDisplayName(containedTypeName);
	}
	// Null when the text has neither " of " nor both " from " and " to ".
	return collName;
}
/**
 * Answer the signature for the given display name, or the name itself
 * if it names no collection.
 */
private static String nameFromDisplayName(String displayName) {
	// Falls back to the text itself so that plain type names survive the recursion.
	String name= getCollectionNameFromDisplayName(displayName);
	return name != null ? name : displayName;
}
/**
 * Answer true if this collection is implemented natively.
 */

public boolean isNative() {
	// True exactly when a non-null native collection was passed to the constructor.
	if (this.nativeCollection == null) return false;
	return true;
}

/**
 * Class caches filled by the static block on first use.
 */
static Class collectionClass;
static Class indexedCollectionClass;
static Class modifiableIndexedCollectionClass;
static Class keyedCollectionClass;
static {
// Register the following collection types:
// base_collection_of_$contained$, 
// fixed_array_of_$contained$,
// array_of_$contained$,
// association_from_$key$_to_$contained$.
	registerCollectionClass(
		NdCollection.BASE_KW+ "_" + NdCollection.COLLECTION_KW+ NdCollection.OF_SEPARATOR+ NdCollection.CONTAINED_MARKER,
		collectionClass != null ? collectionClass : (collectionClass= classForName("COM.zenvenix.objects.java.NdCollection"))
	);
	registerCollectionClass(
		NdCollection.FIXED_KW+ "_" + NdCollection.ARRAY_KW+ NdCollection.OF_SEPARATOR+ NdCollection.CONTAINED_MARKER,
		indexedCollectionClass != null ? indexedCollectionClass : (indexedCollectionClass= classForName("COM.zenvenix.objects.java.NdIndexedCollection"))
	);
	registerCollectionClass(
		NdCollection.ARRAY_KW+ NdCollection.OF_SEPARATOR+ NdCollection.CONTAINED_MARKER,
		modifiableIndexedCollectionClass != null ? modifiableIndexedCollectionClass : (modifiableIndexedCollectionClass= classForName("COM.zenvenix.objects.java.NdModifiableIndexedCollection"))
	);
	
	registerCollectionClass(
		NdCollection.ASSOCIATION_KW+ NdCollection.FROM_SEPARATOR+ NdCollection.KEY_MARKER+ NdCollection.TO_SEPARATOR+ NdCollection.CONTAINED_MARKER,
		keyedCollectionClass != null ? keyedCollectionClass : (keyedCollectionClass= classForName("COM.zenvenix.objects.java.NdKeyedCollection"))
	);
}
/**
 * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can escape the static
 * block.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
