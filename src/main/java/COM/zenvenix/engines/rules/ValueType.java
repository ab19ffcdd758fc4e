package COM.zenvenix.engines.rules;

/**
 * Abstract base for value types.
 */
public abstract class ValueType extends NdType {

	/**
	 * Constructs a ValueType.
	 * 
	 * @param baseScope
	 *            base namespace scope.
	 * @param location
	 *            source location.
	 * @param data
	 *            type name.
	 */
	ValueType(NamespaceScope baseScope, FrameContext location, String data)
			throws NdModelException {
		super(baseScope, location, data);
	}

	/**
	 * Final and empty: value types hold no references to clear, and subclasses cannot add any.
	 */
	final void clearReferences() {

	}

	/**
	 * Every value type returns itself here.
	 */
	public final ValueType asNdValueType() {
		return this;
	}

}
