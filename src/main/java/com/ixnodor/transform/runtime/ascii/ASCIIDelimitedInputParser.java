/*
 * Turns delimited text into external objects. doParseBatch reads the whole input as one string and
 * has splitRecords cut it into CSVRecords with line numbers. It then takes off the header and the
 * trailer and hands each remaining record to the generated parseHeader, parseRecordData or
 * parseTrailer through parseRecord, which adds the line number to any error. The header and the
 * trailer are combined with each data object into the returned messages. The generated code
 * reports field errors through ensureFieldCount, ensureValueNotNull and onFieldValueError. All
 * three pass through onError to the exception handler, so whether a bad record stops the parse is
 * the handler's choice.
 */
package com.ixnodor.transform.runtime.ascii;

import com.ixnodor.transform.runtime.AbstractInputParser;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Parses delimited text (CSV and the like): one record a line, fields split by the delimiter, a
 * field in double quotes may hold the delimiter, line breaks and doubled quotes. Empty lines are
 * skipped.
 * <p>
 * The first record is the header when the format has one, the last the trailer. The records in
 * between are the data, read in one of three modes: single record mode (one record is the
 * message), batch mode (each record is a message of its own), or else all records are the
 * elements of the data object's repeating section (section 0).
 */
public abstract class ASCIIDelimitedInputParser extends AbstractInputParser {

    private static final long serialVersionUID = 1L;

    /**
     * Matched with startsWith, so it may be longer than one character; outside quotes it is tested
     * before line breaks.
     */
    private String delimiter = ",";
    /**
     * When both modes are set, batchMode wins, because doParseBatch tests it first.
     */
    private boolean batchMode;
    private boolean singleRecordMode;
    /**
     * The header and trailer flags each take one record off the ends of the record list before the
     * data records are read.
     */
    private boolean containsHeader;
    private boolean containsTrailer;

    protected ASCIIDelimitedInputParser(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public void setSingleRecordMode(boolean singleRecordMode) {
        this.singleRecordMode = singleRecordMode;
    }

    public void setContainsHeader(boolean containsHeader) {
        this.containsHeader = containsHeader;
    }

    public void setContainsTrailer(boolean containsTrailer) {
        this.containsTrailer = containsTrailer;
    }

    /** A new external object with an empty header, data and trailer. */
    public abstract ExternalObject createExternalObject();

    /** A new, empty data object, whose section 0 receives the records. */
    protected DataObject createRecordData() throws TransformException {
        // Taken from a fresh external object, so the data object has the shape generated for this
        // format.
        return createExternalObject().getData();
    }

    /** Parses one data record; the generated code adds it to recordsSection when there is one. */
    protected abstract DataObject parseRecordData(CSVRecord record, DataObjectSection recordsSection) throws TransformException;

    protected abstract DataObject parseHeader(CSVRecord record) throws TransformException;

    protected abstract DataObject parseTrailer(CSVRecord record) throws TransformException;

    protected ExternalObject doParse(InputSource is, TransformContext cxt) throws TransformException {
        // doParseBatch always returns at least one object, so index 0 is in range; in batch mode
        // the other messages are dropped.
        return doParseBatch(is, cxt)[0];
    }

    protected ExternalObject[] doParseBatch(InputSource is, TransformContext cxt) throws TransformException {
        // The whole input is read into one string before splitting, so memory use grows with the
        // input.
        String text = createString(is, getPreferredEncoding(is, cxt));
        List<CSVRecord> records = splitRecords(text);

        int first = 0;
        int end = records.size();
        // Its header and trailer are used when the format has none, and its data is used when a
        // batch has no data record.
        ExternalObject empty = createExternalObject();
        DataObject header = empty.getHeader();
        DataObject trailer = empty.getTrailer();
        if (containsHeader) {
            if (end == 0) {
                throw new ASCIIDelimitedException("The input holds no header record");
            }
            header = parseRecord(records.get(first++), null, RecordKind.HEADER);
        }
        if (containsTrailer) {
            // Tested against first, so a single record cannot serve as both header and trailer:
            // with both flags and one record, first is 1 and end is 1, and this throws.
            if (end <= first) {
                throw new ASCIIDelimitedException("The input holds no trailer record");
            }
            // The pre-decrement takes the last record and also shrinks the data range, so the
            // trailer is never parsed as data.
            trailer = parseRecord(records.get(--end), null, RecordKind.TRAILER);
        }

        List<DataObject> dataObjects = new ArrayList<DataObject>();
        if (batchMode) {
            for (int i = first; i < end; i++) {
                // Each record becomes a message of its own, and all of them share the same header
                // and trailer objects.
                dataObjects.add(parseRecord(records.get(i), null, RecordKind.DATA));
            }
            if (dataObjects.isEmpty()) {
                dataObjects.add(empty.getData());
            }
        } else if (singleRecordMode) {
            if (end <= first) {
                throw new ASCIIDelimitedException("The input holds no data record");
            }
            // Only the first data record is read; any further records before the trailer are
            // ignored.
            dataObjects.add(parseRecord(records.get(first), null, RecordKind.DATA));
        } else {
            DataObject data = createRecordData();
            // Section 0 must be the repeating section of records.
            DataObjectSection section = data.getSection(0);
            for (int i = first; i < end; i++) {
                // The return value is not used, because the generated parseRecordData adds each
                // record to the section itself.
                parseRecord(records.get(i), section, RecordKind.DATA);
            }
            dataObjects.add(data);
        }

        ExternalObject[] toRet = new ExternalObject[dataObjects.size()];
        for (int i = 0; i < toRet.length; i++) {
            // Each data object is paired with the one header and the one trailer.
            toRet[i] = createExternalObject(header, dataObjects.get(i), trailer);
        }
        return toRet;
    }

    private enum RecordKind { HEADER, DATA, TRAILER }

    /** Parses the record and names its line in any error it raises. */
    private DataObject parseRecord(CSVRecord record, DataObjectSection section, RecordKind kind) throws TransformException {
        try {
            switch (kind) {
                case HEADER:
                    return parseHeader(record);
                case TRAILER:
                    return parseTrailer(record);
                default:
                    return parseRecordData(record, section);
            }
        } catch (TransformException e) {
            // A line number that was already set closer to the error is kept rather than
            // overwritten.
            if (e.getContextProperty("line") == null) {
                e.setContextProperty("line", String.valueOf(record.getLineNumber()));
            }
            // The same exception is rethrown, so its type and any handler decision already made
            // stay unchanged.
            throw e;
        }
    }

    /** Splits the text into records of fields. */
    List<CSVRecord> splitRecords(String text) throws ASCIIDelimitedException {
        List<CSVRecord> records = new ArrayList<CSVRecord>();
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        // line counts every line break seen, those inside quotes too; recordLine is the line where
        // the current record began, which is the line the CSVRecord gets.
        int line = 1;
        int recordLine = 1;
        // Becomes true once the record has a delimiter or a quoted field, so a line of only a
        // delimiter gives two empty fields and a line of only two quotes gives one.
        boolean recordHasContent = false;
        int length = text.length();
        int i = 0;
        while (i < length) {
            char c = text.charAt(i);
            // A quote opens a quoted field only at the start of a field; elsewhere it is an
            // ordinary character, and any text after a closing quote is appended to the same
            // field.
            if (c == '"' && field.length() == 0) {
                // a quoted field runs to the next quote that is not doubled
                int quoteLine = line;
                i++;
                while (true) {
                    if (i >= length) {
                        throw new ASCIIDelimitedException("Unclosed quote in the field starting at line " + quoteLine);
                    }
                    char q = text.charAt(i);
                    if (q == '"') {
                        // A doubled quote inside quotes adds one quote and does not end the field.
                        if (i + 1 < length && text.charAt(i + 1) == '"') {
                            field.append('"');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    // Only a line feed advances the count inside quotes, so a CRLF inside a field
                    // counts as one line.
                    if (q == '\n') {
                        line++;
                    }
                    field.append(q);
                    i++;
                }
                recordHasContent = true;
            } else if (text.startsWith(delimiter, i)) {
                // The field ends at the delimiter, and the next field starts empty, so a new quote
                // may open it.
                fields.add(field.toString());
                field.setLength(0);
                recordHasContent = true;
                i += delimiter.length();
            } else if (c == '\r' || c == '\n') {
                // A line without content is skipped, but the line counter still advances, so later
                // records keep their true line numbers.
                if (recordHasContent || field.length() > 0) {
                    fields.add(field.toString());
                    records.add(new CSVRecord(fields, recordLine));
                    fields = new ArrayList<String>();
                    field.setLength(0);
                }
                recordHasContent = false;
                // CRLF counts as one break, and a lone CR is a break as well.
                i += (c == '\r' && i + 1 < length && text.charAt(i + 1) == '\n') ? 2 : 1;
                line++;
                recordLine = line;
            } else {
                field.append(c);
                i++;
            }
        }
        // Flushes the last record when the text does not end with a line break.
        if (recordHasContent || field.length() > 0) {
            fields.add(field.toString());
            records.add(new CSVRecord(fields, recordLine));
        }
        return records;
    }

    /**
     * Reports a record that does not have the expected number of fields. Missing fields read as
     * null when the exception handler lets the parse go on.
     */
    protected void ensureFieldCount(String recordName, int expected, CSVRecord record) throws TransformException {
        // This only reports the mismatch; when onError returns, the record is still parsed.
        if (record.getFieldCount() != expected) {
            ASCIIDelimitedException e = new ASCIIDelimitedException("Record " + recordName + " at line "
                    + record.getLineNumber() + " has " + record.getFieldCount() + " fields; " + expected + " are expected");
            // The line is set here directly, so parseRecord keeps it.
            e.setContextProperty("line", String.valueOf(record.getLineNumber()));
            onError(e);
        }
    }

    /**
     * Reports a required value that is missing (SRT129) and returns false; the exception handler
     * may throw instead.
     */
    protected boolean ensureValueNotNull(String value, DataObject object, int index) throws TransformException {
        // An empty string counts as missing, just as null does.
        if (value == null || value.length() == 0) {
            String fldName = object.getFieldName(index);
            FieldParsingException e = FieldParsingException.createFieldParsingExceptionFormatted("SRT129", fldName);
            e.setFieldName(fldName);
            e.setErrorType("Required");
            onError(e);
            // Reached only when the handler returns, so the caller can tell that the value was
            // missing.
            return false;
        }
        return true;
    }

    /** Reports a value that could not be converted, with the field and the value. */
    protected void onFieldValueError(TransformException e, DataObject object, int index, String value) throws TransformException {
        // setField records the object, the field index and the raw value on the exception before
        // it is reported.
        e.setField(object, index, value);
        onError(e);
    }

    protected void onError(TransformException e) throws TransformException {
        // If the handler throws, the parse ends with that exception; if it returns, the parse goes
        // on past the error.
        getExceptionHandler().onException(e);
    }

    /**
     * Parses a date with the pattern. A pattern with day or month but no year is read in the
     * current year.
     */
    public Date parseDate(String value, String format) throws TransformException {
        // Any pattern containing "yy", and so also "yyyy", is left alone, and "mm" or a single "d"
        // or "M" does not add the year. Example: "dd.MM" becomes "yyyydd.MM", and the value gets
        // the current year's digits in front.
        if (format.indexOf("yy") == -1 && (format.indexOf("dd") != -1 || format.indexOf("MM") != -1)) {
            format = "yyyy" + format;
            value = Calendar.getInstance().get(Calendar.YEAR) + value;
        }
        return Parsing.parseDate(value, format);
    }
}
