/*
 * Gives a BigDecimal field with ASCII decimal encoding the format "1-*.2" and a length of 4,
 * validates it, and expects no errors, so an open upper bound on digits is accepted.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;

/**
 * A decimal format whose maximum digit count is the open bound "*" is valid.
 */
public class ASCIIEncodingDecimalOptionTest {

    @Test
    public void formatWithOpenMaximumDigitsValidates() {
        UniversalFieldsFormat format = new UniversalFieldsFormat("Prices");
        // The cast below shows that a BigDecimal field starts with an ASCII decimal encoding
        // option without any encoding being set.
        UniversalDataField amount = (UniversalDataField) format.getDataFormat()
                .addField("Amount", DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE);
        // One or more integer digits, a dot and two decimals: at least four characters.
        ((ASCIIEncodingDecimalOption) amount.getEncodingOption()).setFormat("1-*.2");
        // Four is exactly the shortest value the format allows, so the length sits on the
        // boundary.
        amount.getFieldTypeOption().setLength(4);
        StringWriter errors = new StringWriter();
        ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(format,
                new PrintWriter(errors, true), new PrintWriter(errors, true));
        listener.setCurrentElement(format);
        amount.validate(listener);
        // Any error text collected in the writer becomes the failure message.
        assertEquals(errors.toString(), 0, listener.getErrorCount());
    }
}
