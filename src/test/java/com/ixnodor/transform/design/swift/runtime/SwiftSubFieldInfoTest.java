package com.ixnodor.transform.design.swift.runtime;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.swift.SubFieldDef;
import com.ixnodor.transform.design.swift.SwiftSubField;

import org.junit.Test;

/** A subfield's value as read from a message, with what its definition says of it. */
public class SwiftSubFieldInfoTest {

    @Test
    public void theFormatIsTheOneOfTheSubfieldsOption() {
        SubFieldDef def = new SubFieldDef("A", "3!a", "Currency", DataTypeConstants.DESIGNER_STRING_TYPE, false, false);
        SwiftSubFieldInfo info = new SwiftSubFieldInfo("Currency", new SwiftSubField(def), "USD", "A");
        assertEquals("3!a", info.getFormat());
    }
}
