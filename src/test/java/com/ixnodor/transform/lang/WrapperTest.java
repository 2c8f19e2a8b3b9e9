/*
 * Checks turning numbers into text: the samples Wrapper.main prints, DoubleUtils.toString driven
 * by a NumberFormatInfo or by explicit arguments, Wrapper.toString for BigDecimal, and
 * ScaledDecimal's mantissa and exponent.
 */
package com.ixnodor.transform.lang;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import org.junit.Test;

public class WrapperTest {

    /**
     * main prints numbers with their trailing decimal zeros removed (one zero kept after the
     * point) and a BigDecimal in plain notation.
     */
    @Test
    public void mainPrintsTrimmedNumbers() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Wrapper.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Carriage returns are removed so the expected text holds whatever the platform's line
        // separator is.
        assertEquals("1212121.1\n1212121.0\n1212121.0101\n20.310000\n", buffer.toString().replace("\r", ""));
    }

    /**
     * DoubleUtils rounds to the significant digits of the format and places the decimal point
     * and the decimal component as the format says; Wrapper formats a BigDecimal the same way.
     */
    @Test
    public void numberFormats() {
        DoubleUtils.NumberFormatInfo swift = new DoubleUtils.NumberFormatInfo();
        swift.setMaxDigits(5);
        swift.setAlwaysUseDecimalPoint(true);
        swift.setDecimalPoint(',');
        // Five significant digits round 1234.56 to 1234.6, printed with a comma as the decimal
        // point.
        assertEquals("1234,6", DoubleUtils.toString(1234.56, swift));
        // With alwaysUseDecimalPoint set, the comma stays even when no decimals follow it.
        assertEquals("25,", DoubleUtils.toString(25.0, swift));
        // The BigDecimal 25.000 loses its zeros and keeps the comma, just like the double.
        assertEquals("25,", Wrapper.toString(new BigDecimal("25.000"), swift));
        assertEquals("1.5", DoubleUtils.toString(1.5, 10, '.', false, false));
        assertEquals("-3", DoubleUtils.toString(-3.0, 10, '.', false, false));
        // With the last flag true, the whole number keeps .0; the call above with it false prints
        // -3 bare.
        assertEquals("3.0", DoubleUtils.toString(3.0, 10, '.', false, true));
        // A default NumberFormatInfo also drops the trailing zeros of -3.00.
        assertEquals("-3", Wrapper.toString(new BigDecimal("-3.00"), new DoubleUtils.NumberFormatInfo()));

        ScaledDecimal scaled = new ScaledDecimal("-12.50");
        // -12.50 keeps its trailing zero, giving mantissa -1250 and exponent -2.
        assertEquals(-1250, scaled.getMantissa());
        assertEquals(-2, scaled.getExponent());
        // Built from the double 0.1, the value converts back to exactly the same double.
        assertEquals(0.1, new ScaledDecimal(0.1).getDoubleValue(), 0);
    }
}
