/*
 * Parses a message built from brace-delimited blocks ({1:, {2:, {3:, {4: and a trailing tagged
 * block) into a header DataObject and a trailer DataObject. readBlocks walks the raw input once,
 * in block order, passing each block's end offset to the next reader and storing each block's
 * boundaries in instance fields. parseHeader and parseTrailer then read those stored blocks, so
 * they depend on readBlocks having run first. They check fixed-length and tagged values against
 * character sets, format strings and BIC rules, write them into numbered fields of sections 0 to 2
 * or of the trailer, and record source locations when saveLocationInfo is set. Two constructor
 * values steer every branch: the message type (User or Service) and the header/trailer type, which
 * decides whether a {3: user header is allowed.
 */
package com.ixnodor.transform.runtime.swift.gccrtgs;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.LocatorImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.AbstractSwiftMessageParser;
import com.ixnodor.transform.runtime.swift.CharSet;
import com.ixnodor.transform.runtime.swift.FixedLengthFieldTokenizer;
import com.ixnodor.transform.runtime.swift.HeaderContent;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftFormatVerifier;
import com.ixnodor.transform.runtime.swift.SwiftFunctions;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SwiftParseException;
import com.ixnodor.transform.runtime.swift.SwiftResource;
import com.ixnodor.transform.runtime.swift.SystemFieldContent;
import com.ixnodor.transform.runtime.swift.TagValidation;
import com.ixnodor.transform.runtime.swift.TaggedFieldTokenizer;
import com.ixnodor.transform.runtime.swift.TaggedFields;
import com.ixnodor.transform.runtime.swift.TrailerContent;
import com.ixnodor.transform.runtime.swift.UserTextContent;

/**
 * Parse state from readBlocks lives in instance fields and is read back by parseHeader and
 * parseTrailer, so one instance cannot interleave two messages.
 */
public class GCCRTGSSwiftParser extends AbstractSwiftMessageParser {

    /**
     * Selects the User or Service rules used throughout: the service ID check, the message type
     * check, the priority field, whether an application header is required, and whether the
     * trailer is parsed at all.
     */
    private final SwiftMessageType swiftMessageType;
    /**
     * Only GCC_RTGS_PAYMENT_MESSAGE_HEADER permits a {3: user header block; with any other value
     * its presence is reported as SWT360, both while reading blocks and while parsing headers.
     */
    private final SwiftHeaderTrailerType swiftHeaderTrailerType;

    /**
     * Block boundaries found by readHeaders, kept so parseHeader and getHeaderContent can use them
     * later; the application and user header fields are null when their block was never read.
     */
    HeaderContent basicHeaderContent;
    HeaderContent applicationHeaderContent;
    HeaderContent userHeaderContent;
    //Trailer Block for GCC RTGS Message
    TrailerContent gccrtgsTrailer;

    public GCCRTGSSwiftParser(SwiftHeaderTrailerType swiftHeaderTrailerType, SwiftMessageType swiftMessageType) {
        this.swiftHeaderTrailerType = swiftHeaderTrailerType;
        this.swiftMessageType = swiftMessageType;
    }

    @Override
    protected void readBlocks(int start) throws SwiftException {
        // Each reader takes the offset where the previous block ended and returns the offset just
        // past its own block, so blocks must appear in the order 1, 2, 3, 4, trailer. Only user
        // messages have a text block; for other messages the trailer reader starts right after the
        // headers.
        int nextOffset = readHeaders(start);
        if (isUserMessage()) {
            nextOffset = readUserMessageTextBlock(nextOffset);
        }
        nextOffset = readTrailer(nextOffset);
        // The final offset, after the trailer, is handed to the inherited completeness check.
        assertCompleted(nextOffset);
    }

    private int readTrailer(int nextOffset) {
        // Reset first so that a message with no bytes after its last block does not keep a trailer
        // left from an earlier parse.
        gccrtgsTrailer = null;
        if (swiftInput.hasMore(nextOffset)) {
            // Any remaining bytes, whatever they start with, become one TrailerContent running to
            // the input's end index, and that end becomes the returned offset.
            gccrtgsTrailer = new TrailerContent(swiftInput, nextOffset, swiftInput.getEndIndex());
            nextOffset = gccrtgsTrailer.getEndIndex();
        }
        return nextOffset;
    }

    int readHeaders(int start) throws SwiftException {
        int nextOffset = start;

        // The basic header must begin exactly at start; any other opening is fatal SWT201A.
        if (!swiftInput.isSequenceMatch(nextOffset, "{1:")) {
            throwFatalParseExceptionFormatted("SWT201A", nextOffset);
        }
        basicHeaderContent = readHeader(nextOffset);
        nextOffset = basicHeaderContent.getEndIndex();
        // The application header is optional only for Service messages; for other types its
        // absence is fatal SWT201C at the offset where it was expected.
        if (swiftInput.isSequenceMatch(nextOffset, "{2:")) {
            applicationHeaderContent = readHeader(nextOffset);
            nextOffset = applicationHeaderContent.getEndIndex();
        } else if (isApplicationHeaderRequired()) {
            throwFatalParseExceptionFormatted("SWT201C", nextOffset);
        }
        // Cleared before the optional {3: check, so a message without a user header leaves this
        // null.
        userHeaderContent = null;
        if (swiftInput.isSequenceMatch(nextOffset, "{3:")) {
            if (SwiftHeaderTrailerType.GCC_RTGS_PAYMENT_MESSAGE_HEADER == swiftHeaderTrailerType) {
                userHeaderContent = readHeader(nextOffset);
                nextOffset = userHeaderContent.getEndIndex();
            } else {
                throwFatalParseExceptionFormatted("SWT360", nextOffset);
            }
        }
        return nextOffset;
    }

    /**
     * Reads one block: the identifier is the text between the opening '{' and the first ':', and
     * the block ends one past the matching brace. Example: "{1:F01...}" at start 0 finds the colon
     * at 2, so the identifier is getString(1, 1) = "1", and the block's end index is matchingBrace
     * + 1.
     */
    private HeaderContent readHeader(int start) throws SwiftException {
        // Rejects a start past the input or a block that does not open with '{' (SWT211) before
        // any colon search is made.
        if (start >= swiftInput.getLength() || swiftInput.getByte(start) != '{') {
            throwFatalParseExceptionFormatted("SWT211", start);
        }
        int colonIndex = swiftInput.findChar(':', start, swiftInput.getEndIndex());
        String identifierStr = swiftInput.getString(start + 1, colonIndex - start - 1);
        // The brace search starts from the colon; a result of -1 means no closing brace was found
        // and is reported as SWT206 at the block start.
        int matchingBrace = swiftInput.findMatchingBrace(colonIndex);

        if (matchingBrace == -1) {
            throwFatalParseExceptionFormatted("SWT206", start);
        }
        HeaderContent headerBlock = new HeaderContent(swiftInput, start, matchingBrace + 1, identifierStr);
        return headerBlock;
    }

    /**
     * The text block must open with "{4:" and close with CR LF "-}". Content is taken from start +
     * 5, skipping "{4:" and the CR LF after it, up to the CR LF of the terminator, and the
     * returned offset is endIndex + 4. Example: a block at 100 whose "\r\n-}" is found at 200
     * gives content 105 to 200 and returns 204.
     */
    int readUserMessageTextBlock(int start) throws SwiftException {
        if (swiftInput.isSequenceMatch(start, "{4:")) {
            int endIndex = swiftInput.findCharSequence(start + 3, "\r\n-}");
            // When the CR LF terminator is missing, a second search for an LF-only terminator only
            // chooses the error: SWT207A if a bare "\n-}" exists, SWT207 if no terminator exists
            // at all.
            if (endIndex == -1) {
                endIndex = swiftInput.findCharSequence(start + 3, "\n-}");
                if (endIndex != -1) {
                    throwFatalParseExceptionFormatted("SWT207A", start);
                } else {
                    throwFatalParseExceptionFormatted("SWT207", start);
                }
            }
            textContent = new UserTextContent(swiftInput, start + 5, endIndex, getExceptionHandler());
            int end = endIndex + "\r\n-}".length();
            return end;
        } else {
            // Any block other than {4: at this offset is fatal SWT208.
            throwFatalParseExceptionFormatted("SWT208", start);
        }
        return -1;
    }

    @Override
    public DataObject parseHeader(DataObject header) throws TransformException {
        if (basicHeaderContent == null) {
            SwiftParseException ex = SwiftResource.createSwiftParseExceptionFormatted("SWT201A");
            ex.setLine(1, 1);
            throw ex;
        }
        parseBasicHeaderSection(header, basicHeaderContent);

        if (applicationHeaderContent != null) {
            // A Service message must not carry an application header (SWT203 at its start); other
            // types parse it, and when it is missing and required the fatal SWT201C is raised at
            // the end of the basic header.
            if (swiftMessageType == SwiftMessageType.Service) {
                throwParseExceptionFormatted("SWT203", applicationHeaderContent.getStartIndex());
            } else {
                parseApplicationHeaderSection(header, applicationHeaderContent);
            }
        } else if (isApplicationHeaderRequired()) {
            throwFatalParseExceptionFormatted("SWT201C", basicHeaderContent != null ? basicHeaderContent.getEndIndex() : 1);
        }
        if (userHeaderContent != null) {
            // The header/trailer type check from readHeaders is repeated here, reporting SWT360 at
            // the user header's start.
            if (SwiftHeaderTrailerType.GCC_RTGS_PAYMENT_MESSAGE_HEADER == swiftHeaderTrailerType) {
                parseUserHeaderSection(header, userHeaderContent);
            } else {
                throwParseExceptionFormatted("SWT360", userHeaderContent.getStartIndex());
            }
        }
        return header;
    }

    /**
     * Reads 15 fixed characters in sequence: application ID (1), service ID (2) and logical
     * terminal (12), for example "F01" followed by a 12-character terminal address. Each value is
     * checked, stored in fields 0 to 2 of a new element added to section 0, and located. Any
     * characters left over are reported by assertEmpty as SWT214.
     */
    private void parseBasicHeaderSection(DataObject header, HeaderContent basicHeaderContent) throws FieldNotFoundException,
            FieldTypeMismatchException, SwiftException {
        DataObjectSection basicHeaderSection = header.getSection(0);
        DataObject basicHeaderDataObject = basicHeaderSection.createElement();
        basicHeaderSection.addElement(basicHeaderDataObject);
        FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(basicHeaderContent, saveLocationInfo);
        String value;
        // Application Id
        value = fixedLengthFieldTokenizer.nextFieldMax(1);
        // Only F, A or L is accepted; the length check also rejects a value shorter than the one
        // character requested.
        if (value.length() != 1 || !CharSet.charSetA.isValid(value) || !(value.equals("F") || value.equals("A") || value.equals("L"))) {
            throwParseExceptionFormatted("SWT251", basicHeaderDataObject, 0, fixedLengthFieldTokenizer.getPreviousIndex(), new Object[] { value });
        }
        basicHeaderDataObject.setField(0, value);
        saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 0);

        // Service Id
        value = fixedLengthFieldTokenizer.nextFieldMax(2);
        // Two digits are required, and a user message additionally requires exactly "01", while
        // other message types accept any two digits.
        if (value.length() != 2 || !CharSet.charSetN.isValid(value) || (isUserMessage() && !value.equals("01"))) {
            throwParseExceptionFormatted("SWT252", basicHeaderDataObject, 1, fixedLengthFieldTokenizer.getPreviousIndex(), new Object[] { value });
        }
        basicHeaderDataObject.setField(1, value);
        saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 1);

        // Logical Terminal
        value = fixedLengthFieldTokenizer.nextFieldMax(12);

        basicHeaderDataObject.setField(2, value);
        // The 12-character terminal is checked only through isValidBICCode, with no separate
        // length or format test here.
        if (!SwiftFunctions.isValidBICCode(value)) {
            throwParseExceptionFormatted("SWT253", basicHeaderDataObject, 2, fixedLengthFieldTokenizer.getPreviousIndex(), new Object[] { value });
        }
        saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 2);

        assertEmpty(fixedLengthFieldTokenizer);
    }

    /**
     * Reads direction (1), message type (3), destination address (12) and, for user messages only,
     * priority (1), so the content is 17 characters for user messages and 16 otherwise, for
     * example "I103" followed by a 12-character address and "N". Values go into fields 0 to 3 of a
     * new element added to section 1, and leftover characters give SWT214.
     */
    private void parseApplicationHeaderSection(DataObject header, HeaderContent applicationHeaderContent) throws FieldNotFoundException,
            FieldTypeMismatchException, TransformException {
        DataObjectSection applicationHeaderSection = header.getSection(1);
        DataObject applicationHeaderDataObject = applicationHeaderSection.createElement();
        applicationHeaderSection.addElement(applicationHeaderDataObject);
        FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(applicationHeaderContent);
        String value;
        value = fixedLengthFieldTokenizer.nextFieldMax(1);
        if (value.length() != 1 || !CharSet.charSetA.isValid(value) || !(value.equals("I") || value.equals("O"))) {
            throwParseExceptionFormatted("SWT256C", applicationHeaderDataObject, 0, fixedLengthFieldTokenizer.getPreviousIndex(), new Object[] { value });
        }
        applicationHeaderDataObject.setField(0, value);
        saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 0);

        // Message Type
        value = fixedLengthFieldTokenizer.nextFieldMax(3);
        // The same code, SWT257, covers both a non-numeric value and a number that
        // isCorrectMessageType rejects for the current message kind.
        if (value.length() != 3 || !CharSet.charSetN.isValid(value)) {
            throwParseExceptionFormatted("SWT257", applicationHeaderDataObject, 1, fixedLengthFieldTokenizer.getPreviousIndex(), new Object[] { value });
        } else if (!isCorrectMessageType(isUserMessage(), value)) {
            throwParseExceptionFormatted("SWT257", applicationHeaderDataObject, 1, fixedLengthFieldTokenizer.getPreviousIndex(), new Object[] { value });
        }
        applicationHeaderDataObject.setField(1, value);
        saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 1);

        // Destination Address
        value = fixedLengthFieldTokenizer.nextFieldMax(12);
        // Format 4!a2!a2!c4!c means 4 letters, 2 letters, 2 alphanumerics and 4 alphanumerics, 12
        // characters in all. A value that passes the format must also pass isValidBICCode, and
        // both failures are reported as SWT258.
        if (value.length() != 12 || !SwiftFormatVerifier.verifyFormat(value, "4!a2!a2!c4!c")) {
            throwParseExceptionFormatted("SWT258", applicationHeaderDataObject, 2, fixedLengthFieldTokenizer.getPreviousIndex(), new Object[] { value });
        } else if (!SwiftFunctions.isValidBICCode(value)) {
            throwParseExceptionFormatted("SWT258", applicationHeaderDataObject, 2, fixedLengthFieldTokenizer.getPreviousIndex(), new Object[] { value });
        } 
        applicationHeaderDataObject.setField(2, value);
        saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 2);

        // Message Priority
        if (isUserMessage()) {
            value = fixedLengthFieldTokenizer.nextFieldMax(1);
             String priority = value;
            if (value.length() != 1 || !CharSet.charSetA.isValid(value) || "UN".indexOf(value.charAt(0)) == -1)
                throwParseExceptionFormatted("SWT259", applicationHeaderDataObject, 3, fixedLengthFieldTokenizer.getPreviousIndex(), new Object[] { value });
            applicationHeaderDataObject.setField(3, value);
            saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 3);
        }
        assertEmpty(fixedLengthFieldTokenizer);
    }

    /**
     * Splits the user header into tagged fields and accepts tags 108, 121 and 113 in any order,
     * each at most once, into fields 0, 1 and 2 of a new element in section 2. The element is
     * added before tokenizing, so a tokenizing failure (SWT269A) still leaves an empty element in
     * the section.
     */
    private void parseUserHeaderSection(DataObject header, HeaderContent userHeaderContent) throws SwiftException,
            FieldNotFoundException, FieldTypeMismatchException {
        DataObjectSection userHeaderSection = header.getSection(2);
        boolean isUnknownTagExists;
        DataObject userHeaderDataObject = userHeaderSection.createElement();
        userHeaderSection.addElement(userHeaderDataObject);

        int startOffset = userHeaderContent.getContentStartOffset();
        TaggedFieldTokenizer taggedFieldTokenizer = new TaggedFieldTokenizer(userHeaderContent, getExceptionHandler());
        TaggedFields taggedFields;
        boolean isTag108Exists;
        boolean isTag121Exists;
        boolean isTag113Exists;
        // The duplicate flags are assigned only after tokenizing succeeds. The catch block
        // returns, which keeps the loop from ever reading unassigned flags.
        try {
            taggedFields = taggedFieldTokenizer.getTaggedFields();
            isTag108Exists = false;
            isTag121Exists = false;
            isTag113Exists = false;
        } catch (SwiftException e) {
            throwParseExceptionFormatted("SWT269A", userHeaderDataObject, userHeaderContent.getContentStartOffset(), new Object[] { e.getMessage() });
            return;
        }

        while (taggedFields.hasNext()) {
            SystemFieldContent taggedField = taggedFields.next();
            isUnknownTagExists = false;
            String fieldTag = taggedField.getFieldTag();

            if (fieldTag.equals("108")) {
                // A repeated tag gives SWT169A and its value is not stored. A first occurrence
                // must be 1 to 16 characters of charSetX, otherwise SWT266.
                if (isTag108Exists) {
                    throwParseExceptionFormatted("SWT169A", userHeaderDataObject, 0, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTag108Exists = true;
                    String value = taggedField.getContentString();
                    if (value.length() < 1 || value.length() > 16 || !CharSet.charSetX.isValid(value)) {
                        throwParseExceptionFormatted("SWT266", userHeaderDataObject, 0, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    userHeaderDataObject.setField(0, value);
                    saveLocationInfo(taggedField, userHeaderDataObject, 0);
                }

            } else if (fieldTag.equals("121")) {
                // Tag 121 must match 36!x, exactly 36 characters of the x set. Its error carries
                // the tag, a field label and the value.
                if (isTag121Exists) {
                    throwParseExceptionFormatted("SWT169A", userHeaderDataObject, 1, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTag121Exists = true;
                    String value = taggedField.getContentString();
                    if (!SwiftFormatVerifier.verifyFormat(value, "36!x")) {
                        throwParseExceptionFormatted("SWT267A", userHeaderDataObject, 1, taggedField.getContentStartOffset(), new Object[] { taggedFields.getCurrent().getFieldTag(),
                                "Unique End-To-End Transaction Reference", value });

                    }
                    userHeaderDataObject.setField(1, value);
                    saveLocationInfo(taggedField, userHeaderDataObject, 1);
                }

            } else if (fieldTag.equals("113")) {
                // Tag 113 must be exactly 4 characters of charSetX, otherwise SWT265.
                if (isTag113Exists) {
                    throwParseExceptionFormatted("SWT169A", userHeaderDataObject, 2, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTag113Exists = true;
                    String value = taggedField.getContentString();
                    if (value.length() != 4 || !CharSet.charSetX.isValid(value)) {
                        throwParseExceptionFormatted("SWT265", userHeaderDataObject, 2, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    userHeaderDataObject.setField(2, value);
                    saveLocationInfo(taggedField, userHeaderDataObject, 2);
                }

            }else {
                isUnknownTagExists = true;
            }

            // Any tag other than the three above is reported as SWT269B at its content start.
            if (isUnknownTagExists) {
                throwParseExceptionFormatted("SWT269B", userHeaderDataObject, taggedFields.getCurrent().getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
            }
        }

    }

    private void handleUserHeaderTag(TaggedFields taggedFields, DataObject userHeaderDataObject, String fieldName, String tag, String format) throws SwiftException {
        if (taggedFields.isNext(tag)) {
            SystemFieldContent tagValue = taggedFields.next();
            String value = tagValue.getContentString();
            int fieldIndex = userHeaderDataObject.getMetaInfo().getFieldIndexIfExists(fieldName);
            if (fieldIndex != -1) {
                if (!SwiftFormatVerifier.verifyFormat(value, format)) {
                    throwParseExceptionFormatted("SWT267A", userHeaderDataObject, fieldIndex, tagValue.getContentStartOffset(), new Object[] { tag, fieldName, value });
                }
                userHeaderDataObject.setField(fieldIndex, value);
                saveLocationInfo(tagValue, userHeaderDataObject, fieldIndex);
            }
        }
    }

    /**
     * Returns the basic, application and user header blocks in that fixed order. Entries are null
     * for blocks that were absent or not yet read.
     */
    public HeaderContent[] getHeaderContent() {
        return new HeaderContent[] { basicHeaderContent, applicationHeaderContent, userHeaderContent };
    }

    private void assertEmpty(FixedLengthFieldTokenizer fixedLengthFieldTokenizer) throws SwiftException {
        // The leftover text is passed as the message argument, with no data object attached.
        if (!fixedLengthFieldTokenizer.isEmpty()) {
            throwParseExceptionFormatted("SWT214", null, fixedLengthFieldTokenizer.getCurrentOffset(), new Object[] { fixedLengthFieldTokenizer.getRemainingString() });
        }
    }

    /**
     * Used only when the saveLocationInfo flag is set. The span runs from the tokenizer's previous
     * index, where the last field began, to its current index, where it ended, and swiftInput
     * converts the span into a locator stored under fieldIndex.
     */
    private void saveLocationInfo(FixedLengthFieldTokenizer fixedLengthFieldTokenizer, DataObject basicHeaderDataObject, int fieldIndex) {
        if (saveLocationInfo) {
            int startOffset = fixedLengthFieldTokenizer.getPreviousIndex();
            int endOffset = fixedLengthFieldTokenizer.getCurrentIndex();
            LocatorImpl locator = swiftInput.getLocation(startOffset, endOffset);
            basicHeaderDataObject.getLocationInfo().setFieldLocation(fieldIndex, locator);
        }
    }

    /**
     * This version is for tagged fields and takes its span from the tag's content start and end
     * offsets instead of tokenizer indexes.
     */
    private void saveLocationInfo(SystemFieldContent tagValue, DataObject userHeaderDataObject, int fieldIndex) {
        if (saveLocationInfo) {
            int startOffset = tagValue.getContentStartOffset();
            int endOffset = tagValue.getContentEndOffset();
            LocatorImpl locator = swiftInput.getLocation(startOffset, endOffset);
            userHeaderDataObject.getLocationInfo().setFieldLocation(fieldIndex, locator);
        }
    }

    /**
     * Parses the tagged trailer block of a user message into the trailer data object.
     */
    @Override
    public DataObject parseTrailer(DataObject trailer) throws TransformException {
        // Non-user messages never have their trailer parsed, even when readTrailer stored one; the
        // trailer object is returned either filled or unchanged.
        if (gccrtgsTrailer != null && isUserMessage()) {
            parseGCCRTGSTrailerContent(trailer, gccrtgsTrailer);
        }
        return trailer;
    }

    /**
     * Maps ten tags to fixed trailer fields: MAC 0, PAC 1, CHK 2, SYS 3, TNG 4, PDE 5, DLM 6, PDM
     * 7, MRF 8, SGN 9. A repeated tag gives SWT169A. Each first occurrence is checked by its own
     * TagValidation method, with codes SWT270 through SWT278, while SGN is checked by length and
     * character set (SWT280).
     */
    private void parseGCCRTGSTrailerContent(DataObject trailer, TrailerContent gccrtgsTrailer) throws SwiftException,
            FieldNotFoundException, FieldTypeMismatchException {

        TaggedFieldTokenizer taggedFieldTokenizer = new TaggedFieldTokenizer(gccrtgsTrailer, getExceptionHandler());
        TaggedFields taggedFields;
        boolean isTagMACExists;
        boolean isTagPACExists;
        boolean isTagCHKExists;
        boolean isTagSYSExists;
        boolean isTagTNGExists;
        boolean isTagPDEExists;
        boolean isTagDLMExists;
        boolean isTagPDMExists;
        boolean isTagMRFExists;
        boolean isTagSGNExists;
        // Flags are set only after tokenizing succeeds. A failure is reported as SWT280A at the
        // trailer's content start and ends parsing with the trailer unchanged.
        try {
            taggedFields = taggedFieldTokenizer.getTaggedFields();
            isTagMACExists = false;
            isTagPACExists = false;
            isTagCHKExists = false;
            isTagSYSExists = false;
            isTagTNGExists = false;
            isTagPDEExists = false;
            isTagDLMExists = false;
            isTagPDMExists = false;
            isTagMRFExists = false;
            isTagSGNExists = false;
        } catch (SwiftException e) {
            throwParseExceptionFormatted("SWT280A", trailer, 0, gccrtgsTrailer.getContentStartOffset(), new Object[] { e.getMessage() });
            return;
        }

        while (taggedFields.hasNext()) {
            SystemFieldContent taggedField = taggedFields.next();
            boolean isUnknownTagExists = false;

            String fieldTag = taggedField.getFieldTag();

            if (fieldTag.equals("MAC")) {
                if (isTagMACExists) {
                    throwParseExceptionFormatted("SWT169A", trailer, 0, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTagMACExists = true;
                    String value = taggedField.getContentString();
                    if (!TagValidation.validateMACTag(value)) {
                        throwParseExceptionFormatted("SWT270", trailer, 0, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    trailer.setField(0, value);
                    saveLocationInfo(taggedField, trailer, 0);
                }
            } else if (fieldTag.equals("PAC")) {
                if (isTagPACExists) {
                    throwParseExceptionFormatted("SWT169A", trailer, 1, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTagPACExists = true;
                    String value = taggedField.getContentString();
                    if (!TagValidation.validatePACTag(value)) {
                        throwParseExceptionFormatted("SWT271", trailer, 1, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    trailer.setField(1, value);
                    saveLocationInfo(taggedField, trailer, 1);
                }
            } else if (fieldTag.equals("CHK")) {
                if (isTagCHKExists) {
                    throwParseExceptionFormatted("SWT169A", trailer, 2, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTagCHKExists = true;
                    String value = taggedField.getContentString();
                    if (!TagValidation.validateCHKTag(value)) {
                        throwParseExceptionFormatted("SWT272", trailer, 2, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    trailer.setField(2, value);
                    saveLocationInfo(taggedField, trailer, 2);
                }
            } else if (fieldTag.equals("SYS")) {
                if (isTagSYSExists) {
                    throwParseExceptionFormatted("SWT169A", trailer, 3, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTagSYSExists = true;
                    String value = taggedField.getContentString();
                    if (!TagValidation.verifySYSTagValue(value)) {
                        throwParseExceptionFormatted("SWT273", trailer, 3, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    trailer.setField(3, value);
                    saveLocationInfo(taggedField, trailer, 3);
                }
            } else if (fieldTag.equals("TNG")) {
                if (isTagTNGExists) {
                    throwParseExceptionFormatted("SWT169A", trailer, 4, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTagTNGExists = true;
                    String value = taggedField.getContentString();
                    if (!TagValidation.validateTNGTag(value)) {
                        throwParseExceptionFormatted("SWT274", trailer, 4, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    trailer.setField(4, value);
                    saveLocationInfo(taggedField, trailer, 4);
                }
            } else if (fieldTag.equals("PDE")) {
                if (isTagPDEExists) {
                    throwParseExceptionFormatted("SWT169A", trailer, 5, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTagPDEExists = true;
                    String value = taggedField.getContentString();
                    if (!TagValidation.validatePDETag(value)) {
                        throwParseExceptionFormatted("SWT275", trailer, 5, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    // If field 5 already holds a value, the new one is appended after a comma, so
                    // "A" then "B" gives "A,B"; otherwise the value is set directly.
                    if (!trailer.isNull(5)) {
                        String prevval = (String) trailer.getField(5);
                        trailer.setField(5, prevval + "," + value);
                    } else {
                        trailer.setField(5, value);
                    }
                    saveLocationInfo(taggedField, trailer, 5);
                }
            } else if (fieldTag.equals("DLM")) {
                if (isTagDLMExists) {
                    throwParseExceptionFormatted("SWT169A", trailer, 6, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTagDLMExists = true;
                    String value = taggedField.getContentString();
                    if (!TagValidation.validateDLMTag(value)) {
                        throwParseExceptionFormatted("SWT276", trailer, 6, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    trailer.setField(6, value);
                    saveLocationInfo(taggedField, trailer, 6);
                }
            } else if (fieldTag.equals("PDM")) {
                if (isTagPDMExists) {
                    throwParseExceptionFormatted("SWT169A", trailer, 7, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTagPDMExists = true;
                    String value = taggedField.getContentString();
                    if (!TagValidation.verifyPDMTagValue(value)) {
                        throwParseExceptionFormatted("SWT277", trailer, 7, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    // Same accumulation for field 7: an existing value gets the new one appended
                    // after a comma.
                    if (!trailer.isNull(7)) {
                        String prevval = (String) trailer.getField(7);
                        trailer.setField(7, prevval + "," + value);
                    } else {
                        trailer.setField(7, value);
                    }
                    saveLocationInfo(taggedField, trailer, 7);
                }
            } else if (fieldTag.equals("MRF")) {
                if (isTagMRFExists) {
                    throwParseExceptionFormatted("SWT169A", trailer, 8, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTagMRFExists = true;
                    String value = taggedField.getContentString();
                    if (!TagValidation.verifyMRFTagValue(value)) {
                        throwParseExceptionFormatted("SWT278", trailer, 8, taggedField.getContentStartOffset(), new Object[] { value });
                    }
                    trailer.setField(8, value);
                    saveLocationInfo(taggedField, trailer, 8);
                }
            }else if (fieldTag.equals("SGN")) {
                if (isTagSGNExists) {
                    throwParseExceptionFormatted("SWT169A", trailer, 9, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                } else {
                    isTagSGNExists = true;
                    String value = taggedField.getContentString();
                    // SGN allows up to 500 characters from charSetZWithCRLF, so line breaks are
                    // accepted; there is no lower bound, so an empty value passes the length test.
                    if (value.length() > 500 || !CharSet.charSetZWithCRLF.isValid(value))
                        throwParseExceptionFormatted("SWT280", trailer, 9, taggedField.getContentStartOffset(), new Object[] { value });
                    trailer.setField(9, value);
                    saveLocationInfo(taggedField, trailer, 9);
                }
            } else {
                isUnknownTagExists = true;
            }

            // An unrecognised trailer tag is reported with SWT279 and then SWT280B, both at the
            // tag's content start.
            if (isUnknownTagExists) {
                throwParseExceptionFormatted("SWT279", trailer, taggedFields.getCurrent().getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
                throwParseExceptionFormatted("SWT280B", trailer, taggedFields.getCurrent().getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
            }
        }

    }

    private boolean isUserMessage() {
        return swiftMessageType == SwiftMessageType.User;
    }

    /**
     * True for every message type except Service, User included.
     */
    private boolean isApplicationHeaderRequired() {
        return swiftMessageType != SwiftMessageType.Service;
    }
}
