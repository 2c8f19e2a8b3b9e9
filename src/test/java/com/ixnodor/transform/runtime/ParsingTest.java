/*
 * Checks that Parsing.toRuntimeObject converts between ScaledDecimal, BigInteger and BigDecimal
 * without losing a digit.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.lang.ScaledDecimal;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;

public class ParsingTest {

    @Test
    public void convertsDecimalsWithoutLoss() throws Exception {
        // BigDecimal.equals also compares scale, so 1.25 must come back with scale 2.
        assertEquals(new BigDecimal("1.25"),
                Parsing.toRuntimeObject(new ScaledDecimal("1.25"), DesignerTypes.BIG_DECIMAL_TYPE));
        BigInteger big = new BigInteger("123456789012345678901234567890");
        // A 30-digit integer is beyond the range of long and the precision of double, so any
        // detour through them would lose digits.
        assertEquals(new BigDecimal(big), Parsing.toRuntimeObject(big, DesignerTypes.BIG_DECIMAL_TYPE));
        assertEquals("1.25",
                Parsing.toRuntimeObject(new BigDecimal("1.25"), DesignerTypes.SCALED_DECIMAL_TYPE).toString());
    }
}
