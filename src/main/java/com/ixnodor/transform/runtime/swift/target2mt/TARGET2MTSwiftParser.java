/*
 * Reads a message made of brace-delimited blocks and turns its headers and trailer into DataObject
 * sections. readBlocks runs first and locates each block in swiftInput: block 1, an optional block
 * 2, an optional block 3, a text block 4 and an optional trailer block 5. It keeps the header and
 * trailer spans in fields and the text block in the inherited textContent. parseHeader and
 * parseTrailer later read those fields and validate every fixed-width or tagged value, and they
 * record the source location of each value when saveLocationInfo is set. The header/trailer type
 * chosen at construction selects the input or output layout for block 2, the block 3 tags and the
 * trailer tags, and the message type decides how block 4 is found and which priority codes are
 * accepted.
 */
package com.ixnodor.transform.runtime.swift.target2mt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.LocatorImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.FormatFunctions;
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
import com.ixnodor.transform.runtime.swift.SystemTextContent;
import com.ixnodor.transform.runtime.swift.TagValidation;
import com.ixnodor.transform.runtime.swift.TaggedFieldTokenizer;
import com.ixnodor.transform.runtime.swift.TaggedFields;
import com.ixnodor.transform.runtime.swift.TrailerContent;
import com.ixnodor.transform.runtime.swift.UserTextContent;
import com.ixnodor.transform.util.StringUtils;

/**
 * Both constructor arguments are fixed for the parser's lifetime, while the header and trailer
 * spans are refilled on each readBlocks call.
 */
public class TARGET2MTSwiftParser extends AbstractSwiftMessageParser {

	/**
	 * Drives isUserMessage, isSystemMessage and the Service checks, which decide how block 4 is
	 * delimited and whether blocks 2 and 4 may be missing.
	 */
	final private SwiftMessageType swiftMessageType;
	/**
	 * Only TARGET2_MT_INPUT_HEADER and TARGET2_MT_OUTPUT_HEADER get application header, user
	 * header or trailer parsing; any other value makes a block 3 fatal.
	 */
	final private SwiftHeaderTrailerType swiftHeaderTrailerType;

	/**
	 * Spans of blocks 1, 2 and 3 as found by readHeaders; parseHeader reads them, so they stay
	 * null until readBlocks has run.
	 */
	HeaderContent basicHeaderContent;
	HeaderContent applicationHeaderContent;
	HeaderContent userHeaderContent;

	/**
	 * Span of block 5, or null when readTrailer found nothing; parseTrailer skips trailer parsing
	 * while it is null.
	 */
	TrailerContent target2mtTrailer;

	/**
	 * Set to 'I' or 'O' by parseApplicationHeaderSection, matching the layout used for block 2.
	 */
	private char inputOutputIdentifier;

	public TARGET2MTSwiftParser(SwiftHeaderTrailerType swiftHeaderTrailerType,
			SwiftMessageType swiftMessageType) {
		this.swiftHeaderTrailerType = swiftHeaderTrailerType;
		this.swiftMessageType = swiftMessageType;
	}

	/**
	 * Order matters: headers, then text, then trailer, each step starting at the offset the
	 * previous one returned, so assertCompleted sees the position just past the last block read.
	 */
	@Override
	protected void readBlocks(int start) throws SwiftException {
		int nextOffset;

		nextOffset = readHeaders(start);

		// User messages must have a CRLF-terminated block 4 (readUserMessageTextBlock reports
		// SWT208 if it is absent). Other types read block 4 only if it is present, and only a
		// Service message may omit it without SWT208.
		if (isUserMessage()) {
			nextOffset = readUserMessageTextBlock(nextOffset);
		} else if (swiftInput.isSequenceMatch(nextOffset, "{4:")) {
			nextOffset = readSystemMessageTextBlock(nextOffset);
		} else {
			if (isMessageContainsBlock4()) {
				throwFatalParseExceptionFormatted("SWT208", nextOffset);
			}
		}

		// The trailer is optional; without "{5:" the offset is passed to assertCompleted
		// unchanged.
		if (swiftInput.isSequenceMatch(nextOffset, "{5:")) {
			nextOffset = readTrailer(nextOffset);
		}

		assertCompleted(nextOffset); // Required
	}

	/**
	 * Clears the previous trailer first, so a message without block 5 does not reuse the last
	 * message's trailer in parseTrailer. The trailer span is bounded by the input end index, and
	 * its own end index becomes the next offset.
	 */
	private int readTrailer(int nextOffset) {
		target2mtTrailer = null;
		if (swiftInput.hasMore(nextOffset)) {
			target2mtTrailer = new TrailerContent(swiftInput, nextOffset,
					swiftInput.getEndIndex());
			nextOffset = target2mtTrailer.getEndIndex();
		}
		return nextOffset;
	}

	/**
	 * Block 1 is mandatory (SWT201A). Block 2 is mandatory unless the message is a Service message
	 * (SWT201C). Block 3 is accepted only for the two TARGET2 header types and raises SWT360
	 * otherwise. Returns the offset just past the last header read.
	 */
	int readHeaders(int start) throws SwiftException {
		int nextOffset = start;

		if (!swiftInput.isSequenceMatch(nextOffset, "{1:")) {
			throwFatalParseExceptionFormatted("SWT201A", nextOffset);
		}

		basicHeaderContent = readHeader(nextOffset);
		nextOffset = basicHeaderContent.getEndIndex();

		if (swiftInput.isSequenceMatch(nextOffset, "{2:")) {
			applicationHeaderContent = readHeader(nextOffset);
			nextOffset = applicationHeaderContent.getEndIndex();
		} else if (isApplicationHeaderRequired()) {
			throwFatalParseExceptionFormatted("SWT201C", nextOffset);
		}
		// Reset so that parseHeader does not process a user header left over from an earlier
		// message when this one has no block 3.
		userHeaderContent = null;

		if (swiftInput.isSequenceMatch(nextOffset, "{3:")) {

			if (SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER != swiftHeaderTrailerType
					&& SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER != swiftHeaderTrailerType) {
				throwFatalParseExceptionFormatted("SWT360", nextOffset);
			} else {
				userHeaderContent = readHeader(nextOffset);
				nextOffset = userHeaderContent.getEndIndex();
			}

		}

		return nextOffset;
	}

	/**
	 * The identifier is the text between the brace and the first colon; for input starting
	 * "{2:I..." it is "2". The block ends at the brace matching the one found from the colon, and
	 * the HeaderContent spans from the opening brace through that closing brace, since its end
	 * index is exclusive.
	 */
	private HeaderContent readHeader(int start) throws SwiftException {

		//
		// Look for the opening brace.
		//
		if (start >= swiftInput.getLength()
				|| swiftInput.getByte(start) != '{') {
			throwFatalParseExceptionFormatted("SWT211", start);
		}

		//
		// Set identifierStr to the text between the opening brace and the
		// first colon after the brace.
		//

		// TODO2: Consider allowing space between tag and colon
		int colonIndex = swiftInput.findChar(':', start, swiftInput
				.getEndIndex()); // start index of the colon.

		// Start index of identifier String is start + 1 = opening brace index
		// + 1
		String identifierStr = swiftInput.getString(start + 1, colonIndex
				- start - 1);

		// The search for the closing brace starts at the colon, so the identifier text is never
		// scanned for braces.
		int matchingBrace = swiftInput.findMatchingBrace(colonIndex);

		if (matchingBrace == -1) {
			throwFatalParseExceptionFormatted("SWT206", start);
		}

		// matchingBrace + 1 makes the end exclusive, so getEndIndex returns the offset of the next
		// block's opening brace.
		HeaderContent headerBlock = new HeaderContent(swiftInput, start,
				matchingBrace + 1, identifierStr);

		return headerBlock;

	}

	/**
	 * A user text block must end with CR LF, '-' and '}'. If only a bare LF form is found, SWT207A
	 * is reported so that terminator can be told apart from a missing one (SWT207).
	 */
	int readUserMessageTextBlock(int start) throws SwiftException {

		if (swiftInput.isSequenceMatch(start, "{4:")) {
			int endIndex = swiftInput.findCharSequence(start + 3, "\r\n-}");

			if (endIndex == -1) {
				endIndex = swiftInput.findCharSequence(start + 3, "\n-}");

				if (endIndex != -1) {
					// TODO: Test for this case.
					throwFatalParseExceptionFormatted("SWT207A", start);
				} else {
					throwFatalParseExceptionFormatted("SWT207", start);
				}
			}

			// Content starts five characters after the brace, skipping "{4:" and the two
			// characters that follow it, and ends where the terminator begins. If "{4:" is at 100
			// and the terminator at 200, the content is 105 to 200 and the method returns 204.
			textContent = new UserTextContent(swiftInput, start + 5, endIndex,
					getExceptionHandler());
			// Adds the four-character terminator length so the returned offset points just past
			// the closing brace.
			int end = endIndex + "\r\n-}".length();

			return end;
		} else {
			throwFatalParseExceptionFormatted("SWT208", start);
		}

		return -1; // Will not happen.
	}

	/**
	 * A non-user text block is delimited by brace matching instead of the CRLF terminator, and its
	 * content span includes both braces, so the text content's end index is the next offset.
	 */
	int readSystemMessageTextBlock(int start) throws SwiftException {

		if (swiftInput.isSequenceMatch(start, "{4:")) {
			int matchingBrace = swiftInput.findMatchingBrace(start + 1);

			if (matchingBrace == -1) {
				throwFatalParseExceptionFormatted("SWT209", start);
			}

			textContent = new SystemTextContent(swiftInput, start,
					matchingBrace + 1, getExceptionHandler());

			return textContent.getEndIndex();
		} else {
			throwFatalParseExceptionFormatted("SWT210", start);
		}

		return -1; // Will not happen.
	}

	/**
	 * readBlocks must already have run, because this method only reads the spans it stored.
	 * Section 0 gets the basic header, section 1 the application header and section 2 the user
	 * header; absent blocks 2 and 3 leave their sections without an element.
	 */
	public DataObject parseHeader(DataObject header) throws TransformException {

		if (basicHeaderContent == null) {
			SwiftParseException ex = SwiftResource
					.createSwiftParseExceptionFormatted("SWT201A");
			ex.setLine(1, 1);
			throw ex;
		}
		parseBasicHeaderSection(header, basicHeaderContent);

		if (applicationHeaderContent != null) {
			parseApplicationHeaderSection(header, applicationHeaderContent);
		}

		if (userHeaderContent != null) {
			parseUserHeaderSection(header, userHeaderContent);
		}

		return header;
	}

	/**
	 * Splits block 1 into five fixed-width fields of 1, 2, 12, 4 and 6 characters (25 in total),
	 * validates each and stores it at indices 0 to 4. assertEmpty then rejects any characters left
	 * over. This is the only tokenizer built with the saveLocationInfo flag.
	 */
	private void parseBasicHeaderSection(DataObject header,
			HeaderContent basicHeaderContent) throws FieldNotFoundException,
			FieldTypeMismatchException, SwiftException {

		DataObjectSection basicHeaderSection = header.getSection(0);
		DataObject basicHeaderDataObject = basicHeaderSection.createElement();
		basicHeaderSection.addElement(basicHeaderDataObject);

		FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(
				basicHeaderContent, saveLocationInfo);

		String value = fixedLengthFieldTokenizer.nextFieldMax(1);

	
			// Only the exact value "F" passes; an empty or longer result fails the length test
			// first.
			if (value.length() != 1 || !CharSet.charSetA.isValid(value)
					|| !value.equals("F")) {
				throwParseExceptionFormatted("SWT251",
						basicHeaderDataObject, 0, fixedLengthFieldTokenizer
								.getPreviousIndex(), new Object[] { value });
			}
        
		basicHeaderDataObject.setField(0, value);
		saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 0);

		value = fixedLengthFieldTokenizer.nextFieldMax(2);
		// Exactly two characters from charSetN; a shorter final chunk fails the length test.
		if (value.length() != 2 || !CharSet.charSetN.isValid(value)) {
			throwParseExceptionFormatted("SWT252", basicHeaderDataObject,
					1, fixedLengthFieldTokenizer.getPreviousIndex(),
					new Object[] { value });
		}
		basicHeaderDataObject.setField(1, value);
		saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 1);

		value = fixedLengthFieldTokenizer.nextFieldMax(12);
		// This field is stored before it is validated, unlike the other basic header fields, and
		// the check is delegated entirely to isValidBICCode.
		basicHeaderDataObject.setField(2, value);
		if (!SwiftFunctions.isValidBICCode(value)) {
			throwParseExceptionFormatted("SWT253", basicHeaderDataObject,
					2, fixedLengthFieldTokenizer.getPreviousIndex(),
					new Object[] { value });
		}
		saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 2);

		value = fixedLengthFieldTokenizer.nextFieldMax(4);
		// Four characters that are either all from charSetN or exactly four spaces. "0001" and "
		// " pass, while "12 4" fails because it mixes digits and spaces.
		if (value.length() != 4
				|| !(value.equals("    ") || CharSet.charSetN.isValid(value))) {
			throwParseExceptionFormatted("SWT254", basicHeaderDataObject,
					3, fixedLengthFieldTokenizer.getPreviousIndex(),
					new Object[] { value });
		}
		basicHeaderDataObject.setField(3, value);
		saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 3);

		value = fixedLengthFieldTokenizer.nextFieldMax(6);
		// Same rule with six characters: charSetN only, or exactly six spaces.
		if (value.length() != 6
				|| !(value.equals("      ") || CharSet.charSetN.isValid(value))) {
			throwParseExceptionFormatted("SWT255", basicHeaderDataObject,
					4, fixedLengthFieldTokenizer.getPreviousIndex(),
					new Object[] { value });
		}
		basicHeaderDataObject.setField(4, value);
		saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 4);

		assertEmpty(fixedLengthFieldTokenizer);

	}

	/**
	 * Section 1 is filled only for the two TARGET2 header types; any other type leaves it empty
	 * and inputOutputIdentifier unchanged.
	 */
	private void parseApplicationHeaderSection(DataObject header,
			HeaderContent applicationHeaderContent)
			throws FieldNotFoundException, FieldTypeMismatchException,
			TransformException {

		if (swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER) {
			parseApplicationHeaderInput(header, applicationHeaderContent, 1);
			inputOutputIdentifier = 'I';
		}

		else if (swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER) {
			parseApplicationHeaderOutput(header, applicationHeaderContent, 1);
			inputOutputIdentifier = 'O';
		}
	}

	/**
	 * The input layout is 'I', a three-digit message type, a 12-character address, then fields
	 * that depend on the message type. nextFieldMax(n) yields at most n characters, and the
	 * optional fields below treat an empty result as absent. Each value is stored at its fixed
	 * index and located immediately after it is read.
	 */
	private void parseApplicationHeaderInput(DataObject header,
			HeaderContent applicationHeaderContent, int sectionIndex)
			throws FieldNotFoundException, FieldTypeMismatchException,
			TransformException {

		DataObjectSection applicationHeaderSection = header
				.getSection(sectionIndex);
		DataObject applicationHeaderDataObject = applicationHeaderSection
				.createElement();
		applicationHeaderSection.addElement(applicationHeaderDataObject);

		FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(
				applicationHeaderContent);

		// Parse Input/Output identifier
		String value = fixedLengthFieldTokenizer.nextFieldMax(1);
		if (value.length() != 1 || !CharSet.charSetA.isValid(value)
				|| !value.equals("I")) {

			throwParseExceptionFormatted("SWT256C", applicationHeaderDataObject, 0,
					fixedLengthFieldTokenizer.getPreviousIndex(),
					new Object[] { value });
		}
		applicationHeaderDataObject.setField(0, value); 
		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 0);

		value = fixedLengthFieldTokenizer.nextFieldMax(3); // MessageType
		if (value.length() != 3 || !CharSet.charSetN.isValid(value)) {
			throwParseExceptionFormatted("SWT257",
					applicationHeaderDataObject, 1, fixedLengthFieldTokenizer
							.getPreviousIndex(), new Object[] { value });
		}
		else 
		{
			// A well-formed three-digit type must also pass isCorrectMessageType with both the
			// user flag and the system flag, and either failure reports SWT257 like the format
			// error.
			if(!isCorrectMessageType(isUserMessage(), value) || !isCorrectMessageType(isSystemMessage(), value))
				throwParseExceptionFormatted("SWT257",
							applicationHeaderDataObject, 1, fixedLengthFieldTokenizer
									.getPreviousIndex(), new Object[] { value });
		}
		applicationHeaderDataObject.setField(1, value); 
		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 1);
		

		value = fixedLengthFieldTokenizer.nextFieldMax(12);
		// The address must be exactly 12 characters matching the pattern and must also pass
		// isValidBICCode; both failures report SWT258.
		if (value.length() != 12
				|| !SwiftFormatVerifier
						.verifyFormat(value, "4!a2!a2!c1!c3!c")) {
			throwParseExceptionFormatted("SWT258",
					applicationHeaderDataObject, 2, fixedLengthFieldTokenizer
							.getPreviousIndex(), new Object[] { value });
		} else {
			if (!SwiftFunctions.isValidBICCode(value)) {
				throwParseExceptionFormatted("SWT258",
						applicationHeaderDataObject, 2, fixedLengthFieldTokenizer
								.getPreviousIndex(), new Object[] { value });
			}
		}
		applicationHeaderDataObject.setField(2, value);
		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 2);
		
		// User messages require a priority of 'U' or 'N'. The next one-digit field is mandatory
		// when the priority is 'U' and optional otherwise, and an optional three-digit field
		// follows.
		if (isUserMessage()) {
			value = fixedLengthFieldTokenizer.nextFieldMax(1);
			String priority = value;
			if (value.length() != 1 || !CharSet.charSetC.isValid(value)
					|| "UN".indexOf(value.charAt(0)) == -1) {
				throwParseExceptionFormatted("SWT259",
						applicationHeaderDataObject, 3, fixedLengthFieldTokenizer
								.getPreviousIndex(), new Object[] { value });
			}
			applicationHeaderDataObject.setField(3, value);
			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 3);
			
			
			value = fixedLengthFieldTokenizer.nextFieldMax(1);
			// With priority "U", an empty next field means the header ended early, which raises
			// SWT260 before the general digit check.
			if (priority.equals("U") && StringUtils.isEmpty(value)) {
				throwParseExceptionFormatted("SWT260",
						applicationHeaderDataObject, 4, fixedLengthFieldTokenizer
								.getPreviousIndex(), new Object[] { value });
			}
			// A missing optional field leaves index 4 unset and records no location for it.
			if (!StringUtils.isEmpty(value)) { // Only validate non-empty values.
				if (value.length() != 1 || !CharSet.charSetN.isValid(value)) {
					throwParseExceptionFormatted("SWT260",
							applicationHeaderDataObject, 4,
							fixedLengthFieldTokenizer.getPreviousIndex(),
							new Object[] { value });
				}
				applicationHeaderDataObject.setField(4, value);
				saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 4);
			}

			// Same optional rule for the trailing three-digit field at index 5: absent leaves it
			// unset, present must be three charSetN characters.
			value = fixedLengthFieldTokenizer.nextFieldMax(3);
			if (!StringUtils.isEmpty(value)) {
				if (value.length() != 3 || !CharSet.charSetN.isValid(value)) {
					throwParseExceptionFormatted("SWT261",
							applicationHeaderDataObject, 5,
							fixedLengthFieldTokenizer.getPreviousIndex(),
							new Object[] { value });
				}
				applicationHeaderDataObject.setField(5, value);
				saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 5);
			}
			
		} else {
		
			// Non-user messages may end after the address; if a priority is present it must be
			// exactly "S".
			value = fixedLengthFieldTokenizer.nextFieldMax(1);
			String priority = value;
			if (!StringUtils.isEmpty(value)) {
				if (value.length() != 1 || !CharSet.charSetA.isValid(value)
						|| "S".indexOf(value.charAt(0)) == -1) {
					throwParseExceptionFormatted("SWT259",
							applicationHeaderDataObject, 3, fixedLengthFieldTokenizer
									.getPreviousIndex(), new Object[] { value });
				}
				applicationHeaderDataObject.setField(3, value);
				saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 3);
			}
			
		}

		// Any characters beyond the expected fields, for example a second priority character, are
		// reported as SWT214.
		assertEmpty(fixedLengthFieldTokenizer);

	}

	// Every validation flag value is currently accepted.
	public static boolean isValidationFlagAllowed(String value) {
		return true;
	}

	/**
	 * Walks the tagged fields of block 3 into section 2. Each tag may appear once, and a repeat
	 * raises SWT169A. The field index depends on the header type: input uses 103, 113, 108, 119,
	 * 111, 121 for indices 0 to 5; output uses 103, 113, 108 for 0 to 2, then 111, 121, 119, 115
	 * for 3 to 6. For input headers, tags 103 and 121 are required after the loop.
	 */
	private void parseUserHeaderSection(DataObject header,
			HeaderContent userHeaderContent) throws SwiftException,
			FieldNotFoundException, FieldTypeMismatchException {

		DataObjectSection userHeaderSection = header.getSection(2);
		DataObject userHeaderDataObject = userHeaderSection.createElement();
		userHeaderSection.addElement(userHeaderDataObject);

		// Kept so a tokenizing failure can be reported against the start of the block content when
		// no single tag is known.
		int userHeaderContentStartOffset = userHeaderContent.getContentStartOffset();

		TaggedFieldTokenizer taggedFieldTokenizer = new TaggedFieldTokenizer(
				userHeaderContent, getExceptionHandler());

		TaggedFields taggedFields;
		// One flag per tag gives the duplicate check; 103 and 121 are also read after the loop for
		// the required-tag check.
		boolean isTag103Exists = false, isTag113Exists = false, isTag108Exists = false, isTag119Exists = false, isTag111Exists = false, isTag121Exists = false, isTag115Exists = false;

		// If tokenizing fails, SWT269A carries the tokenizer's message and the method returns, so
		// no tag of the block is processed.
		try {
			taggedFields = taggedFieldTokenizer.getTaggedFields();
		} catch (SwiftException e) {
			throwParseExceptionFormatted("SWT269A", userHeaderDataObject,
					userHeaderContentStartOffset, new Object[] { e.getMessage() });
			return;
		}

		while (taggedFields.hasNext()) {

			SystemFieldContent taggedField = taggedFields.next();
			String fieldTag = taggedField.getFieldTag();

			String value;
			if (fieldTag.equals("103")) {
				// Service Code
				if (isTag103Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 0, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {

					isTag103Exists = true;

					value = taggedField.getContentString();
					// Exactly three charSetA characters; the error message includes the field name
					// taken from the metadata.
					if (value.length() != 3 || !CharSet.charSetA.isValid(value)) {
						throwParseExceptionFormatted("SWT269", userHeaderDataObject,
								0, taggedField.getContentStartOffset(),
								new Object[] { userHeaderDataObject
										.getFieldName(0), value });
					}
					userHeaderDataObject.setField(0, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 0);
				}
			}

			else if (fieldTag.equals("113")) {
				// Banking priority
				if (isTag113Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 1, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {

					isTag113Exists = true;

					value = taggedField.getContentString();
					// Exactly four charSetX characters.
					if (value.length() != 4 || !CharSet.charSetX.isValid(value)) {
						throwParseExceptionFormatted("SWT265", userHeaderDataObject,
								1, taggedField.getContentStartOffset(),
								new Object[] { value });
					}
					userHeaderDataObject.setField(1, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 1);
				}
			}

			else if (fieldTag.equals("108")) {
				// Message User Reference
				if (isTag108Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 2, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {

					isTag108Exists = true;

					value = taggedField.getContentString();
					// Between 1 and 16 charSetX characters; an empty value fails the lower bound.
					if (value.length() < 1 || value.length() > 16
							|| !CharSet.charSetX.isValid(value)) {
						throwParseExceptionFormatted("SWT266", userHeaderDataObject,
								2, taggedField.getContentStartOffset(),
								new Object[] { value });
					}
					userHeaderDataObject.setField(2, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 2);
				}
			}

			else if (fieldTag.equals("119")
					&& swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER) {
				// Validation Flag
				if (isTag119Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 3, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {

					isTag119Exists = true;

					value = taggedField.getContentString();
					// The error index is looked up by the name "Validation Flag" in the metadata,
					// while the value itself is stored at fixed index 3.
					int index = userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Validation Flag");
					// Accepts 1 to 8 charSetC characters that also pass isValidationFlagAllowed.
					if (!(value.length() >= 1 && value.length() <= 8 && CharSet.charSetC
							.isValid(value)) || !isValidationFlagAllowed(value)) {
						throwParseExceptionFormatted("SWT267", userHeaderDataObject,
								index,taggedField.getContentStartOffset(),
								new Object[] { value });
					}
					userHeaderDataObject.setField(3, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 3);
				}
			}

			else if (fieldTag.equals("111")  && swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER){
				
				// Service Type Identifier
				if (isTag111Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 4, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {

					isTag111Exists = true;

					value = taggedField.getContentString();
					// The value must match the "3!n" pattern.
					if (!SwiftFormatVerifier.verifyFormat(value,
							"3!n")) {
						throwParseExceptionFormatted("SWT267A",
								userHeaderDataObject, 4, taggedField
										.getContentStartOffset(), new Object[] {
										taggedFields.getCurrent().getFieldTag(),
										"Service Type Identifier", value });
					}
					userHeaderDataObject.setField(4, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 4);
				}
			}

			else if (fieldTag.equals("121")  && swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER){
				// Unique End-To-End Transaction Reference
				if (isTag121Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 5, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {
					isTag121Exists = true;

					value = taggedField.getContentString();
					// The value must match the "36!x" pattern; the field name in the error
					// arguments is fixed text rather than being read from the metadata.
					if (!SwiftFormatVerifier.verifyFormat(value,
							"36!x")) {
						throwParseExceptionFormatted("SWT267A",
								userHeaderDataObject, 5, taggedField
										.getContentStartOffset(), new Object[] {
										taggedFields.getCurrent().getFieldTag(),
										"Unique End-To-End Transaction Reference",
										value });
					}
					userHeaderDataObject.setField(5, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 5);
				}
			}
			
			else if (fieldTag.equals("111")  && swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER){
				
				//Service Type Identifier
				if (isTag111Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 3, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {

					isTag111Exists = true;

					value = taggedField.getContentString();
					if (!SwiftFormatVerifier.verifyFormat(value,
							"3!n")) {
						throwParseExceptionFormatted("SWT267A",
								userHeaderDataObject, 3, taggedField
										.getContentStartOffset(), new Object[] {
										taggedFields.getCurrent().getFieldTag(),
										"Service Type Identifier", value });
					}
					userHeaderDataObject.setField(3, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 3);
				}
			}

			else if (fieldTag.equals("121")  && swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER){
				
				//Unique End-To-End Transaction Reference
				if (isTag121Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 4, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {
					isTag121Exists = true;

					value = taggedField.getContentString();
					if (!SwiftFormatVerifier.verifyFormat(value,
							"36!x")) {
						throwParseExceptionFormatted("SWT267A",
								userHeaderDataObject, 4, taggedField
										.getContentStartOffset(), new Object[] {
										taggedFields.getCurrent().getFieldTag(),
										"Unique End-To-End Transaction Reference",
										value });
					}
					userHeaderDataObject.setField(4, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 4);
				}

			}
			
			else if (fieldTag.equals("119")  && swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER){
				
				//Validation Flag
				if (isTag119Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 5, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {

					isTag119Exists = true;

					value = taggedField.getContentString();
					int index = userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Validation Flag");
					if (!(value.length() >= 1 && value.length() <= 8 && CharSet.charSetC
							.isValid(value)) || !isValidationFlagAllowed(value)) {
						throwParseExceptionFormatted("SWT267", userHeaderDataObject,
								index,taggedField.getContentStartOffset(),
								new Object[] { value });
					}
					userHeaderDataObject.setField(5, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 5);
				}

			}
			
			else if (fieldTag.equals("121")  && swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER){

				//Unique End-To-End Transaction Reference
				if (isTag121Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 4, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {
					isTag121Exists = true;

					value = taggedField.getContentString();
					if (!SwiftFormatVerifier.verifyFormat(value,
							"36!x")) {
						throwParseExceptionFormatted("SWT267A",
								userHeaderDataObject, 4, taggedField
										.getContentStartOffset(), new Object[] {
										taggedFields.getCurrent().getFieldTag(),
										"Unique End-To-End Transaction Reference",
										value });
					}
					userHeaderDataObject.setField(4, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 4);
				}

			}
			
			else if (fieldTag.equals("115")  && swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER){
				
				//Addressee Information
				if (isTag115Exists) {
					throwParseExceptionFormatted("SWT169A",
							userHeaderDataObject, 6, taggedField
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag() });
				} else {

					isTag115Exists = true;

					value = taggedField.getContentString();
					if (!SwiftFormatVerifier.verifyFormat(value, "32!x")) {
						throwParseExceptionFormatted("SWT267A",
								userHeaderDataObject, 6, taggedField
										.getContentStartOffset(), new Object[] {
										taggedFields.getCurrent().getFieldTag(),
										"Addressee Information", value });
					}
					userHeaderDataObject.setField(6, value);
					saveLocationInfo(taggedField, userHeaderDataObject, 6);
				}

				
			}
			else {
				// Any other tag raises SWT269B. This includes a tag that is valid only for the
				// other header type, such as 115 in an input header.
				boolean isUnknownTagExists = true;
				
				if (isUnknownTagExists) {
					throwParseExceptionFormatted("SWT269B",
							userHeaderDataObject, taggedFields.getCurrent()
									.getContentStartOffset(), new Object[] { taggedField
									.getFieldTag(), });
				}
			}

		} // End of while

		// Only input headers require tags 103 and 121. Missing ones are reported at the end offset
		// of the last tagged field read, one SWT269C per missing tag.
		if (swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER) {
			//Check TAG field 103 and 121 are present or not 
			if (!isTag103Exists) {
				throwParseExceptionFormatted("SWT269C", userHeaderDataObject,
						taggedFields.getCurrent().getContentEndOffset(),
						new Object[] { "Service Code" });
			}
			if (!isTag121Exists) {
				throwParseExceptionFormatted("SWT269C", userHeaderDataObject,
						taggedFields.getCurrent().getContentEndOffset(),
						new Object[] { "Unique End-To-End Transaction Reference"});
			}
		}
	}

	/**
	 * Takes the next tagged field only if its tag equals tag, validates it against format and
	 * stores it at the index the metadata gives for fieldName. If the name is not in the metadata
	 * (-1), the tag is consumed but nothing is stored.
	 */
	@SuppressWarnings("unused")
	private void handleUserHeaderTag(TaggedFields taggedFields,
			DataObject userHeaderDataObject, String fieldName, String tag,
			String format) throws SwiftException {
		if (taggedFields.isNext(tag)) {
			SystemFieldContent tagValue = taggedFields.next();
			String value = tagValue.getContentString();

			int index = userHeaderDataObject.getMetaInfo().getFieldIndexIfExists(fieldName);
			if (index != -1) {
				if (!SwiftFormatVerifier.verifyFormat(value, format)) {
					throwParseExceptionFormatted("SWT267A",
							userHeaderDataObject, index, tagValue
									.getContentStartOffset(), new Object[] { tag,
									fieldName, value });
				}
				userHeaderDataObject.setField(index, value);
				saveLocationInfo(tagValue, userHeaderDataObject, index);
			}
		}
	}

	/**
	 * Returns blocks 1, 2 and 3 in that order; an entry is null when its block was absent or
	 * readBlocks has not run.
	 */
	public HeaderContent[] getHeaderContent() {
		return new HeaderContent[] { basicHeaderContent,
				applicationHeaderContent, userHeaderContent };
	}

	
	/**
	 * SWT214 is raised with no data object and carries the unread text, for example "X" after a
	 * complete basic header followed by one stray character.
	 */
	private void assertEmpty(FixedLengthFieldTokenizer fixedLengthFieldTokenizer)
	throws SwiftException {

		if (!fixedLengthFieldTokenizer.isEmpty()) {
			throwParseExceptionFormatted("SWT214", null,
					fixedLengthFieldTokenizer.getCurrentOffset(), new Object[] { fixedLengthFieldTokenizer
							.getRemainingString() });
		}

	}

	/**
	 * The output layout is 'O', a three-digit type, a four-digit time, a 28-character reference, a
	 * six-digit date, a four-digit time and a priority, which comes to 47 characters at most.
	 * Values go to indices 0 to 6, and assertEmpty rejects any excess.
	 */
	private void parseApplicationHeaderOutput(DataObject header,
			HeaderContent applicationHeaderContent, int sectionIndex)
			throws FieldNotFoundException, FieldTypeMismatchException,
			SwiftException {

		DataObjectSection applicationHeaderSection = header
				.getSection(sectionIndex);
		DataObject applicationHeaderDataObject = applicationHeaderSection
				.createElement();
		applicationHeaderSection.addElement(applicationHeaderDataObject);

		FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(
				applicationHeaderContent);

		// Parse Input/Output identifier
		String value = fixedLengthFieldTokenizer.nextFieldMax(1);
		if (value.length() != 1 || !CharSet.charSetA.isValid(value)
				|| !value.equals("O")) {

			throwParseExceptionFormatted("SWT256B", applicationHeaderDataObject, 0,
					fixedLengthFieldTokenizer.getPreviousIndex(),
					new Object[] { value });
		}
		applicationHeaderDataObject.setField(0, value);
		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 0);


		value = fixedLengthFieldTokenizer.nextFieldMax(3); // Message Type
		if (value.length() != 3 || !CharSet.charSetN.isValid(value)) {
			throwParseExceptionFormatted("SWT257",
					applicationHeaderDataObject, 1, fixedLengthFieldTokenizer
							.getPreviousIndex(), new Object[] { value });
		}
		else 
		{
			if(!isCorrectMessageType(isUserMessage(), value) || !isCorrectMessageType(isSystemMessage(), value))
				throwParseExceptionFormatted("SWT257",
							applicationHeaderDataObject, 1, fixedLengthFieldTokenizer
									.getPreviousIndex(), new Object[] { value });
		}
		applicationHeaderDataObject.setField(1, value); 
		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 1);

		value = fixedLengthFieldTokenizer.nextFieldMax(4); // Input time - 4!n
		// Four charSetN characters that also parse as a time under the "HHmm" pattern; the error
		// arguments name the expected format.
		if (value.length() != 4 || !CharSet.charSetN.isValid(value) || !FormatFunctions.isDate(value, "HHmm")) {
			throwParseExceptionFormatted("SWT262",
					applicationHeaderDataObject, 2, fixedLengthFieldTokenizer
							.getPreviousIndex(), new Object[] { "HHMM", value } );
		}
		applicationHeaderDataObject.setField(2, value); 
		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 2);
		
		
		value = fixedLengthFieldTokenizer.nextFieldMax(28);
		// Exactly 28 charSetC characters.
		if (value.length() != 28 || !CharSet.charSetC.isValid(value)) {
			throwParseExceptionFormatted("SWT264",
					applicationHeaderDataObject, 3, fixedLengthFieldTokenizer
							.getPreviousIndex(), new Object[] { "Message Input Reference", value });
		}
		// The length guard keeps substring(6, 18) from running on a shorter value. The 12
		// characters at positions 6 to 17 must pass isValidBICCode, and this failure also reports
		// SWT264.
		if (value.length() == 28)
		{
			String ltIdentifier = value.substring(6, 18);
			if(!SwiftFunctions.isValidBICCode(ltIdentifier))
				throwParseExceptionFormatted("SWT264",
						applicationHeaderDataObject, 3, fixedLengthFieldTokenizer
								.getPreviousIndex(), new Object[] { "Message Input Reference", value });
		}
		applicationHeaderDataObject.setField(3, value);
		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 3);
		
		
		value = fixedLengthFieldTokenizer.nextFieldMax(6); // Output Date - 6!n
		// Six digits that parse under "yyMMdd", reported with "YYMMDD" in the error arguments.
		if (value.length() != 6 || !CharSet.charSetN.isValid(value) || !FormatFunctions.isDate(value, "yyMMdd")) {
			throwParseExceptionFormatted("SWT262",
					applicationHeaderDataObject, 4, fixedLengthFieldTokenizer
							.getPreviousIndex(), new Object[] { "YYMMDD", value });
		}
		applicationHeaderDataObject.setField(4, value);
		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 4);
		
		
		value = fixedLengthFieldTokenizer.nextFieldMax(4); // Output time - 4!n
		if (value.length() != 4 || !CharSet.charSetN.isValid(value) || !FormatFunctions.isDate(value,"HHmm")) {
			throwParseExceptionFormatted("SWT262",
					applicationHeaderDataObject, 5, fixedLengthFieldTokenizer
							.getPreviousIndex(), new Object[] { "HHMM", value });
		}
		applicationHeaderDataObject.setField(5, value); 
		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 5);


		// As in the input layout, user messages need priority 'U' or 'N', here checked against
		// charSetA, and other messages may omit the priority or give "S".
		if (isUserMessage()) {
		
			value = fixedLengthFieldTokenizer.nextFieldMax(1);
			if (value.length() != 1 || !CharSet.charSetA.isValid(value)
					|| "UN".indexOf(value.charAt(0)) == -1) {
				throwParseExceptionFormatted("SWT259",
						applicationHeaderDataObject, 6, fixedLengthFieldTokenizer
								.getPreviousIndex(), new Object[] { value });
			}
			applicationHeaderDataObject.setField(6, value);
			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 6);
					
		} else {
			value = fixedLengthFieldTokenizer.nextFieldMax(1);
			if (!StringUtils.isEmpty(value)) {
				if (value.length() != 1 || !CharSet.charSetA.isValid(value)
						|| "S".indexOf(value.charAt(0)) == -1) {
					throwParseExceptionFormatted("SWT259",
							applicationHeaderDataObject, 6, fixedLengthFieldTokenizer
									.getPreviousIndex(), new Object[] { value });
				}
				applicationHeaderDataObject.setField(6, value);
				saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 6);
			}
		}		

		assertEmpty(fixedLengthFieldTokenizer);

	}

	/**
	 * The span is taken from the tokenizer's previous and current indices, so this must be called
	 * right after the nextFieldMax whose field it records and before the next read. Nothing is
	 * stored when saveLocationInfo is off.
	 */
	private void saveLocationInfo(FixedLengthFieldTokenizer fixedLengthFieldTokenizer, DataObject basicHeaderDataObject,
			int fieldIndex) {
		if(saveLocationInfo)
		{
		    int startOffset = fixedLengthFieldTokenizer.getPreviousIndex();
		    int endOffset = fixedLengthFieldTokenizer.getCurrentIndex();
	
		    LocatorImpl locator = swiftInput.getLocation(startOffset,endOffset);
		    basicHeaderDataObject.getLocationInfo().setFieldLocation(fieldIndex, locator);
		}
	}

	/**
	 * Records the content span of one tagged field, for block 3 tags and trailer tags alike, only
	 * when saveLocationInfo is set.
	 */
	private void saveLocationInfo(SystemFieldContent tagValue,	DataObject userHeaderDataObject, int fieldIndex) 
	{			
		if(saveLocationInfo)
		{
		    int startOffset = tagValue.getContentStartOffset();
		    int endOffset = tagValue.getContentEndOffset();
	
		    LocatorImpl locator = swiftInput.getLocation(startOffset,endOffset);
		    userHeaderDataObject.getLocationInfo().setFieldLocation(fieldIndex, locator);
		}		
	}

	/**
	 * Trailer parsing runs only when readBlocks stored a block 5 and the message is a user or
	 * system message; otherwise the trailer object is returned unchanged.
	 */
	public DataObject parseTrailer(DataObject trailer)
	throws TransformException {
	
		if(target2mtTrailer != null && (isUserMessage() || isSystemMessage())) {
			 parseTARGET2MTTrailerContent(trailer, target2mtTrailer);
		}
		
		return trailer;
	}
	
	// For TARGET2MT Trailer
	
	private void parseTARGET2MTTrailerContent(DataObject trailer, TrailerContent target2mtTrailer) 
	throws SwiftException, FieldNotFoundException,FieldTypeMismatchException {  
		
		TaggedFieldTokenizer taggedFieldTokenizer = new TaggedFieldTokenizer(
				target2mtTrailer, getExceptionHandler());
		
		TaggedFields taggedFields;
		
		boolean isTagMACExists = false, isTagPACExists = false, isTagCHKExists = false, isTagTNGExists = false, isTagPDEExists = false, 
			isTagPDMExists = false, isTagDLMExists = false;

		// A tokenizing failure is reported as SWT280A against index 0 with the tokenizer's
		// message, and no trailer tag is processed.
		try {
			taggedFields = taggedFieldTokenizer.getTaggedFields();
		} catch (SwiftException e) {
			throwParseExceptionFormatted("SWT280A", trailer, 0,
					target2mtTrailer.getContentStartOffset(),
					new Object[] { e.getMessage() });
			return;
		}

		
		while(taggedFields.hasNext()) 
		{
			SystemFieldContent taggedField = taggedFields.next();
			String fieldTag = taggedField.getFieldTag();
			
			// The input and output checks are separate ifs, but the header type matches at most
			// one of them. For any other header type, every tag is silently skipped.
			if(SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER == swiftHeaderTrailerType)
			{
			
				if(fieldTag.equals("MAC"))
				{	
					if(isTagMACExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 0, taggedField
										.getContentStartOffset(), new Object[] { taggedField
										.getFieldTag() });
					}
					else
					{
						isTagMACExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.validateMACTag(value))
						{
							throwParseExceptionFormatted("SWT270", 
									trailer, 0, 
									taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						trailer.setField(0, value);
						saveLocationInfo(taggedField, trailer, 0);
					}
				}
						
				else if(fieldTag.equals("PAC")) {
					
					if(isTagPACExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 1, taggedField
										.getContentStartOffset(), new Object[] { taggedField
										.getFieldTag() });
					}
					else
					{
						isTagPACExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.validatePACTag(value))
						{
							throwParseExceptionFormatted("SWT271", 
									trailer, 1, 
									taggedField.getContentStartOffset(),new Object[]{ value });
						}
						
						trailer.setField(1, value);
						saveLocationInfo(taggedField, trailer, 1);
					}
				}
				
				else if(fieldTag.equals("CHK")) {
					
					if(isTagCHKExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 2, taggedField
										.getContentStartOffset(), new Object[] { taggedField
										.getFieldTag() });
					}
					else
					{
						isTagCHKExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.validateCHKTag(value))
						{
							throwParseExceptionFormatted("SWT272",
									trailer, 2, taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						trailer.setField(2, value);
						saveLocationInfo(taggedField, trailer, 2);
					}
				}
				
				else if(fieldTag.equals("TNG")) {
					
					if(isTagTNGExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 3, taggedField
										.getContentStartOffset(), new Object[] { taggedField
										.getFieldTag() });
					}
					else
					{
						isTagTNGExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.validateTNGTag(value))
						{
							throwParseExceptionFormatted("SWT274",
									trailer, 3, taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						trailer.setField(3, value);
						saveLocationInfo(taggedField, trailer, 3);
					}
				}
				
				else if(fieldTag.equals("PDE")) {
					
					if(isTagPDEExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 4, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
					}
					else
					{
						isTagPDEExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.validatePDETag(value))
						{
							throwParseExceptionFormatted("SWT275",
									trailer, 4, taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						// If index 4 already holds a value, the new one is appended after a comma,
						// so an existing "A" and a new "B" give "A,B". Within one parse a second
						// PDE is already rejected above, so appending applies only to a value the
						// trailer object held before.
						if(!trailer.isNull(4))
						{
							String prevval=(String)trailer.getField(4);
							trailer.setField(4, prevval+','+value);
						}
						else
						trailer.setField(4, value);
						
						
						saveLocationInfo(taggedField, trailer, 4);
					}
				}
				
				else
				{
					// Input headers have no PDM or DLM entries, so those tags land here along with
					// any unknown tag.
					boolean isUnknownTagExists = true;
			
					if (isUnknownTagExists) {
						throwParseExceptionFormatted("SWT279",
								trailer, taggedFields.getCurrent()
										.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
					}
					throwParseExceptionFormatted("SWT280B",
							trailer, taggedFields.getCurrent()
									.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
					
					
				}
				
			} // End of INPUT_HEADER
			
			// The output trailer accepts the five input tags plus PDM and DLM.
			if(SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER == swiftHeaderTrailerType) 
			{
				if(fieldTag.equals("MAC"))
				{
					if(isTagMACExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 0, taggedField
										.getContentStartOffset(), new Object[] { taggedField
										.getFieldTag() });
					}
					else
					{
						isTagMACExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.validateMACTag(value))
						{
							
							throwParseExceptionFormatted("SWT270", 
									trailer, 0, 
									taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						trailer.setField(0, value);
						saveLocationInfo(taggedField, trailer, 0);
					}
				}
						
				else if(fieldTag.equals("PAC")) {
					
					if(isTagPACExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 1, taggedField
										.getContentStartOffset(), new Object[] { taggedField
										.getFieldTag() });
					}
					else
					{
						isTagPACExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.validatePACTag(value))
						{
							
							throwParseExceptionFormatted("SWT271", 
									trailer, 1, 
									taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						trailer.setField(1, value);
						saveLocationInfo(taggedField, trailer, 1);
					}
				}
				
				else if(fieldTag.equals("CHK")) {
					
					if(isTagCHKExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 2, taggedField
										.getContentStartOffset(), new Object[] { taggedField
										.getFieldTag() });
					}
					else
					{
						isTagCHKExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.validateCHKTag(value))
						{							
							throwParseExceptionFormatted("SWT272",
									trailer, 2, taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						trailer.setField(2, value);
						saveLocationInfo(taggedField, trailer, 2);
					}
				}
				
				else if(fieldTag.equals("TNG")) {
					
					if(isTagTNGExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 3, taggedField
										.getContentStartOffset(), new Object[] { taggedField
										.getFieldTag() });
					}
					else
					{
						isTagTNGExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.validateTNGTag(value))
						{
							throwParseExceptionFormatted("SWT274",
									trailer, 3, taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						trailer.setField(3, value);
						saveLocationInfo(taggedField, trailer, 3);
					}
				}
				
				else if(fieldTag.equals("PDE")) {
					
					if(isTagPDEExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 4, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
					}
					else
					{
						isTagPDEExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.validatePDETag(value))
						{
							throwParseExceptionFormatted("SWT275",
									trailer, 4, taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						if(!trailer.isNull(4))
						{
							String prevval=(String)trailer.getField(4);
							trailer.setField(4, prevval+','+value);
						}
						else
						trailer.setField(4, value);
						
						saveLocationInfo(taggedField, trailer, 4);
					}
				}
				
				else if(fieldTag.equals("PDM")) {
					
					if(isTagPDMExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 5, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
					}
					else
					{
						isTagPDMExists = true;
						
						String value = taggedField.getContentString();
						if(!TagValidation.verifyPDMTagValue(value))
						{
							throwParseExceptionFormatted("SWT277",
									trailer, 5, taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						// Index 5 follows the same comma-joining rule as PDE, and the location is
						// recorded in both branches.
						if(!trailer.isNull(5))
						{
							String prevval=(String)trailer.getField(5);
							trailer.setField(5, prevval+','+value);
							saveLocationInfo(taggedField, trailer, 5);
						}
						else
						{  
							trailer.setField(5, value);
							saveLocationInfo(taggedField, trailer, 5);
						}
						
					}
				}
				
				else if(fieldTag.equals("DLM")) {
					
					if(isTagDLMExists)
					{
						throwParseExceptionFormatted("SWT169A",
								trailer, 6, taggedField.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
					}
					else
					{
						isTagDLMExists = true;
						
						String value = taggedField.getContentString();
						// DLM is stored at index 6 and is checked by validateDLMTag.
						if(!TagValidation.validateDLMTag(value))
						{
							throwParseExceptionFormatted("SWT276",
									trailer, 6, taggedField.getContentStartOffset(),new Object[] { value });
						}
						
						trailer.setField(6, value);
						saveLocationInfo(taggedField, trailer, 6);
					}
				}
				
				else
				{
					boolean isUnknownTagExists = true;
			
					if (isUnknownTagExists) {
						throwParseExceptionFormatted("SWT279",
								trailer, taggedFields.getCurrent()
										.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
					}
					throwParseExceptionFormatted("SWT280B",
							trailer, taggedFields.getCurrent()
									.getContentStartOffset(), new Object[] { taggedField.getFieldTag() });
				}
					
			} // End of OUTPUT_HEADER
			
		} // end of While
	}
	

	/**
	 * Only Service messages may leave out block 4; readBlocks raises SWT208 for any other type
	 * that is missing it.
	 */
	private boolean isMessageContainsBlock4() {
		return swiftMessageType != SwiftMessageType.Service; 
	}
	
	private boolean isUserMessage() {
		return swiftMessageType == SwiftMessageType.User;
	}
	
	private boolean isSystemMessage() {
		return swiftMessageType == SwiftMessageType.System;
	}
	
	/**
	 * Uses the same Service test as the block 4 check, so only Service messages may omit block 2.
	 */
	private boolean isApplicationHeaderRequired() {
		return swiftMessageType != SwiftMessageType.Service;
	}

}
