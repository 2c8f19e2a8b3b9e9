/*
 * Turns SECOM header and trailer data objects into fixed-layout text and supplies the "{4:" text
 * block delimiters. writeHeader and writeTrailer walk the field metadata in order and append each
 * field's formatted value with no separators. They recurse into sections and write the "PDE Key"
 * section as a {3:{108:...}} block. The text length field is written as a zero placeholder, so
 * fixOutputs has to run after the header and the text have been produced. Validation problems go
 * to the exception handler, and the default handler is the draconian one.
 */
package com.ixnodor.transform.runtime.swift.secom;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftFormatVerifier;
import com.ixnodor.transform.runtime.swift.SwiftHelperFunctions;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriter;
import com.ixnodor.transform.runtime.swift.SwiftResource;
import com.ixnodor.transform.util.StringUtils;

public class SECOMSwiftMessageWriter implements SwiftMessageWriter {
	/**
	 * Width in characters of the text length value that fixOutputs overwrites, counted back from
	 * the last "{3:" in the header, or from the end if there is none.
	 */
	public static final int LENGTH_OF_TEXT_LOCATION_LENGTH = 6;

	@Override
	public String startText() {
		// The parser skips exactly these five characters, "{4:" plus CRLF, before the text starts.
		return "{4:\r\n";
	}

	@Override
	public String endText() {
		return "\r\n-}";
	}

	@Override
	public String writeHeader(DataObject header, TransformContext cxt) throws TransformException {
		StringBuffer buffer = new StringBuffer();
		DataObject headerData = header;
		// Header and trailer share one routine, and only the metadata passed in differs.
		appendSECOMHeaderSection(buffer, headerData, SECOMFieldMetaInfo.getHeaderObjectMetaInfo());
		return buffer.toString();
	}

	@Override
	public String writeTrailer(DataObject trailer, TransformContext cxt) throws TransformException {
		StringBuffer buffer = new StringBuffer();
		DataObject headerData = trailer;
		appendSECOMHeaderSection(buffer, headerData, SECOMFieldMetaInfo.getTrailerObjectMetaInfo());
		return buffer.toString();
	}

	private void appendSECOMHeaderSection(StringBuffer buffer, DataObject headerData,
			DataObjectMetaInfo detailedMetaInfo) throws FieldNotFoundException, SwiftException {
		// Position alone identifies each field, so the parser must read fields back in this same
		// order and with these same lengths.
		for (int i = 0; i < detailedMetaInfo.getFieldCount(); i++) {
			FieldMetaInfo fieldMetaInfo = detailedMetaInfo.getFieldMetaInfo(i);
			if (fieldMetaInfo instanceof SECOMFieldMetaInfo) {
				SECOMFieldMetaInfo secomFieldMetaInfo = (SECOMFieldMetaInfo) fieldMetaInfo;
				Object fieldValue = headerData.getField(i);

				// The computed value replaces whatever is stored. For example, a 25-character
				// variable field gives 35, and a null one gives 10.
				if (secomFieldMetaInfo.getName().equals("LENGTH OF VARIABLE HEADER")) {
					String variableField = (String) headerData.getField("VARIABLE FIELD");
					// The length includes the 10 characters of
					// the LengthOfVariableHeader field.
					fieldValue = Wrapper.toInteger(
							10 + StringUtils.fixNull(variableField).length());
				}
				// The length is counted after CRLF normalization so that it matches the trailer
				// text written below. Null or empty text gives a null value, which is skipped if
				// the field is optional and reported otherwise.
				if (secomFieldMetaInfo.getName().equals("TRAILER LENGTH")) {
					String variableField = (String) headerData.getField("TRAILER TEXT");
					if (variableField != null) {
						variableField = SwiftHelperFunctions.fixMultiLineCRLFIssues(variableField);
					}
					int length = StringUtils.fixNull(variableField).length();
					if (length == 0) {
						fieldValue = null;
					} else {
						fieldValue = Wrapper.toInteger(length);
					}
				} else if (secomFieldMetaInfo.getName().equals("TRAILER TEXT")) {
					String variableField = (String) headerData.getField("TRAILER TEXT");
					if (variableField != null) {
						fieldValue = SwiftHelperFunctions.fixMultiLineCRLFIssues(variableField);
					}
				}
				if (secomFieldMetaInfo.getName().equals("LENGTH OF THE TEXT")) {
					// Placeholder only; the real length is set in the
					// fixOutputs() method.
					fieldValue = Wrapper.toInteger(0);
				}

				// With a handler that does not throw, processing continues into the blank-field
				// branch below.
				if (fieldValue == null && !headerData.getMetaInfo().getFieldMetaInfo(i).isOptional()) {
					SwiftException spEx = SwiftResource.createSwiftWriteExceptionFormatted("SWT226",
					        new Object[] { headerData.getFieldName(i), String.valueOf(secomFieldMetaInfo.getLength()) });
					onException(spEx);
				}
				String format = secomFieldMetaInfo.getFormat();
				String nextValue = prepareValue(headerData, i, secomFieldMetaInfo, fieldValue);
				if (nextValue == null) {
					if (!secomFieldMetaInfo.isOptional()) {
						// Field is mandatory but field is blank
						SwiftException spEx = SwiftResource.createSwiftWriteExceptionFormatted(
						        "SWT227", new Object[] { headerData.getFieldName(i), String.valueOf(format) });
						onException(spEx);
						// After the report, the value is prepared again from an empty string. That
						// reports a length mismatch again when the field has a fixed length, and
						// appends nothing.
						nextValue = prepareValue(headerData, i, secomFieldMetaInfo, "");
					}
				} else if (StringUtils.isNotEmpty(format) && !SwiftFormatVerifier.verifyFormat(nextValue, format)) {
					SwiftException spEx = SwiftResource.createSwiftWriteExceptionFormatted(
					        "SWT227", new Object[] { headerData.getFieldName(i), String.valueOf(format) });
					onException(spEx);
				}
				if (nextValue != null) {
					buffer.append(nextValue);
				}
			} else {
				// Any non-SECOM metadata is treated as a section. Empty sections write nothing,
				// and only the first element of a section is written.
				SectionMetaInfo sectionMetaInfo = (SectionMetaInfo) fieldMetaInfo;
				DataObjectSection section = headerData.getSection(sectionMetaInfo.getName());
				if (section.getElementCount() > 0) {
					DataObject element = section.getElement(0);
					DataObjectMetaInfo dataObjectMetaInfo = sectionMetaInfo.getDataObjectMetaInfo();
					if (sectionMetaInfo.getName().equals("PDE Key")) {
						writePDEKey(buffer, element);
					} else {
						appendSECOMHeaderSection(buffer, element, dataObjectMetaInfo);
					}
				}
			}
		}
	}

	/**
	 * A null key value still writes the empty wrapper "{3:{108:}}", which is the form parsePDEKey
	 * reads back.
	 */
	private void writePDEKey(StringBuffer buffer, DataObject element) {
		buffer.append("{3:");
		buffer.append("{108:");
		Object field = element.getField(0);
		if (field != null) {
			buffer.append(field);
		}
		buffer.append("}");
		buffer.append("}");
	}

	/**
	 * Strings are returned unchanged and checked only for length, where -1 means any length is
	 * allowed. Numbers are formatted by the field's designer type and left-padded with '0', so 35
	 * with length 5 becomes "00035". Null stays null so that the caller can tell a missing value
	 * apart. Any other type becomes an empty string.
	 */
	private String prepareValue(DataObject headerData, int i, SECOMFieldMetaInfo secomFieldMetaInfo, Object fieldValue)
	        throws SwiftException {
		if (fieldValue instanceof String) {
			String nextToken = (String) fieldValue;
			if (secomFieldMetaInfo.getLength() != -1 && nextToken.length() != secomFieldMetaInfo.getLength()) {
				SwiftException spEx = SwiftResource.createSwiftWriteExceptionFormatted("SWT226",
				        new Object[] { headerData.getFieldName(i), String.valueOf(secomFieldMetaInfo.getLength()), String.valueOf(i + 1) });
				onException(spEx);
			}
			return nextToken;
		} else if (fieldValue instanceof Number) {
			String nextToken = headerData.getMetaInfo().getFieldMetaInfo(i).getDesignerType().format(fieldValue);
			nextToken = StringUtils.lpad(nextToken, '0', secomFieldMetaInfo.getLength());
			if (nextToken.length() != secomFieldMetaInfo.getLength()) {
				SwiftException spEx = SwiftResource.createSwiftWriteExceptionFormatted("SWT226",
				        new Object[] { headerData.getFieldName(i), String.valueOf(secomFieldMetaInfo.getLength()), String.valueOf(i + 1) });
				onException(spEx);
			}
			return nextToken;
		} else if (fieldValue == null) {
			return null;
		} else {
			return "";
		}
	}

	public ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	@Override
	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	@Override
	public void setMessageType(String messageType) {
	}

	/**
	 * Replaces the text length placeholder in the header with the length of
	 * the text block plus the part of the header from the last "{3:" on.
	 * 
	 * @param messageParts
	 */
	@Override
	public void fixOutputs(Object messageParts) {
		// Index 1 holds the header and index 2 holds the text block; other entries are not
		// touched.
		Object[] parts = (Object[]) messageParts;
		String header = (String) parts[1];
		String data = (String) parts[2];
		// Worked example: the header "HDR000000{3:{108:K}}" gives index 9, top "HDR" and an
		// 11-character bottom. With 100 characters of data the length is 111, which produces
		// "HDR000111{3:{108:K}}".
		int header3Index = TextFunctions.findLast(header, "{3:");
		if (header3Index == -1) {
			header3Index = header.length();
		}
		// Need to subtract lengthOfTextLocationLength because the
		// existing number should not be counted when putting in the
		// new length.
		String top = header.substring(0, header3Index - LENGTH_OF_TEXT_LOCATION_LENGTH);
		String bottom = header.substring(header3Index);
		int textLength = data.length() + bottom.length();
		header = top + StringUtils.lpad(Wrapper.toString(textLength), '0', LENGTH_OF_TEXT_LOCATION_LENGTH) + bottom;
		parts[1] = header;
	}

	/**
	 * If the handler returns, processing continues. If it throws, the exception is cast back to
	 * SwiftException.
	 */
	private void onException(SwiftException e) throws SwiftException {
		try {
			getExceptionHandler().onException(e);
		} catch (TransformException e1) {
			throw (SwiftException) e1;
		}
	}

	/**
	 * Used until setExceptionHandler replaces it.
	 */
	ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
}
