package COM.zenvenix.objects.rules;

/**
 * The type of an entity: a simple type, an enumeration or a class. The type code is an index into
 * TYPE_NAMES; enumerations have code 1 and classes code 2.
 */
public interface TypeDescriptor {
	String[] TYPE_NAMES = {
		"unknown", "enumeration", "class", "boolean", "integer", "real", "string", "date", "time",
		"timestamp", "duration", "money", "special", "void", "type", "null"
	};

	int getTypeCode() throws ModelException;

	Object getObject() throws ModelException;
}
