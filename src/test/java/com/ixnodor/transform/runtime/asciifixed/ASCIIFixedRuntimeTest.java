/*
 * Exercises the fixed-width runtime through a parser and a writer subclass written the way
 * generated code calls the runtime, using the order record classes. The parser reads each
 * 30-character line field by field. It reports value errors with the field's index and tags other
 * read errors with the current field's name. The writer appends the same widths and ends each
 * record with a newline. The tests cover a round trip, parsing into a given object or from bytes,
 * a bad price, a too-wide value, empty input and delimited sub-records.
 */
package com.ixnodor.transform.runtime.asciifixed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsano.external.ordercsv.OrderCSVExternalObject;
import com.evsano.external.ordercsv.OrderCSVHeader;
import com.evsano.external.ordercsv.OrderCSVRecordData;
import com.evsano.external.ordercsv.OrderCSVTrailer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;

import org.junit.Test;

/**
 * A fixed-width order file parsed and written the way the generated parser and writer of a
 * fixed-width format call the runtime: account (6), order type (4), symbol (6), price (8),
 * quantity (6), one record a line.
 */
public class ASCIIFixedRuntimeTest {

    static class OrderFixedParser extends ASCIIFixedInputParser {
        OrderFixedParser() {
            super(null);
        }

        protected FixedFormatInfo getFixedFormatInfo() {
            // The record length 30 is the sum of the widths 6+4+6+8+6, and a newline ends each
            // record.
            return new FixedFormatInfo(true, false, null, "\n", null, 30, 0);
        }

        protected DataObject createRecordData() {
            return new OrderCSVRecordData();
        }

        /**
         * Each getTrimmedString consumes the next positions, so fields must be read in record
         * order. The indexes 0, 3 and 4 passed on errors are the positions of account, price and
         * quantity. For example, ACC001BUY IBM   101.5   000010 gives ACC001, BUY, IBM, 101.5 and
         * 10.
         */
        protected DataObject createRecordData(FixedLengthRecord record, TransformContext cxt) throws TransformException {
            OrderCSVRecordData.Records obj = new OrderCSVRecordData.Records();
            String tempStr = null;
            try {
                tempStr = record.getTrimmedString(6);
                // The account is set only when ensureValueNotNull accepts the value for field 0.
                if (super.ensureValueNotNull(tempStr, obj, 0, cxt)) {
                    obj.setAccount_Number(tempStr);
                }
                obj.setOrder_Type(record.getTrimmedString(4));
                obj.setSymbol(record.getTrimmedString(6));
                tempStr = record.getTrimmedString(8);
                // A bad price goes to onFieldValueError with index 3 and its raw text, and a bad
                // quantity does the same with index 4.
                try {
                    obj.setPrice(FixedFieldParser.parseDouble(tempStr, 8));
                } catch (TransformException e) {
                    onFieldValueError(e, obj, 3, tempStr);
                }
                tempStr = record.getTrimmedString(6);
                try {
                    obj.setQuantity(Parsing.parseInt(tempStr));
                } catch (TransformException e) {
                    onFieldValueError(e, obj, 4, tempStr);
                }
            } catch (TransformException e) {
                // Errors from reading positions get the name of the field being read at that
                // moment before they are rethrown.
                e.setFieldName(obj.getFieldName(record.getCurrentFieldIndex()));
                throw e;
            }
            return obj;
        }

        protected DataObject createHeader(FixedLengthRecord in, TransformContext cxt) {
            return new OrderCSVHeader();
        }

        protected DataObject createTrailer(FixedLengthRecord in, TransformContext cxt) {
            return new OrderCSVTrailer();
        }

        public ExternalObject createExternalObject(DataObject header, DataObject data, DataObject trailer) {
            return new OrderCSVExternalObject(header, data, trailer);
        }
    }

    static class OrderFixedWriter extends ASCIIFixedSimpleOutputWriter {
        OrderFixedWriter() {
            super(null);
        }

        public Object writeHeader(DataObject data, TransformContext cxt) {
            return "";
        }

        public Object writeTrailer(DataObject data, TransformContext cxt) {
            return "";
        }

        /**
         * The writer appends widths 6, 4, 6, 8 and 6 in parsing order and ends each record with a
         * newline, so the same parser can read the output.
         */
        public Object writeData(DataObject data, TransformContext cxt) throws TransformException {
            FixedOutputWriter out = createOutputRecord();
            DataObjectSection records = ((OrderCSVRecordData) data).getRecords();
            for (int i = 0; i < records.getElementCount(); i++) {
                OrderCSVRecordData.Records r = (OrderCSVRecordData.Records) records.getElement(i);
                out.appendField(r.getAccount_Number(), 6, false);
                out.appendField(r.getOrder_Type(), 4, false);
                out.appendField(r.getSymbol(), 6, false);
                out.appendField(r.getPrice(), 8);
                out.appendField(r.getQuantity(), 6, true);
                out.endRecord("\n");
            }
            return out.toString();
        }
    }

    /**
     * Two 30-character records; the second splits into ACC002, SELL, MSFT, 20.25 and 000300.
     */
    private static final String ORDERS = "ACC001BUY IBM   101.5   000010\nACC002SELLMSFT  20.25   000300\n";

    @Test
    public void parsesAndWritesOrders() throws Exception {
        TransformContext cxt = new TransformContextImpl();
        ExternalObject parsed = new OrderFixedParser().parse(new StringInputSource(ORDERS), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
        DataObjectSection records = ((OrderCSVRecordData) parsed.getData()).getRecords();
        assertEquals(2, records.getElementCount());
        OrderCSVRecordData.Records second = (OrderCSVRecordData.Records) records.getElement(1);
        assertEquals("MSFT", second.getSymbol());
        assertEquals(20.25, second.getPrice(), 0.0001);
        assertEquals(300, second.getQuantity());

        // Element 1 of the returned array is the text that writeData built, and it is parsed again
        // to check the round trip.
        Object[] written = (Object[]) new OrderFixedWriter().write(parsed, cxt);
        ExternalObject again = new OrderFixedParser().parse(new StringInputSource((String) written[1]), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
        OrderCSVRecordData.Records first = (OrderCSVRecordData.Records) ((OrderCSVRecordData) again.getData()).getRecords().getElement(0);
        assertEquals("ACC001", first.getAccount_Number());
        assertEquals(101.5, first.getPrice(), 0.0001);
        assertEquals(10, first.getQuantity());
    }

    @Test
    public void parsesOrdersIntoTheGivenObject() throws Exception {
        // This parse overload fills the given object, and its records are read back from obj
        // itself.
        OrderCSVExternalObject obj = new OrderCSVExternalObject();
        new OrderFixedParser().parse(obj, new StringInputSource(ORDERS), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, new TransformContextImpl());
        DataObjectSection records = ((OrderCSVRecordData) obj.getData()).getRecords();
        assertEquals(2, records.getElementCount());
        assertEquals("MSFT", ((OrderCSVRecordData.Records) records.getElement(1)).getSymbol());
    }

    @Test
    public void parsesOrdersGivenAsBytes() throws Exception {
        // Passing the bytes as an Object selects the overload that takes only raw input and a
        // context.
        Object bytes = ORDERS.getBytes("US-ASCII");
        ExternalObject parsed = new OrderFixedParser().parse(bytes, new TransformContextImpl());
        assertEquals(2, ((OrderCSVRecordData) parsed.getData()).getRecords().getElementCount());
    }

    @Test
    public void reportsAFieldThatBreaksItsType() throws Exception {
        // The price slice holds 10x.5 and fails parseDouble, and the error reaching the caller
        // names Price.
        String bad = "ACC001BUY IBM   10x.5   000010\n";
        try {
            new OrderFixedParser().parse(new StringInputSource(bad), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, new TransformContextImpl());
            fail("a price that is no number must be an error");
        } catch (TransformException e) {
            assertTrue(e.getMessage(), String.valueOf(e.getFieldName()).contains("Price"));
        }
    }

    @Test
    public void reportsAValueTooWideForItsField() throws Exception {
        FixedOutputWriter out = new FixedOutputWriter(ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        try {
            // TOOLONGVALUE has 12 characters for a width of 6, and the error message must quote
            // the value.
            out.appendField("TOOLONGVALUE", 6, false);
            fail("a value wider than its field must be an error");
        } catch (TransformException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("TOOLONGVALUE"));
        }
    }

    @Test
    public void anEmptyInputOfSeparateMessagesParsesToNoMessage() throws Exception {
        // This parser differs from the normal one only in its second flag, which the test name
        // ties to separate messages; empty input then parses to null.
        OrderFixedParser parser = new OrderFixedParser() {
            protected FixedFormatInfo getFixedFormatInfo() {
                return new FixedFormatInfo(true, true, null, "\n", null, 30, 0);
            }
        };
        assertNull(parser.parse(new StringInputSource(""), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, new TransformContextImpl()));
    }

    @Test
    public void aDelimitedFieldEndsWithItsRecord() throws Exception {
        // The newline split gives AB|CD. Its first bar-delimited part is AB, and the last part,
        // CD, has no trailing bar, so it runs to the record's end with 2 remaining.
        FixedLengthRecord line = new FixedLengthRecord("AB|CD\nEF|GH\n", ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER).getDelimitedRecord("\n");
        assertEquals("AB", line.getDelimitedRecord("|").getString(2));
        FixedLengthRecord last = line.getDelimitedRecord("|");
        assertEquals("CD", last.getString(last.getRemaining()));
        assertTrue(line.isEmpty());
    }
}
