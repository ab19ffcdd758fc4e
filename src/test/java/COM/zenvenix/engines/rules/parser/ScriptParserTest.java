/*
 * Parses rule text into its top-level items and compares the toSourceString of each item with the
 * expected text. That form is fully parenthesized, so it shows how the parser grouped the text.
 * The tests also compare the messages gathered while parsing. Errors are collected, not thrown, so
 * each test shows how far the parser skips after an error and which items survive it. Every
 * message starts with the resource location and the line, as in test.rules(2).
 */
package COM.zenvenix.engines.rules.parser;

import static org.junit.Assert.assertArrayEquals;

import java.util.Vector;

import org.junit.Test;

import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdStringRuleBaseResource;
import COM.zenvenix.engines.rules.RuleSource;

/**
 * Parses rule text as a rule base's RuleSource does when it compiles, with no agent.
 */
public class ScriptParserTest {

    /**
     * Holds the messages of the latest parse; parse replaces it, so assertMessages checks only the
     * text parsed last.
     */
    private NdCompilationException errors;

    private String[] parse(String text) {
        // The location set here prefixes every message.
        NdStringRuleBaseResource resource = new NdStringRuleBaseResource(text);
        resource.setLocation("test.rules");
        errors = new NdCompilationException();
        // The RuleSource gets no agent; parseScript returns the parsed items and adds each error
        // or warning to errors instead of stopping.
        Vector items = new ScriptParser(new RuleSource(null, resource)).parseScript(errors);
        String[] parsed = new String[items.size()];
        for (int i = 0; i < parsed.length; i++)
            parsed[i] = ((ParseNode) items.elementAt(i)).toSourceString();
        return parsed;
    }

    private void assertMessages(String[] expected) {
        assertArrayEquals(expected, errors.getMessageStrings());
    }

    @Test
    public void aRuleBaseParsesIntoTheItemsItDeclares() {
        String[] items = parse("// Orders\n"
                + "a Customer is an object with { an age : an integer }.\n"
                + "function twice for { n : an integer } returning integer is {\n"
                + "  total = n * 2; return total }.\n"
                + "ruleset Checks is {\n"
                + "  rule Adult is if the age of a Customer >= 18 then print(\"adult\").\n"
                + "}.\n");

        // The rendering normalizes the text: an becomes a, "the age of a Customer" becomes a
        // property access on (a Customer), the is after a rule or ruleset name is dropped, and
        // statements in braces are separated by commas.
        assertArrayEquals(new String[] {
            "(a Customer is a object with { (a age : a integer) })",
            "(function twice for { (n : a integer) } returning integer is { (total = (n * 2)), (return total) })",
            "(ruleset Checks is { (rule Adult if (((a Customer).age) >= 18) then print(\"adult\")) })"}, items);
        // This text gives no messages at all, not even warnings.
        assertMessages(new String[0]);
    }

    @Test
    public void aQuantifierReadsBackWithItsWordsApart() {
        String[] items = parse("rule Q is if every Customer such that p satisfies q then x = 1.\n"
                + "rule R is if at least 2 Order in orders satisfy q then x = 1.\n");

        // satisfy after "at least 2" reads back as satisfies, the same word that follows every.
        assertArrayEquals(new String[] {
            "(rule Q if (every Customer such that p satisfies q) then (x = 1))",
            "(rule R if (at least 2 Order in orders satisfies q) then (x = 1))"}, items);
    }

    @Test
    public void aSyntaxErrorIsReportedWithItsLineAndParsingGoesOn() {
        String[] items = parse("rule A is if p then x = 1.\n"
                + "Broken is is 3.\n"
                + "rule C is if (p or) then x = 1.\n"
                + "rule D is if q then { x = (1 2); y = 3 }.\n"
                + "rule E is if q then x = 2.\n");

        // An error inside parentheses skips only to the end of its statement or list item.
        assertArrayEquals(new String[] {
            "(rule A if p then (x = 1))",
            "(rule D if q then { (y = 3) })",
            "(rule E if q then (x = 2))"}, items);
        assertMessages(new String[] {
            "test.rules(2) Error: \"a/an/some/any\" is expected",
            "test.rules(3) Error: An expression is expected, but \")\" was found",
            "test.rules(4) Error: \")\" is expected"});
    }

    @Test
    public void parsingGoesOnPastABraceThatEndsAFailedItemOrClosesNothing() {
        String[] items = parse("function 3 is {\n"
                + "  return 1.\n"
                + "}\n"
                + "rule B is if p then x = 2.\n"
                + "Broken is is 3.\n"
                + "} rule C is if q then x = 3.\n");

        assertArrayEquals(new String[] {
            "(rule B if p then (x = 2))",
            "(rule C if q then (x = 3))"}, items);
        assertMessages(new String[] {
            "test.rules(1) Error: A name is expected",
            "test.rules(5) Error: \"a/an/some/any\" is expected",
            "test.rules(6) Error: A declaration is expected, but \"}\" was found"});
    }

    @Test
    public void operatorsBindByPrecedenceAndGroupFromTheLeft() {
        String[] items = parse("if p + q * r - s mod 2 >= t / u * v = w then x = 1.\n"
                + "if p - q - r < s or t = u and not v then x = 1.\n"
                + "if (p or q) and o.b[1] <> f(1, 2) then x = 1.\n");

        // Multiplication, division and mod bind tighter than + and -, and these bind tighter than
        // comparisons. >= and = group from the left, giving ((... >= ...) = w). and and or share
        // one level and group from the left, and not binds tighter than either. Member access and
        // indexing bind tightest, as in (o.b)[1].
        assertArrayEquals(new String[] {
            "(if ((((p + (q * r)) - (s mod 2)) >= ((t / u) * v)) = w) then (x = 1))",
            "(if (((((p - q) - r) < s) or (t = u)) and (not v)) then (x = 1))",
            "(if ((p or q) and ((o.b)[1] <> f(1, 2))) then (x = 1))"}, items);
        // "and" after "or" without parentheses is only a warning.
        assertMessages(new String[] {
            "test.rules(2) Warning: \"and\" and \"or\" are mixed without parentheses"});
    }

    @Test
    public void aMinusSignNegatesTheOperandRightAfterIt() {
        String[] items = parse("rule A is if x = -5 then y = 1.\n"
                + "rule B is if x = 5 then y = -x * 2 + 1.\n"
                + "function f returning integer is { return -1 }\n"
                + "rule C is if x = 5 then print(\"value \" -n).\n");

        // In a condition or an assignment a minus reads as (- x), but return -1 keeps -1 whole.
        // After a string, -n is not a subtraction: it negates n and stays next to the string
        // inside the one argument, with no message.
        assertArrayEquals(new String[] {
            "(rule A if (x = (- 5)) then (y = 1))",
            "(rule B if (x = 5) then (y = (((- x) * 2) + 1)))",
            "(function f returning integer is { (return -1) })",
            "(rule C if (x = 5) then print((\"value \" (- n))))"}, items);
        assertMessages(new String[0]);
    }

    @Test
    public void aCurrencySignMakesAMoneyAmountOfTheNumberBeforeOrAfterIt() {
        String[] items = parse("if price = $12.50 or price = 3$ then x = 1.\n"
                + "if price = $ y then x = 1.\n");

        assertArrayEquals(new String[] {
            "(if ((price = 12.50 USD) or (price = 3 USD)) then (x = 1))"}, items);
        assertMessages(new String[] {"test.rules(2) Error: A number is expected"});
    }

    @Test
    public void ifAndWhenRulesAndWheneverRulesTakeTheirParts() {
        String[] items = parse("rule A at immediate priority 2 is if p then x = 1 else x = 2.\n"
                + "rule B is when Customer is needed then print(1).\n"
                + "whenever the total of an Order is initialized do { print(1) }.\n"
                + "whenever an Order occurs do print(1).\n"
                + "rule G is when Customer is created then x = 1.\n"
                + "whenever Order is created do print(1).\n"
                + "whenever an Order is updated do print(1).\n"
                + "rule H is if p x = 1.\n");

        // Only the first four items survive, and each later line has one error. The when part of a
        // rule takes only needed or changed. whenever needs an article before the class and takes
        // needed, changed, created, deleted or initialized. An if rule needs then.
        assertArrayEquals(new String[] {
            "(rule A at immediate priority 2 if p then (x = 1) else (x = 2))",
            "(rule B when Customer is needed then print(1))",
            "(whenever ((a Order).total) is initialized do { print(1) })",
            "(whenever (a Order) occurs do print(1))"}, items);
        assertMessages(new String[] {
            "test.rules(5) Error: \"needed/changed\" is expected",
            "test.rules(6) Error: \"a/an/the\" is expected",
            "test.rules(7) Error: \"needed/changed/created/deleted/initialized\" is expected",
            "test.rules(8) Error: \"then\" is expected"});
    }

    @Test
    public void anUnclosedBraceAtTheEndIsReportedAndItsItemsKept() {
        assertArrayEquals(new String[] {"(if p then { (x = 1), (y = 2) })"},
                parse("if p then { x = 1; y = 2"));
        assertMessages(new String[] {"test.rules(1) Error: Syntax error"});

        assertArrayEquals(new String[] {"(ruleset R is { (if p then (x = 1)) })"},
                parse("ruleset R is {\n  if p then x = 1.\n"));
        assertMessages(new String[] {"test.rules(3) Error: Unexpected end of the rule text"});
    }
}
