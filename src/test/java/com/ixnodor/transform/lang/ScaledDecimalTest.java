/*
 * Checks that ScaledDecimal equality, hashing and ordering go by numeric value, not by mantissa
 * and exponent.
 */
package com.ixnodor.transform.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ScaledDecimalTest {

    /**
     * Equal values find each other in a hash set whatever their scale; zero lies above a negative
     * fraction, and a negative value far nearer zero lies above one of larger size.
     */
    @Test
    public void orderAndHashFollowTheValue() {
        // 10 with exponent -1 is 1.0, equal to 1 with exponent 0, so both must hash alike.
        assertTrue(new HashSet<Object>(Arrays.asList(new ScaledDecimal(10, -1))).contains(new ScaledDecimal(1, 0)));
        assertEquals(1, new ScaledDecimal(0).compareTo(new ScaledDecimal(-5, -1)));
        // -1 with exponent -30 is -1e-30, just below zero and far above -1.
        assertEquals(1, new ScaledDecimal(-1, -30).compareTo(new ScaledDecimal(-1, 0)));
        assertEquals(-1, new ScaledDecimal(-1, 0).compareTo(new ScaledDecimal(-1, -30)));
        // Zero has signum 0.
        assertEquals(0, new ScaledDecimal(0).signum());
    }
}
