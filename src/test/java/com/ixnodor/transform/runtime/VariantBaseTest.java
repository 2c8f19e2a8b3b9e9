/*
 * Checks that a numeric VariantGeneric never equals a text one holding the same digits.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class VariantBaseTest {

    @Test
    public void numberNeverEqualsText() {
        assertFalse(new VariantGeneric(1).equals(new VariantGeneric("1")));
    }
}
