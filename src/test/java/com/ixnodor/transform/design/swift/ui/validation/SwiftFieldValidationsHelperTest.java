/*
 * Checks that pasting two lines into a CodeValidationPattern yields two codes. A line holding only
 * a code gets an empty detailed name, and the text after a code becomes that code's detailed name.
 */
package com.ixnodor.transform.design.swift.ui.validation;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;

import org.junit.Test;

/**
 * Codes pasted into a code validation are split into code, detailed name and description.
 */
public class SwiftFieldValidationsHelperTest {

    @Test
    public void aLineHoldingOnlyACodeGetsNoDetailedName() {
        CodeValidationPattern pattern = new CodeValidationPattern();
        new SwiftFieldValidationsHelper().pasteCodes("NEWM\nCANC Cancel", pattern);
        assertEquals(2, pattern.getCodeCount());
        assertEquals("NEWM", pattern.getCode(0).getCode());
        assertEquals("", pattern.getCode(0).getDetailedName());
        assertEquals("Cancel", pattern.getCode(1).getDetailedName());
    }
}
