/*
 * Builds one field's text in a reusable buffer. Callers start a field, append delimiters and
 * subfields in message order, end it where needed, then read getText and clear before the next
 * field. The checked writers run the shared SwiftFieldValidationHelper checks with this writer as
 * the processing context, so each fault becomes a SwiftWriteException located on the subfield and
 * passed to the write context. Since the write context decides whether to go on, a value is
 * appended after its checks whether or not they reported anything. strictFormatCheck tightens only
 * the empty-value and line rules.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Writes the text of one field, ":tag[option]:" and its subfields, into a buffer that the output
 * writer takes once the field ends. Each subfield value is checked against its character set and
 * length as the parser checks it, and a value that breaks them is reported through the write
 * context; it is written all the same.
 */
public class SwiftFieldWriter implements SwiftFieldProcessingContext {

    /**
     * writeCRLF writes this between lines, and the multi-line checks split on the same separator.
     */
    private static final String CRLF = "\r\n";

    private final SwiftOutputWriter.SwiftWriteContext context;
    /**
     * startField does not reset it, so text from a previous field stays unless clear is called
     * first.
     */
    private final FastStringBuffer text = new FastStringBuffer(100);
    /**
     * True by default. When false, writeSubField accepts empty values, and the short
     * writeMultiLineSubField skips the empty-line and line-start rules.
     */
    private boolean strictFormatCheck = true;

    public SwiftFieldWriter(SwiftOutputWriter.SwiftWriteContext context) {
        this.context = context;
    }

    public void setStrictFormatCheck(boolean strictFormatCheck) {
        this.strictFormatCheck = strictFormatCheck;
    }

    public void clear() {
        text.setLength(0);
    }

    public String getText() {
        return text.toString();
    }

    /** A tag below 10 is written with two digits, so 5 gives ":05:"; option ' ' is none. */
    public void startField(int fieldTag, char option) {
        text.append(':');
        // For example, tag 32 with option 'A' gives ":32A:", and tags of three or more digits are
        // written in full.
        if (fieldTag < 10) {
            text.append('0');
        }
        text.append(fieldTag);
        // Both a space and the null character mean there is no option letter.
        if (option != ' ' && option != (char) 0) {
            text.append(option);
        }
        text.append(':');
    }

    /** A field of a system message's text block: "{tag:value}". */
    public void startSystemField(String tag) {
        // The tag is not checked, and endSystemField must be called to close the brace.
        text.append('{').append(tag).append(':');
    }

    public void writeSystemSubField(String value) {
        if (value != null) {
            text.append(value);
        }
    }

    public void endSystemField() {
        text.append('}');
    }

    public void writeColon() {
        text.append(':');
    }

    public void writeSlash() {
        text.append('/');
    }

    public void writeDoubleSlash() {
        text.append("//");
    }

    public void writeCRLF() {
        text.append(CRLF);
    }

    public void writeLiteral(String literal) {
        text.append(literal);
    }

    public void writeSpaceExact(int size) {
        // Writes exactly size spaces; a size of zero or less writes none.
        for (int i = 0; i < size; i++) {
            text.append(' ');
        }
    }

    /** One space: the least that a space subfield holds. */
    public void writeSpaceMax(int size) {
        // Any positive size writes a single space, and zero or less writes nothing.
        if (size > 0) {
            text.append(' ');
        }
    }

    /** Written as it is, without checks. */
    public void writeString(String value, DataObject fieldObject, String subFieldName) {
        if (value != null) {
            text.append(value);
        }
    }

    /** A null value is an absent subfield and writes nothing. */
    public void writeSubField(CharSet charSet, String value, int size, boolean exact, DataObject fieldObject,
                              String subFieldName) throws SwiftException {
        // Null is skipped before any check, so an absent subfield is never reported as empty; an
        // empty string is checked and may be reported.
        if (value == null) {
            return;
        }
        // The index of the first character outside the set, or -1; that position decides between
        // the first-character error and the general set error.
        int invalid = firstInvalid(charSet, value);
        // Example: for a letters-only set, "1AB" gives invalid 0 and so SWT303A, while "A1B" gives
        // invalid 1 and so SWT303. Empty values are refused only under strict checks and for sets
        // that require content.
        SwiftFieldValidationHelper.checkFieldValue(this, charSet, size, exact, invalid != -1, invalid == 0, fieldObject,
                subFieldName, value, strictFormatCheck && SwiftFieldValidationHelper.shouldDisallowEmptyField(charSet));
        // Decimal values also get the single-comma check, which runs even when checkFieldValue has
        // already reported.
        if (charSet == CharSet.charSetD) {
            SwiftFieldValidationHelper.checkDoubleComma(this, charSet, size, exact, fieldObject, subFieldName, value);
        }
        // The value is appended after the checks in every case that reaches this line; a fault
        // stops output only if the write context throws.
        text.append(value);
    }

    /** Empty lines are refused for the X and Z sets under strict checking. */
    public void writeMultiLineSubField(CharSet charSet, String value, int nLines, int maxSize, DataObject fieldObject,
                                       String subFieldName) throws SwiftException {
        // Under strict checks, empty lines are refused only for charSetX and charSetZ, while line
        // starts are checked for every set.
        boolean disallowEmptyLines = strictFormatCheck
                && (charSet == CharSet.charSetX || charSet == CharSet.charSetZ);
        writeMultiLineSubField(charSet, value, nLines, maxSize, disallowEmptyLines, fieldObject, subFieldName,
                               strictFormatCheck);
    }

    public void writeMultiLineSubField(CharSet charSet, String value, int nLines, int maxSize, boolean disallowEmptyLines,
                                       DataObject fieldObject, String subFieldName, boolean verifyLineStart)
    throws SwiftException {
        if (value == null) {
            return;
        }
        // The checks use the set's multi-line variant, and the set fault comes from testing the
        // whole value against it, so there is no first-character distinction here.
        CharSet multiLine = charSet.getMultiLineCharSet();
        SwiftFieldValidationHelper.checkMultiLineFieldValue(this, multiLine, value, nLines, maxSize,
                !multiLine.isValid(value), fieldObject, subFieldName, disallowEmptyLines, verifyLineStart);
        text.append(value);
    }

    /** The sign subfield holds "N" for a negative value, or nothing. */
    public void writeSign(String value, DataObject fieldObject, String subFieldName) throws SwiftException {
        // Null and empty both write nothing; any other value must be exactly one character of the
        // sign set.
        if (value == null || value.length() == 0) {
            return;
        }
        writeSubField(CharSet.charSetSign, value, 1, true, fieldObject, subFieldName);
    }

    /** A BIC: 4!a2!a2!c[3!c]. */
    public void writeBICValue(String value, DataObject fieldObject, String subFieldName) throws SwiftException {
        writeCompoundString(value, fieldObject, subFieldName, "4!a2!a2!c[3!c]");
    }

    /** A value of several subfields, checked as a whole against format. */
    public void writeCompoundString(String value, DataObject fieldObject, String subFieldName, String format)
    throws SwiftException {
        if (value == null) {
            return;
        }
        // A value that fails is still appended after the report, and SWT304 names the format
        // string.
        if (!SwiftFormatVerifier.verifyFormat(value, format)) {
            throwExceptionFormatted(fieldObject, subFieldName, value, "SWT304", new Object[]{subFieldName, value, format});
        }
        text.append(value);
    }

    /**
     * Copies the fields of another message, as they stand, once their syntax is checked.
     */
    public void writeCopyOfFields(String value, DataObject fieldObject, String fieldName) throws SwiftException {
        if (value == null) {
            return;
        }
        // findSyntaxError gives a zero-based line index, or -1 when the text passes; messages
        // count lines from 1.
        int badLine = CopyOfFieldsVerifier.findSyntaxError(value);
        if (badLine != -1) {
            throwExceptionFormatted(fieldObject, fieldName, value, "SWT335", new Object[]{new Integer(badLine + 1)});
        }
        text.append(value);
    }

    /**
     * Copied fields are lines of ":tag:content" fields and their continuation lines.
     */
    public static void verifyCopyOfFieldsSyntax(String copyOfFieldsValue) throws TransformException {
        // Static, so copied text can be checked without a writer; it throws directly instead of
        // going through a write context.
        int badLine = CopyOfFieldsVerifier.findSyntaxError(copyOfFieldsValue);
        if (badLine != -1) {
            throw SwiftResource.createSwiftWriteExceptionFormatted("SWT335", new Object[]{new Integer(badLine + 1)});
        }
    }

    @Override
    public void throwExceptionFormatted(DataObject fieldObject, String subFieldName, String subFieldValue, String messageId,
                                        Object[] args) throws SwiftException {
        // Every fault is wrapped the same way: built from the message id, tagged with the subfield
        // name, and located on the field when the name resolves.
        SwiftWriteException e = SwiftResource.createSwiftWriteExceptionFormatted(messageId, args);
        e.setSubfieldName(subFieldName);
        // Without a field object or subfield name, no location is set; a name that is not a field
        // of the object leaves it unset as well.
        if (fieldObject != null && subFieldName != null) {
            try {
                e.setField(fieldObject, fieldObject.getFieldIndex(subFieldName), subFieldValue);
            } catch (FieldNotFoundException ex) {
                // the subfield is named in the message
            }
        }
        // The write context decides whether this throws or records the fault and returns. If it
        // returns, callers append their value anyway.
        context.throwSwiftException(e);
    }

    private static int firstInvalid(CharSet charSet, String value) {
        // Scans left to right and stops at the first character the set rejects; an empty value
        // gives -1.
        for (int i = 0; i < value.length(); i++) {
            if (!charSet.isValid(value.charAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
