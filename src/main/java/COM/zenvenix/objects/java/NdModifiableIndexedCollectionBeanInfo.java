/*
 * Describes NdModifiableIndexedCollection to JavaBeans tools by building descriptors reflectively
 * in two passes. The constructor gives the class to the superclass and then runs both passes. The
 * first pass builds the lowerBound property, the indexed "$value" element property and four
 * element-access methods, and passes them to setInfo. The second pass builds four mutator methods
 * and three factory overloads and passes those to setInfo. Each lookup uses getDeclaredMethod, so
 * every named method must be declared on NdModifiableIndexedCollection itself with exactly the
 * listed parameter types, and any failure ends construction with an Error.
 */
package COM.zenvenix.objects.java;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class NdModifiableIndexedCollectionBeanInfo extends NdCollectionBeanInfo
{
    private void buildPropertyAndElementDescriptors()
    {
        // Two slots: the read-only lowerBound property, which has no setter name, at 0 and the
        // indexed element property at 1.
        PropertyDescriptor indexedProp[] =
            new PropertyDescriptor[2];
        try
        {
            indexedProp[0] = new NdCollectionPropertyDescriptor
            (
                "lowerBound",
                NdModifiableIndexedCollection.class,
                "getLowerBound",
                null,
                0,
                new Integer [0]
            );
            indexedProp[1] = new NdCollectionIndexedPropertyDescriptor
            (
                "$value",
                NdModifiableIndexedCollection.class,
                null, null,
                "getElement", "setElement",
                1,
                new Integer [] { new Integer(0) }
            );
            // Marks the element property as bound, so JavaBeans tools expect a property-change
            // notification when an element is set.
            indexedProp[1].setBound(true);
        }
        catch (IntrospectionException e)
        {
            // The IntrospectionException becomes an Error that carries only its text, so the
            // cause's stack trace is lost and no bean info is built.
            throw new Error(e.toString());
        }
        // Slots 0 to 3 are filled in order below, and one failed lookup abandons the whole array.
        MethodDescriptor methods[] = new MethodDescriptor[4];
        try
        {
            // This one marker array is shared by both the getFirstElementIndex and the
            // getLastElementIndex descriptors.
            Integer markParams [] = new Integer [] { new Integer(1) };

            // Both index-lookup methods take a single Object parameter.
            Class params[] = new Class[] { Object.class };
            Method method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("getFirstElementIndex", params);

            methods[0] = new NdCollectionMethodDescriptor(
                method,
                0,
                markParams, new String[]{"element"});

            method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("getLastElementIndex", params);

            methods[1] = new NdCollectionMethodDescriptor(
                method,
                0,
                markParams, new String[]{"element"});

            Integer markParams2 [] = new Integer [] { new Integer(0) };

            method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("getElement", new Class[] {Integer.TYPE});

            methods[2] = new NdCollectionMethodDescriptor(
                method,
                1,
                markParams2, new String[]{"index"});

            method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("setElement", new Class[] {Integer.TYPE, Object.class});

            methods[3] = new NdCollectionMethodDescriptor(
                method,
                0,
                new Integer [] { new Integer(0), new Integer(1) }, new String[]{"index","element"});


        }
        catch (Exception e)
        {
            // NoSuchMethodException, SecurityException and any failure in a descriptor constructor
            // all end up here and are handled the same way.
            throw new Error(e.toString());
        }
        MethodDescriptor[] events = {};
        // This pass gives an empty events array as the third argument.
        setInfo(indexedProp, methods, events );
    }

    private void buildMethodAndFactoryDescriptors()
    {
        // This pass adds no properties, because the first pass supplied them.
        PropertyDescriptor[] properties = new PropertyDescriptor[0];
        MethodDescriptor methods[] = new MethodDescriptor[4];
        MethodDescriptor factories[] = new MethodDescriptor[3];
        try
        {
            Class params[] = new Class[] { Integer.TYPE, Object.class };
            Method method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("insert", params);

            methods[0] = new NdCollectionMethodDescriptor(
                method,
                0,
                new Integer [] { new Integer(0), new Integer(1) },new String[]{"index","element"},
                true);

            params = new Class[] { Object.class };
            method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("append", params);

            // two slots, the second one left empty
            methods[1] = new NdCollectionMethodDescriptor(
                method,
                0,
                new Integer [] { new Integer(1), null }, new String[]{"element"},
                true);

            params = new Class[] { Integer.TYPE };
            method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("remove", params);

            methods[2] = new NdCollectionMethodDescriptor(
                method,
                0,
                new Integer [] { new Integer(0) },
                new String[]{"index"},
                true);

            // The empty array is not needed for clear, which is looked up with no arguments, but
            // for the no-argument factory lookup that follows.
            params = new Class[] {  };
            method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("clear");

            methods[3] = new NdCollectionMethodDescriptor(
                method,
                0,
                new Integer [0], true);

            // Reuses the empty params array from above, which selects the no-argument overload.
            method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("newModifiableIndexedCollection", params);

            factories[0] = new NdCollectionFactoryMethodDescriptor
            (
                method,
                2,
                new Integer [0]
            );

            // One marker for the single int count parameter.
            Integer markParams[] = new Integer [] { new Integer(0) };

            method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("newModifiableIndexedCollection", new Class[] {Integer.TYPE});

            factories[1] = new NdCollectionFactoryMethodDescriptor
            (
                method,
                2,
                markParams, new String[]{"count"}
            );

            // Two markers, one for each int parameter (count and lowerBound).
            markParams = new Integer [] { new Integer(0), new Integer(0) };

            method = NdModifiableIndexedCollection.class.
                getDeclaredMethod("newModifiableIndexedCollection", new Class[] {Integer.TYPE, Integer.TYPE});

            factories[2] = new NdCollectionFactoryMethodDescriptor
            (
                method,
                2,
                markParams, new String[]{"count","lowerBound"}
            );
        }
        catch (Exception e)
        {
            throw new Error(e.toString());
        }

        // The factories go in the third argument, where the first pass put events.
        setInfo(properties, methods, factories );
    }

    /**
     * Constructs a JavaBeans <code>BeanInfo</code>
     * for <code>NdModifiableIndexedCollection</code>.
     * Dies on exception.
     */
    public NdModifiableIndexedCollectionBeanInfo()
    {
        // The class must reach the superclass before the build methods run, and the properties are
        // built before the methods and factories.
        super( NdModifiableIndexedCollection.class );
        buildPropertyAndElementDescriptors();
        buildMethodAndFactoryDescriptors();

    }

    /**
     * Default property is the last property in the
     * property descriptors list.
     */
    public int getDefaultPropertyIndex()
    {
        // If the list holds the two descriptors from the first pass, 2 - 1 gives 1, which is the
        // "$value" element property.
        return getPropertyDescriptors().length-1;
    }
}
