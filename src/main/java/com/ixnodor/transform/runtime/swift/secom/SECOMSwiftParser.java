/*
 * Parses SECOM messages in two stages that share the secomHeader and secomTrailer fields.
 * readBlocks splits the input into header, "{4:" text block and optional trailer, so it must have
 * run before parseHeader or parseTrailer. parseHeader and parseTrailer then decode the stored
 * strings field by field using the metadata from SECOMFieldMetaInfo. Fixed-length fields are cut
 * by position. The variable field and trailer text take their lengths from length fields parsed
 * earlier in the same pass. Structural errors are raised through
 * throwFatalParseExceptionFormatted, and field problems go to onException.
 */
package com.ixnodor.transform.runtime.swift.secom;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.AbstractSwiftMessageParser;
import com.ixnodor.transform.runtime.swift.HeaderContent;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftFormatVerifier;
import com.ixnodor.transform.runtime.swift.SwiftInputImpl;
import com.ixnodor.transform.runtime.swift.SwiftParseException;
import com.ixnodor.transform.runtime.swift.SwiftResource;
import com.ixnodor.transform.runtime.swift.TrailerContent;
import com.ixnodor.transform.runtime.swift.UserTextContent;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;

/**
 * Parser for SECOM messages: a fixed layout header, a "{4:" text block and an
 * optional trailer.
 */
public class SECOMSwiftParser extends AbstractSwiftMessageParser
{
	/**
	 * Reads the header, the text block and the optional trailer, then checks that the whole input was consumed.
	 */
	@Override
	protected void readBlocks(int start) throws SwiftException
	{
		// Each reader returns the offset just past what it consumed. The order is fixed because
		// the header ends exactly where "{4:" begins.
		int nextOffset = readHeaders(start);
		nextOffset = readUserMessageTextBlock(nextOffset);
		nextOffset = readTrailer(nextOffset);
		assertCompleted(nextOffset);
	}
	
	private int readTrailer(int nextOffset) {
		// The field is reset so that a trailer from an earlier message cannot remain. Everything
		// left after the text block, up to the end of the input, becomes the trailer.
		secomTrailer = null;
		if(swiftInput.hasMore(nextOffset)) {
			secomTrailer = new TrailerContent(swiftInput, nextOffset, swiftInput.getEndIndex());
			nextOffset = secomTrailer.getEndIndex();
		}
		return nextOffset;
	}

	/**
	 * Reads the SECOM header, which runs up to the start of the text block.
	 * @param start
	 * @return
	 * @throws SwiftException
	 */
	int readHeaders(int start) throws SwiftException
	{
		//header content is one big string
		secomHeader = readHeader(start);
		int nextOffset = secomHeader.getEndIndex();

		return nextOffset;
	}
	
	HeaderContent readHeader(int start) throws SwiftException {
		// The header is everything from start up to the first "{4:". Without one there is no text
		// block, which is fatal.
		int textStart = swiftInput.findCharSequence(start, "{4:");
		if(textStart == -1) {
			throwFatalParseExceptionFormatted("SWT340", start);
		}
		String identifierStr = swiftInput.getString(start, textStart-start);
		HeaderContent headerBlock = new HeaderContent(swiftInput, start, textStart, identifierStr);
		return headerBlock;
	}
	
	int readUserMessageTextBlock(int start) throws SwiftException
	{
		if(swiftInput.isSequenceMatch(start, "{4:"))
		{
			// The search starts after "{4:". Only a CRLF before "-}" is accepted, and a bare LF
			// ending gets its own error code.
			int endIndex = swiftInput.findCharSequence(start+3, "\r\n-}");
			if(endIndex == -1) {
				endIndex = swiftInput.findCharSequence(start+3, "\n-}");
				if(endIndex!=-1)
				{
					//Message end found without CR before "-}"
					throwFatalParseExceptionFormatted("SWT207A", start);
				}
				else
				{
					//No message end found. Missing "-}"
					throwFatalParseExceptionFormatted("SWT207", start);
				}
			}
			// Text starts after "{4:" and the CRLF that follows it
			textContent = new UserTextContent(swiftInput, start+5, endIndex, getExceptionHandler());

			// The returned offset points past the four characters of "\r\n-}".
			int end = endIndex+"\r\n-}".length();

			return end;
		}
		else
		{	
			//Invalid start of text block. Missing "{4:" 
			throwFatalParseExceptionFormatted("SWT208", start);
		}
		// Returned only if the fatal report above does not throw.
		return -1;
	}	

	@Override
	public DataObject parseHeader(DataObject header) throws TransformException {
		// Nothing is parsed unless readHeaders has stored the header content.
		if(secomHeader != null && secomHeader.toString() != null) {
			parseSECOMHeaderSection(header, secomHeader);
		}
		return header;
	}
	
	private void parseSECOMHeaderSection(DataObject header, HeaderContent basicHeaderContent) throws FieldNotFoundException,
	FieldTypeMismatchException, SwiftException {

		String content = basicHeaderContent.toString();
		parseSECOMHeaderSection(header, content);
	}

	private void parseSECOMHeaderSection(DataObject header, String content) throws FieldNotFoundException,
		FieldTypeMismatchException, SwiftException {
		DataObjectMetaInfo headerObjectMetaInfo = SECOMFieldMetaInfo.getHeaderObjectMetaInfo();
		int fieldStart = parseSECOMHeaderSection(header, content, 0, headerObjectMetaInfo);
		int totalLength = content.length();
		// Characters left after the last field are reported, with the offset of the first unread
		// character.
		if(fieldStart != totalLength) {
			SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT224");
			e.setLine(1, fieldStart);
			onException(e);
		}
	}
	
	/**
	 * Returns the offset after the last consumed character. Section elements recurse into this
	 * method with their own metadata, continuing from the same offset.
	 */
	private int parseSECOMHeaderSection(DataObject header, String content, int fieldStart, DataObjectMetaInfo detailedMetaInfo) throws FieldNotFoundException,
		FieldTypeMismatchException, SwiftException {
		int totalLength = content.length();
		for(int i=0; i< detailedMetaInfo.getFieldCount(); i++) {
			FieldMetaInfo fieldMetaInfo = detailedMetaInfo.getFieldMetaInfo(i);
			if(fieldMetaInfo instanceof SECOMFieldMetaInfo) {
				SECOMFieldMetaInfo secomFieldMetaInfo = (SECOMFieldMetaInfo) fieldMetaInfo;
				int len = secomFieldMetaInfo.getLength();
				// A length of -1 marks a field whose length comes from a field parsed earlier.
				if(len != -1) {
					fieldStart = readFixedField(header, content, fieldStart,
					        totalLength, i, secomFieldMetaInfo, len);
				} else 	if(secomFieldMetaInfo.getName().equals("VARIABLE FIELD")) {
					// "LENGTH OF VARIABLE HEADER" must come earlier in the metadata. Its value
					// counts its own 10 characters, so 35 reads 25 characters, and 10 or less
					// reads nothing.
					len = ((Integer)header.getField("LENGTH OF VARIABLE HEADER")).intValue() - 10;
					if(len > 0) {
						fieldStart = readFixedField(header, content, fieldStart,
						        totalLength, i, secomFieldMetaInfo, len);
					}
				} else if(secomFieldMetaInfo.getName().equals("TRAILER TEXT")) {
					// Reads exactly the number of characters given by the "TRAILER LENGTH" value
					// parsed earlier in this pass.
					len = (Integer)header.getField("TRAILER LENGTH");
					fieldStart = readFixedField(header, content, fieldStart, totalLength, i, secomFieldMetaInfo, len);
				}
			} else {
				SectionMetaInfo sectionMetaInfo = (SectionMetaInfo) fieldMetaInfo;
				DataObjectSection section = header.getSection(sectionMetaInfo.getName());
				DataObjectMetaInfo dataObjectMetaInfo = sectionMetaInfo.getDataObjectMetaInfo();
				if(sectionMetaInfo.getName().equals("PDE Key")) {
					// The element is added before parsing and removed again if no input was
					// consumed, so an absent key leaves the section empty.
					DataObject element = section.createElement();
					section.addElement(element);
					int newFieldStart = parsePDEKey(content, fieldStart, element);
					if(fieldStart == newFieldStart) {
						// Nothing was parsed from this PDE key.
						section.removeLastElement();
					}
					fieldStart = newFieldStart;
				} else {
					DataObject element = section.createElement();
					section.addElement(element);
					// The same add-then-remove rule applies: a section that consumed nothing keeps
					// no empty element.
					int newFieldStart = parseSECOMHeaderSection(element, content, fieldStart, dataObjectMetaInfo);
					{
						if(fieldStart == newFieldStart) {
							// Nothing was parsed from this entry.
							section.removeLastElement();
						}
						fieldStart = newFieldStart;
					}
				}
			}
		}
		return fieldStart;
	}

	private static int parseEntry(String content, int fieldStart, DataObject element) {
		content.substring(fieldStart, content.length());
		fieldStart = content.length();
		return fieldStart;
	}

	/**
	 * Returns fieldStart unchanged unless both "{3:" and "{108:" match. For "{3:{108:ABC}}" at
	 * offset 0, the value is "ABC", the '}' is at 11, and the result is 13, past both closing
	 * braces.
	 */
	private static int parsePDEKey(String content, int fieldStart, DataObject element) {
		// Expected form: {3:{108:value}}
		if(content.length() > fieldStart+3 && content.substring(fieldStart, fieldStart+3).equals("{3:")) {
			fieldStart += 3;
			if(content.substring(fieldStart, fieldStart+5).equals("{108:")) {
				fieldStart += 5;
				int endIndex = content.indexOf('}', fieldStart);
				String value = content.substring(fieldStart, endIndex);
				element.setField(0, value);
				fieldStart = endIndex+2;
			}
		}
		return fieldStart;
	}
	
	/**
	 * Example: with totalLength 20, fieldStart 15 and len 8, only 5 characters remain. SWT222 is
	 * reported, and with a non-throwing handler 5 characters are read. On a parse failure the
	 * field stays unset, but the offset still advances. The format is checked on the raw text.
	 */
	private int readFixedField(DataObject header, String content,
	        int fieldStart, int totalLength, int i,
	        SECOMFieldMetaInfo secomFieldMetaInfo, int len)
	        throws SwiftException {
		int remaining = totalLength - fieldStart;
		String format = secomFieldMetaInfo.getFormat();
		if(len > remaining) {
			SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT222", new Object[] {secomFieldMetaInfo.getName(), format, new Integer(len), new Integer(remaining)});
			e.setLine(1, fieldStart);
			onException(e);
			len = remaining;
		}
		String fldValueStr = content.substring(fieldStart, fieldStart+len);
		FieldMetaInfo fieldMetaInfo = header.getMetaInfo().getFieldMetaInfo(i);
		try {
			Object fldValue = fieldMetaInfo.getDesignerType().parse(fldValueStr);
			header.setField(i, fldValue);
		} catch (TransformException e) {
			onException(new SwiftParseException(e.getMessage(), e.getErrorCode(), e));
		}
		if (StringUtils.isNotEmpty(format) && !SwiftFormatVerifier.verifyFormat(fldValueStr, format)) {
			SwiftException spEx = SwiftResource.createSwiftWriteExceptionFormatted("SWT227", new Object[] { secomFieldMetaInfo.getName(), String.valueOf(format) });
			onException(spEx);
		}
		fieldStart += len;
	    return fieldStart;
    }
	
	@Override
	public DataObject parseTrailer(DataObject trailer) throws TransformException {
		// With no trailer found by readTrailer, the trailer object is returned untouched.
		parseSECOMTrailerSection(trailer, secomTrailer);
		return trailer;
	}

	private void parseSECOMTrailerSection(DataObject header, TrailerContent trailerContent) throws FieldNotFoundException,
		FieldTypeMismatchException, SwiftException {
		
		if(trailerContent != null) {
			String basicHeader = trailerContent.toString();
			parseSECOMTrailerSection(header, basicHeader);
		}
	}

	private void parseSECOMTrailerSection(DataObject header, String content) throws FieldNotFoundException,
		FieldTypeMismatchException, SwiftException {
		DataObjectMetaInfo headerObjectMetaInfo = SECOMFieldMetaInfo.getTrailerObjectMetaInfo();
		// The trailer uses the same field walker with trailer metadata and the same
		// leftover-character check.
		int fieldStart = parseSECOMHeaderSection(header, content, 0, headerObjectMetaInfo);
		int totalLength = content.length();
		if(fieldStart != totalLength) {
			SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT224");
			e.setLine(1, fieldStart);
			onException(e);
		}
	}

	/**
	 * Parses a sample file, prints the header and trailer, then writes them back around an empty
	 * text block. fixOutputs is not called, so the text length stays at the zero placeholder.
	 */
	public static void cmtmain(String[] args) throws IOException, TransformException {
		SECOMSwiftParser secomSwiftParser = new SECOMSwiftParser();
		String inputFile = "D:\\data\\secom\\sample.Input.txt";
		secomSwiftParser.parseMessage(new SwiftInputImpl(IOUtil.readFileAsString(inputFile)), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
		DataObjectMetaInfo headerObjectMetaInfo = SECOMFieldMetaInfo.getHeaderObjectMetaInfo();
		SimpleGenericDataObject header = new SimpleGenericDataObject(headerObjectMetaInfo);
		secomSwiftParser.parseHeader(header);
		System.out.println(header);
		
		SimpleGenericDataObject trailer = new SimpleGenericDataObject(SECOMFieldMetaInfo.getTrailerObjectMetaInfo());
		secomSwiftParser.parseTrailer(trailer);
		System.out.println(trailer);
		
		
		StringBuffer toRet = new StringBuffer();
		SECOMSwiftMessageWriter secomSwiftMessageWriter = new SECOMSwiftMessageWriter();
		TransformContextImpl cxt = new TransformContextImpl();
		toRet.append(secomSwiftMessageWriter.writeHeader(header, cxt));
		toRet.append(secomSwiftMessageWriter.startText());
		toRet.append(secomSwiftMessageWriter.endText());
		toRet.append(secomSwiftMessageWriter.writeTrailer(trailer, cxt));
		System.out.println("output -----------------------------------------------");	
		System.out.println(toRet);	
	}
	
	/**
	 * Set by readBlocks and read later by parseHeader and parseTrailer, so each parser instance
	 * holds one message at a time.
	 */
	private HeaderContent secomHeader;
	private TrailerContent secomTrailer;
}
