/*
 * Turns a whole text or binary message into a header, data and trailer object through generated
 * subclasses that read fields from one shared input record. doParse builds the record, then calls
 * the three generated parse steps in order, each consuming the record from where the previous one
 * stopped. Sub-records cut for sections share the parent's encoding and handler. Checks and
 * conversions report errors through onError, which tags them with field and position before the
 * handler decides whether to throw. Each parse<Type> leaves its result in lastValue for the
 * matching getter to read.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.runtime.AbstractInputParser;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldNullException;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.charset.CharsetHandler;
import com.ixnodor.transform.lang.ScaledDecimal;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of the generated parsers of universal (text and binary) messages, <prefix>UniversalInputParser.
 * The whole input is read into one UniversalInputRecord, and the generated parseHeader,
 * parseRecordData and parseTrailer read the fields of each part from it, cutting sub-records for
 * delimited and length-preceded sections with getDelimitedRecord and getFixedRecord. An error is
 * reported through the exception handler with the field and position where it was found: the
 * draconian handler throws it, a collecting one lets parsing go on.
 */
public abstract class UniversalInputParser extends AbstractInputParser {

    /**
     * Configured encoding, handed to getPreferredEncoding at each parse; the record uses whatever
     * that call returns.
     */
    private String encoding;
    /**
     * Passed to the record's init together with the input bytes, so it decides how the record
     * treats the whole input.
     */
    private boolean binary;
    private boolean ignoreTrailingPartialField;
    /**
     * Transient, so after deserialization it is null and getCharsetHandler builds a new one on
     * first use.
     */
    private transient CharsetHandler charsetHandler;
    /** The value converted by the last parse<Type> call that succeeded, read by getLast<Type>Value. */
    private Object lastValue;

    protected UniversalInputParser(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public boolean isBinary() {
        return binary;
    }

    public void setBinary(boolean binary) {
        this.binary = binary;
    }

    public boolean isIgnoreTrailingPartialField() {
        return ignoreTrailingPartialField;
    }

    public void setIgnoreTrailingPartialField(boolean ignoreTrailingPartialField) {
        this.ignoreTrailingPartialField = ignoreTrailingPartialField;
    }

    /**
     * Package-private, so only this package can call it; creation is lazy, so a parser that never
     * needs charset work never builds one.
     */
    CharsetHandler getCharsetHandler() {
        if (charsetHandler == null) {
            charsetHandler = new CharsetHandler();
        }
        return charsetHandler;
    }

    /** Named delimiters overridden in the context ("delimiter." + name) replace the defaults. */
    public abstract void updateDelimiter(TransformContext cxt);

    public abstract ExternalObject createExternalObject();

    protected abstract DataObject createRecordData() throws TransformException;

    protected abstract void parseHeader(DataObject dobj, UniversalInputRecord record, TransformContext cxt)
            throws TransformException;

    protected abstract void parseRecordData(DataObject dobj, UniversalInputRecord record, TransformContext cxt)
            throws TransformException;

    protected abstract void parseTrailer(DataObject dobj, UniversalInputRecord record, TransformContext cxt)
            throws TransformException;

    /**
     * Reads header, data and trailer one after the other from the whole input; input left over
     * after the trailer is an error.
     */
    protected ExternalObject doParse(InputSource is, TransformContext cxt) throws TransformException {
        // Delimiters are refreshed from the context before any record exists, so an override in
        // cxt applies to how this message is cut.
        updateDelimiter(cxt);
        // The record's encoding is what getPreferredEncoding picks, given the source, the context
        // and the configured encoding.
        String messageEncoding = getPreferredEncoding(is, cxt, encoding);
        UniversalInputRecord record = createRecord(messageEncoding);
        // The whole input is taken at once as bytes; all later reads, including those of
        // sub-records, work from this one record.
        record.init(is.getAsBytes(), binary);

        ExternalObject obj = createExternalObject();
        // Order matters: header, data and trailer read the same record in sequence, each starting
        // where the one before stopped.
        parseHeader(obj.getHeader(), record, cxt);
        parseRecordData(obj.getData(), record, cxt);
        parseTrailer(obj.getTrailer(), record, cxt);
        try {
            // Leftover input goes through onError rather than straight out, so with a collecting
            // handler obj is still returned with whatever was read.
            record.assertMessageCompleted();
        } catch (TransformException e) {
            onError(record, e);
        }
        return obj;
    }

    private UniversalInputRecord createRecord(String recordEncoding) {
        // Every record, top-level or sub-record, is tied to this parser and gets its exception
        // handler, so errors in any section reach the same handler.
        UniversalInputRecord record = new UniversalInputRecord(this);
        record.setEncoding(recordEncoding);
        record.setExceptionHandler(getExceptionHandler());
        return record;
    }

    /** The part of the record up to the delimiter, as a record of its own. */
    protected UniversalInputRecord getDelimitedRecord(UniversalInputRecord record, String delimiter,
            boolean ignoreTrailingFields, boolean ignoreTrailingDelimiter, boolean excludeDelimiter)
            throws TransformException {
        // A fresh record with the parent's encoding is given to the parent record, which returns
        // the cut part; the three flags go to the parent unchanged.
        return record.getDelimitedRecord(createRecord(record.getEncoding()), delimiter, ignoreTrailingFields,
                ignoreTrailingDelimiter, excludeDelimiter);
    }

    /** The part of the record up to the first of the delimiters, as a record of its own. */
    protected UniversalInputRecord getDelimitedRecord(UniversalInputRecord record, String[] delimiters,
            boolean ignoreTrailingFields, boolean ignoreTrailingDelimiter, boolean excludeDelimiter)
            throws TransformException {
        // Same as the single-delimiter form, except that the parent record is given several
        // delimiters to choose among.
        return record.getDelimitedRecord(createRecord(record.getEncoding()), delimiters, ignoreTrailingFields,
                ignoreTrailingDelimiter, excludeDelimiter);
    }

    /** The next length positions of the record, as a record of its own. */
    protected UniversalInputRecord getFixedRecord(UniversalInputRecord record, int length,
            boolean ignoreTrailingFields) throws TransformException {
        // The parent record is handed a fresh record of its own encoding and the length, and
        // returns the cut part.
        return record.getFixedRecord(createRecord(record.getEncoding()), length, ignoreTrailingFields);
    }

    /** A sub-record that is not read to its end is an error of the block it holds. */
    protected void assertCompleted(UniversalInputRecord record, String blockName) throws TransformException {
        // The failure is caught and rerouted through onError so that it carries the record's field
        // and position and the handler decides whether to stop.
        try {
            record.assertCompleted(blockName);
        } catch (TransformException e) {
            onError(record, e);
        }
    }

    protected void assertCompleted(UniversalInputRecord record, DataObject obj, String blockName)
            throws TransformException {
        try {
            record.assertCompleted(blockName);
        } catch (TransformException e) {
            // An error with no field yet is named after the whole object, so it points at the
            // block; onError then finds the name already set and keeps it.
            if (obj != null && e.getFieldName() == null) {
                e.setFieldName(obj.getQualifiedName());
            }
            onError(record, e);
        }
    }

    /** A length read from the message outside its bounds (max -1 or 0: none) is an error. */
    protected void assertLength(UniversalInputRecord record, int length, int min, int max) throws TransformException {
        // Example: length 5 with min 8 reports "5" and "8". Both bounds are checked separately, so
        // a handler that lets parsing go on still gets the max check.
        if (length < min) {
            onError(record, UniversalResource.createUniversalParseExceptionFormatted("UNV117",
                    new Object[] {String.valueOf(length), String.valueOf(min)}));
        }
        // Only a positive max is a bound, and a length equal to max passes, e.g. 10 with max 10.
        if (max > 0 && length > max) {
            onError(record, UniversalResource.createUniversalParseExceptionFormatted("UNV118",
                    new Object[] {String.valueOf(length), String.valueOf(max)}));
        }
    }

    protected void assertLength(UniversalInputRecord record, String value, int min, int max) throws TransformException {
        // A null value skips both checks; an empty one has length 0 and so fails any positive min.
        if (value != null) {
            assertLength(record, value.length(), min, max);
        }
    }

    /** A filler with a fixed value must hold that value. */
    protected void checkFillerValue(UniversalInputRecord record, String value, String expected) throws TransformException {
        // expected is the receiver, so a null value counts as a mismatch and is reported together
        // with the expected text.
        if (!expected.equals(value)) {
            onError(record, UniversalResource.createUniversalParseExceptionFormatted("UNV119",
                    new Object[] {value, expected}));
        }
    }

    /**
     * A field that may not be null needs a value; without one the error goes to the handler and
     * false tells the generated code to leave the field unset.
     */
    protected boolean ensureNotNull(UniversalInputRecord record, String value, DataObject obj, int index,
            TransformContext cxt) throws TransformException {
        // An empty string is treated the same as null, so a field holding "" counts as missing.
        if (value != null && value.length() != 0) {
            return true;
        }
        FieldParsingException e;
        try {
            // getFieldName may throw when index names no field; the message then carries no name
            // and setFieldName is not called.
            String fieldName = obj.getFieldName(index);
            e = FieldParsingException.createFieldParsingExceptionFormatted("SRT129", fieldName);
            e.setFieldName(fieldName);
        } catch (FieldNotFoundException fnfe) {
            e = FieldParsingException.createFieldParsingExceptionFormatted("SRT128");
        }
        // Both branches are marked Required, so the handler can tell a missing value from a badly
        // formed one.
        e.setErrorType("Required");
        onError(record, e);
        return false;
    }

    /** A field that may not be null and got no value is reported to the exception handler. */
    protected void assertNotNull(DataObject obj, int index) throws TransformException {
        // Unlike onError, this goes straight to the handler, so the error carries the field but no
        // record position.
        if (obj.isNull(index)) {
            FieldNullException e = FieldNullException.createFieldNullExceptionFormatted("SRT600", obj.getQualifiedName(index));
            e.setField(obj, index, null);
            e.setErrorType("Required");
            getExceptionHandler().onException(e);
        }
    }

    /** The constraints of a section field, such as its occurrence counts, after it is read. */
    protected void assertConstraints(UniversalInputRecord record, DataObject obj, int index) throws TransformException {
        // Looks up the section held at index and checks it as a whole.
        assertConstraints(record, obj.getSection(index));
    }

    protected void assertConstraints(UniversalInputRecord record, DataObjectSection section) throws TransformException {
        // Section failures are rerouted through onError so they get the record's field and
        // position.
        try {
            section.assertConstraints();
        } catch (TransformException e) {
            onError(record, e);
        }
    }

    /** In a choice or all group a field may be read once: a second value is an error. */
    protected void assertFieldNew(UniversalInputRecord record, DataObject obj, int index) throws TransformException {
        // A non-null field means an earlier member of the group has already set it.
        if (!obj.isNull(index)) {
            onError(record, UniversalResource.createUniversalParseExceptionFormatted("UNV116",
                    obj.getQualifiedName(index)));
        }
    }

    /** Converts the text of a field; a conversion error goes to the handler and gives false. */
    private interface Conversion {
        Object convert() throws TransformException;
    }

    /**
     * One try/catch serves every parse<Type>. On success the value is kept in lastValue and true
     * is returned. On failure the error goes through onError, and if the handler returns, false
     * tells the caller to skip the setter while lastValue still holds the previous value.
     */
    private boolean parse(UniversalInputRecord record, Conversion conversion) throws TransformException {
        try {
            lastValue = conversion.convert();
            return true;
        } catch (TransformException e) {
            onError(record, e);
            return false;
        }
    }

    /*
     * The generated code reads a non-string field with if(parse<Type>(record, text, ...)) followed
     * by the setter given getLast<Type>Value(); the conversion is that of UniversalFieldParser or
     * Parsing by the field's sign, decimal point, digit counts or pattern.
     */
    protected boolean parseInteger(UniversalInputRecord record, String value, int sign) throws TransformException {
        // The lambda captures value and sign, so the conversion runs inside parse's try and its
        // error is caught there.
        return parse(record, () -> UniversalFieldParser.parseInteger(value, sign));
    }

    protected boolean parseLong(UniversalInputRecord record, String value, int sign) throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseLong(value, sign));
    }

    protected boolean parseBigInteger(UniversalInputRecord record, String value, int sign) throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseBigInteger(value, sign));
    }

    protected boolean parseFloat(UniversalInputRecord record, String value, char decimalPoint, int sign)
            throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseFloat(value, decimalPoint, sign));
    }

    /**
     * This form also passes the four digit limits on to UniversalFieldParser unchanged.
     */
    protected boolean parseFloat(UniversalInputRecord record, String value, int numberDigitsMin, int numberDigitsMax,
            int decimalDigitsMin, int decimalDigitsMax, char decimalPoint, int sign) throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseFloat(value, numberDigitsMin, numberDigitsMax,
                decimalDigitsMin, decimalDigitsMax, decimalPoint, sign));
    }

    protected boolean parseDouble(UniversalInputRecord record, String value, char decimalPoint, int sign)
            throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseDouble(value, decimalPoint, sign));
    }

    protected boolean parseDouble(UniversalInputRecord record, String value, int numberDigitsMin, int numberDigitsMax,
            int decimalDigitsMin, int decimalDigitsMax, char decimalPoint, int sign) throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseDouble(value, numberDigitsMin, numberDigitsMax,
                decimalDigitsMin, decimalDigitsMax, decimalPoint, sign));
    }

    protected boolean parseBigDecimal(UniversalInputRecord record, String value, char decimalPoint, int sign)
            throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseBigDecimal(value, decimalPoint, sign));
    }

    protected boolean parseBigDecimal(UniversalInputRecord record, String value, int numberDigitsMin,
            int numberDigitsMax, int decimalDigitsMin, int decimalDigitsMax, char decimalPoint, int sign)
            throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseBigDecimal(value, numberDigitsMin, numberDigitsMax,
                decimalDigitsMin, decimalDigitsMax, decimalPoint, sign));
    }

    protected boolean parseScaledDecimal(UniversalInputRecord record, String value, char decimalPoint, int sign)
            throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseScaledDecimal(value, decimalPoint, sign));
    }

    protected boolean parseScaledDecimal(UniversalInputRecord record, String value, int numberDigitsMin,
            int numberDigitsMax, int decimalDigitsMin, int decimalDigitsMax, char decimalPoint, int sign)
            throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseScaledDecimal(value, numberDigitsMin, numberDigitsMax,
                decimalDigitsMin, decimalDigitsMax, decimalPoint, sign));
    }

    /**
     * The field's true and false texts are passed on so the conversion can match the value against
     * them.
     */
    protected boolean parseBoolean(UniversalInputRecord record, String value, String trueValue, String falseValue)
            throws TransformException {
        return parse(record, () -> UniversalFieldParser.parseBoolean(value, trueValue, falseValue));
    }

    protected boolean parseChar(UniversalInputRecord record, String value) throws TransformException {
        return parse(record, () -> Parsing.parseChar(value));
    }

    /**
     * pattern goes to Parsing.parseDate unchanged; the Date result is read back with one of the
     * Date getters.
     */
    protected boolean parseDate(UniversalInputRecord record, String value, String pattern) throws TransformException {
        return parse(record, () -> Parsing.parseDate(value, pattern));
    }

    protected boolean parseDateTime(UniversalInputRecord record, String value) throws TransformException {
        return parse(record, () -> Parsing.parseDateTime(value));
    }

    protected boolean parseISODate(UniversalInputRecord record, String value, String format) throws TransformException {
        return parse(record, () -> Parsing.parseISODate(value, format));
    }

    protected boolean parseISODateTime(UniversalInputRecord record, String value) throws TransformException {
        return parse(record, () -> Parsing.parseISODateTime(value));
    }

    protected boolean parseBinary(UniversalInputRecord record, String value) throws TransformException {
        return parse(record, () -> Parsing.parseBinary(value));
    }

    /**
     * parseBinary, hexStringToBinary and base64StringToBinary all leave their result for
     * getLastBinaryValue.
     */
    protected boolean hexStringToBinary(UniversalInputRecord record, String value) throws TransformException {
        return parse(record, () -> Parsing.hexStringToBinary(value));
    }

    protected boolean base64StringToBinary(UniversalInputRecord record, String value) throws TransformException {
        return parse(record, () -> Parsing.base64StringToBinary(value));
    }

    /**
     * Each getter casts lastValue with no check. It must follow a parse of the matching type that
     * returned true, and come before the next parse call; otherwise the cast fails or an older
     * value is read.
     */
    protected int getLastIntegerValue() {
        return ((Integer) lastValue).intValue();
    }

    protected long getLastLongValue() {
        return ((Long) lastValue).longValue();
    }

    protected BigInteger getLastBigIntegerValue() {
        return (BigInteger) lastValue;
    }

    protected float getLastFloatValue() {
        return ((Float) lastValue).floatValue();
    }

    protected double getLastDoubleValue() {
        return ((Double) lastValue).doubleValue();
    }

    protected BigDecimal getLastBigDecimalValue() {
        return (BigDecimal) lastValue;
    }

    protected ScaledDecimal getLastScaledDecimalValue() {
        return (ScaledDecimal) lastValue;
    }

    protected boolean getLastBooleanValue() {
        return ((Boolean) lastValue).booleanValue();
    }

    protected char getLastCharacterValue() {
        return ((Character) lastValue).charValue();
    }

    /**
     * The three Date getters and the three Calendar getters below all return the same lastValue;
     * they differ only in name.
     */
    protected Date getLastDateTimeValue() {
        return (Date) lastValue;
    }

    protected Date getLastDateOnlyValue() {
        return (Date) lastValue;
    }

    protected Date getLastTimeOnlyValue() {
        return (Date) lastValue;
    }

    protected Calendar getLastISODateTimeValue() {
        return (Calendar) lastValue;
    }

    protected Calendar getLastISODateValue() {
        return (Calendar) lastValue;
    }

    protected Calendar getLastISOTimeValue() {
        return (Calendar) lastValue;
    }

    protected byte[] getLastBinaryValue() {
        return (byte[]) lastValue;
    }

    protected static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * trim drops every character up to and including the space, so a value of control characters
     * alone also counts as blank.
     */
    protected static boolean isNullOrBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Errors thrown while a section was read get the field and position where the record stood,
     * and are then thrown on.
     */
    protected void handleException(TransformException e, UniversalInputRecord record, DataObject obj)
            throws TransformException {
        // The field is named from the record's current index only when the error has no field yet
        // and the index lies within obj's fields; for example, an index of -1 leaves it unnamed.
        if (e.getFieldName() == null && obj != null) {
            int fieldIndex = record.getCurrentFieldIndex();
            if (fieldIndex >= 0 && fieldIndex < obj.getFieldCount()) {
                e.setFieldName(obj.getQualifiedName(fieldIndex));
            }
        }
        setLocation(e, record);
        // Unlike onError, the handler is not consulted here; the error always propagates.
        throw e;
    }

    /** Reports an error found in the record to the exception handler, which may let parsing go on. */
    void onError(UniversalInputRecord record, TransformException e) throws TransformException {
        // With no record there is no field or position to add, and the error goes to the handler
        // as it is.
        if (record != null) {
            DataObject obj = record.getCurrentObject();
            int fieldIndex = record.getCurrentFieldIndex();
            if (e.getFieldName() == null && obj != null && fieldIndex >= 0 && fieldIndex < obj.getFieldCount()) {
                // setField ties the error to the current object and index, but only when no field
                // was named earlier, so a name the caller has set wins.
                e.setField(obj, fieldIndex, null);
            }
            setLocation(e, record);
        }
        // A throwing handler ends parsing here. One that returns lets the caller go on, which is
        // why callers return false or carry on after this call.
        getExceptionHandler().onException(e);
    }

    private static void setLocation(TransformException e, UniversalInputRecord record) {
        // The position reported is the record's previous index, not its current one.
        e.setContextProperty("Index", Parsing.toString(record.getPreviousIndex()));
        int[] lineOffset = record.getLineOffsetAt(record.getPreviousIndex());
        if (lineOffset != null) {
            e.setContextProperty("line", Parsing.toString(lineOffset[0] + 1));
            e.setContextProperty("column", Parsing.toString(lineOffset[1] + 1));
        }
    }

    /**
     * A message longer than its maximum length is an error, of parsing or of writing as parse
     * says, reported to the handler.
     */
    public static void checkLength(int length, int maxLength, ExceptionHandler handler, boolean parse)
            throws TransformException {
        // Equal lengths pass: 100 with max 100 is fine, while 120 with max 100 reports "120" and
        // "100".
        if (length > maxLength) {
            Object[] args = new Object[] {String.valueOf(length), String.valueOf(maxLength)};
            // The cast gives both branches the common type TransformException; the message code is
            // the same and only the kind of exception differs.
            TransformException e = parse ? (TransformException) UniversalResource.createUniversalParseExceptionFormatted("UNV118", args)
                    : UniversalResource.createUniversalWriteExceptionFormatted("UNV118", args);
            // No position is attached, since there is no record here.
            handler.onException(e);
        }
    }
}
