/*
 * Base of symbols looked up by spelling in one shared static table. The constructor asserts that
 * each spelling is registered only once. The static initializer performs the literal and parser
 * symbol registrations when the class is first initialized.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.util.NdBaseObject;

import java.util.Hashtable;

public abstract class NamedSymbol extends NdBaseObject {
    private String name;
    private static final Hashtable registry = new Hashtable();

    NamedSymbol(String s) {
        name = s;
        NdBaseObject.assert_(registry.get(s) == null);
        registry.put(s, this);
    }

    public final String toString() {
        return name;
    }

    public static final NamedSymbol lookup(String name) {
        return (NamedSymbol)registry.get(name);
    }

    final String getName() {
        return name;
    }

    static {
        LiteralKeyword.registerLiterals();
        ParserSymbol.initAll();
    }
}
