/*
 * Reads the raw input as text and checks fixed character offsets to choose the input or output
 * header layout and a Service, System or User message type. It then runs a CHAPSMTSwiftParser that
 * only reads header blocks, and maps its basic, application and user header blocks into a
 * CHAPSMTHeader. The messageType field links the two stages: parseHeader(InputSource) sets it, and
 * parseApplicationHeaderSection reads it to decide whether a priority field follows. Calling
 * parseHeader(HeaderContent[]) directly reuses whatever type an earlier call left; if there was
 * none, the field is null and no priority is read.
 */
package com.ixnodor.transform.runtime.swift.chapsmt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.FixedLengthFieldTokenizer;
import com.ixnodor.transform.runtime.swift.HeaderContent;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftInputImpl;
import com.ixnodor.transform.runtime.swift.SwiftInputParser;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SwiftParseException;
import com.ixnodor.transform.runtime.swift.SwiftResource;
import com.ixnodor.transform.runtime.swift.SystemFieldContent;
import com.ixnodor.transform.runtime.swift.TaggedFieldTokenizer;
import com.ixnodor.transform.runtime.swift.TaggedFields;

public class CHAPSMTHeaderParser {
    private SwiftMessageType messageType;

    public DataObject parseHeader(InputSource is) throws TransformException {
        String asString = SwiftInputParser.getAsString(is);
        char[] asBytes = asString.toCharArray();
        // An 'O' at offset 32 selects the output header layout. Input of 32 characters or fewer is
        // treated as an input header.
        boolean outputMessage =
            (asBytes.length > 32
                && asBytes[32] == 'O');
        // The service identifier is the two characters at offsets 4 and 5, taken only when the
        // input has more than 6 characters; shorter input yields an empty string.
        String serviceId =
            (asBytes.length > 6)
                ? new String(
                    asBytes,
                    4,
                    2)
                : "";
        // Any value other than "01", including the empty string from short input, marks a service
        // message.
        boolean serviceMessage = !serviceId.equals("01");
        // Only non-service messages take a message id: the three characters at offsets 33 to 35,
        // or an empty string when the input is shorter than 36 characters.
        String messageId =
            (!serviceMessage)
                ? (asBytes.length >= 36
                    ? new String(
                        asBytes,
                        33,
                        3)
                    : "")
                : "";

        SwiftHeaderTrailerType swiftHeaderTrailerType =
            outputMessage ? SwiftHeaderTrailerType.CHAPS_MT_OUTPUT_HEADER : SwiftHeaderTrailerType.CHAPS_MT_INPUT_HEADER;
        // An id starting with "0" gives System, and any other id, including an empty one, gives
        // User; for example "020" is System and "103" is User.
        messageType = serviceMessage ? SwiftMessageType.Service :
        messageId.startsWith("0") ? SwiftMessageType.System :
            SwiftMessageType.User;
        // Overriding readBlocks to call only readHeaders means the parser reads just the header
        // blocks.
        CHAPSMTSwiftParser parser = new CHAPSMTSwiftParser(swiftHeaderTrailerType, messageType) {
            @Override
            protected void readBlocks(int start) throws SwiftException {
                readHeaders(start);
            }
        };
        // parseMessage fills the parser's header content, which parseHeader(parser) reads next, so
        // it must run first.
        parser.parseMessage(new SwiftInputImpl(asBytes), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        return parseHeader(parser);
    }

    /**
     * Protected hook that turns the parser's header blocks into the result; a subclass can
     * override it.
     */
    protected DataObject parseHeader(CHAPSMTSwiftParser parser) throws TransformException {
        DataObject header = parseHeader(parser.getHeaderContent());
        return header;
    }

    public DataObject parseHeader(HeaderContent[] headerContent) throws TransformException {
        CHAPSMTHeader header = new CHAPSMTHeader();
        if (headerContent[0] == null) {
            SwiftParseException ex = SwiftResource.createSwiftParseExceptionFormatted("SWT201A");
            ex.setLine(1, 1);
            throw ex;
        }
        parseBasicHeaderSection(header, headerContent[0]);
        if (headerContent[1] != null) {
            parseApplicationHeaderSection(header, headerContent[1]);
        }
        // A TransformException from the user header is swallowed, so the header is still returned
        // with whatever user fields were set before the failure.
        try {
            if (headerContent[2] != null) {
                parseUserHeaderSection(header, headerContent[2]);
            }
        } catch (TransformException e) {

        }
        return header;
    }

    /**
     * Consumes widths 1, 2, 12, 4 and 6, so a valid basic header is exactly 25 characters;
     * assertEmpty then checks that nothing is left over.
     */
    private void parseBasicHeaderSection(CHAPSMTHeader header, HeaderContent basicHeaderContent)
        throws FieldNotFoundException, FieldTypeMismatchException, SwiftException {
        FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(basicHeaderContent);
        header.setApplication_Identifier(fixedLengthFieldTokenizer.nextField(1));
        header.setService_Identifier(fixedLengthFieldTokenizer.nextField(2));
        header.setLT_Identifier(fixedLengthFieldTokenizer.nextField(12));
        header.setSession_Number(fixedLengthFieldTokenizer.nextField(4));
        header.setSequence_Number(fixedLengthFieldTokenizer.nextField(6));
        assertEmpty(fixedLengthFieldTokenizer);
    }

    private void assertEmpty(FixedLengthFieldTokenizer fixedLengthFieldTokenizer) throws SwiftException {
        fixedLengthFieldTokenizer.assertEmpty();
    }

    /**
     * The first character selects the layout: "I" for input, "O" for output, and any other value
     * raises SWT256B with that value.
     */
    private void parseApplicationHeaderSection(CHAPSMTHeader header, HeaderContent applicationHeaderContent)
        throws FieldNotFoundException, FieldTypeMismatchException, SwiftException {
        boolean inputHeader = false;
        FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(applicationHeaderContent);
        String inputOutputIdentifier = fixedLengthFieldTokenizer.nextField(1);
        if (inputOutputIdentifier.equals("I")) {
            inputHeader = true;
        } else if (inputOutputIdentifier.equals("O")) {
            inputHeader = false;
        } else {
            throw SwiftResource.createSwiftParseExceptionFormatted("SWT256B", inputOutputIdentifier);
        }
        header.setInput_Output_Identifier(inputOutputIdentifier);
        if (inputHeader) {
            header.setMessage_Type(fixedLengthFieldTokenizer.nextField(3));
            header.setReceiver_s_Address(fixedLengthFieldTokenizer.nextField(12));
            // The priority is always read for User messages, and for System messages only when
            // characters remain; Service messages never get one.
            if (messageType == SwiftMessageType.User ||
                (messageType == SwiftMessageType.System && fixedLengthFieldTokenizer.hasMoreFields()))
                header.setMessage_Priority(fixedLengthFieldTokenizer.nextField(1));
        } else {
            header.setMessage_Type(fixedLengthFieldTokenizer.nextField(3));
            // Four characters are consumed and discarded only to advance the tokenizer to the
            // input reference; the ten at the next skip are dropped the same way.
            fixedLengthFieldTokenizer.nextField(4);
            header.setMessage_Input_Reference(fixedLengthFieldTokenizer.nextField(28));
            fixedLengthFieldTokenizer.nextField(10);
            if (messageType == SwiftMessageType.User ||
                (messageType == SwiftMessageType.System && fixedLengthFieldTokenizer.hasMoreFields()))
                header.setMessage_Priority(fixedLengthFieldTokenizer.nextField(1));
        }
    }

    /**
     * Copies known user header tags onto the header. If tokenizing the block throws a
     * SwiftException, the method returns without setting any field.
     */
    private void parseUserHeaderSection(CHAPSMTHeader header, HeaderContent userHeaderContent)
        throws SwiftException, FieldNotFoundException, FieldTypeMismatchException {
        userHeaderContent.getContentStartOffset();
        TaggedFieldTokenizer taggedFieldTokenizer =
            new TaggedFieldTokenizer(userHeaderContent, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        TaggedFields taggedFields;
        try {
            taggedFields = taggedFieldTokenizer.getTaggedFields();
        } catch (SwiftException e) {
            return;
        }
        // Each tag is tested on its own and unrecognised tags are ignored; a repeated tag
        // overwrites the earlier value, so the last one wins.
        for (; taggedFields.hasNext();) {
            SystemFieldContent taggedField = taggedFields.next();
            String fieldTag = taggedField.getFieldTag();
            if (fieldTag.equals("103")) {
                // Tag 103 replaces the service identifier already taken from the basic header.
                header.setService_Identifier(taggedField.getContentString());
            }
            if (fieldTag.equals("113")) {
                header.set_Banking_Priority(taggedField.getContentString());
            }
            if (fieldTag.equals("108")) {
                header.setMessage_User_Reference(taggedField.getContentString());
            }
            if (fieldTag.equals("119")) {
                header.setValidation_Flag(taggedField.getContentString());
            }
            if (fieldTag.equals("423")) {
                header.set_Balance_Checkpoint_Date_And_Time(taggedField.getContentString());
            }
            if (fieldTag.equals("106")) {
                header.setMessage_Input_Reference(taggedField.getContentString());
            }
            if (fieldTag.equals("424")) {
                header.set_Related_Reference(taggedField.getContentString());
            }
            if (fieldTag.equals("111")) {
                header.setService_Type_Identifier(taggedField.getContentString());
            }
            if (fieldTag.equals("121")) {
                header.setUnique_End_To_End_Transaction_Reference(taggedField.getContentString());
            }
        }
    }
}
