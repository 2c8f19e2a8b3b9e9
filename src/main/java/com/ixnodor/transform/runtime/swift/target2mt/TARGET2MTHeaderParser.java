/*
 * Builds a TARGET2MTHeader from a TARGET2 MT message by reading only its header blocks. The input
 * overload of parseHeader looks at fixed character offsets to class the message as input or output
 * and as service, system or user, and stores that class in messageType. It then runs a header-only
 * TARGET2MTSwiftParser and passes the block contents to the array overload, which requires the
 * basic header, fills in the application header when present and tolerates a broken user header.
 */
package com.ixnodor.transform.runtime.swift.target2mt;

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

/**
 * Parses the basic, application and user header blocks of TARGET2 MT messages
 * into a TARGET2MTHeader.
 */
public class TARGET2MTHeaderParser
{

	/**
	 * Set by parseHeader(InputSource) and read by parseApplicationHeaderSection, so a parser
	 * instance carries it between calls. If the array overload is called directly on a fresh
	 * parser, it is null and no input-header priority is read.
	 */
	private SwiftMessageType messageType;

	public TARGET2MTHeaderParser()
	{
	}

	public DataObject parseHeader(InputSource is) throws TransformException {
		String strMessage = SwiftInputParser.getAsString(is);
		char[] chars = strMessage.toCharArray();
		// Offsets follow the SWIFT block layout. The 3-character block 1 opener, 25 basic-header
		// characters (1+2+12+4+6, as read below), the closing brace and the 3-character block 2
		// opener put the input/output identifier at 32. Chars 4 and 5 are the service identifier.
		// Input of 32 characters or fewer counts as input, and input of 6 characters or fewer
		// counts as a service message.
		boolean isOutput = (chars.length > 32) && (chars[32] == 'O');
		String blockOne = chars.length > 6 ? (new String(chars, 4, 2)) : "";
		boolean isServiceMessage = !(blockOne.equals("01"));
		// User or System message
		String mt = ((!isServiceMessage) && (chars.length >= 36)) ? (new String(chars,
				33, 3)) : "";
		SwiftHeaderTrailerType headerTrailerType = (isOutput) ? SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER
				: SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER;
		// A service identifier other than 01 makes this a service message whatever its type.
		// Otherwise a type starting with 0 is a system message, and any other type, including the
		// empty one from short input, is a user message.
		messageType = isServiceMessage ? SwiftMessageType.Service
				: mt.startsWith("0") ? SwiftMessageType.System : SwiftMessageType.User;
		
		// only the header blocks are read
		TARGET2MTSwiftParser mp = new TARGET2MTSwiftParser(headerTrailerType, messageType) {
			protected void readBlocks(int blockAmount) throws SwiftException {
				this.readHeaders(blockAmount);
			}
		};
		mp.parseMessage(new SwiftInputImpl(chars), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
		return parseHeader(mp);
	}

	protected DataObject parseHeader(TARGET2MTSwiftParser parser)
			throws TransformException {
		DataObject header = parseHeader(parser.getHeaderContent());
		return header;
	}

	public DataObject parseHeader(HeaderContent[] headerContent) throws TransformException {
		TARGET2MTHeader header = new TARGET2MTHeader();

		// The array is indexed up to 2, so it needs at least three entries. A missing basic header
		// fails with SWT201A at position 1,1; the other two blocks are optional.
		if (headerContent[0] == null) {
			SwiftParseException ex = SwiftResource
					.createSwiftParseExceptionFormatted("SWT201A");
			// wrong block number, should be one
			ex.setLine(1, 1);
			throw ex;
		}
		this.parseBasicHeaderSection(header, headerContent[0]);

		if (headerContent[1] != null) {
			this.parseApplicationHeaderSection(header, headerContent[1]);
		}
		// User-header errors are swallowed, so any user-header fields set before the failure stay
		// on the returned header and the rest stay unset.
		try {
			if (headerContent[2] != null) {
				this.parseUserHeaderSection(header, headerContent[2]);
			}
		}
		catch (TransformException e) {
			// ignore user header problems
		}
		return header;
	}

	private void parseBasicHeaderSection(TARGET2MTHeader header,
			HeaderContent basicHeaderContent) throws FieldNotFoundException, FieldTypeMismatchException, SwiftException {
		// Reads five fixed-width fields, 25 characters in total, in this order; the tokenizer's
		// assertEmpty then checks for leftover content.
		FixedLengthFieldTokenizer tokenizer = new FixedLengthFieldTokenizer(basicHeaderContent);
		header.setApplication_Identifier(tokenizer.nextField(1));
		header.setService_Identifier(tokenizer.nextField(2));
		header.setLT_Address(tokenizer.nextField(12));
		header.setSession_Number(tokenizer.nextField(4));
		header.setSequence_Number(tokenizer.nextField(6));
		assertEmpty(tokenizer);
	}

	private void assertEmpty(FixedLengthFieldTokenizer tokenizer)
			throws SwiftException {
		tokenizer.assertEmpty();
	}

	private void parseApplicationHeaderSection(TARGET2MTHeader header, HeaderContent applicationHeaderContent)
	throws FieldNotFoundException, FieldTypeMismatchException, SwiftException {
		boolean inputHeader = false;
		FixedLengthFieldTokenizer tokenizer = new FixedLengthFieldTokenizer(
				applicationHeaderContent);
		String input_Output_Identifier = tokenizer.nextField(1);
		if (input_Output_Identifier.equals("I")) {
			inputHeader = true;
		} else if (input_Output_Identifier.equals("O")) {
			inputHeader = false;
		} else {
			throw SwiftResource.createSwiftParseExceptionFormatted("SWT256B", input_Output_Identifier);
		}
		header.setInput_Output_Identifier(input_Output_Identifier);
		if (inputHeader) {
			header.setMessage_Type(tokenizer.nextField(3));
			header.setDestination_Address(tokenizer.nextField(12));
			// && binds tighter than ||, so a user message always reads a priority, a system
			// message reads one only when characters remain, and a service message never does.
			if (this.messageType == SwiftMessageType.User ||
					this.messageType == SwiftMessageType.System && tokenizer.hasMoreFields())
				header.setMessage_Priority(tokenizer.nextField(1));
			// These are read only while characters remain and in this order, so an obsolescence
			// period cannot appear without delivery monitoring.
			if (tokenizer.hasMoreFields())
				header.setDelivery_Monitoring(tokenizer.nextField(1));
			if (tokenizer.hasMoreFields())
				header.setObsolescence_Period(tokenizer.nextField(3));
		} else {
			// The output layout is fixed at 3+4+28+6+4+1 = 46 characters, all read
			// unconditionally.
			header.setMessage_Type(tokenizer.nextField(3));
			header.setInput_Time(tokenizer.nextField(4));
			header.setMessage_Input_Reference(tokenizer.nextField(28));
			header.setDate(tokenizer.nextField(6));
			header.setTime(tokenizer.nextField(4));
			header.setMessage_Priority(tokenizer.nextField(1));
		}
	}

	private void parseUserHeaderSection(TARGET2MTHeader header,
			HeaderContent userHeaderContent) throws SwiftException,
			FieldNotFoundException, FieldTypeMismatchException
	{
		TaggedFieldTokenizer tokenizer = new TaggedFieldTokenizer(userHeaderContent,
				ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
		TaggedFields contents;
		// A user header that cannot be split into tags is skipped silently, leaving every
		// user-header field unset.
		try {
			contents = tokenizer.getTaggedFields();
		}
		catch (SwiftException e) {
			// ignore, is there a tag or not?
			return;
		}

		while (contents.hasNext()) {
			SystemFieldContent content = contents.next();
			String key = content.getFieldTag();
			// Each tag is checked on its own. Unknown tags are ignored, and a repeated tag
			// overwrites the value stored for its earlier occurrence.
			if (key.equals("103")) {
				header.setService_Code(content.getContentString());
			}
			if (key.equals("113")) {
				header.setBanking_Priority(content.getContentString());
			}
			if (key.equals("108")) {
				header
						.setMessage_User_Reference(content
								.getContentString());
			}
			if (key.equals("119")) {
				header.setValidation_Flag(content.getContentString());
			}
			if (key.equals("111")) {
				header.setService_Type_Identifier(content
						.getContentString());
			}
			if (key.equals("121")) {
				header
						.setUnique_End_To_End_Transaction_Reference(content
								.getContentString());
			}
			if (key.equals("115")) {
				header
						.setAddressee_Information(content
								.getContentString());
			}

		}
	}
}
