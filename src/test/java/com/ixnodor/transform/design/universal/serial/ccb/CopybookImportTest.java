package com.ixnodor.transform.design.universal.serial.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.ccb.CCBExternalMessage;
import com.ixnodor.transform.design.ccb.CCBFieldsFormat;
import com.ixnodor.transform.design.loader.FormatManager;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingType;

import java.io.StringReader;

import org.junit.Test;

/**
 * Issue 11, COBOL: a copybook imported into the message definition of a COBOL copybook message.
 */
public class CopybookImportTest {

    /** Columns 1-6 and 73-80 hold sequence numbers, which the import leaves out. */
    private static String card(String text) {
        return String.format("000100%-66sCUSTREC1%n", text);
    }

    private static final String COPYBOOK = card(" 01  CUSTOMER-RECORD.")
        + card("*   CUSTOMER KEY")
        + card("     05  CUST-ID           PIC 9(8).")
        + card("     05  CUST-NAME         PIC X(30).")
        + card("     05  BALANCE           PIC S9(7)V99 COMP-3.")
        + card("     05  LINE-COUNT        PIC 99.")
        + card("     05  ORDER-LINE OCCURS 1 TO 10 TIMES")
        + card("             DEPENDING ON LINE-COUNT.")
        + card("         10  ITEM-CODE     PIC X(6).");

    @Test
    public void copybookFieldsBecomeTheMessageFields() throws Exception {
        CCBExternalMessage message = new CCBExternalMessage();
        CCBFieldsFormat fieldsFormat = (CCBFieldsFormat) message.getFieldsFormat();
        new UniversalFieldsFormatCCB().read(fieldsFormat, new StringReader(COPYBOOK), new FormatManager.SimpleSerializationContext());

        DataFormat format = fieldsFormat.getDataFormat();
        assertEquals(5, format.getFieldCount());
        UniversalDataField id = (UniversalDataField) format.getField("CUST-ID");
        assertEquals(DataTypeConstants.DESIGNER_INT_TYPE, id.getType());
        assertEquals(8, id.getFieldTypeOption().getLength());
        assertEquals("CUSTOMER KEY\n", id.getDescription());
        UniversalDataField balance = (UniversalDataField) format.getField("BALANCE");
        assertEquals(DataTypeConstants.DESIGNER_DOUBLE_TYPE, balance.getType());
        assertEquals(EncodingType.Packed_Decimal, balance.getEncoding());
        assertEquals(5, balance.getFieldTypeOption().getLength());
        DataFieldSection lines = (DataFieldSection) format.getField("ORDER-LINE");
        assertEquals(1, lines.getMinOccurs());
        assertEquals(10, lines.getMaxOccurs());
        assertTrue(lines.getSectionFormat().getField("ITEM-CODE") instanceof UniversalDataField);
    }
}
