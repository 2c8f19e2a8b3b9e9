/*
 * Builds the framing blocks of a SWIFT-style message for a GCC RTGS variant: basic header {1:},
 * application header {2:}, optional user header {3:}, the text block {4:} delimiters and the
 * trailer {5:}. writeHeader reads sections 0, 1 and 2 of the header data object in that order and
 * appends each block to one buffer. Each field is checked, padded to its fixed width and appended.
 * Every failed check is passed through throwWriteExceptionFormatted to the configured
 * ExceptionHandler; when the handler returns instead of throwing, writing carries on and the
 * rejected value is still appended. The header/trailer type and message type given at construction
 * decide which blocks and line breaks are written, and setMessageType supplies the expected
 * message type that block 2 is checked against.
 */
package com.ixnodor.transform.runtime.swift.gccrtgs;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionConstraintException;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.runtime.swift.CharSet;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftFormatVerifier;
import com.ixnodor.transform.runtime.swift.SwiftFunctions;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriter;
import com.ixnodor.transform.runtime.swift.SwiftResource;
import com.ixnodor.transform.runtime.swift.SwiftWriteException;
import com.ixnodor.transform.runtime.swift.TagValidation;
import com.ixnodor.transform.util.StringUtils;

/**
 * Holds no per-message state apart from the handler and the expected message type, so each header
 * and trailer is built from scratch on every call.
 */
public class GCCRTGSSwiftMessageWriter implements SwiftMessageWriter {

	private final SwiftHeaderTrailerType swiftHeaderTrailerType;
	private final SwiftMessageType swiftMessageType;
	/**
	 * Package-visible and replaceable through setExceptionHandler; every validation error in this
	 * class goes through it.
	 */
	ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
	/**
	 * Stays empty until setMessageType is called, and while it is empty isCorrectMessageType
	 * accepts any three-digit type.
	 */
	private String messageType = "";

	public GCCRTGSSwiftMessageWriter(SwiftHeaderTrailerType headerTrailerType, SwiftMessageType swiftMessageType) {
		this.swiftHeaderTrailerType = headerTrailerType;
		this.swiftMessageType = swiftMessageType;
	}

	@Override
	public String startText() {
		// NO_HEADER removes the text block delimiters as well as the header, so the message body
		// is written bare.
		if (swiftHeaderTrailerType == SwiftHeaderTrailerType.NO_HEADER) {
			return "";
		}
		// User messages put the text on its own lines: the opening is "{4:" plus CRLF and the
		// closing is CRLF plus "-}", while other messages use plain "{4:" and "}".
		if (isUserMessage()) {
			return "{4:\r\n";
		}
		return "{4:"; //$NON-NLS-1$
	}

	@Override
	public String endText() {
		if (swiftHeaderTrailerType == SwiftHeaderTrailerType.NO_HEADER) {
			return "";
		}
		if (isUserMessage()) {
			return "\r\n-}";
		}
		return "}"; //$NON-NLS-1$
	}

	@Override
	public String writeHeader(DataObject header, TransformContext cxt) throws TransformException {
		// Returns before the header object is read, so with NO_HEADER the header may hold nothing.
		if (swiftHeaderTrailerType == SwiftHeaderTrailerType.NO_HEADER) {
			return "";
		}
		FastStringBuffer buffer = new FastStringBuffer(120);
		DataObject headerData = header;
		appendBasicHeaderSection(buffer, headerData);
		appendApplicationHeaderSection(buffer, headerData);
		// Only the payment header type adds block 3; every other header type writes blocks 1 and 2
		// only.
		if (swiftHeaderTrailerType == SwiftHeaderTrailerType.GCC_RTGS_PAYMENT_MESSAGE_HEADER) {
			appendUserHeaderSection(buffer, headerData);
		}
		return buffer.toString();
	}

	private void appendBasicHeaderSection(FastStringBuffer buffer, DataObject headerData)
			throws TransformException, FieldNotFoundException, SectionConstraintException {
		DataObjectSection basicHeaderSection = headerData.getSection(0);
		// The return stops element 0 being read from an empty section when the handler does not
		// throw.
		if (basicHeaderSection.getElementCount() == 0) {
			throwWriteExceptionFormatted("SWT201A", basicHeaderSection, new Object[] {});
			return;
		}
		// Section constraints are checked before element 0 is read, so any constraint failure is
		// raised before a single character of block 1 is written.
		basicHeaderSection.assertConstraints();
		DataObject basicHeaderDataObject = basicHeaderSection.getElement(0);

		buffer.append("{1:"); //$NON-NLS-1$
		// Application Id
		String value = (String) basicHeaderDataObject.getField(0);
		// The application id must be exactly one alphabetic character, and only F, A or L pass.
		if (value == null || value.length() != 1 || !CharSet.charSetA.isValid(value)
				|| !((value.equals("F") || value.equals("A") || value.equals("L")))) //$NON-NLS-1$
		{
			throwWriteExceptionFormatted("SWT251", basicHeaderDataObject, 0, new Object[] { value });
		}
		value = fixValue(value, 1);
		buffer.append(value);
		// Service Id
		value = (String) basicHeaderDataObject.getField(1);
		if (value == null || value.length() != 2 || !CharSet.charSetN.isValid(value)
				|| (isUserMessage() && !value.equals("01"))) {
			throwWriteExceptionFormatted("SWT252", basicHeaderDataObject, 1, new Object[] { value });
		}
		value = fixValue(value, 2);
		buffer.append(value);
		// LT Address
		if (basicHeaderDataObject.isNull(2)) {
			value = "            ";
		} else {
			value = (String) basicHeaderDataObject.getField(2);
			// The address must match "12!x", which means exactly 12 characters, and must also pass
			// the BIC check; both failures report SWT253.
			if (value == null || value.length() != 12 || !SwiftFormatVerifier.verifyFormat(value, "12!x")) {
				throwWriteExceptionFormatted("SWT253", basicHeaderDataObject, 2, new Object[] { value });
			}
			if (!SwiftFunctions.isValidBICCode(value)) {
				throwWriteExceptionFormatted("SWT253", basicHeaderDataObject, 2, new Object[] { value });
			}
		}
		value = fixValue(value, 12);
		buffer.append(value);
		buffer.append("}"); //$NON-NLS-1$
	}

	private void appendApplicationHeaderSection(FastStringBuffer buffer, DataObject headerData)
			throws TransformException {
		DataObjectSection applicationHeaderSection = headerData.getSection(1);
		// There is no early return here, so an empty section with a non-throwing handler simply
		// leaves block 2 out.
		if (applicationHeaderSection.getElementCount() == 0) {
			throwWriteExceptionFormatted("SWT201B", applicationHeaderSection, new Object[] {});
		} else {
			applicationHeaderSection.assertConstraints();
			DataObject applicationHeaderDataObject = applicationHeaderSection.getElement(0);
			// Text start.
			buffer.append("{2:"); //$NON-NLS-1$
			// Input/Output.
			String value = (String) applicationHeaderDataObject.getField(0);
			if (value == null || value.length() != 1 || !CharSet.charSetA.isValid(value)
					|| !(value.equals("I") || value.equals("O"))) //$NON-NLS-1$
			{
				throwWriteExceptionFormatted("SWT256C", applicationHeaderDataObject, 0, new Object[] { value });
			}
			value = fixValue(value, 1);
			buffer.append(value);
			// Message type.
			value = (String) applicationHeaderDataObject.getField(1);
			// The three-digit check runs first, so isCorrectMessageType only ever sees a non-null
			// value of length 3.
			if (value == null || value.length() != 3 || !CharSet.charSetN.isValid(value)) {
				throwWriteExceptionFormatted("SWT257", applicationHeaderDataObject, 1, new Object[] { value });
			} else {
				if (!isCorrectMessageType(value)) {
					throwWriteExceptionFormatted("SWT257", applicationHeaderDataObject, 1, new Object[] { value });
				}
			}
			value = fixValue(value, 3);
			buffer.append(value);
			// Destination Address
			value = (String) applicationHeaderDataObject.getField(2);
			// Twelve spaces count as a blank destination and skip both the pattern and the BIC
			// check; anything else must match 4!a2!a2!c4!c and be a valid BIC.
			if (value == null || value.length() != 12
					|| (!value.equals("            ")
							&& !SwiftFormatVerifier.verifyFormat(value, "4!a2!a2!c4!c"))) {
				throwWriteExceptionFormatted("SWT258", applicationHeaderDataObject, 2, new Object[] { value });
			} else {
				if (!value.equals("            ") && !SwiftFunctions.isValidBICCode(value)) {
					throwWriteExceptionFormatted("SWT258", applicationHeaderDataObject, 2, new Object[] { value });
				}
			}
			value = fixValue(value, 12);
			buffer.append(value);
			// Priority.
			value = (String) applicationHeaderDataObject.getField(3);
			// The priority must be one character, U or N; indexOf on "UN" returns -1 for any other
			// letter.
			if (value == null || value.length() != 1 || !CharSet.charSetA.isValid(value)
					|| "UN".indexOf(value.charAt(0)) == -1) { //$NON-NLS-1$
				throwWriteExceptionFormatted("SWT259", applicationHeaderDataObject, 3, new Object[] { value });
			}
			value = fixValue(value, 1);
			buffer.append(value);
			// Text End
			buffer.append("}"); //$NON-NLS-1$
		}
	}

	private void appendUserHeaderSection(FastStringBuffer buffer, DataObject headerData) throws TransformException {
		// With no element in the section, block 3 is left out entirely, including its braces.
		DataObjectSection userHeaderSection = headerData.getSection(2);
		if (userHeaderSection.getElementCount() == 0) {
			return;
		}
		userHeaderSection.assertConstraints();
		DataObject userHeaderDataObject = userHeaderSection.getElement(0);
		buffer.append("{3:"); //$NON-NLS-1$
		// Unique Message Identifier.
		if (!userHeaderDataObject.isNull(0)) {
			String value = (String) userHeaderDataObject.getField(0);
			if (value.length() < 1 || value.length() > 16 || !CharSet.charSetX.isValid(value)) {
				throwWriteExceptionFormatted("SWT266", userHeaderDataObject, 0, new Object[] { value });
			}
			buffer.append("{").append("108").append(":").append(value).append("}"); //$NON-NLS-1$
			userHeaderDataObject.setField(0, value);
		}
		// Tag 121 is found by field name rather than index, and is skipped when the record's
		// metadata has no field with that name.
		handleUserHeaderTag(buffer, userHeaderDataObject, "Unique End-To-End Transaction Reference", "121", //$NON-NLS-1$
				"36!x");
		// Tag 113 comes from field 2 and must be exactly 4 characters from the X character set.
		if (!userHeaderDataObject.isNull(2)) {
			String value = (String) userHeaderDataObject.getField(2);
			if (value.length() != 4 || !CharSet.charSetX.isValid(value)) {
				throwWriteExceptionFormatted("SWT265", userHeaderDataObject, 2, new Object[] { value });
			}
			buffer.append("{").append("113").append(":").append(value).append("}"); //$NON-NLS-1$
			userHeaderDataObject.setField(2, value);
		}
		buffer.append("}"); //$NON-NLS-1$
	}

	@Override
	public String writeTrailer(DataObject trailer, TransformContext cxt) throws TransformException {
		// An empty trailer yields an empty string, so block 5 is written only when at least one
		// trailer field may be present.
		if (trailer.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		FastStringBuffer buffer = new FastStringBuffer(250);
		// Trailer fields 0 to 9 map to fixed tags, and any non-null field is checked by its own
		// validator and appended in index order, whatever order the data was filled in.
		buffer.append("{5:"); // $NON-NLS-1$
		// 0 MAC
		if (!trailer.isNull(0)) {
			String value = (String) trailer.getField(0);
			if (!TagValidation.validateMACTag(value)) {
				throwWriteExceptionFormatted("SWT270", trailer, 0, new Object[] { value });
			}
			buffer.append("{").append("MAC").append(":").append(value).append("}"); // $NON-NLS-1$
		}
		// 1 PAC
		if (!trailer.isNull(1)) {
			String value = (String) trailer.getField(1);
			if (!TagValidation.validatePACTag(value)) {
				throwWriteExceptionFormatted("SWT271", trailer, 1, new Object[] { value });
			}
			buffer.append("{").append("PAC").append(":").append(value).append("}"); //$NON-NLS-1$
		}
		// 2 CHK
		if (!trailer.isNull(2)) {
			String value = (String) trailer.getField(2);
			if (!TagValidation.validateCHKTag(value)) {
				throwWriteExceptionFormatted("SWT272", trailer, 2, new Object[] { value });
			}
			buffer.append("{").append("CHK").append(":").append(value).append("}"); //$NON-NLS-1$
		}
		// 3 SYS
		if (!trailer.isNull(3)) {
			String value = (String) trailer.getField(3);
			if (!TagValidation.verifySYSTagValue(value)) {
				throwWriteExceptionFormatted("SWT273", trailer, 3, new Object[] { value });
			}
			buffer.append("{").append("SYS").append(":").append(value).append("}"); //$NON-NLS-1$
		}
		// 4 TNG
		if (!trailer.isNull(4)) {
			String value = (String) trailer.getField(4);
			if (!TagValidation.validateTNGTag(value)) {
				throwWriteExceptionFormatted("SWT274", trailer, 4, new Object[] { value });
			}
			buffer.append("{").append("TNG").append(":").append(value).append("}"); //$NON-NLS-1$
		}
		// 5 PDE
		if (!trailer.isNull(5)) {
			String value = (String) trailer.getField(5);
			if (!TagValidation.validatePDETag(value)) {
				throwWriteExceptionFormatted("SWT275", trailer, 5, new Object[] { value });
			}
			buffer.append("{").append("PDE").append(":").append(value).append("}"); //$NON-NLS-1$
		}
		// 6 DLM
		if (!trailer.isNull(6)) {
			String value = (String) trailer.getField(6);
			if (!TagValidation.validateDLMTag(value)) {
				throwWriteExceptionFormatted("SWT276", trailer, 6, new Object[] { value });
			}
			buffer.append("{").append("DLM").append(":").append(value).append("}"); //$NON-NLS-1$
		}
		// 7 PDM
		if (!trailer.isNull(7)) {
			String value = (String) trailer.getField(7);
			if (!TagValidation.verifyPDMTagValue(value)) {
				throwWriteExceptionFormatted("SWT277", trailer, 7, new Object[] { value });
			}
			buffer.append("{").append("PDM").append(":").append(value).append("}"); //$NON-NLS-1$
		}
		// 8 MRF
		if (!trailer.isNull(8)) {
			String value = (String) trailer.getField(8);
			if (!TagValidation.verifyMRFTagValue(value)) {
				throwWriteExceptionFormatted("SWT278", trailer, 8, new Object[] { value });
			}
			buffer.append("{").append("MRF").append(":").append(value).append("}"); //$NON-NLS-1$
		}
		// 9 SGN
		if (!trailer.isNull(9)) {
			String value = (String) trailer.getField(9);
			// SGN accepts up to 500 characters from the Z set, and CR and LF are allowed.
			if (value.length() > 500 || !CharSet.charSetZWithCRLF.isValid(value)) {
				throwWriteExceptionFormatted("SWT280", trailer, 9, new Object[] { value });
			}
			buffer.append("{").append("SGN").append(":").append(value).append("}"); //$NON-NLS-1$
		}
		// Text End
		buffer.append("}"); // $NON-NLS-1$
		return buffer.toString();
	}

	@Override
	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	@Override
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	@Override
	public void fixOutputs(Object messageParts) {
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

	private boolean isUserMessage() {
		return this.swiftMessageType == SwiftMessageType.User;
	}

	
	/**
	 * Trace: with messageType "n03" on a user message, value "103" passes because only the parts
	 * after the first character are compared ("03" equals "03"). Without the leading "n", or for
	 * non-user messages, the two values must be equal.
	 */
	private boolean isCorrectMessageType(String value) {
		if (!StringUtils.isEmpty(messageType)) {
			if (!isUserMessage() || !this.messageType.startsWith("n")) {
				if (!messageType.equals(value)) {
					return false;
				} 
			} else {
				if (!value.substring(1).equals(this.messageType.substring(1))) {
					return false;
				}
			}
		}
		return true;
	}

	// Fix the value by adding trailing spaces so that string length matches
	// with the field's length.
	private String fixValue(String value, int nChars) {
		// Values are padded on the right with spaces, never cut: "AB" with nChars 3 becomes "AB ",
		// while a 4-character value stays 4 characters long.
		if (TextFunctions.length(value) < nChars) {
			value = TextFunctions.rpad(value, ' ', nChars);
		}
		return value;
	}

	private void handleUserHeaderTag(FastStringBuffer buffer, DataObject userHeaderDataObject, String fieldName,
			String tag, String format) throws SwiftException {
		// A result of -1 means the metadata has no field with this name, and the tag is then
		// skipped without error.
		int fieldIndex = userHeaderDataObject.getMetaInfo().getFieldIndexIfExists(fieldName);
		if (fieldIndex == -1) {
			return;
		}
		if (!userHeaderDataObject.isNull(fieldIndex)) {
			String value = (String) userHeaderDataObject.getField(fieldIndex);
			// The format string follows SWIFT field notation, so "36!x" needs exactly 36
			// characters; the error carries the tag, the field name and the value.
			if (!SwiftFormatVerifier.verifyFormat(value, format)) {
				throwWriteExceptionFormatted("SWT267A", userHeaderDataObject, fieldIndex,
						new Object[] { tag, fieldName, value });
			}
			buffer.append("{").append(tag).append(":").append(value).append("}");
		}
	}

	/**
	 * Builds the message from the resource id and arguments, ties it to the field that failed,
	 * marks it as an error and passes it to the handler. Because control returns here when the
	 * handler does not throw, callers cannot rely on this method leaving their flow.
	 */
	void throwWriteExceptionFormatted(String messageId, DataObject dataObject, int fieldIndex, Object[] args)
			throws SwiftException {
		SwiftWriteException e = SwiftResource.createSwiftWriteExceptionFormatted(messageId, args);
		e.setField(dataObject, fieldIndex, null);
		e.setSeverity("error"); //$NON-NLS-1$
		onException(e);
	}

	/**
	 * Used when the whole section is missing, so the location points to the section rather than to
	 * a single field.
	 */
	void throwWriteExceptionFormatted(String messageId, DataObjectSection section, Object[] args)
			throws SwiftException {
		SwiftWriteException e = SwiftResource.createSwiftWriteExceptionFormatted(messageId, args);
		e.setField(section, null);
		e.setSeverity("error"); //$NON-NLS-1$
		onException(e);
	}

	/**
	 * Rethrows what the handler throws as SwiftException to fit the narrower throws clause of the
	 * callers.
	 */
	private void onException(SwiftException e) throws SwiftException {
		try {
			getExceptionHandler().onException(e);
		} catch (TransformException e1) {
			throw (SwiftException) e1;
		}
	}

}
