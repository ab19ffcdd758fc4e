/*
 * Checks how NdAdvisorExternalJavaClassProvider maps Java classes to rule classes. A rule name can
 * belong to one mapping only. A name the provider does not know is looked up in the automatic
 * import packages of a string resource. Importing a class also maps its superclass and interface,
 * and each declares only its own properties. A failed import leaves no mapping behind. Each test
 * builds its own provider, either directly or through an NdStringJavaClassProviderResource whose
 * later edits that provider sees.
 */
package COM.zenvenix.engines.rules.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.zenvenix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdResourceException;
import COM.zenvenix.objects.base.NdClassImportException;

import org.junit.Test;

public class NdAdvisorExternalJavaClassTest {

    public interface Named { String getLabel(); }

    public static class Part implements Named {
        public String getLabel() { return "part"; }
        public int getWeight() { return 1; }
    }

    public static class Wheel extends Part {
        public int getSpokes() { return 32; }
    }

    public static class Hub {
        public void fit(Wheel wheel) { }
    }

    private static class Hidden { }

    /**
     * Finds the mapping of a Java class through a type descriptor instead of by rule name; the
     * tests read a null result as the class not being mapped.
     */
    private static NdAdvisorExternalJavaClass mapping(NdAdvisorExternalJavaClassProvider provider, Class javaClass) {
        return (NdAdvisorExternalJavaClass)provider.getExternalClassForImplementation(
            NdAdvisorExternalJavaTypeDescriptor.createInstance(javaClass));
    }

    @Test
    public void aNameHeldByAnotherMappingIsRefusedAndTheHolderKeepsIt() throws Exception {
        NdAdvisorExternalJavaClassProvider provider = new NdAdvisorExternalJavaClassProvider();
        // Part gets the rule name Piece, and the mapping returned here is the one that later
        // lookups by that name must give back.
        NdAdvisorExternalJavaClass part = provider.addSystemClass(Part.class, "Piece");

        try {
            provider.addSystemClass(Hub.class, "Piece");
            fail();
        } catch (NdClassImportException e) {
            // The message names the Java class whose mapping already holds the name, here Part.
            assertTrue(e.toString(), e.toString().contains("cannot be named Piece: that name is already used by the mapping of " + Part.class.getName()));
        }
        // The refused call changes nothing: Piece still resolves to Part, and Hub is left with no
        // mapping at all.
        assertSame(part, provider.getExternalClass("Piece"));
        assertNull(mapping(provider, Hub.class));

        // A class already mapped gains the name as an alias; a held name leaves it as it was.
        assertSame(part, provider.addSystemClass(Part.class, "Component"));
        assertSame(part, provider.getExternalClass("Component"));
        try {
            // Even in a fresh provider the name Object is already held, so adding it as a further
            // alias of Part is refused.
            provider.addSystemClass(Part.class, "Object");
            fail();
        } catch (NdClassImportException e) {
            assertSame(part, provider.getExternalClass("Component"));
        }
    }

    @Test
    public void aNameIsLookedUpInTheAutoImportPackagesUnlessItsClassIsMappedUnderAnother() throws Exception {
        // Each resource is written as key: value lines and ends at an empty line; only java.util
        // is listed for automatic import, and no classes are listed explicitly.
        NdStringJavaClassProviderResource resource = new NdStringJavaClassProviderResource(new String[] {
            "resource: NdAdvisorAutoImportJavaPackageList", "packages.length: 1", "packages[0]: java.util", "",
            "resource: NdAdvisorJavaClassesList", "classes.length: 0", ""});
        // The provider comes from the resource, so the package inserted below reaches its later
        // lookups.
        NdAdvisorExternalJavaClassProvider provider = (NdAdvisorExternalJavaClassProvider)resource.getClassProvider();

        assertSame(java.util.BitSet.class, ((NdAdvisorExternalJavaClass)provider.findExternalClass("BitSet")).getMappedJavaClass());
        assertTrue(provider.isAutoImported("java.util.BitSet"));
        // A name that matches no class gives null, while a name tied to a class outside the listed
        // packages raises an exception.
        assertNull(provider.findExternalClass("NoSuchClass"));
        try {
            // SQLDate is known to stand for java.sql.Date, but java.sql is not yet listed, so the
            // lookup is refused instead of returning null.
            provider.findExternalClass("SQLDate");
            fail();
        } catch (NdClassImportException e) {
            assertEquals("The Java class java.sql.Date cannot be imported automatically as SQLDate: its package is not in the automatic import list", e.getMessage());
        }

        resource.insertPackageAt("java.sql", 0);
        // With java.sql now listed first, the same lookup succeeds.
        assertSame(java.sql.Date.class, ((NdAdvisorExternalJavaClass)provider.findExternalClass("SQLDate")).getMappedJavaClass());
        // Date does not resolve to java.sql.Date even though java.sql comes first, because that
        // class is already mapped under SQLDate, so the search goes on to java.util.
        assertSame(java.util.Date.class, ((NdAdvisorExternalJavaClass)provider.findExternalClass("Date")).getMappedJavaClass());
    }

    @Test
    public void aSubclassDeclaresOnlyItsOwnMembersAndAnInterfaceKeepsItsMethods() throws Exception {
        NdAdvisorExternalJavaClassProvider provider = new NdAdvisorExternalJavaClassProvider();
        // Mapping Wheel with no rule name also maps Part and Named, which the two lookups below
        // find.
        NdAdvisorExternalJavaClass wheel = provider.addSystemClass(Wheel.class, null);
        NdAdvisorExternalJavaClass part = mapping(provider, Part.class);
        NdAdvisorExternalJavaClass named = mapping(provider, Named.class);

        assertSame(part, wheel.getSuperclass());
        assertNotNull(wheel.findDeclaredProperty("spokes"));
        // weight is inherited by Wheel, so only Part's mapping declares it; likewise label is
        // declared by Named and not by Part, which only implements it.
        assertNull(wheel.findDeclaredProperty("weight"));
        assertNotNull(part.findDeclaredProperty("weight"));
        assertNull(part.findDeclaredProperty("label"));
        assertNotNull(named.findDeclaredProperty("label"));
        // lookupProperty searches the supertypes, so label reached from Wheel reports Named as its
        // declaring class.
        assertSame(named, wheel.lookupProperty("label").getDeclaringClass());
        assertTrue(named.isAssignableFrom(wheel));
        assertFalse(wheel.isAssignableFrom(part));
        assertEquals(1, provider.getSubclasses(part).length);
        assertEquals(1, provider.getImplementingClasses(named).length);
    }

    @Test
    public void aPrivateClassIsRefusedAndLeftOut() throws Exception {
        NdAdvisorExternalJavaClassProvider provider = new NdAdvisorExternalJavaClassProvider();
        try {
            // Hidden is a private nested class, so the import is refused.
            provider.addSystemClass(Hidden.class, null);
            fail();
        } catch (NdClassImportException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("cannot be imported because it is private"));
        }
        // The refusal leaves no partial mapping that a later lookup could return.
        assertNull(mapping(provider, Hidden.class));
    }

    @Test
    public void aRelatedClassThatCannotBeNamedUndoesTheImport() throws Exception {
        // Wheel is given the custom rule name Object, which the first test shows is already held,
        // so any import that pulls Wheel in must fail.
        NdStringJavaClassProviderResource resource = new NdStringJavaClassProviderResource(new String[] {
            "resource: NdAdvisorCustomizedJavaClassMappings", "classInfos.length: 1",
            "classInfos[0]: NdCustomClass." + Wheel.class.getName(), "",
            "resource: NdCustomClass." + Wheel.class.getName(), "advisorClassName: Object",
            "customConstructors.length: 0", "customMethods.length: 0", "customProperties.length: 0",
            "customStaticProperties.length: 0", "",
            "resource: NdAdvisorAutoImportJavaPackageList", "packages.length: 0", "",
            "resource: NdAdvisorJavaClassesList", "classes.length: 0", ""});
        NdAdvisorExternalJavaClassProvider provider = (NdAdvisorExternalJavaClassProvider)resource.getClassProvider();

        try {
            // Hub's method fit takes a Wheel, so importing Hub imports Wheel as the class of its
            // first argument, numbered 1 in the message; naming Wheel fails, and the error
            // surfaces as an NdResourceException.
            resource.addJavaClass(Hub.class.getName());
            fail();
        } catch (NdResourceException e) {
            assertTrue(e.toString(), e.toString().contains("Error importing the Java class of argument 1"));
        }
        // The whole import is undone: neither Hub nor Wheel stays mapped, and the resource records
        // no Java class name.
        assertNull(mapping(provider, Hub.class));
        assertNull(mapping(provider, Wheel.class));
        assertEquals(0, resource.getJavaClassNames().length);
    }
}
