/*
 * Parses fixed-width text into header, body and trailer data objects, then wraps them as external
 * objects. The input bytes are decoded into one string, and one FixedLengthRecord cursor walks
 * that string in a fixed order: header, body records, trailer, then a check that nothing is left
 * over. The subclass supplies FixedFormatInfo and the field-level create methods. Each part is
 * either read straight from the cursor or cut off as a sub-record that ends at a terminator
 * string. Errors get position data added and go through the element's exception handler.
 */
package com.ixnodor.transform.runtime.asciifixed;

import com.ixnodor.transform.runtime.AbstractInputParser;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class ASCIIFixedInputParser extends AbstractInputParser {

    private boolean batchMode;

    protected ASCIIFixedInputParser(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    /**
     * Parses the input as a batch and keeps only the first object. It returns null when the batch
     * produced none, which happens only in batch mode with separate messages and an empty body.
     */
    protected ExternalObject doParse(InputSource is, TransformContext cxt)
        throws TransformException
    {
        ExternalObject[] objects = doParseBatch(is, cxt);
        return objects.length == 0 ? null : objects[0];
    }

    protected ExternalObject[] doParseBatch(InputSource is, TransformContext cxt)
        throws TransformException
    {
        // The whole input is decoded before parsing, so line and column figures in errors count
        // characters of the decoded text, not bytes.
        String specifiedEncoding = getPreferredEncoding(is,cxt);
        String stringFromBytes = createString(is,specifiedEncoding);
        return doParseBatch0(stringFromBytes, cxt);
    }

    private ExternalObject[] doParseBatch0(String stringFromBytes, TransformContext cxt)
        throws TransformException
    {
        FixedFormatInfo formatInfo = getFixedFormatInfo();

        FixedLengthRecord fixedLengthInputRecord = createFixedLengthRecord(stringFromBytes);

        // Header
        FixedLengthRecord headerRecord;
        // With a header terminator, the header is the text up to that terminator, and fields
        // missing at its end come back empty. Without one, createHeader reads straight from the
        // front of the main cursor.
        if ( formatInfo.headerTerminator != null ) {
            headerRecord = fixedLengthInputRecord.getDelimitedRecord(formatInfo.headerTerminator);
            headerRecord.setTrailingField(true);
        }
        else {
            headerRecord = fixedLengthInputRecord;
        }
        DataObject header = createHeader(headerRecord, cxt);
        if ( headerRecord != fixedLengthInputRecord ) {
            try {
                headerRecord.assertCompleted();
            }
            catch ( TransformException e ) {
                handleException(e,headerRecord,null);
            }
        }

        // Trailer
        boolean hasTrailer = formatInfo.trailerSize > 0 || formatInfo.trailerTerminator != null;

        List dataRecords;
        // Width of one body record plus its terminator. For example, size 10 with terminator
        // "\r\n" gives 12.
        int bodyRecordWithSepSize = formatInfo.bodyRecordSize + (formatInfo.bodyTerminator == null ? 0 : formatInfo.bodyTerminator.length());
        if ( formatInfo.batchMode ) {
            List records = new ArrayList();
            // With a trailer, the loop stops once fewer than the body width remains (12 in the
            // example above), which leaves those characters for the trailer. Without a trailer it
            // runs until the input is empty.
            while ( !fixedLengthInputRecord.isEmpty() && (!hasTrailer || fixedLengthInputRecord.getRemaining() >= bodyRecordWithSepSize) ) {
                DataObject data = createDataRecord0(formatInfo, fixedLengthInputRecord, cxt);
                records.add(data);
            }

            // Separate messages give one external object per record. Otherwise every record is
            // moved under section 0 of one wrapper object, with its parent set to that section,
            // which yields a single external object.
            if ( formatInfo.separateMessage ) {
                dataRecords = records;
            }
            else {
                // Create a wrapper object
                DataObject obj = createRecordData();
                DataObjectSection sec = obj.getSection(0);
                for (int j = 0; j < records.size(); j++) {
                    DataObject data = (DataObject) records.get(j);
                    data.setParentSection(sec);
                    sec.addElement(data);
                }
                dataRecords = Collections.singletonList(obj);
            }
        }
        else {
            // Outside batch mode exactly one body record is read, and whatever remains after it is
            // left for the trailer.
            DataObject data = createDataRecord0(formatInfo, fixedLengthInputRecord, cxt);
            dataRecords = Collections.singletonList(data);
        }

        FixedLengthRecord trailerRecord;
        if ( formatInfo.trailerTerminator != null ) {
            trailerRecord = fixedLengthInputRecord.getDelimitedRecord(formatInfo.trailerTerminator);
            trailerRecord.setTrailingField(true);
        }
        else {
            trailerRecord = fixedLengthInputRecord;
        }
        // Restarts field numbering so errors count trailer fields from zero. This matters when the
        // trailer shares the main cursor, whose counter has advanced through the body.
        trailerRecord.resetFields();
        DataObject trailer = createTrailer(trailerRecord, cxt);
        if ( trailerRecord != fixedLengthInputRecord ) {
            try {
                trailerRecord.assertCompleted();
            }
            catch ( TransformException e ) {
                handleException(e,trailerRecord,null);
            }
        }

        // Make sure we've processed all data.
        try {
            // Any characters still unread after the trailer are reported as incomplete input
            // through the handler.
            fixedLengthInputRecord.assertCompleted();
        }
        catch ( TransformException e ) {
            handleException(e, fixedLengthInputRecord, null);
        }

        // Create the input objects.
        ExternalObject[] inputObjects = new ExternalObject[dataRecords.size()];
        for (int i = 0; i < dataRecords.size(); i++) {
            // Every external object gets the same header and trailer objects.
            inputObjects[i] = createExternalObject(header, (DataObject) dataRecords.get(i), trailer);
        }
        return inputObjects;
    }

    protected FixedLengthRecord createFixedLengthRecord(String input) {
        return new FixedLengthRecord(input, getExceptionHandler());
    }

    /**
     * Reads one body record. It is cut out up to the body terminator when one is set, and read
     * from the main cursor otherwise. Field numbering restarts for each record, and a cut-out
     * record with unread characters is reported.
     */
    private DataObject createDataRecord0(FixedFormatInfo formatInfo, FixedLengthRecord fixedLengthInputRecord, TransformContext cxt) throws TransformException {
        FixedLengthRecord dataRecord;
        if ( formatInfo.bodyTerminator != null ) {
            dataRecord = fixedLengthInputRecord.getDelimitedRecord(formatInfo.bodyTerminator);
        }
        else {
            dataRecord = fixedLengthInputRecord;
        }
        dataRecord.resetFields();
        DataObject data = createRecordData(dataRecord, cxt);
        if ( dataRecord != fixedLengthInputRecord ) {
            try {
                dataRecord.assertCompleted();
            }
            catch ( TransformException e ) {
                handleException(e,dataRecord,null);
            }
        }
        return data;
    }


    protected abstract FixedFormatInfo getFixedFormatInfo();

    protected abstract DataObject createRecordData();

    /**
     * Layout settings supplied by the subclass. A null terminator means that part is not delimited
     * and is read straight from the shared cursor.
     */
    protected static class FixedFormatInfo {
        boolean batchMode;      // Expect multiple records
        boolean separateMessage;// Treat each record as a separate message
        String headerTerminator;
        String bodyTerminator;
        String trailerTerminator;
        /**
         * Body width without the terminator. It is used only to decide whether another body record
         * can start while a trailer is present. trailerSize is only tested for being positive.
         */
        int bodyRecordSize;
        int trailerSize;

        public FixedFormatInfo(boolean batchMode, boolean separateMessage, String headerTerminator, String bodyTerminator, String trailerTerminator, int bodyRecordSize, int trailerSize) {
            this.batchMode = batchMode;
            this.separateMessage = separateMessage;
            this.headerTerminator = headerTerminator;
            this.bodyTerminator = bodyTerminator;
            this.trailerTerminator = trailerTerminator;
            this.bodyRecordSize = bodyRecordSize;
            this.trailerSize = trailerSize;
        }
    }

    /**
     * True for null or empty; a value made of spaces counts as present.
     */
    protected boolean checkNull(String value) throws TransformException {
        return value == null || value.length() == 0;
    }

    protected abstract DataObject createRecordData(FixedLengthRecord in, TransformContext cxt) throws TransformException;

    protected abstract DataObject createHeader(FixedLengthRecord in, TransformContext cxt) throws TransformException;

    protected abstract DataObject createTrailer(FixedLengthRecord in, TransformContext cxt) throws TransformException;

    /**
     * Adds the field name when obj is given and the record's current field index lies within obj's
     * fields. It then records the start of the last consumed piece and its 1-based line and
     * column, and always rethrows e.
     */
    protected void handleException(TransformException e, FixedLengthRecord record, DataObject obj) throws TransformException {
        int fieldIndex = record.getCurrentFieldIndex();
        if ( obj != null && fieldIndex >= 0 && fieldIndex < obj.getFieldCount() ) {
            e.setFieldName(obj.getQualifiedName(fieldIndex));
        }
        else {
            String objName = "";
            if ( obj != null && obj.getParentSection() != null )
                objName = obj.getParentSection().getQualifiedName();
        }
        e.setContextProperty("Index", Parsing.toString(record.getPreviousIndex()));
        // Positions count from the start of the whole input string, because sub-records share that
        // string and keep absolute indices.
        int[] lineOffset = record.getLineOffsetAt(record.getPreviousIndex());
        e.setContextProperty("line", Parsing.toString(lineOffset[0] + 1));
        e.setContextProperty("column", Parsing.toString(lineOffset[1] + 1));
        throw e;
    }

    /**
     * Returns true for a non-empty value. For null or empty it sends a Required error naming the
     * field to the handler, and returns false if the handler returns. An index with no field
     * raises SRT128 instead.
     */
    protected boolean ensureValueNotNull(String value, DataObject object, int index, TransformContext cxt) throws TransformException {
        if ( value == null || value.length() == 0 ) {
            try {
                String fldName = object.getFieldName(index);
                FieldParsingException e = FieldParsingException.createFieldParsingExceptionFormatted("SRT129",fldName);
                e.setFieldName(fldName);
                e.setErrorType("Required");
                onError(e);
                return false;
            }
            catch ( FieldNotFoundException e ) {
                throw FieldParsingException.createFormatted("SRT128");
            }
        }
        return true;
    }
    /**
     * Attaches the object, field index and raw value to e before passing it to the handler.
     */
    protected void onFieldValueError(TransformException e, DataObject object, int index, String value) throws TransformException {
        e.setField(object,index,value);
        onError(e);
    }
    protected void onError(TransformException e) throws TransformException {
        getExceptionHandler().onException(e);
    }
    /**
     * A format with a day or month but no year gets the current year prepended to both format and
     * value. For example, "MMdd" and "0315" become "yyyyMMdd" and the current year followed by
     * "0315".
     */
    public Date parseDate(String value, String format) throws TransformException {
        if ( format.indexOf("yy") == -1 ) {
            if ( format.indexOf("dd") != -1 || format.indexOf("MM") != -1 ) {
                format = "yyyy"+format;
                value = Calendar.getInstance().get(Calendar.YEAR)+value;
            }
        }
        return Parsing.parseDate(value,format);
    }
   /**
    * Same year completion for the percent-style format. For example, "%M-%D" with "03-15" becomes
    * "%Y-%M-%D" with the current year, a dash and "03-15".
    */
   public Calendar parseISODate(String value, String format) throws TransformException {
        if ( format.indexOf("Y") == -1 ) {
            if ( format.indexOf("D") != -1 || format.indexOf("M") != -1 ) {
                format = "%Y-"+format;
                value = Calendar.getInstance().get(Calendar.YEAR)+"-"+value;
            }
        }
        return Parsing.parseISODate(value,format);
    }
}
