/*
 * Array of NdObject ordered by sequence number, the order that sorted lookups such as lookupSorted
 * search.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.util.NdArray;

final class ObjectList extends NdArray {

    public int compare(Object o1, Object o2)
            { return ((NdObject)o1).getSeq() -
               ((NdObject)o2).getSeq(); }

    NdObject getObject(int i)
            { return (NdObject)get(i); }

} // class ObjectList
