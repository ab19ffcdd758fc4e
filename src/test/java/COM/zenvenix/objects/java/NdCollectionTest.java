/*
 * Exercises the collection classes through their public calls: a fixed array with a lower bound
 * and a narrowing element type, a growable indexed array, a keyed table, and the static helpers
 * that map collection signatures to classes and display names. The shared listener turns each
 * property change event into a short string in the events vector. A test then checks the exact
 * order of notifications by comparing the vector's toString with one expected string. JUnit builds
 * a new instance for each test method, so the vector starts empty in every test.
 */
package COM.zenvenix.objects.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import COM.zenvenix.engines.rules.NdWrappedValueException;

public class NdCollectionTest {

    /**
     * Holds one string per event, in the order the listener saw them, and prints as "[x, y]" for
     * the final comparison.
     */
    private final Vector events = new Vector();

    private final PropertyChangeListener listener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            // The three item event types are tested first, and only an event of none of them is
            // matched by its property name; any other event is dropped without a trace.
            if (e instanceof NdCollectionItemAddedEvent)
                events.addElement("added " + ((NdCollectionItemAddedEvent) e).getAddedItem());
            else if (e instanceof NdCollectionItemRemovedEvent)
                events.addElement("removed " + ((NdCollectionItemRemovedEvent) e).getRemovedItem());
            else if (e instanceof NdCollectionItemModifiedEvent)
                events.addElement("modified " + e.getOldValue() + ">" + e.getNewValue());
            else if ("count".equals(e.getPropertyName()))
                events.addElement("count " + e.getOldValue() + ">" + e.getNewValue());
        }
    };

    /**
     * Joins the elements with single spaces, and trim removes the trailing one; a null element
     * prints as the word null.
     */
    private static String list(Enumeration e) {
        StringBuffer s = new StringBuffer();
        while (e.hasMoreElements())
            s.append(e.nextElement()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void fixedArraysShiftIndexesAndNarrowNumbers() {
        // The assertions show three slots indexed from 1 whose elements are stored as shorts.
        NdIndexedCollection array = NdIndexedCollection.newIndexedCollection(3, 1, Short.TYPE);
        // 70000 does not fit a short; the expected 4464 is 70000 - 65536, the low 16 bits that
        // Java's long-to-short narrowing keeps.
        array.setElement(1, new Long(70000));
        // 3.9 is stored as 3, cut toward zero rather than rounded, and slot 2, never set, reads
        // back as 0.
        array.setElement(3, new Double(3.9));
        assertEquals(1, array.getLowerBound());
        assertEquals("4464 0 3", list(array.buildEnumeration()));
        // The index is given in the array's own numbering, so the last slot is 3, not 2.
        assertEquals(3, array.getFirstElementIndex(new Short((short) 3)));
        assertTrue(array.contains(new Short((short) 0)));
        try {
            // Index 0 lies below the lower bound and raises a plain
            // ArrayIndexOutOfBoundsException, unlike the modifiable array further down, whose bad
            // index raises NdWrappedValueException.
            array.getElement(0);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    @Test
    public void arraysWithALowerBoundGrowAndReportTheirChanges() {
        // Starts empty, as the first count event 0>1 shows, with indexes from 1, as getElement(1)
        // shows.
        NdModifiableIndexedCollection array = NdModifiableIndexedCollection.newModifiableIndexedCollection(0, 1);
        array.addPropertyChangeListener(listener);
        // Each append sends its count change before its added event.
        array.append("a");
        array.append(null);
        // Overwriting an existing slot sends only modified with the old and new values. Setting
        // index 3, one past the end, grows the array but sends only an added event.
        array.setElement(2, "b");
        array.setElement(3, "c");
        // Inserting at index 1 shifts the rest up, giving z a b c, and the count 3>4 comes before
        // added z.
        array.insert(1, "z");
        // Index 2 now holds a, so the result is z b c; again the count event precedes the removed
        // event.
        array.remove(2);

        assertEquals("z b c", list(array.buildEnumeration()));
        assertEquals("z", array.getElement(1));
        assertEquals(3, array.getLastElementIndex("c"));
        assertEquals("[count 0>1, added a, count 1>2, added null, modified null>b, added c,"
                + " count 3>4, added z, count 4>3, removed a]", events.toString());
        try {
            // With three elements from index 1, index 4 is one past the end.
            array.getElement(4);
            fail();
        } catch (NdWrappedValueException e) {
        }
    }

    @Test
    public void keyedCollectionsHoldNullKeysAndValues() {
        NdKeyedCollection table = NdKeyedCollection.newKeyedCollection();
        table.addPropertyChangeListener(listener);
        // Unlike the indexed array, a keyed table sends added before the count change.
        table.setElement("k", "v");
        // A null key is accepted as an ordinary key.
        table.setElement(null, "n");
        // Replacing the value of an existing key sends modified v>w and no count change.
        table.setElement("k", "w");
        // A null value still counts as an entry, so the count goes to 3.
        table.setElement("m", null);

        assertEquals(3, table.getCount());
        assertEquals("w", table.getElement("k"));
        assertEquals("n", table.getElement(null));
        assertNull(table.getElement("m"));
        assertTrue(table.contains(null));
        // The null key prints as "null" through list's append.
        assertTrue(list(table.buildEnumerationOfKeys()).contains("null"));

        // Removing key k sends count 3>2 and then removed with the value w, not the key.
        table.remove("k");
        assertFalse(table.contains("w"));
        assertEquals("[added v, count 0>1, added n, count 1>2, modified v>w, added null, count 2>3,"
                + " count 3>2, removed w]", events.toString());
    }

    @Test
    public void signaturesNameTheCollectionClasses() {
        // Any signature beginning array_of maps to the growable indexed class, whatever the
        // element type.
        assertEquals(NdModifiableIndexedCollection.class, NdCollection.getCollectionClassForSignature("array_of_Foo"));
        assertEquals(NdKeyedCollection.class, NdCollection.getCollectionClassForSignature("association_from_K_to_array_of_V"));
        // The contained type is everything after _to_, so a nested array_of_V stays whole.
        assertEquals("array_of_V", NdCollection.getContainedTypeNameFromCollectionClassSignature("association_from_K_to_array_of_V"));
        assertEquals("K", NdCollection.getKeyTypeNameFromCollectionClassSignature("association_from_K_to_V"));
        // The contained type comes before the key type in the arguments, yet the key comes first
        // in the signature.
        assertEquals("association_from_K_to_V", NdCollection.getCollectionClassSignature(NdKeyedCollection.class, "V", "K"));
        // Display names swap underscores for spaces, and the reverse call restores them, nested
        // signatures included.
        assertEquals("fixed array of 10 Foo", NdCollection.getCollectionDisplayName("fixed_array_of_10_Foo"));
        assertEquals("fixed_array_of_10_Foo", NdCollection.getCollectionNameFromDisplayName("fixed array of 10 Foo"));
        assertEquals("association from String to array of Foo",
                NdCollection.getCollectionDisplayName("association_from_String_to_array_of_Foo"));
        assertEquals("association_from_String_to_array_of_Foo",
                NdCollection.getCollectionNameFromDisplayName("association from String to array of Foo"));
    }
}
