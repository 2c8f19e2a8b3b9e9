/*
 * Checks that ParametersDataFormat.addField accepts the section type and returns the same
 * ValueField that getField finds by name, holding the formula text it was given.
 */
package com.ixnodor.transform.design.conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.Formula;

public class ParametersDataFormatTest {

    @Test
    public void addFieldTakesSectionType() {
        ParametersDataFormat params = new ParametersDataFormat();
        ValueField order = params.addField("Order", DataTypeConstants.DESIGNER_SECTION_TYPE, new Formula("x"));
        assertSame(order, params.getField("Order"));
        assertEquals("x", order.getValue());
    }
}
