/*
 * Property values whose computeValue calls the owner's getter for the property with the given
 * arguments, carrying an index that withIndex replaces by copying.
 */
package COM.zenvenix.engines.rules;

final class IndexedPropertyAccessor extends IndexedPropertyValues {
    private int index;

    IndexedPropertyAccessor(NdObject o, NdProperty np, int i) {
        super(o, np);
        index = i;
    }

    private IndexedPropertyAccessor(IndexedPropertyAccessor ipa, int i) {
        super(ipa);
        index = i;
    }

    final Object computeValue(Object args[]) {
        return getOwner().invokeGetter(getProperty(), args);
    }

    IndexedPropertyAccessor withIndex(int size) {
        // Returns this unchanged when the index already matches; otherwise it returns a copy that
        // differs only in index.
        return size == index ? this : new IndexedPropertyAccessor(this, size);
    }
}
