/*
 * Keeps a per-class tally of live objects for leak hunting: recordCreation raises it and
 * recordFinalization lowers it. Both are synchronized on the class and share the instanceCounts
 * table keyed by Class. dumpInstanceCounts forces garbage collection and finalization twice, then
 * prints each class with its count, ordered through a sorting array subclass. dumpCountChanges
 * compares the current table with the snapshot saved by its previous call and prints only the
 * classes whose count moved.
 */
package COM.zenvenix.util;

import java.util.Enumeration;
import java.util.Hashtable;

final
public class ObjectCounter {
    /**
     * Maps each object's runtime Class to an Integer count; entries are replaced and never
     * removed, so a class that drops to 0 stays listed.
     */
    private static Hashtable instanceCounts = new Hashtable();

    /**
     * Copy of instanceCounts saved by the last dumpCountChanges; it is null until the first call,
     * which therefore prints no delta.
     */
    private static Hashtable previousSnapshot = null;

    public static synchronized void recordCreation(NdBaseObject object) {
        Class objectClass = object.getClass();

        Integer value = (Integer) instanceCounts.get(objectClass);
        // Integer is immutable, so a new one replaces the old; a class seen for the first time
        // starts at 1.
        Integer newValue = new Integer(value == null ? 1 : value.intValue() + 1);
        instanceCounts.put(objectClass, newValue);
    }

    /**
     * Expects recordCreation to have run earlier for the same class, since it unboxes the count
     * already stored.
     */
    public static synchronized void recordFinalization(NdBaseObject object) {
        Class objectClass = object.getClass();

        Integer value = (Integer) instanceCounts.get(objectClass);
        Integer newValue = new Integer(value.intValue() - 1);
        instanceCounts.put(objectClass, newValue);

        finalizedCount++;
    }

    /**
     * Finalizations since the last dumpInstanceCounts, which prints and then zeroes it;
     * dumpCountChanges leaves it alone.
     */
    private static int finalizedCount;

    public static void dumpInstanceCounts() {
        // Two collect-and-finalize rounds let objects that the first round's finalizers release be
        // reclaimed and counted before printing.
        System.gc();
        System.runFinalization();
        System.gc();
        System.runFinalization();
        System.out.println("finalized since last dump: " + finalizedCount);
        finalizedCount = 0;

        Enumeration countEnum = instanceCounts.keys();
        NdArray nameArray = new NameComparator();
        NdArray countArray = new CountComparator();
        while (countEnum.hasMoreElements()) {
            Object key = countEnum.nextElement();
            nameArray.addSorted(key);
            countArray.addSorted(key);
        }
        // The printed order comes from CountComparator.compare, so the list runs from most to
        // fewest instances.
        for (int i = 0; i < countArray.count(); i++) {
            Object key = countArray.get(i);
            System.out.println(instanceCounts.get(key) + "\t" + ((Class) key).getName());
        }
    }

    public static void dumpCountChanges() {
        System.gc();
        System.runFinalization();
        System.gc();
        System.runFinalization();

        if (previousSnapshot != null) {
            // Walks the old snapshot's classes, so a class first created after that snapshot does
            // not appear in the delta.
            System.out.println("*** DELTA (" + previousSnapshot.size() + " classes) ***");
            Enumeration countEnum = previousSnapshot.keys();
            while (countEnum.hasMoreElements()) {
                Class key = (Class) countEnum.nextElement();
                int before = ((Integer) previousSnapshot.get(key)).intValue();
                int after = ((Integer) instanceCounts.get(key)).intValue();
                if (after != before) {
                    System.out.println(key.getName() + ": " + (after - before));
                }
            }
        }

        // clone makes a shallow copy, which is enough because the Integer values are immutable and
        // get replaced rather than changed.
        previousSnapshot = (Hashtable) instanceCounts.clone();
    }

    /**
     * Orders class keys alphabetically by fully qualified name.
     */
    static class NameComparator extends NdArray {
        public int compare(Object object1, Object object2) {
            Class key1 = (Class) object1;
            Class key2 = (Class) object2;

            return key1.getName().compareTo(key2.getName());
        }
    }

    // Sorts by descending instance count, then by class name
    static class CountComparator extends NdArray {
        public int compare(Object object1, Object object2) {
            // Subtracting object1's count from object2's puts larger counts first: counts 5 and 2
            // give 2 - 5 = -3, so the class with 5 comes first; equal counts fall back to the
            // name.
            int difference = ((Integer) instanceCounts.get(object2)).intValue() -
                    ((Integer) instanceCounts.get(object1)).intValue();
            if (difference != 0) {
                return difference;
            }
            Class key1 = (Class) object1;
            Class key2 = (Class) object2;

            return key1.getName().compareTo(key2.getName());
        }
    }
}
