/*
 * Serializes TARGET2-MT SWIFT message envelopes from DataObject records. writeHeader builds the
 * basic, application and user header blocks {1:}, {2:} and {3:}, startText and endText bracket the
 * text block {4:}, and writeTrailer builds the {5:} trailer. Each field is read by index (a few
 * user-header tags by field name), checked for length, character set and format, padded where
 * fixed-width, and appended in wire order to a FastStringBuffer. The header/trailer type given at
 * construction picks the input or output layouts or suppresses headers, and the message type picks
 * user or system rules such as the priority letter. Every validation failure goes through the
 * shared exception handler, so when that handler does not throw, writing carries on past the
 * failed check.
 */
package com.ixnodor.transform.runtime.swift.target2mt;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionConstraintException;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.FormatFunctions;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.runtime.swift.CharSet;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftFormatVerifier;
import com.ixnodor.transform.runtime.swift.SwiftFunctions;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriter;
import com.ixnodor.transform.runtime.swift.SwiftParser;
import com.ixnodor.transform.runtime.swift.SwiftResource;
import com.ixnodor.transform.runtime.swift.SwiftWriteException;
import com.ixnodor.transform.runtime.swift.TagValidation;
import com.ixnodor.transform.util.StringUtils;

/**
 * Holds no per-message data beyond the exception handler and the expected message type, both set
 * through setters; the two constructor arguments are final and fix the layout for the writer's
 * whole life.
 */
public class TARGET2MTSwiftMessageWriter implements SwiftMessageWriter {
    private final SwiftHeaderTrailerType swiftHeaderTrailerType;

    private final SwiftMessageType swiftMessageType;

    /**
     * Receives every validation error raised while writing; it can be replaced through
     * setExceptionHandler, and being package-private it can also be read or set directly by code
     * in the same package.
     */
    ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;

    /**
     * Expected three-digit message type for block 2; the empty default makes isCorrectMessageType
     * accept any type.
     */
    private String messageType = "";

    /**
     * Both arguments are stored unchanged: headerTrailerType selects NO_HEADER suppression or the
     * input or output layouts, swiftMessageType selects user or system validation rules.
     */
    public TARGET2MTSwiftMessageWriter(SwiftHeaderTrailerType headerTrailerType, SwiftMessageType swiftMessageType) {
        swiftHeaderTrailerType = headerTrailerType;
        this.swiftMessageType = swiftMessageType;
    }

    @Override
    public String startText() {
        // With NO_HEADER nothing surrounds the text, so startText, endText and writeHeader all
        // return empty strings; writeTrailer does not look at this setting and depends only on
        // whether the trailer record is empty.
        if (swiftHeaderTrailerType == SwiftHeaderTrailerType.NO_HEADER) {
            return "";
        }
        // User messages open block 4 with a CRLF, so the first text line starts on its own line
        // and matches the CRLF-dash close in endText; system messages use the bare opener.
        if (isUserMessage()) {
            return "{4:\r\n";
        } else {
            return "{4:";
        }
    }

    @Override
    public String endText() {
        if (swiftHeaderTrailerType == SwiftHeaderTrailerType.NO_HEADER) {
            return "";
        }
        // Must stay paired with startText: a user message closes with CRLF, dash and brace, a
        // system message with a single brace.
        if (isUserMessage()) {
            return "\r\n-}";
        } else {
            return "}";
        }
    }

    @Override
    public String writeHeader(DataObject header, TransformContext cxt) throws TransformException {
        if (swiftHeaderTrailerType == SwiftHeaderTrailerType.NO_HEADER) {
            return "";
        }

        FastStringBuffer buffer = new FastStringBuffer(120);
        DataObject headerData = header;

        // Blocks are appended in wire order 1, 2, 3; each helper writes its own opening and
        // closing braces, so the result is the blocks concatenated with nothing between them.
        appendBasicHeaderSection(buffer, headerData);

        appendApplicationHeaderSection(buffer, headerData);

        appendUserHeaderSection(buffer, headerData);

        return buffer.toString();
    }

    /**
     * Reads the first element of header section 0 and writes {1:} as five fixed-width fields of 1,
     * 2, 12, 4 and 6 characters, 25 in all between the braces; null optional fields are written as
     * spaces of the same width.
     */
    private void appendBasicHeaderSection(FastStringBuffer buffer, DataObject headerData) throws TransformException, FieldNotFoundException, SectionConstraintException {

        DataObjectSection basicHeaderSection = headerData.getSection(0);

        if (basicHeaderSection.getElementCount() == 0) {
            // An empty section is reported and then left with return, so if the handler does not
            // throw, no {1:} block is written at all while blocks 2 and 3 still are.
            throwWriteExceptionFormatted("SWT201A", basicHeaderSection, new Object[] {});
            return;
        }

        // Section 1 : Basic header block
        basicHeaderSection.assertConstraints();

        DataObject basicHeaderDataObject = basicHeaderSection.getElement(0);

        buffer.append("{1:");

        /* Swift Services Application Identifiers F A L */
        String value = (String) basicHeaderDataObject.<String>getField(0);
        // Only F, A or L are accepted, each as a single letter from charset A.
        if (value == null || value.length() != 1 || !CharSet.charSetA.isValid(value) || !(value.equals("F") || value.equals("A") || value.equals("L"))) {
            throwWriteExceptionFormatted("SWT251", basicHeaderDataObject, 0, new Object[] { value });
        }
        value = fixValue(value, 1);
        buffer.append(value);

        /* Swift Service Identifier, must be 01 for user messages */
        value = (String) basicHeaderDataObject.<String>getField(1);
        // The service identifier must be two digits; for user messages it must be exactly 01,
        // while system messages accept any two digits.
        if ((value == null) || (value.length() != 2) || !CharSet.charSetN.isValid(value) || (isUserMessage() && !value.equals("01"))) {
            throwWriteExceptionFormatted("SWT252", basicHeaderDataObject, 1, new Object[] { value });
        }
        value = fixValue(value, 2);
        buffer.append(value);

        /* Logical terminal address */
        if (basicHeaderDataObject.isNull(2)) {
            // A null address is written as twelve spaces and skips all address checks.
            value = "            ";
        } else {
            value = (String) basicHeaderDataObject.<String>getField(2);
            // A present address must be exactly 12 characters, match 12!x and also pass
            // isValidBICCode; both failures report SWT253.
            if (value == null || value.length() != 12 || !SwiftFormatVerifier.verifyFormat(value, "12!x")) {
                throwWriteExceptionFormatted("SWT253", basicHeaderDataObject, 2, new Object[] { value });
            }
            if (!SwiftFunctions.isValidBICCode(value)) {
                throwWriteExceptionFormatted("SWT253", basicHeaderDataObject, 2, new Object[] { value });
            }
        }
        value = fixValue(value, 12);
        buffer.append(value);

        // Four-character field: null or four spaces pass, otherwise it must be four digits from
        // charset N; either way it takes 4 characters in the block.
        if (basicHeaderDataObject.isNull(3)) {
            value = "    ";
        } else {
            value = (String) basicHeaderDataObject.<String>getField(3);
            if ((value.length() != 4) || !(value.equals("    ") || CharSet.charSetN.isValid(value))) {
                throwWriteExceptionFormatted("SWT254", basicHeaderDataObject, 3, new Object[] { value });
            }
        }
        value = fixValue(value, 4);
        buffer.append(value);

        // Same rule with six characters: null or six spaces, otherwise six digits.
        if (basicHeaderDataObject.isNull(4)) {
            value = "      ";
        } else {
            value = ((String) basicHeaderDataObject.getField(4));
            if (value.length() != 6 || !(value.equals("      ") || CharSet.charSetN.isValid(value))) {
                throwWriteExceptionFormatted("SWT255", basicHeaderDataObject, 4, new Object[] { value });
            }
        }
        value = fixValue(value, 6);
        buffer.append(value);
        // Closes block 1; with all three optional fields null the block is {1:, the letter, the
        // two digits, 22 spaces and the closing brace.
        buffer.append("}");
    }

    /**
     * Chooses the block 2 layout from the header/trailer type; for any type other than the two
     * TARGET2-MT ones no {2:} block is written, while blocks 1 and 3 still are.
     */
    protected void appendApplicationHeaderSection(FastStringBuffer buffer, DataObject headerData) throws TransformException {

        // Swift Application Identifiers for TARGET2-MT input
        if (swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER) {
            appendApplicationHeaderInput(buffer, headerData, 1);
        } else if (swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER) {
            // Swift Application Identifiers for TARGET2-MT output
            appendApplicationHeaderOutput(buffer, headerData, 1);
        }

    }

    /**
     * Writes the input form of block 2 from the first element of header section 1: direction
     * letter, 3-digit message type, 12-character receiver, then priority-dependent parts. Example
     * for a user message: I + 103 + a 12-character receiver + U + 3 + 003 gives 21 characters
     * between {2: and the closing brace.
     */
    protected void appendApplicationHeaderInput(FastStringBuffer buffer, DataObject headerData, int sectionIndex) throws TransformException {
        DataObjectSection applicationHeaderSection = headerData.getSection(1);

        if (applicationHeaderSection.getElementCount() == 0) {
            // Unlike block 1 there is no early return, but the else branch still leaves block 2
            // out when the section is empty.
            throwWriteExceptionFormatted("SWT201B", applicationHeaderSection, new Object[] {});
        } else {
            // Section 2 : application header block
            applicationHeaderSection.assertConstraints();
            DataObject applicationHeaderDataObject = applicationHeaderSection.getElement(0);

            buffer.append("{2:");
            /* Swift Services Application Identifiers I O */
            String value = (String) applicationHeaderDataObject.<String>getField(0);
            if (value == null || value.length() != 1 || !CharSet.charSetA.isValid(value) || !(value.equals("I") || value.equals("O"))) {
                throwWriteExceptionFormatted("SWT256C", applicationHeaderDataObject, 0, new Object[] { value });
            }
            value = fixValue(value, 1);
            buffer.append(value);

            /* Message type */
            value = (String) applicationHeaderDataObject.<String>getField(1);
            // The message type is checked in two steps: three digits first, and only then compared
            // with the type given to setMessageType, so 202 against an expected 103 fails with
            // SWT257.
            if (value == null || value.length() != 3 || !CharSet.charSetN.isValid(value)) {
                throwWriteExceptionFormatted("SWT257", applicationHeaderDataObject, 1, new Object[] { value });
            } else {
                if (!isCorrectMessageType(value)) {
                    throwWriteExceptionFormatted("SWT257", applicationHeaderDataObject, 1, new Object[] { value });
                }
            }
            value = fixValue(value, 3);
            buffer.append(value);

            /* Receiver address */
            value = (String) applicationHeaderDataObject.<String>getField(2);
            // Twelve spaces are accepted as a blank receiver and skip the BIC check; any other
            // value must match 4!a2!a2!c4!c and pass isValidBICCode.
            if (value == null || value.length() != 12 || !(value.equals("            ") || SwiftFormatVerifier.verifyFormat(value, "4!a2!a2!c4!c"))) {
                throwWriteExceptionFormatted("SWT258", applicationHeaderDataObject, 2, new Object[] { value });
            } else {
                if (!value.equals("            ")) {
                    if (!SwiftFunctions.isValidBICCode(value)) {
                        throwWriteExceptionFormatted("SWT258", applicationHeaderDataObject, 2, new Object[] { value });
                    }
                }
            }
            value = fixValue(value, 12);
            buffer.append(value);

            /* Message Priority */
            if (isUserMessage()) {
                // User messages need a priority letter, U or N, in field 3.
                value = (String) applicationHeaderDataObject.<String>getField(3);
                if (value == null || value.length() != 1 || !CharSet.charSetC.isValid(value) || "UN".indexOf(value.charAt((0))) == -1) {
                    throwWriteExceptionFormatted("SWT259", applicationHeaderDataObject, 3, new Object[] { value });
                }
                value = fixValue(value, 1);
                buffer.append(value);
                String msgPriority = (String) applicationHeaderDataObject.<String>getField(3);
                // Urgent priority U makes field 4 compulsory; with N it stays optional.
                if ("U".equals(msgPriority)) {
                    if (applicationHeaderDataObject.isNull(4)) {
                        throwWriteExceptionFormatted("SWT260", applicationHeaderDataObject, 4, new Object[] { "" });
                    }
                }
                // Field 4 is a single digit appended right after the priority; field 5 may only
                // appear when field 4 is present, otherwise SWT263 is raised.
                if (!applicationHeaderDataObject.isNull(4)) {
                    value = (String) applicationHeaderDataObject.<String>getField(4);
                    if (value == null || value.length() != 1 || !CharSet.charSetN.isValid(value)) {
                        throwWriteExceptionFormatted("SWT260", applicationHeaderDataObject, 4, new Object[] { value });
                    }
                    buffer.append(value);
                } else {
                    if (!applicationHeaderDataObject.isNull(5)) {
                        throwWriteExceptionFormatted("SWT263", applicationHeaderDataObject, 4, new Object[] {});
                    }
                }
                // Field 5, when present, must be three digits and is appended after field 4.
                if (!applicationHeaderDataObject.isNull(5)) {
                    String priority = (String) applicationHeaderDataObject.<String>getField(3);
                    value = (String) applicationHeaderDataObject.<String>getField(5);
                    if (value.length() != 3 || !CharSet.charSetN.isValid(value)) {
                        throwWriteExceptionFormatted("SWT261", applicationHeaderDataObject, 5, new Object[] { value });
                    }
                    buffer.append(value);
                }

            } else {
                // System messages have no U or N choice: field 3 is optional and, if present, must
                // be S; a null writes nothing, so the block ends after the receiver.
                value = (String) applicationHeaderDataObject.<String>getField(3);
                if (value != null) {
                    if (value.length() != 1 || !CharSet.charSetC.isValid(value) || "S".indexOf(value.charAt((0))) == -1) {
                        throwWriteExceptionFormatted("SWT259", applicationHeaderDataObject, 3, new Object[] { value });
                    }
                    buffer.append(value);
                } // if not a user message and the value is null then it is not mandatory
            }
            buffer.append("}");
        }
    }

    /**
     * Writes the output form of block 2 from the given section: O, 3-digit type, HHmm input time,
     * 28-character message input reference, yyMMdd date, HHmm time and, for user messages, a
     * priority letter, 47 characters in all.
     */
    protected void appendApplicationHeaderOutput(FastStringBuffer buffer, DataObject headerData, int sectionIndex) throws TransformException {
        DataObjectSection applicationHeaderSection = headerData.getSection(sectionIndex);

        if (applicationHeaderSection.getElementCount() == 0) {
            throwWriteExceptionFormatted("SWT201B", applicationHeaderSection, new Object[] {});
        } else {
            applicationHeaderSection.assertConstraints();
            DataObject applicationHeaderDataObject = applicationHeaderSection.getElement(0);

            buffer.append("{2:");

            /* Swift Services input output messages */
            String value = (String) applicationHeaderDataObject.<String>getField(0);
            // Only O is accepted as the direction letter in this layout.
            if (value == null || value.length() != 1 || !CharSet.charSetA.isValid(value) || !value.equals("O")) {
                throwWriteExceptionFormatted("SWT256B", applicationHeaderDataObject, 0, new Object[] { value });
            }
            value = fixValue(value, 1);
            buffer.append(value);

            /* Message type */
            value = (String) applicationHeaderDataObject.<String>getField(1);
            if (value == null || value.length() != 3 || !CharSet.charSetN.isValid(value)) {
                throwWriteExceptionFormatted("SWT257", applicationHeaderDataObject, 1, new Object[] { value });
            } else {
                if (!isCorrectMessageType(value)) {
                    throwWriteExceptionFormatted("SWT257", applicationHeaderDataObject, 1, new Object[] { value });
                }
            }
            value = fixValue(value, 3);
            buffer.append(value);

            /* input time */
            value = (String) applicationHeaderDataObject.<String>getField(2);
            // Four digits alone are not enough: the value must also parse under the HHmm pattern;
            // the error carries HHMM as its first argument so the message can name the expected
            // format.
            if (value == null || value.length() != 4 || !CharSet.charSetN.isValid(value) || !FormatFunctions.isDate(value, "HHmm")) {
                throwWriteExceptionFormatted("SWT262", applicationHeaderDataObject, 2, new Object[] { "HHMM", value });

            }
            value = fixValue(value, 4);
            buffer.append(value);

            /* Message input reference */
            value = (String) applicationHeaderDataObject.<String>getField(3);
            // The message input reference must be exactly 28 characters from charset C.
            if (value == null || value.length() != 28 || !CharSet.charSetC.isValid(value)) {
                throwWriteExceptionFormatted("SWT264", applicationHeaderDataObject, 3, new Object[] { "Message Input Reference", value });
            }
            if (value != null && value.length() == 18) {
                String ltAddress = value.substring(6, 18);
                if (!SwiftFunctions.isValidBICCode(ltAddress)) {
                    throwWriteExceptionFormatted("SWT264", applicationHeaderDataObject, 3, new Object[] { "Message Input Reference", value });
                }
            }
            value = fixValue(value, 28);
            buffer.append(value);

            /* Date in YYMMDD format */
            value = (String) applicationHeaderDataObject.<String>getField(4);
            // The date must be six digits that parse under yyMMdd; the error names YYMMDD as the
            // expected format.
            if (value == null || value.length() != 6 || !CharSet.charSetN.isValid(value) || !FormatFunctions.isDate(value, "yyMMdd")) {
                throwWriteExceptionFormatted("SWT262", applicationHeaderDataObject, 4, new Object[] { "YYMMDD", value });
            }
            value = fixValue(value, 6);
            buffer.append(value);

            value = (String) applicationHeaderDataObject.<String>getField(5);
            if (value == null || value.length() != 4 || !CharSet.charSetN.isValid(value) || !FormatFunctions.isDate(value, "HHmm")) {
                throwWriteExceptionFormatted("SWT262", applicationHeaderDataObject, 5, new Object[] { "HHMM", value });
            }
            value = fixValue(value, 4);
            buffer.append(value);

            // User messages must end with priority U or N from charset A; system messages may add
            // S or leave the letter off entirely.
            if (isUserMessage()) {
                value = (String) applicationHeaderDataObject.<String>getField(6);
                if (value == null || value.length() != 1 || !CharSet.charSetA.isValid(value) || "UN".indexOf(value.charAt((0))) == -1) {
                    throwWriteExceptionFormatted("SWT259", applicationHeaderDataObject, 6, new Object[] { value });
                }
                value = fixValue(value, 1);
                buffer.append(value);
            } else {
                value = (String) applicationHeaderDataObject.<String>getField(6);
                if (value != null) {
                    if (value.length() != 1 || !CharSet.charSetA.isValid(value) || "S".indexOf(value.charAt((0))) == -1) {
                        throwWriteExceptionFormatted("SWT259", applicationHeaderDataObject, 6, new Object[] { value });
                    }
                    buffer.append(value);
                }// if not a user message and the value is null then it is not mandatory
            }
            buffer.append("}");
        }
    }

    /**
     * Writes block 3 from the section at getUserHeaderSectionIndex; unlike blocks 1 and 2, an
     * empty section is silent and simply omits {3:}. Each present field becomes a nested
     * {tag:value} pair in a fixed order that differs between input and output headers.
     */
    private void appendUserHeaderSection(FastStringBuffer buffer, DataObject headerData) throws TransformException {
        DataObjectSection userHeaderSection = headerData.getSection(getUserHeaderSectionIndex());

        if (userHeaderSection.getElementCount() == 0) {
            return;
        }
        // Section 3 : user header block

        userHeaderSection.assertConstraints();
        DataObject userHeaderDataObject = userHeaderSection.getElement(0);

        buffer.append("{3:");
        String value;

        // Optional field
        if (!userHeaderDataObject.isNull(0)) {
            // Tag 103 carries a three-letter code from charset A; the error reports the field's
            // own name taken from the metadata.
            value = (String) userHeaderDataObject.<String>getField(0);
            if (value.length() != 3 || !CharSet.charSetA.isValid(value)) {
                throwWriteExceptionFormatted("SWT269", userHeaderDataObject, 0, new Object[] { userHeaderDataObject.getFieldName(0), value });
            }
            buffer.append("{").append("103").append(":").append(value).append("}");
        }

        // Banking Priority
        if (!userHeaderDataObject.isNull(1)) {
            value = (String) userHeaderDataObject.<String>getField(1);
            // Tag 113 needs exactly four charset-X characters.
            if (value.length() != 4 || !CharSet.charSetX.isValid(value)) {
                throwWriteExceptionFormatted("SWT265", userHeaderDataObject, 1, new Object[] { value });
            }
            buffer.append("{").append("113").append(":").append(value).append("}");
        }

        // Message User Reference
        if (!userHeaderDataObject.isNull(2)) {
            value = (String) userHeaderDataObject.<String>getField(2);
            // Tag 108 accepts 1 to 16 charset-X characters; after appending, the same string is
            // written back into field 2 of the data object.
            if ((value.length() < 1) || (value.length() > 16) || !CharSet.charSetX.isValid(value)) {
                throwWriteExceptionFormatted("SWT266", userHeaderDataObject, 2, new Object[] { value });
            }
            buffer.append("{").append("108").append(":").append(value).append("}");
            userHeaderDataObject.setField(2, value);
        }

        // validation flag
        if (isInputHeader()) {
            // On input headers the validation flag sits in field 3 and is written before tags 111
            // and 121; it must be 1 to 8 charset-C characters accepted by
            // SwiftParser.isValidationFlagAllowed.
            if (!userHeaderDataObject.isNull(3)) {
                value = (String) userHeaderDataObject.<String>getField(3);
                if ((value.length() < 1) || (value.length() > 8) || !CharSet.charSetC.isValid(value) || !SwiftParser.isValidationFlagAllowed(value)) {
                    throwWriteExceptionFormatted("SWT267", userHeaderDataObject, 3, new Object[] { value });
                }
                buffer.append("{").append("119").append(":").append(value).append("}");
            }

            // Tags 111 and 121 are found by field name, so a record type without those names just
            // omits them.
            handleUserHeaderTag(buffer, userHeaderDataObject, "Service Type Identifier", "111", "3!n");

            handleUserHeaderTag(buffer, userHeaderDataObject, "Unique End-To-End Transaction Reference", "121", "36!x");

        } // TARGET2-MT output header
        // An output header writes 111 and 121 first, then the validation flag from field 5 and
        // finally tag 115; a type that is neither input nor output writes only tags 103, 113 and
        // 108.
        if (isOutputHeader()) {

            handleUserHeaderTag(buffer, userHeaderDataObject, "Service Type Identifier", "111", "3!n");
            handleUserHeaderTag(buffer, userHeaderDataObject, "Unique End-To-End Transaction Reference", "121", "36!x");

            if (!userHeaderDataObject.isNull(5)) {
                value = (String) userHeaderDataObject.<String>getField(5);
                if ((value.length() < 1) || (value.length() > 8) || !CharSet.charSetC.isValid(value) || !SwiftParser.isValidationFlagAllowed(value)) {
                    throwWriteExceptionFormatted("SWT267", userHeaderDataObject, 5, new Object[] { value });
                }
                buffer.append("{").append("119").append(":").append(value).append("}");
            }

            // Addressee information: 115
            handleUserHeaderTag(buffer, userHeaderDataObject, "Addressee Information", "115", "HHMMSS HHMMSS 2!a 16x");
        }

        // Closes block 3; a present record whose fields are all null yields the empty block {3:}.
        buffer.append("}");

    }

    @Override
    public String writeTrailer(DataObject trailer, TransformContext cxt) throws TransformException {
        // An empty trailer yields no {5:} block; otherwise the block is written even when every
        // field is null, giving {5:}.
        if (trailer.isEmpty()) {
            return "";
        }
        FastStringBuffer buffer = new FastStringBuffer(200);
        buffer.append("{5:");
        String value;
        if (!trailer.isNull(0)) {

            value = (String) trailer.<String>getField(0);
            // MAC and PAC each need exactly eight charset-H characters; CHK needs twelve.
            if (value.length() != 8 || !CharSet.charSetH.isValid(value)) {
                throwWriteExceptionFormatted("SWT270", trailer, 0, new Object[] { value });
            }
            buffer.append("{").append("MAC").append(":").append(value).append("}");
        }

        // PAC
        if (!trailer.isNull(1)) {
            value = (String) trailer.<String>getField(1);
            if (value.length() != 8 || !CharSet.charSetH.isValid(value)) {
                throwWriteExceptionFormatted("SWT271", trailer, 1, new Object[] { value });
            }
            buffer.append("{").append("PAC").append(":").append(value).append("}");
        }

        // Checksum
        if (!trailer.isNull(2)) {
            value = (String) trailer.<String>getField(2);
            if (value.length() != 12 || !CharSet.charSetH.isValid(value)) {
                throwWriteExceptionFormatted("SWT272", trailer, 2, new Object[] { value });
            }
            buffer.append("{").append("CHK").append(":").append(value).append("}");
        }

        // TNG Tags
        if (!trailer.isNull(3)) {
            value = (String) trailer.<String>getField(3);
            // TBD: Validate this field
            buffer.append("{").append("TNG").append(":").append(value).append("}");
        }

        // PDE Tags
        if (!trailer.isNull(4)) {
            // comma separated tag values
            value = (String) trailer.<String>getField(4);
            // Each comma-separated part becomes its own tag, so a field holding two parts yields
            // two {PDE:...} tags in order; each part is validated on its own and a failure names
            // only that part.
            String[] values = StringUtils.split(value, ',');
            for (int i = 0; i < values.length; i++) {
                String simpleValue = values[i];
                // PDE tag Validation ,simple value i.e tag value of subtags of PDE
                if (!TagValidation.validatePDETag(simpleValue)) {
                    throwWriteExceptionFormatted("SWT275", trailer, 4, new Object[] { simpleValue });
                }
                buffer.append("{").append("PDE").append(":").append(simpleValue).append("}");
            }
        }

        // PDM tag
        if (!trailer.isNull(5)) {
            // comma separated tag values
            value = (String) trailer.<String>getField(5);
            // PDM follows the same split-and-repeat rule as PDE, checked with verifyPDMTagValue
            // and reported as SWT277.
            String[] values = StringUtils.split(value, ',');
            for (int i = 0; i < values.length; i++) {
                String simpleValue = values[i];
                // PDM tag Validation
                if (!TagValidation.verifyPDMTagValue(simpleValue)) {
                    throwWriteExceptionFormatted("SWT277", trailer, 5, new Object[] { simpleValue });
                }
                buffer.append("{").append("PDM").append(":").append(simpleValue).append("}");
            }
        }

        // DLM tag
        if (!trailer.isNull(6)) {
            // DLM is a single value and is not split on commas.
            value = (String) trailer.<String>getField(6);
            // DLM tag Validation
            if (!TagValidation.validateDLMTag(value)) {
                throwWriteExceptionFormatted("SWT276", trailer, 6, new Object[] { value });
            }
            buffer.append("{").append("DLM").append(":").append(value).append("}");
        }

        buffer.append("}");
        return buffer.toString();
    }

    @Override
    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        // Replaces the handler for all later writes; onException reads it through
        // getExceptionHandler, so an override of that getter also changes where errors go.
        this.exceptionHandler = exceptionHandler;

    }

    @Override
    public void setMessageType(String messageType) {
        // Set before writing to make block 2 reject other message types; an empty string turns the
        // check off.
        this.messageType = messageType;

    }

    /**
     * Does nothing for this writer; the message parts are left as they are.
     */
    @Override
    public void fixOutputs(Object messageParts) {
    }

    /** The header section that holds the user header (block 3). */
    protected int getUserHeaderSectionIndex() {
        return 2;
    }

    /** Whether the application header written is the input form; the user header's tags depend on it. */
    protected boolean isInputHeader() {
        return swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER;
    }

    /**
     * Counterpart of isInputHeader; both are false for NO_HEADER and for any other type, and at
     * most one is true.
     */
    protected boolean isOutputHeader() {
        return swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER;
    }

    public SwiftHeaderTrailerType getSwiftHeaderTrailerType() {
        return swiftHeaderTrailerType;
    }

    public SwiftMessageType getSwiftMessageType() {
        return swiftMessageType;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public String getMessageType() {
        return messageType;
    }

    /**
     * Decides user or system rules in blocks 1, 2 and 4; any message type other than User follows
     * the system rules.
     */
    private boolean isUserMessage() {
        return swiftMessageType == SwiftMessageType.User;
    }

    /**
     * An empty expected type accepts any value; otherwise the match is exact, so an expected 103
     * accepts only 103.
     */
    private boolean isCorrectMessageType(String value) {
        if (!StringUtils.isEmpty(messageType)) {
            return messageType.equals(value);
        }
        return true;
    }

    /**
     * Passes a value shorter than nChars, as measured by TextFunctions.length, to rpad with a
     * space fill and nChars; values already nChars long or longer come back unchanged, such as
     * 0001 at width 4.
     */
    private String fixValue(String value, int nChars) {
        if (TextFunctions.length(value) < nChars) {
            value = TextFunctions.rpad(value, ' ', nChars);
        }
        return value;
    }

    private void handleUserHeaderTag(FastStringBuffer buffer, DataObject userHeaderDataObject, String fieldName, String tag, String format) throws SwiftException {
        // Looks the field up by name and returns silently when the record has no such field (index
        // -1) or it is null; otherwise the value must match the SWIFT format string and is written
        // as {tag:value}, so a Service Type Identifier of 001 becomes {111:001} under 3!n.
        int fieldIndex = userHeaderDataObject.getMetaInfo().getFieldIndexIfExists(fieldName);
        if (fieldIndex != -1 && !userHeaderDataObject.isNull(fieldIndex)) {
            String value = (String) userHeaderDataObject.<String>getField(fieldIndex);
            if (!SwiftFormatVerifier.verifyFormat(value, format)) {
                // The value of the field for the given tag is invalid and should match the format
                throwWriteExceptionFormatted("SWT267A", userHeaderDataObject, fieldIndex, new Object[] { tag, fieldName, value });
            }
            buffer.append("{").append(tag).append(":").append(value).append("}");
        }
    }

    /**
     * Builds the error from a message ID and arguments, attaches the offending field and error
     * severity, and hands it to onException; whether control returns to the caller depends on the
     * handler.
     */
    void throwWriteExceptionFormatted(String messageId, DataObject dataObject, int fieldIndex, Object[] args) throws SwiftException {
        SwiftWriteException e = SwiftResource.createSwiftWriteExceptionFormatted(messageId, args);
        e.setField(dataObject, fieldIndex, null);
        e.setSeverity("error");
        onException(e);
    }

    /**
     * Section-level variant used when a required block has no elements; the error is tied to the
     * section rather than to a single field.
     */
    void throwWriteExceptionFormatted(String messageId, DataObjectSection section, Object[] args) throws SwiftException {
        SwiftWriteException e = SwiftResource.createSwiftWriteExceptionFormatted(messageId, args);
        e.setField(section, null);
        e.setSeverity("error");
        onException(e);
    }

    /**
     * Goes through getExceptionHandler, so an override of that getter takes effect here; a
     * TransformException thrown by the handler is rethrown as a SwiftException by cast.
     */
    private void onException(SwiftException e) throws SwiftException {
        try {
            getExceptionHandler().onException(e);
        } catch (TransformException transformException) {
            throw (SwiftException) transformException;
        }
    }

}
