/*
 * Sets up a required Double field with packed decimal encoding and the decimal format "7.2 ". It
 * validates the field with a listener that writes to a string, and expects exactly one error task,
 * with code UNV152, rather than an exception escaping validate.
 */
package com.ixnodor.transform.design.universal.encoding.packeddecimal;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerTask;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;

/**
 * A packed decimal format that only the float parse accepts, such as "7.2 " with a
 * trailing space, is reported as a wrong format instead of ending validation with an exception.
 */
public class PackedDecimalEncodingOptionTest {

    @Test
    public void formatWithTrailingSpaceIsReported() {
        UniversalFieldsFormat format = new UniversalFieldsFormat("Prices");
        UniversalDataField amount = (UniversalDataField) format.getDataFormat()
                .addField("Amount", DataTypeConstants.DESIGNER_DOUBLE_TYPE);
        // The encoding is set first, so that initializeEncodingOption creates the packed decimal
        // option that the cast below relies on.
        amount.setEncoding(EncodingOption.PACKED_DECIMAL_ENCODING);
        amount.initializeEncodingOption();
        amount.setOptional(false);
        ((PackedDecimalEncodingOption) amount.getEncodingOption()).setDecimalFormat("7.2 ");
        amount.getFieldTypeOption().setLength(5);
        StringWriter errors = new StringWriter();
        // Errors and warnings both go to one writer, whose text becomes the assertion message if
        // the count is wrong.
        ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(format,
                new PrintWriter(errors, true), new PrintWriter(errors, true));
        listener.setCurrentElement(format);
        amount.validate(listener);
        assertEquals(errors.toString(), 1, listener.getErrorCount());
        // The first task recorded is the wrong-format report.
        assertEquals("UNV152", ((DesignerTask) listener.getTasks().get(0)).getCode());
    }
}
