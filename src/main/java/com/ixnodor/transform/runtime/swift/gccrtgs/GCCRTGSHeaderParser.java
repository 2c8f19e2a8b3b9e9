/*
 * Builds a GCCRTGSHeader from raw message input. parseHeader(InputSource) reads the input as one
 * string and runs a GCCRTGSSwiftParser that reads only the header blocks. It then passes the
 * parser's HeaderContent array to parseHeader(HeaderContent[]). There, element 0 is required and
 * is split into fixed-width basic header fields, and element 1 is optional and is split the same
 * way into application header fields. Element 2, also optional, is read as tagged user header
 * fields, and failures there are dropped so the header is still returned.
 */
package com.ixnodor.transform.runtime.swift.gccrtgs;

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

public class GCCRTGSHeaderParser {

    /**
     * Passed to every parser this class creates.
     */
    private SwiftMessageType messageType = SwiftMessageType.User;

    public DataObject parseHeader(InputSource inputSource) throws TransformException {
    	String messageString = SwiftInputParser.getAsString(inputSource);
        char[] chars=messageString.toCharArray();
        SwiftHeaderTrailerType headerTrailerType = SwiftHeaderTrailerType.GCC_RTGS_PAYMENT_MESSAGE_HEADER;  
        // only the header blocks are read
        GCCRTGSSwiftParser parser = new GCCRTGSSwiftParser(headerTrailerType,  messageType){
				// Overriding readBlocks to call only readHeaders means the message body is never
				// parsed, which is all a header lookup needs.
				protected void readBlocks(int lastCharRead) 
								throws SwiftException {
					 this.readHeaders(lastCharRead);
				}
		};
		
		// The same handler is given to the user header tokenizer below.
		ExceptionHandler ex = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
		SwiftInputImpl input = new SwiftInputImpl(chars);
		parser.parseMessage(input,ex);
        // Goes through the protected overload, which takes the header content from the parser.
        return parseHeader(parser);
    }

	protected DataObject parseHeader(GCCRTGSSwiftParser parser) throws TransformException {
		HeaderContent[] headerContent = parser.getHeaderContent();
		DataObject header = this.parseHeader(headerContent);
		return header;
    }

    public DataObject parseHeader(HeaderContent[] headerContents) throws TransformException {
        GCCRTGSHeader header = new GCCRTGSHeader();
        // The array must have at least three elements, because elements 1 and 2 are read below. A
        // missing basic header is the only case that raises error SWT201A, placed with setLine(1,
        // 1).
        if (headerContents[0] == null) {
            SwiftParseException ex = SwiftResource.createSwiftParseExceptionFormatted("SWT201A");
            ex.setLine(1, 1);
            throw ex;
        }
        parseBasicHeaderSection(header, headerContents[0]);

        if (headerContents[1] != null) {
            parseApplicationHeaderSection(header, headerContents[1]);
        }
		// Any TransformException from the user header is ignored, so the header keeps the basic
		// and application values and leaves fields 8 to 10 unset.
		try {
			if (headerContents[2] != null) {
				parseUserHeaderSection(header, headerContents[2]);
			}
		}catch (TransformException ex){
			
		}

        return header;
    }

    /**
	 * @param header
	 * @param headerContent
	 * @throws FieldNotFoundException
	 * @throws FieldTypeMismatchException
	 * @throws SwiftException
	 */
	private void parseBasicHeaderSection(GCCRTGSHeader header, HeaderContent headerContent)
			throws FieldNotFoundException, FieldTypeMismatchException, SwiftException {
		// Consumes widths of 1, 2 and 12 characters in that order. A 15-character block fills the
		// three fields exactly.
		FixedLengthFieldTokenizer fldTokenizer = new FixedLengthFieldTokenizer(headerContent);
		header.setApplication_Identifier(fldTokenizer.nextField(1));
		header.setService_Identifier(fldTokenizer.nextField(2));
		header.setLT_Identifier(fldTokenizer.nextField(12));
		// Checks that those 15 characters used up the whole block.
		assertEmpty(fldTokenizer);
	}

	/**
	 * @param fldTokenizer
	 * @throws SwiftException
	 */
	private void assertEmpty(FixedLengthFieldTokenizer fldTokenizer) throws SwiftException {
		fldTokenizer.assertEmpty();
	}

    /**
	 * @param header
	 * @param headerContent
	 * @throws FieldNotFoundException
	 * @throws FieldTypeMismatchException
	 * @throws SwiftException
	 */
	private void parseApplicationHeaderSection(
			GCCRTGSHeader header,
			HeaderContent headerContent) throws FieldNotFoundException,
			FieldTypeMismatchException, SwiftException {
		// Consumes widths of 1, 3, 12 and 1 character, 17 in total. No assertEmpty follows, so
		// characters after the priority are not checked.
		FixedLengthFieldTokenizer fldTokenizer = new FixedLengthFieldTokenizer(headerContent);
		header.setInput_Output_Identifier(fldTokenizer.nextField(1));
		header.setMessage_Type(fldTokenizer.nextField(3));
		header.setReceiver_s_Address(fldTokenizer.nextField(12));
		header.setMessage_Priority(fldTokenizer.nextField(1));
	}


    private void parseUserHeaderSection(GCCRTGSHeader header, HeaderContent headerContent) throws 
			SwiftException, FieldNotFoundException, FieldTypeMismatchException {
			// If getTaggedFields throws SwiftException, the method returns without setting any
			// user header field.
			TaggedFieldTokenizer tokenizer = new TaggedFieldTokenizer(headerContent, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
			TaggedFields fields;
			try {
				fields = tokenizer.getTaggedFields();
			}catch (SwiftException e){
					return;
			}
			
			while(fields.hasNext()){
				SystemFieldContent field = fields.next();
				String fldTag = field.getFieldTag();
				// Only tags 108, 121 and 113 are mapped, and other tags are skipped. If a tag
				// repeats, the setter runs again and the last value wins.
				if(fldTag.equals("108")){
					header.setMessage_User_Reference(field.getContentString());
				}
				if(fldTag.equals("121")){
					header.setUnique_End_To_End_Transaction_Reference(field.getContentString());
				}
				if(fldTag.equals("113")){
					header.setBanking_Priority(field.getContentString());
				}
			}			
	}
}
