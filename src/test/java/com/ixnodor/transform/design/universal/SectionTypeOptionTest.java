/*
 * Clones a length-preceded section type option and renames the length field on the copy only. The
 * original still holding Count shows that the clone has its own length-preceded option instead of
 * sharing one.
 */
package com.ixnodor.transform.design.universal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A cloned section type option has its own length-preceded option.
 */
public class SectionTypeOptionTest {

    @Test
    public void lengthFieldOfCloneIsItsOwn() {
        SectionTypeOption option = new SectionTypeOption();
        option.setLengthPreceded();
        option.getLengthPrecededOption().setLengthFieldName("Count");

        SectionTypeOption copy = (SectionTypeOption) option.clone();
        copy.getLengthPrecededOption().setLengthFieldName("Size");

        assertEquals("Count", option.getLengthPrecededOption().getLengthFieldName());
        assertEquals("Size", copy.getLengthPrecededOption().getLengthFieldName());
    }
}
