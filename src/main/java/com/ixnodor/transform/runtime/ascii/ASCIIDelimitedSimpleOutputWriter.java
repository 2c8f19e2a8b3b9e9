/*
 * Every typed appendField overload turns its value into text and passes it to the String overload.
 * That overload alone decides on the delimiter and on quoting, so all fields of a record are
 * escaped the same way. Whether a delimiter goes before a field depends only on whether the buffer
 * is the same object as in the previous call, so the generated subclass must start each record in
 * a new StringBuffer. requiredFieldMissing reports a required field that is null instead of
 * writing it.
 */
package com.ixnodor.transform.runtime.ascii;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.AbstractSimpleOutputWriter;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldNullException;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Date;

/**
 * Writes delimited text: the generated subclass appends each field of a record with appendField
 * and ends the record with lineSeparator. Fields are joined with the delimiter; a value holding
 * the delimiter, a quote or a line break is written in double quotes, with its quotes doubled.
 */
public abstract class ASCIIDelimitedSimpleOutputWriter extends AbstractSimpleOutputWriter {

    private static final long serialVersionUID = 1L;

    /** Ends each record. */
    protected String lineSeparator = System.getProperty("line.separator");

    /**
     * Searched with indexOf(String), so it may be longer than one character; setDelimiter changes
     * it for all later fields.
     */
    private String delimiter = ",";
    private boolean containsHeader;
    private boolean containsTrailer;

    /** The record being written, to know whether a field is its first. */
    private transient StringBuffer currentRecord;

    protected ASCIIDelimitedSimpleOutputWriter(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public void setContainsHeader(boolean containsHeader) {
        this.containsHeader = containsHeader;
    }

    public void setContainsTrailer(boolean containsTrailer) {
        this.containsTrailer = containsTrailer;
    }

    /** Appends a field; null is written as an empty field. */
    protected void appendField(String value, StringBuffer buffer) {
        // Identity, not content, marks a new record: the first call with a buffer writes no
        // delimiter, and every later call with the same buffer writes one first. The field is
        // transient, so after deserialization any buffer counts as new.
        if (currentRecord != buffer) {
            currentRecord = buffer;
        } else {
            buffer.append(delimiter);
        }
        // The delimiter is already written, so a null still takes its slot: the fields "a", null,
        // "b" give a,,b.
        if (value == null) {
            return;
        }
        // Example with delimiter ',': the value say "hi" holds a quote, so it is written as "say
        // ""hi""", while plain abc stays abc.
        if (value.indexOf(delimiter) >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
            buffer.append('"');
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '"') {
                    buffer.append('"');
                }
                buffer.append(c);
            }
            buffer.append('"');
        } else {
            buffer.append(value);
        }
    }

    protected void appendField(int value, StringBuffer buffer) {
        appendField(String.valueOf(value), buffer);
    }

    protected void appendField(long value, StringBuffer buffer) {
        appendField(String.valueOf(value), buffer);
    }

    protected void appendField(double value, StringBuffer buffer) {
        appendField(Parsing.toString(value), buffer);
    }

    protected void appendField(float value, StringBuffer buffer) {
        appendField(Parsing.toString(value), buffer);
    }

    protected void appendField(boolean value, StringBuffer buffer) {
        appendField(Parsing.toString(value), buffer);
    }

    protected void appendField(char value, StringBuffer buffer) {
        appendField(Parsing.toString(value), buffer);
    }

    /** Appends a number or other value by its text. */
    protected void appendField(Object value, StringBuffer buffer) {
        // A null object becomes an empty field through the null check in the String overload.
        appendField(value == null ? null : value.toString(), buffer);
    }

    /** Appends a date in the given pattern. */
    protected void appendField(Date value, StringBuffer buffer, String pattern) {
        appendField(Parsing.formatDate(value, pattern), buffer);
    }

    /**
     * Reports a required field that is null (SRT600) to the exception handler.
     */
    protected void requiredFieldMissing(DataObject obj, int index) throws TransformException {
        // The exception names the field by its qualified name at index and carries a null value;
        // the method returns normally unless the handler throws.
        FieldNullException e = FieldNullException.createFieldNullExceptionFormatted("SRT600", obj.getQualifiedName(index));
        e.setField(obj, index, null);
        e.setErrorPhase("Output");
        getExceptionHandler().onException(e);
    }
}
