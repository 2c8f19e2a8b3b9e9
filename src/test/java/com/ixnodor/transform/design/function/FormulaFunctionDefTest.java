/*
 * Checks that the designer's map-list type gives the runtime VariantList class name when
 * getLanguageType is called with false as its second argument.
 */
package com.ixnodor.transform.design.function;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ixnodor.transform.design.DataTypeConstants;

/**
 * The Java type that a native method of a formula function must declare for a designer type, which
 * the function's validation compares with the method's signature.
 */
public class FormulaFunctionDefTest {

    @Test
    public void mapListIsTheVariantList() {
        assertEquals("com.ixnodor.transform.runtime.collection.VariantList",
                FormulaFunctionDef.getLanguageType(DataTypeConstants.DESIGNER_MAP_LIST_TYPE, false));
    }
}
