/*
 * Property-values variant whose computeValue must never run; any call fails an assertion.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

final class UnsupportedPropertyAccessor extends IndexedPropertyValues {
    UnsupportedPropertyAccessor(NdObject nobject, NdProperty np) {
        super(nobject, np);
    }

    final Object computeValue(Object aobj[]) {
        NdBaseObject.assert_(false);
        return null;
    }
}
