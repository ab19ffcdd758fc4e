/*
 * Value provider that always returns the object given at construction.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.ValueProvider;

class WrappedValue implements ValueProvider {
	private Object value;

	WrappedValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
