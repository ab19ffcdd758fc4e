/*
 * Tests that Java classes listed in a class provider resource become external classes. Bean
 * getters and setters become properties, getters and setters with an index become indexed
 * properties, public static final fields become static properties, and public methods become
 * methods, with Java types mapped to the rule language's type descriptors. A second test checks
 * that the built-in mappings keep the name Timestamp for java.sql.Timestamp and call
 * java.security.Timestamp SecurityTimestamp.
 */
package COM.zenvenix.engines.rules.java;

import static COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER;
import static COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import COM.zenvenix.objects.base.NdExternalIndexedProperty;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;

import org.junit.Test;

public class JavaBeanImportTest {

    /**
     * A bean with a read-write property, a read-only one, an indexed property over a three-element
     * array, a static constant and a two-argument method.
     */
    public static class Account {
        public static final int LIMIT = 7;
        private String owner;
        private int[] scores = new int[3];
        public String getOwner() { return owner; }
        public void setOwner(String owner) { this.owner = owner; }
        public int getSize() { return scores.length; }
        public int getScore(int i) { return scores[i]; }
        public void setScore(int i, int score) { scores[i] = score; }
        public String greet(String who, int times) { return "hello " + who; }
    }

    @Test
    public void aResourceImportsABeanIntoItsClassDescription() throws Exception {
        // The resource lists no auto-import packages and one class by its binary name, which for a
        // nested class contains $.
        NdStringJavaClassProviderResource resource = new NdStringJavaClassProviderResource(new String[] {
            "resource: NdAdvisorAutoImportJavaPackageList", "packages.length: 0", "",
            "resource: NdAdvisorJavaClassesList", "classes.length: 1", "classes[0]: " + Account.class.getName(), ""});
        NdAdvisorExternalJavaClassProvider provider = (NdAdvisorExternalJavaClassProvider)resource.getClassProvider();

        // The external class is looked up as JavaBeanImportTest$Account, without its package.
        NdAdvisorExternalJavaClass account = (NdAdvisorExternalJavaClass)provider.getExternalClass("JavaBeanImportTest$Account");
        assertSame(Account.class, account.getMappedJavaClass());
        assertEquals("Object", account.getSuperclass().getName());
        NdExternalProperty owner = account.findDeclaredProperty("owner");
        assertEquals(DESC_STRING, owner.getPropertyType());
        assertNotNull(owner.getWriteMethod());
        // size has only a getter, so it has no write method.
        assertNull(account.findDeclaredProperty("size").getWriteMethod());
        // getScore(int) and setScore(int, int) form an indexed property with one integer index.
        NdExternalIndexedProperty score = (NdExternalIndexedProperty)account.findDeclaredProperty("score");
        assertEquals(DESC_INTEGER, score.getPropertyType());
        assertEquals(1, score.getNumDimensions());
        assertEquals(DESC_INTEGER, score.getIndexTypes()[0]);
        assertEquals(DESC_INTEGER, account.findDeclaredStaticProperty("LIMIT").getPropertyType());
        // Methods are found by name and by argument descriptors in order.
        NdExternalMethod greet = account.findDeclaredMethod("greet", new NdExternalTypeDescriptor[] {DESC_STRING, DESC_INTEGER});
        assertEquals(DESC_STRING, greet.getReturnType());
    }

    @Test
    public void theBuiltInMappingsKeepTheNameTimestampForJavaSqlTimestamp() throws Exception {
        NdAdvisorExternalJavaClassProvider provider =
            (NdAdvisorExternalJavaClassProvider)new NdDefJavaSystemClassProviderResource().getClassProvider();

        // Two Java classes share the simple name Timestamp, and the SQL one keeps it.
        assertSame(java.sql.Timestamp.class, ((NdAdvisorExternalJavaClass)provider.getExternalClass("Timestamp")).getMappedJavaClass());
        assertSame(java.security.Timestamp.class, ((NdAdvisorExternalJavaClass)provider.getExternalClass("SecurityTimestamp")).getMappedJavaClass());
    }
}
