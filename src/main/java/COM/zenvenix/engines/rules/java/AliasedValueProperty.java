/*
 * Exposes an indexed or plain Java bean property under the fixed name "$value", and finds the real
 * property name behind this alias by asking the declaring class.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalMember;
import COM.zenvenix.objects.base.NdExternalValueProperty;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class AliasedValueProperty extends IndexedPropertyAccessor implements NdExternalValueProperty {

	String getTypeSignature() {
		return "$value";
	}

	public AliasedValueProperty(NdAdvisorExternalJavaClass addOnClass, IndexedPropertyDescriptor descriptor) {
		super(addOnClass, descriptor);
	}

	public AliasedValueProperty(NdAdvisorExternalJavaClass addOnClass, PropertyDescriptor propertyDescriptor,
			Method readMethod, Method writeMethod) {
		super(addOnClass, propertyDescriptor, readMethod, writeMethod);
	}

	public String getName() {
		return "$value"; // This is a fake property name.
	}

	/**
	 * Asks the declaring class for the member matching this descriptor and returns null when there
	 * is none; the declaring class must be an NdAdvisorExternalJavaClass or the cast fails.
	 */
	public String getAliasedPropertyName() {
		String name = null;
		NdExternalMember bestMember = ((NdAdvisorExternalJavaClass) getDeclaringClass())
				.getPropertyByDescriptor(getPropertyDescriptor());
		if (bestMember != null)
			name = bestMember.getName();
		return name;
	}
}
