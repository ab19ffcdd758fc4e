/*
 * Hash key that pairs an external class with another object; both must be non-null because
 * hashCode and equals dereference them.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalClass;

class ClassObjectKey {
	private NdExternalClass externalClass;
	private Object key;

	ClassObjectKey(NdExternalClass externalClass, Object key) {
		this.externalClass = externalClass;
		this.key = key;
	}

	public int hashCode() {
		// Halving each hash before adding keeps the sum within int range.
		return externalClass.hashCode() / 2 + key.hashCode() / 2;
	}

	public boolean equals(Object object) {
		if (!(object instanceof ClassObjectKey)) {
			return false;
		}
		ClassObjectKey otherKey = (ClassObjectKey) object;
		return externalClass.equals(otherKey.externalClass) && key.equals(otherKey.key);
	}
}
