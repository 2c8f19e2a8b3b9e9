/*
 * Runs the OrderCSV parser and writer on small CSV strings, with a fresh TransformContextImpl for
 * each call. Errors are checked for the details they carry: the line number, the field name and
 * value, or the message text.
 */
package com.ixnodor.transform.runtime.ascii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evsano.external.ordercsv.OrderCSVExternalMessage;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContextImpl;

import org.junit.Test;

/** Delimited input and output, through the sample's generated OrderCSV parser and writer. */
public class ASCIIDelimitedTest {

    OrderCSVExternalMessage orderCSV = new OrderCSVExternalMessage();

    DataObject parse(String csv) throws Exception {
        // The string is wrapped as an input source and parsed into a DataObject.
        return orderCSV.parse(new StringInputSource(csv), new TransformContextImpl());
    }

    @Test
    public void quotedFieldsLineBreaksAndBlankLinesRoundTrip() throws Exception {
        // The third field holds a comma and a doubled quote, a blank line lies between the two
        // records, and the second record ends with an empty field.
        DataObject order = parse("A1,BUY,\"I,B\"\"M\",100.5,10,20240102\r\n\r\nA2,SELL,MSFT,20,5,\n");
        String csv = orderCSV.serializeMessage(order, new TransformContextImpl()).getAsString();
        // Output ends lines with the platform separator, so the expected text is built with it.
        String nl = System.getProperty("line.separator");
        // The blank line is gone and the quoted field keeps its quoting; the price 20 comes back
        // as 20.0, while the quantity 5 stays 5.
        assertEquals("A1,BUY,\"I,B\"\"M\",100.5,10,20240102" + nl + "A2,SELL,MSFT,20.0,5," + nl, csv);
    }

    @Test
    public void aRecordWithTooFewFieldsIsRefusedWithItsLine() throws Exception {
        try {
            parse("A1,BUY,IBM,1,1,20240102\nA2,SELL\n");
            fail();
        } catch (ASCIIDelimitedException e) {
            // The short record is on the second line, and the line is reported as the string 2.
            assertEquals("2", e.getContextProperty("line"));
        }
    }

    @Test
    public void aValueThatIsNoNumberNamesTheField() throws Exception {
        try {
            // abc is in the fourth column, which the format names Price.
            parse("A1,BUY,IBM,abc,1,20240102\n");
            fail();
        } catch (FieldParsingException e) {
            assertEquals("abc", e.getFieldValue());
            assertEquals("Price", e.getFieldName());
        }
    }

    @Test
    public void anUnclosedQuoteIsRefused() throws Exception {
        try {
            // The quote opened in the third field is never closed before the input ends.
            parse("A1,BUY,\"IBM,1,1,20240102\n");
            fail();
        } catch (ASCIIDelimitedException e) {
            assertEquals("Unclosed quote in the field starting at line 1", e.getMessage());
        }
    }
}
