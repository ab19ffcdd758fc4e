/*
 * Checked exception that carries only a message and is declared by rule-parsing methods.
 */
package COM.zenvenix.engines.rules.parser;

final class ParseException2 extends Exception
{
    ParseException2(String message)
    {
        super(message);
    }
}
