/*
 * Tests that ReversibleMapping maps bound keys forward and values back, passes unbound keys
 * through unchanged, and accepts null as a key until it is unbound.
 */
package COM.zenvenix.engines.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The two-way mapping behind a property's filters.
 */
public class ReversibleMappingTest {

    @Test
    public void boundValuesMapBothWaysAndOthersPassThrough() {
        ReversibleMapping filters = new ReversibleMapping();
        filters.bind("Y", Boolean.TRUE);
        filters.bind(null, Boolean.FALSE);
        assertEquals(Boolean.TRUE, filters.lookup("Y"));
        // Null is bound as the key of FALSE, so reverse lookup returns null here.
        assertNull(filters.reverseLookup(Boolean.FALSE));
        assertEquals("N", filters.lookup("N"));

        filters.unbind(null, Boolean.FALSE);
        assertNull(filters.lookup(null));
        assertNull(filters.reverseLookup(null));
    }
}
