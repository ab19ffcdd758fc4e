/*
 * Checks conversions between rule values and Java values. Rule integers arrive as Long and reals
 * as Double. They are narrowed to a Java method's parameter types on the way in and mapped back to
 * rule types on the way out. NdJavaTypeConverter is tested on its own through a small mapper that
 * forwards class lookups to a provider.
 */
package COM.zenvenix.engines.rules.java;

import static COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN;
import static COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER;
import static COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL;
import static COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.objects.base.BaseWrappedException;
import COM.zenvenix.objects.base.NdEnvironment;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdTypeConverter;

import java.math.BigDecimal;

import org.junit.Test;

public class NdAdvisorJavaTypesTest {

    public static class Calc {
        public static int twice(int n) { return 2 * n; }
        public static char initial(char c) { return Character.toUpperCase(c); }
    }

    /**
     * Finds the declared method whose single parameter takes the given rule type, then invokes it
     * with one argument, passing null for the other two parameters of invoke.
     */
    private static Object call(NdAdvisorExternalJavaClass calc, String name, NdExternalTypeDescriptor type, Object arg) throws Exception {
        NdExternalMethod method = calc.findDeclaredMethod(name, new NdExternalTypeDescriptor[] {type});
        return method.invoke(null, null, new Object[] {arg});
    }

    /**
     * Returns the message of the IllegalArgumentException the call must raise; fail throws an
     * AssertionError, which this catch does not take, and return null only satisfies the compiler.
     */
    private static String refusal(NdAdvisorExternalJavaClass calc, String name, NdExternalTypeDescriptor type, Object arg) throws Exception {
        try {
            call(calc, name, type, arg);
            fail();
            return null;
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    @Test
    public void aStaticMethodTakesRuleValuesNarrowedToItsJavaTypes() throws Exception {
        NdAdvisorExternalJavaClass calc = new NdAdvisorExternalJavaClassProvider().addSystemClass(Calc.class, null);

        // The rule integer 21 arrives as a Long and is narrowed to int for twice; the int result
        // 42 comes back as a Long.
        assertEquals(Long.valueOf(42), call(calc, "twice", DESC_INTEGER, Long.valueOf(21)));
        // A one-character string is converted to char, and the uppercased char comes back as a
        // string.
        assertEquals("Q", call(calc, "initial", DESC_STRING, "q"));
        // 3000000000 exceeds Integer.MAX_VALUE, 2147483647, so the narrowing is refused; the
        // message names the argument, counted from 0, on its first line and gives the cause after
        // it.
        String tooBig = refusal(calc, "twice", DESC_INTEGER, Long.valueOf(3000000000L));
        assertTrue(tooBig, tooBig.startsWith("Argument 0 cannot be converted\n"));
        assertTrue(tooBig, tooBig.endsWith("The value is out of range for the Java type java.lang.Integer"));
        String tooLong = refusal(calc, "initial", DESC_STRING, "qu");
        assertTrue(tooLong, tooLong.endsWith("A string longer than one character cannot be converted to the Java type char"));
        // null cannot become a primitive int, so the call is refused.
        String missing = refusal(calc, "twice", DESC_INTEGER, null);
        assertTrue(missing, missing.endsWith("A value of type null cannot be converted to the Java type int"));
    }

    @Test
    public void javaValuesMapToTheRuleTypesTheyFit() throws Exception {
        // An Integer is widened to the Long that holds rule integers.
        assertEquals(Long.valueOf(7), NdAdvisorJavaTypes.javaValueToAdvisorValue(null, Integer.valueOf(7), DESC_INTEGER));
        // 12.75 as a rule integer gives 12, so the fraction is dropped, not rounded up.
        assertEquals(Long.valueOf(12), NdAdvisorJavaTypes.javaValueToAdvisorValue(null, new BigDecimal("12.75"), DESC_INTEGER));
        // 0.5f is exact in float, so the widened Double equals 0.5.
        assertEquals(Double.valueOf(0.5), NdAdvisorJavaTypes.javaValueToAdvisorValue(null, Float.valueOf(0.5f), DESC_REAL));
        // A string becomes a rule boolean without error: True gives true and yes gives false.
        assertEquals(Boolean.TRUE, NdAdvisorJavaTypes.javaValueToAdvisorValue(null, "True", DESC_BOOLEAN));
        assertEquals(Boolean.FALSE, NdAdvisorJavaTypes.javaValueToAdvisorValue(null, "yes", DESC_BOOLEAN));
        try {
            // Unlike NdJavaTypeConverter below, this mapping does not parse a string as a number;
            // it refuses it.
            NdAdvisorJavaTypes.javaValueToAdvisorValue(null, "7", DESC_INTEGER);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("A Java value of class java.lang.String cannot be converted to the rule type integer", e.getMessage());
        }
        try {
            // An array is refused too, and the message uses Class.getName, which writes int[] as
            // [I.
            NdAdvisorJavaTypes.javaValueToAdvisorValue(null, new int[] {1}, DESC_INTEGER);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("A Java value of class [I cannot be converted to the rule type integer", e.getMessage());
        }
    }

    @Test
    public void theConverterParsesStringsForNumbersAndRefusesAMissingValue() throws Exception {
        final NdAdvisorExternalJavaClassProvider provider = new NdAdvisorExternalJavaClassProvider();
        // The mapper only forwards class lookups to the provider; the environment, internal info
        // and converter are null, and these conversions pass without them.
        NdExternalClassMapper mapper = new NdExternalClassMapper() {
            public NdEnvironment getEnvironment() { return null; }
            public NdExternalClass getExternalClass(String name) { return provider.getExternalClass(name); }
            public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor type) { return provider.getExternalClassForImplementation(type); }
            public Object getInternalInfo(NdExternalClass type) { return null; }
            public NdTypeConverter getTypeConverter() { return null; }
        };
        NdJavaTypeConverter converter = new NdJavaTypeConverter();

        // The converter parses strings, so "42" becomes the Long 42.
        assertEquals(Long.valueOf(42), converter.convertTo(mapper, DESC_INTEGER, "42"));
        // Surrounding spaces are ignored and the exponent applies, so 1.5e3 is 1500.0.
        assertEquals(Double.valueOf(1500), converter.convertTo(mapper, DESC_REAL, " 1.5e3 "));
        assertEquals("42", converter.convertTo(mapper, DESC_STRING, Long.valueOf(42)));
        // 4.2 has a fraction and MISSING_VALUE holds no value, so both are refused as integers;
        // the message starts with the value as string concatenation prints it.
        Object[] values = {"4.2", NdValueException.MISSING_VALUE};
        for (int i = 0; i < values.length; i++) {
            try {
                converter.convertTo(mapper, DESC_INTEGER, values[i]);
                fail();
            } catch (BaseWrappedException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("The value " + values[i] + " cannot be converted to "));
            }
        }
    }
}
