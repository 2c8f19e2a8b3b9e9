/*
 * Parses the header blocks of a SWIFT message into a SwiftHeader data object. The string overload
 * scans fixed offsets to choose between the input and output header layouts and to classify the
 * message as Service, System or User. It stores that class in the messageType field, then runs a
 * SwiftParser that reads only the headers. The array overload fills the basic header (index 0,
 * required), the application header (index 1) and the user header (index 2). The
 * application-header step reads messageType, so on a fresh instance that goes straight to the
 * array overload it is null and no priority is read.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.TransformException;

public class SwiftHeaderParser {

	public DataObject parseHeader(InputSource inputSrc) throws TransformException {
		String swiftMessage = SwiftInputParser.getAsString(inputSrc);
		char[] msgData = swiftMessage.toCharArray();

		// the message is treated as output when the I/O identifier at offset 32 is 'O'
		boolean isOutputMessage = false;
		String serviceId = "";

		// Messages of 32 characters or fewer fail the length test and are treated as input.
		isOutputMessage = (msgData.length > 32 && msgData[32] == 'O');
		// With 6 or fewer characters serviceId stays empty; since that is not "01", the message is
		// classed as a service message.
		if (msgData.length > 6) {
			serviceId = new String(msgData, 4, 2);
		}
		// Only the exact pair "01" at offsets 4 and 5 marks a non-service message; any other
		// value, including the empty default, gives a service message.
		boolean isServiceMessage = !(serviceId.equals("01"));


		// Check if message is an user message or system message.
		// using the message type in fin block, if it starts with 0 then it is a system message.
		String finMsgTypeScan = "";
		if (!isServiceMessage) {
			// The three characters at offsets 33 to 35 need at least 36 characters; a shorter
			// message leaves the scan empty, which classes it as User.
			if (msgData.length >= 36) {
				finMsgTypeScan = new String(msgData, 33, 3);
			}
		}
		SwiftHeaderTrailerType initialHeaderType = 	(isOutputMessage)? SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER:SwiftHeaderTrailerType.SWIFT_INPUT_HEADER;
		// Example: service id "01" with scan "012" gives System, "01" with "103" gives User, and
		// "21" gives Service whatever the scan holds.
		messageType = (isServiceMessage) ? SwiftMessageType.Service :  (finMsgTypeScan.startsWith("0")) ? SwiftMessageType.System : SwiftMessageType.User;
		// The override makes parseMessage read only the header blocks.
		SwiftParser swiftParser = new SwiftParser(initialHeaderType, messageType) {
			protected void readBlocks(int initialHeaderMsgBlk) throws SwiftException {
				this.readHeaders(initialHeaderMsgBlk);
			}
		};

		swiftParser.parseMessage(new SwiftInputImpl(msgData), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
		// The parser now holds the header content that parseMessage filled in.
		return parseHeader(swiftParser);
	}

	protected DataObject parseHeader(SwiftParser msgParser) throws TransformException {
		DataObject dataObj = parseHeader(msgParser.getHeaderContent());
		return dataObj;
	}
	
	public DataObject parseHeader(HeaderContent[] headerContent) throws TransformException {
	
		SwiftHeader msgHeader = new SwiftHeader();
		if(headerContent[0] == null){
			SwiftParseException ex = SwiftResource.createSwiftParseExceptionFormatted("SWT201A");
			ex.setLine(1,1);
			throw ex;
		}
		parseBasicHeaderSection(msgHeader, headerContent[0]);
		if (headerContent[1] != null) {
			parseApplicationHeaderSection(msgHeader, headerContent[1]);
		}
		try {
			if (headerContent[2] != null) {
				parseUserHeaderSection(msgHeader, headerContent[2]);
			}
		} catch (TransformException e) {
		}
		return msgHeader;
	}

	/**
	 * Fixed widths 1+2+12+4+6 take 25 characters; assertEmpty then checks that no characters
	 * remain after them.
	 */
	private void parseBasicHeaderSection(SwiftHeader msgHeader, HeaderContent basicHeaderContent) throws FieldNotFoundException, FieldTypeMismatchException, SwiftException {
		FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(basicHeaderContent);
		msgHeader.setApplication_Identifier(fixedLengthFieldTokenizer.nextField(1));
		msgHeader.setService_Identifier(fixedLengthFieldTokenizer.nextField(2));
		msgHeader.setLT_Identifier(fixedLengthFieldTokenizer.nextField(12));
		msgHeader.setSession_Number(fixedLengthFieldTokenizer.nextField(4));
		msgHeader.setSequence_Number(fixedLengthFieldTokenizer.nextField(6));
		this.assertEmpty(fixedLengthFieldTokenizer);
	}

	private void assertEmpty(FixedLengthFieldTokenizer fixedLengthFieldTokenizer) throws SwiftException {
		fixedLengthFieldTokenizer.assertEmpty();
	}

	
	/**
	 * The first character must be "I" or "O", otherwise SWT256B is raised with that value.
	 * Priority is read for User messages always, for System messages only when a field remains,
	 * and never for Service messages.
	 */
	private void parseApplicationHeaderSection(SwiftHeader msgHeader, HeaderContent applicationHeaderContent) throws FieldNotFoundException,
			FieldTypeMismatchException, SwiftException {
			boolean isInput = false;
			
		FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(applicationHeaderContent);
		String input_output_identifier = fixedLengthFieldTokenizer.nextField(1);
		
		if (input_output_identifier.equals("I"))
			isInput=true;
		else if (input_output_identifier.equals("O"))
			isInput=false;
		else
			throw SwiftResource.createSwiftParseExceptionFormatted("SWT256B", input_output_identifier);

		msgHeader.setInput_Output_Identifier(input_output_identifier);
		if (isInput) {
			// setMessage_Type also copies the value into MessageType.
			msgHeader.setMessage_Type(fixedLengthFieldTokenizer.nextField(3));
			msgHeader.setReceiver_s_Address(fixedLengthFieldTokenizer.nextField(12));
			if (this.messageType == SwiftMessageType.User
					|| (this.messageType == SwiftMessageType.System && fixedLengthFieldTokenizer.hasMoreFields())) {
				msgHeader.setMessage_Priority(fixedLengthFieldTokenizer.nextField(1));
			}
		} else {
			msgHeader.setMessage_Type(fixedLengthFieldTokenizer.nextField(3));
			// The input time and output date are read only to advance the tokenizer and are not
			// stored.
			fixedLengthFieldTokenizer.nextField(4);  //input_time
			msgHeader.setMessage_Input_Reference(fixedLengthFieldTokenizer.nextField(28));
			fixedLengthFieldTokenizer.nextField(10);//output_date
			if (this.messageType == SwiftMessageType.User
					|| (this.messageType == SwiftMessageType.System && fixedLengthFieldTokenizer.hasMoreFields())) {
				msgHeader.setMessage_Priority(fixedLengthFieldTokenizer.nextField(1));
			}
		}
	}

	private void parseUserHeaderSection(SwiftHeader msgHeader, HeaderContent userHeaderContent) throws SwiftException, FieldNotFoundException,
			FieldTypeMismatchException {
		userHeaderContent.getContentStartOffset();
		TaggedFieldTokenizer taggedFieldTokenizer = new TaggedFieldTokenizer(userHeaderContent, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
		TaggedFields taggedFields;
		try {
			// If the tagged fields cannot be read, the method returns and all user-header fields
			// stay unset.
			taggedFields = taggedFieldTokenizer.getTaggedFields();
		} catch (SwiftException e) {
			return;
		}

		SystemFieldContent tagValue = null;

		// Tags are tested in this fixed order, each at most once. Only 108, 119, 111 and 121 are
		// copied into the header; the others are read and dropped.
		if (taggedFields.isNext("103")) {
			tagValue = taggedFields.next();
		}
		if (taggedFields.isNext("113")) {
			tagValue = taggedFields.next();
		}
		if (taggedFields.isNext("108")) {
			tagValue = taggedFields.next();
			msgHeader.setMessage_User_Reference(tagValue.getContentString());
		}
		if (taggedFields.isNext("119")) {
			tagValue = taggedFields.next();
			msgHeader.setValidation_Flag(tagValue.getContentString());
		}
		if (taggedFields.isNext("423")) {
			tagValue = taggedFields.next();
		}
		if (taggedFields.isNext("106")) {
			tagValue = taggedFields.next();
		}
		if (taggedFields.isNext("424")) {
			tagValue = taggedFields.next();
		}
		if (taggedFields.isNext("111")) {
			tagValue = taggedFields.next();
			msgHeader.setService_Type_Identifier(tagValue.getContentString());
		}
		if (taggedFields.isNext("121")) {
			tagValue = taggedFields.next();
			msgHeader.setUnique_End_To_End_Transaction_Reference(tagValue.getContentString());
		}
	}

	/**
	 * Instance state is written by the string overload and read by parseApplicationHeaderSection,
	 * so each string parse overwrites the value left by the last one.
	 */
	private SwiftMessageType messageType;
}
