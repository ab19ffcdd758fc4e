/*
 * Registers named symbols that the tokenizer turns straight into literal values: true, false and
 * null, plus four NdValueException constants that are registered under their own names.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdValueException;

final class LiteralKeyword extends NamedSymbol
{
    private Object   value;

    private LiteralKeyword(String symbolName, Boolean literalValue)
    {
        super(symbolName);

        value = literalValue;
    }

    private LiteralKeyword(NdValueException exceptionValue)
    {
        super(exceptionValue.getName());

        value = exceptionValue;
    }

    static void registerLiterals()
    {
        new LiteralKeyword("true",  Boolean.TRUE);
        new LiteralKeyword("false", Boolean.FALSE);
        // The null keyword stores a null value, so callers of getValue must accept null as a
        // legitimate literal.
        new LiteralKeyword("null",  null);

        new LiteralKeyword(NdValueException.KNOWN);
        new LiteralKeyword(NdValueException.UNKNOWN);
        new LiteralKeyword(NdValueException.AVAILABLE);
        new LiteralKeyword(NdValueException.UNAVAILABLE);
    }

    Object getValue()
    {
        return value;
    }
}
