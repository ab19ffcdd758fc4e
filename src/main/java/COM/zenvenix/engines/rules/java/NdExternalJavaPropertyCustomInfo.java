package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.ResourceWriterBase;
import COM.zenvenix.engines.rules.NdDefResourceReader;
import COM.zenvenix.engines.rules.NdResourceException;

/**
 * Keeps property mapping information for Java based external objects.
 */
public class NdExternalJavaPropertyCustomInfo extends CustomPropertyEntry {

	/** Key string for the bound flag. */
	private static final String boundKey = "isBound";

	/** Constructor. */
	NdExternalJavaPropertyCustomInfo() {
	}
	
	/**
	 * Loads the contents of this resource from the supplied resource reader.
	 *
	 * @param reader An <b>NdDefResourceReader</b> to load from.
	 * @throws NdResourceException when there is a read error or an invalid
	 * resource encountered.
	 */
	synchronized void loadFromReader(NdDefResourceReader reader)
		throws NdResourceException {
		
		super.loadFromReader(reader);
		// The bound flag is read after the base fields, under the property's Java name.
		bound = reader.getBoolean(getJavaName(), boundKey);
	}

	/** 
	 * Saves this item to the supplied line sink.
	 *
	 * @param writer A <b>ResourceWriterBase</b> to save to.
	 * @throws NdResourceException when there is a write error.
	 */
	void saveToWriter(ResourceWriterBase writer)
		throws NdResourceException {
		
		super.saveToWriter(writer);
		// The write order follows loadFromReader.
		writer.addBoolean(getJavaName(), boundKey, bound);
	}
	
	/**
	 * Initializes the fields of this object based on the specified property.
	 *
	 * @param prop external Java property object for which to initialize this
	 * object.
	 */
	synchronized void applyProperty(JavaPropertyBase prop) {
		super.applyProperty(prop);
		// The baseline for isCustomized comes from the writable kind, not from the property's
		// bound state.
		initialBound = prop.isWritableKind();
	}
		
	/**
	 * Constructor. Initializes this object from a Java property
	 * mapping.
	 *
	 * @param prop The JavaPropertyBase to whose base data this object should be
	 * initialized.
	 * @param info The identifier string for this property info structure.
	 */
	NdExternalJavaPropertyCustomInfo(JavaPropertyBase prop, String info) {
		super(info, prop.getName());
		applyProperty(prop);
		// Set after applyProperty, so a property whose bound state differs from its writable
		// kind counts as customized from the start.
		bound = prop.isBound();
	}
	
	/**
	 * Constructor. Creates a new object based on the mapping information for
	 * the specified Java property.
	 *
	 * @param prop the JavaPropertyBase for which to create the object.
	 */
	public NdExternalJavaPropertyCustomInfo(JavaPropertyBase prop) {
		// Keyed by propertyKey, unlike the value-property subclass.
		this(prop, propertyKey(prop));
	}

	/** The current bound property value. */
	private boolean bound;
	
	/** The initial value of the bound property. */
	private boolean initialBound;
	
	/** Gets the value of the bound property. */
	public boolean isBound() { return bound; }

	/** Sets the value of the bound property. */
	public void setBound(boolean value) { bound = value; }

	/** Determines if this property custom info object is customized. */
	public boolean isCustomized() {
		// Customized if the base fields are customized or if the bound flag differs from its
		// baseline.
		boolean result = super.isCustomized();
		if (!result) {
			if (bound != initialBound) {
				result = true;
			}
		}
		return result;
	}
	
}
