/*
 * Tokenizes rule text and renders each token as its line and its text. For a literal it adds the
 * value's class, and for a number also the digit count returned by getIndex. The tests can then
 * show both the value each literal got and the errors that were reported.
 */
package COM.zenvenix.engines.rules.parser;

import static org.junit.Assert.assertArrayEquals;

import java.util.Vector;

import org.junit.Test;

import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdStringRuleBaseResource;
import COM.zenvenix.engines.rules.RuleSource;
import COM.zenvenix.objects.java.NdDate;
import COM.zenvenix.objects.java.NdTime;

/**
 * Splits rule text of a RuleSource with no agent into tokens, as ScriptParser does first.
 */
public class TokenizerTest {

    private NdCompilationException errors;

    /**
     * Each token as "line: text", with the class of a literal, and the fraction digits of a
     * number.
     */
    private String[] tokens(String text) {
        NdStringRuleBaseResource resource = new NdStringRuleBaseResource(text);
        resource.setLocation("t");
        errors = new NdCompilationException();
        Vector found = new Vector();
        // The tokens form a chain linked by getNext and ended by an EndOfInputToken, which is left
        // out of the result.
        LexicalToken t = new Tokenizer(new RuleSource(null, resource)).tokenize(errors, "end");
        for (; !(t instanceof EndOfInputToken); t = t.getNext()) {
            String s = t.toString();
            if (t instanceof LiteralNode) {
                Object value = ((LiteralNode) t).getLiteral();
                // Dates and times are shown by their fields, so 31 January 2020 reads 2020-1-31
                // and half past ten reads 10h30.
                if (value instanceof NdDate)
                    s = ((NdDate) value).getYear() + "-" + ((NdDate) value).getMonth() + "-"
                            + ((NdDate) value).getMonthDay();
                else if (value instanceof NdTime)
                    s = ((NdTime) value).getHour() + "h" + ((NdTime) value).getMinute();
                s = value.getClass().getSimpleName() + " " + s;
                // getIndex gives 2 for 3.25, 0 for an integer and -1 for a number with an
                // exponent.
                if (value instanceof Number)
                    s += " /" + ((LiteralNode) t).getIndex();
            }
            found.addElement(t.getLine() + ": " + s);
        }
        return (String[]) found.toArray(new String[0]);
    }

    private void assertMessages(String[] expected) {
        assertArrayEquals(expected, errors.getMessageStrings());
    }

    @Test
    public void numbersKeepTheirTypeAndFractionDigits() {
        // 99999999999999999999 does not fit an integer and yields no token. "7." followed by a
        // space ends as Long 7 plus a separate period, while "12." followed by a letter becomes
        // Double 12.0 with an error, and x follows as its own token.
        assertArrayEquals(new String[] {
            "1: Long 12 /0", "1: Double 3.25 /2", "1: Double 1500.0 /-1", "1: Double 0.025 /-1",
            "1: Long 7 /0", "1: . ", "1: Double 12.0 /0", "1: x"},
                tokens("12 3.25 1.5e3 2.5E-2 7. 99999999999999999999 12.x"));
        assertMessages(new String[] {
            "t(1) Error: Invalid integer number",
            "t(1) Error: Invalid real number. A digit or the letter e must follow the decimal separator."});
    }

    @Test
    public void stringsTakeEscapesAndAnUnclosedOneEndsAtItsLine() {
        assertArrayEquals(new String[] {"1: String \"a\tb\"c\\A\"", "1: String \"q\"", "3: x"},
                tokens("\"a\\tb\\\"c\\\\\\u0041\" \"\\q\"\n\"open\nx"));
        assertMessages(new String[] {
            "t(1) Error: Invalid escape sequence in a string",
            "t(2) Error: A string is not closed by a double quote"});
    }

    @Test
    public void datesAndTimesAreReadBetweenQuotes() {
        // 'zz' gives an error but no token; each unclosed quote, whether at a line end or at the
        // end of the text, is reported on its own line.
        assertArrayEquals(new String[] {"1: NdDate 2020-1-31", "1: NdTime 10h30", "2: x"},
                tokens("'1/31/2020' '10:30:00' 'zz' '1/31\nx '1/31/2020"));
        assertMessages(new String[] {
            "t(1) Error: Invalid date or time: zz",
            "t(1) Error: A date or time is not closed by a quote",
            "t(2) Error: A date or time is not closed by a quote"});
    }

    @Test
    public void aTabWidthOfZeroIsReportedAndTheWidthKept() {
        assertArrayEquals(new String[] {"2: x"}, tokens("// @tab 0\n\tx"));
        assertMessages(new String[] {"t(1) Error: Invalid tab width"});
    }
}
