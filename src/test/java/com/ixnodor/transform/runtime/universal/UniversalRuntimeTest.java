/*
 * Pairs a hand-written parser and writer for one-order-a-line text, built on UniversalInputParser
 * and UniversalOutputWriter, with tests that parse, write back, report bad fields and format
 * single values. The parser cuts the input into newline-ended child records and each of those into
 * comma-delimited fields, stored as OrderCSVRecordData records. The writer walks those records and
 * rebuilds the same text through child output records. The phased test writes two messages through
 * one device, with a trailer after each.
 */
package com.ixnodor.transform.runtime.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsano.external.ordercsv.OrderCSVExternalObject;
import com.evsano.external.ordercsv.OrderCSVHeader;
import com.evsano.external.ordercsv.OrderCSVRecordData;
import com.evsano.external.ordercsv.OrderCSVTrailer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;

import org.junit.Test;

/**
 * A universal text message, one order a line with comma-delimited fields (symbol, quantity),
 * parsed the way the generated <prefix>UniversalInputParser calls the runtime, and its fields
 * formatted the way the generated writer calls the field formatter.
 */
public class UniversalRuntimeTest {

    static class OrderUniversalParser extends UniversalInputParser {
        UniversalInputRecord record;

        OrderUniversalParser() {
            super(null);
            // Trailing partial fields are not ignored, and the input is read as text rather than
            // binary.
            setIgnoreTrailingPartialField(false);
            setBinary(false);
        }

        /**
         * The delimiters are fixed, so nothing is updated per context.
         */
        public void updateDelimiter(TransformContext cxt) {
        }

        public ExternalObject createExternalObject() {
            return createExternalObject(new OrderCSVHeader(), new OrderCSVRecordData(), new OrderCSVTrailer());
        }

        public ExternalObject createExternalObject(DataObject header, DataObject data, DataObject trailer) {
            return new OrderCSVExternalObject(header, data, trailer);
        }

        protected DataObject createRecordData() {
            return new OrderCSVRecordData();
        }

        /**
         * The header and trailer carry no fields, so the record is only kept.
         */
        protected void parseHeader(DataObject dobj, UniversalInputRecord _record, TransformContext cxt) {
            this.record = _record;
        }

        protected void parseTrailer(DataObject dobj, UniversalInputRecord _record, TransformContext cxt) {
            this.record = _record;
        }

        protected void parseRecordData(DataObject dobj, UniversalInputRecord _record, TransformContext cxt) throws TransformException {
            this.record = _record;
            DataObjectSection records = ((OrderCSVRecordData) dobj).getRecords();
            // Each pass cuts the next newline-ended line into a child record, reads the symbol and
            // then the quantity from it, and returns to the enclosing record, until that record is
            // empty; IBM,10\nMSFT,-300\n takes two passes and adds two records.
            while (!record.isEmpty()) {
                // The element is created against the section but is added to it only after its
                // line has been read.
                OrderCSVRecordData.Records obj = new OrderCSVRecordData.Records(records);
                record = getDelimitedRecord(record, "\n", false, true, false);
                try {
                    record.startSequence();
                    String tempStr = null;
                    // onReadField comes before each field read, with the same index the writer
                    // passes to onWriteField for that field.
                    record.onReadField(obj, 2);
                    tempStr = record.getDelimitedField(",");
                    if (ensureNotNull(record, tempStr, obj, record.getCurrentFieldIndex(), cxt)) {
                        obj.setSymbol(tempStr);
                    }
                    record.onReadField(obj, 4);
                    tempStr = record.getDelimitedField(",");
                    // When the field is empty, as in IBM,\n, ensureNotNull reports it, and the
                    // error names Quantity.
                    if (ensureNotNull(record, tempStr, obj, record.getCurrentFieldIndex(), cxt)) {
                        // SIGN_OPTIONAL accepts a leading minus, as in -300, while a non-digit
                        // such as the letter O in 1O makes the parse fail with an error naming
                        // Quantity.
                        obj.setQuantity(UniversalFieldParser.parseInteger(tempStr, UniversalFieldFormatter.SIGN_OPTIONAL));
                    }
                    record.endSequence();
                } catch (TransformException e) {
                    // The tests show that, with the draconian handler, such a fault reaches the
                    // caller of parse.
                    handleException(e, record, obj);
                }
                assertCompleted(record, "Records");
                record = record.getEnclosingRecord();
                records.addElement(obj);
            }
        }
    }

    static class OrderUniversalWriter extends UniversalOutputWriter {
        UniversalOutputRecord out;

        OrderUniversalWriter() {
            super(null);
            setEncoding("ASCII");
        }

        public void updateDelimiter(TransformContext cxt) {
        }

        protected UniversalOutputRecord getCurrentOutputRecord() {
            return out;
        }

        public Object writeHeader(DataObject header, TransformContext cxt) {
            return "";
        }

        public Object writeTrailer(DataObject trailer, TransformContext cxt) {
            return "";
        }

        public Object writeData(DataObject data, TransformContext cxt) throws TransformException {
            // A root record holds one newline-ended child per order, each with symbol and quantity
            // separated by commas, so writing the parsed IBM,10\nMSFT,-300\n reproduces that text.
            UniversalOutputRecord root = createOutputRecord();
            root.startSequence();
            DataObjectSection records = ((OrderCSVRecordData) data).getRecords();
            for (int i = 0; i < records.getElementCount(); i++) {
                OrderCSVRecordData.Records obj = (OrderCSVRecordData.Records) records.getElement(i);
                out = createDelimitedRecord(root, "\n", false, true, false);
                out.startSequence();
                out.onWriteField(obj, 2);
                out.appendDelimitedField(formatter.stringToString(out, obj.getSymbol()), ",");
                out.onWriteField(obj, 4);
                // Unlike the 5, 5 arguments in the fixed-width test below, these arguments do not
                // pad: 10 is written as 10.
                out.appendDelimitedField(formatter.numberToString(out, obj.getQuantity(), 0, -1, false, ' ',
                        UniversalFieldFormatter.SIGN_OPTIONAL), ",");
                out.endSequence();
            }
            root.endSequence();
            return root.getOutput();
        }
    }

    private static ExternalObject parse(String text) throws TransformException {
        return new OrderUniversalParser().parse(new StringInputSource(text), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER,
                new TransformContextImpl());
    }

    @Test
    public void parsesDelimitedRecords() throws Exception {
        DataObjectSection records = ((OrderCSVRecordData) parse("IBM,10\nMSFT,-300\n").getData()).getRecords();
        assertEquals(2, records.getElementCount());
        OrderCSVRecordData.Records second = (OrderCSVRecordData.Records) records.getElement(1);
        assertEquals("MSFT", second.getSymbol());
        assertEquals(-300, second.getQuantity());
    }

    @Test
    public void writesWhatItParsed() throws Exception {
        String text = "IBM,10\nMSFT,-300\n";
        // write returns an array whose element 1 is the data text, and that is compared with the
        // input.
        Object[] written = (Object[]) new OrderUniversalWriter().write(parse(text), new TransformContextImpl());
        assertEquals(text, String.valueOf(written[1]));
    }

    @Test
    public void reportsAFieldThatBreaksItsType() throws Exception {
        try {
            // The letter O stands where a zero would be.
            parse("IBM,1O\n");
            fail("a quantity that is no number must be an error");
        } catch (TransformException e) {
            assertTrue(String.valueOf(e.getFieldName()), String.valueOf(e.getFieldName()).contains("Quantity"));
        }
    }

    @Test
    public void reportsAMissingRequiredField() throws Exception {
        try {
            parse("IBM,\n");
            fail("an empty required field must be an error");
        } catch (TransformException e) {
            assertTrue(e.getMessage(), String.valueOf(e.getFieldName()).contains("Quantity"));
        }
    }

    @Test
    public void aReleasedReleaseCharacterReadsBackAsOne() throws Exception {
        // The value contains the release character itself; quoting releases it, and reading back
        // with the same release character and no quote character yields IS?O again.
        String written = new UniversalFieldFormatter().quoteReleaseDelimiter("IS?O", ",", (char) 0, '?',
                UniversalFieldFormatter.QUOTE_SPECIAL_CHARACTERS);
        UniversalInputRecord record = new UniversalInputRecord(null);
        record.init(written + ",10", false);
        assertEquals("IS?O", record.getDelimitedField(",", (char) 0, '?'));
    }

    @Test
    public void formatsFieldsForFixedAndDelimitedOutput() throws Exception {
        UniversalFieldFormatter formatter = new UniversalFieldFormatter();
        formatter.setExceptionHandler(ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        // With width 5 and '0' padding, -42 becomes -0042 with the sign first but 0042+ when the
        // sign trails. 12.50 is written with a decimal comma and no sign, IBM is padded with
        // spaces to 5, and a value holding the delimiter is wrapped in the quote character.
        assertEquals("-0042", formatter.numberToString(null, -42, 5, 5, true, '0', UniversalFieldFormatter.SIGN_OPTIONAL));
        assertEquals("0042+", formatter.numberToString(null, 42, 5, 5, true, '0', UniversalFieldFormatter.SIGN_SEPARATE_TRAILING));
        assertEquals("12,50", formatter.decimalToString(null, new java.math.BigDecimal("12.50"), 0, -1, false, ' ',
                UniversalRecord.COMMA_DECIMAL_POINT, UniversalFieldFormatter.SIGN_NEVER));
        assertEquals("IBM  ", formatter.stringToString(null, "IBM", 5, 5, false, ' '));
        assertEquals("\"a,b\"", formatter.quoteReleaseDelimiter("a,b", ",", '"', (char) 0, UniversalFieldFormatter.QUOTE_DELIMITER));
        try {
            // TOOLONG has 7 characters for a 5-wide field, and the exception message includes the
            // value.
            formatter.stringToString(null, "TOOLONG", 5, 5, false, ' ');
            fail("a value longer than its field must be an error");
        } catch (UniversalWriteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("TOOLONG"));
        }
    }

    @Test
    public void phasedWritingEndsEachMessageWithItsTrailer() throws Exception {
        OrderUniversalWriter writer = new OrderUniversalWriter() {
            public Object writeTrailer(DataObject trailer, TransformContext cxt) {
                return "END\n";
            }
        };
        // With phased support, each writePhased call writes one message's data and then its
        // trailer to the device, so two calls give IBM,10, END, MSFT,20 and END in that order.
        writer.setPhasedSupport(true);
        StringBuilder written = new StringBuilder();
        // The device appends every write to written, and its info and close do nothing.
        OutputDevice device = new OutputDevice() {
            public DeviceInfo getDeviceInfo() {
                return null;
            }

            public void write(Object data) {
                written.append(data);
            }

            public void close() {
            }
        };
        writer.writePhased(parse("IBM,10\n"), null, device, new TransformContextImpl());
        writer.writePhased(parse("MSFT,20\n"), null, device, new TransformContextImpl());
        assertEquals("IBM,10\nEND\nMSFT,20\nEND\n", written.toString());
    }
}
