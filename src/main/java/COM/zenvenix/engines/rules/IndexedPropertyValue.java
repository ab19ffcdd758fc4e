/*
 * Holds an object, one of its indexed properties and that property's value, and records which
 * indices were touched, either as explicit index tuples or as a wildcard. getElement uses those
 * records to refresh the per-index view it returns.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

import java.util.Hashtable;

/*
  Wrapper for an object, one of its indexed properties and
  the property's value, giving access to the property's
  elements by index.
 */

final class IndexedPropertyValue extends NdBaseObject {

   private Object value;
   private NdObject object;
   private NdProperty property;
   /**
    * Keys are NdIndexedPropertyIndex wrappers over the indices and values are the raw index
    * arrays, so equal tuples collapse into one entry.
    */
   private Hashtable indexedValues;
   private boolean wildcardSet;

   IndexedPropertyValue(NdObject object, NdProperty property, Object value) {
      this.object = object;
      this.property = property;
      this.value = value;
      this.wildcardSet = false;
   }

   private Object callProperty(Object[] indices) {
      return object.invokeGetter(property, indices);
   }

   Object getValue() {
      return value;
   }

   /**
    * An accessor value gives a view for the index, refreshed first for the wildcard and then for
    * each recorded tuple; any other value re-invokes the getter with null indices and ignores the
    * index.
    */
   Object getElement(int index) {
      if (value instanceof IndexedPropertyAccessor) {
         IndexedPropertyAccessor iia = (IndexedPropertyAccessor) value;
         IndexedPropertyValues val = iia.withIndex(index);
         if (wildcardSet) val.recomputeOrRemove(iia.enumerateKeys());
         if (indexedValues != null) val.recomputeAll(indexedValues.keys());
         return val;
      }
      else return callProperty(null);
   }

   void putIndexedValue(Object[] indices) {
      if (indexedValues == null)
         indexedValues = new Hashtable();
      // A null indices array marks a wildcard and adds no table entry, though the table is still
      // created.
      if (indices != null) {
         NdIndexedPropertyIndex key = new NdIndexedPropertyIndex(indices);
         indexedValues.put(key, indices);
      }
      else this.wildcardSet = true;
   }

}
