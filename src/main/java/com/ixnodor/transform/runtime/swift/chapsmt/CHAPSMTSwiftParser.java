/*
 * Splits a raw SWIFT MT message into its brace-delimited blocks, then checks each header and
 * trailer field and copies it into DataObject sections. readBlocks runs first and stores the
 * position of blocks 1 to 5 and an optional {S: block in swiftInput as content objects held in
 * fields. parseHeader and parseTrailer later read those same fields, so both depend on readBlocks
 * having run on the same instance. The message type (User, System or Service) and the
 * header/trailer layout given to the constructor decide which blocks are required, which tags are
 * accepted and which section each header lands in. Inside parseHeader the application header must
 * be parsed before the user header, because it sets the input/output flag that decides whether
 * user header tags 165, 433 and 434 are accepted.
 */
package com.ixnodor.transform.runtime.swift.chapsmt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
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

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CHAPSMTSwiftParser extends AbstractSwiftMessageParser {
	/**
	 * Separates a block identifier from its content; readHeader takes everything between the
	 * opening brace and the first colon as the identifier.
	 */
	public static final char COLON = ':';
	/**
	 * Block openers are each three characters long, which is why the text-block searches start at
	 * start + 3, just past the opener.
	 */
	public static final String block1 = "{1:";
	public static final String block2 = "{2:";
	public static final String block3 = "{3:";
	public static final String block4 = "{4:";
	public static final String BLOCK5 = "{5:";
	public static final String ALLIANCE_TRAILER = "{S:";
	
	/**
	 * Marks a line break followed by a colon, the separator placed before each tagged field inside
	 * a user text block.
	 */
	public static final String fieldStart = "\r\n:";
	/**
	 * Terminator of a user text block: CR, LF, hyphen and closing brace, four characters in all.
	 * readUserMessageTextBlock adds this length to the match position to land just past the brace.
	 * The LF-only variant below is searched only to pick a more specific error code.
	 */
	public static final String textBlockEnd = "\r\n-}";
	public static final String textBlockEndLF = "\n-}";
	
	public static final String textBlockSysEnd = "}";
	
	/**
	 * Drives most decisions: which blocks are mandatory, whether block 4 is read as user or system
	 * text, which header values are allowed and which trailer layout is used.
	 */
	private final SwiftMessageType swiftMessageType;
	/**
	 * Selects the input or output application header parser and the section indexes used for the
	 * application and user headers.
	 */
	private final SwiftHeaderTrailerType swiftHeaderTrailerType;
	/**
	 * Filled by readHeaders and read by parseHeader and getHeaderContent. Package-private, so
	 * other classes in this package can reach it directly.
	 */
	HeaderContent basicHeaderContent;
    HeaderContent applicationHeaderContent;
    HeaderContent userHeaderContent;

    /**
     * Block 5 content, set only when a {5: block follows the text block; parseTrailer does nothing
     * while it is null.
     */
    TrailerContent trailerContent;
    /**
     * Content of the {S: block. It sits after the message end index recorded in readBlocks and is
     * not mapped by parseTrailer.
     */
    private TrailerContent allianceTrailerContent;
    
    /**
     * Index of the PDM value in the user trailer layout, where MAC, PAC, CHK, SYS, TNG, PDE, DLM,
     * PDM and MRF take indexes 0 to 8.
     */
    private static final int PDM_FIELD_INDEX = 7;
    
    private char inputOutputIdentifier;

    
    /**
     * Both arguments are stored as given. With a null message type the "!= Service" checks are
     * true and the "== User" and "== System" checks false, so blocks 2 and 4 become mandatory,
     * block 4 is read as system text and no trailer is mapped.
     */
    public CHAPSMTSwiftParser(SwiftHeaderTrailerType swiftHeaderTrailerType,
			SwiftMessageType swiftMessageType) {
		super();
		this.swiftHeaderTrailerType = swiftHeaderTrailerType;
		this.swiftMessageType = swiftMessageType;
	}


	@Override
    public void initTextContent() throws SwiftException {
        getTextContent().readFields();
    }
    
    /**
     * Prints each block's string form to standard output, in block order. The alliance trailer is
     * not included.
     */
    void dump() {
        System.out.println(basicHeaderContent);
        System.out.println(applicationHeaderContent);
        System.out.println(userHeaderContent);
        System.out.println(textContent);
        System.out.println(trailerContent);
    }

    /**
     * Returns the end of the whole input. When an {S: block follows block 5, this is beyond the
     * message end index that readBlocks records.
     */
    public int getLastIndex() {
        return swiftInput.getEndIndex();
    }

    /**
     * Returns a new array ordered basic, application, user. The user entry is null when the last
     * readHeaders found no {3: block; the application entry is null if no block 2 has been read
     * yet.
     */
    public HeaderContent[] getHeaderContent(){
    	return new HeaderContent[]{basicHeaderContent, applicationHeaderContent, userHeaderContent};    	
    }
    
    
    public TrailerContent getTrailerContent(){
    	return trailerContent;
    }

    
    @Override
    protected void readBlocks(int start) throws SwiftException {
        // Headers always come first; the offset returned is where the text block must start.
        int nextOffset = readHeaders(start);
        // For User messages block 4 is mandatory, and readUserMessageTextBlock itself reports
        // SWT208 when it is absent.
        if (isUserMessage()) {
            nextOffset = readUserMessageTextBlock(nextOffset);
        } else if (swiftInput.isSequenceMatch(nextOffset, block4)) {
            nextOffset = readSystemMessageTextBlock(nextOffset);
        } else if (isMessageContainsBlock4()) {
            throwFatalParseExceptionFormatted("SWT208", nextOffset);
        }
        // Block 5 is optional. When it is absent, nextOffset stays at the end of the text block.
        if (swiftInput.isSequenceMatch(nextOffset, BLOCK5)) {
            nextOffset = readTrailer(nextOffset);
        }
        
        // Recorded before the {S: block is read, so the message proper ends after block 5 and the
        // alliance trailer lies outside it.
        swiftInput.setMessageEndIndex(nextOffset);
        
        if (swiftInput.isSequenceMatch(nextOffset, ALLIANCE_TRAILER)) {
            nextOffset = readAllianceTrailer(nextOffset);
        }
        // Receives the offset just past the last block consumed and hands it to the inherited
        // completion check.
        assertCompleted(nextOffset);
    }

    
    public int getEndOfSwiftMessageOffset() {
        return endOfSwiftMessageOffset;
    }

    private int endOfSwiftMessageOffset;
    
    /**
     * Block 1 has to start exactly at start, or SWT201A is raised. Block 2 is optional only for
     * Service messages; for example, a Service input of the form "{1:...}{4:...}" skips block 2
     * with no error. Block 3 is always optional.
     */
    protected int readHeaders(int start) throws SwiftException {
        int nextOffset = start;
        if (!swiftInput.isSequenceMatch(nextOffset, block1)) {
            throwFatalParseExceptionFormatted("SWT201A", nextOffset);
        }
        basicHeaderContent = readHeader(nextOffset);
        nextOffset = basicHeaderContent.getEndIndex();
        if (swiftInput.isSequenceMatch(nextOffset, block2)) {
            applicationHeaderContent = readHeader(nextOffset);
            nextOffset = applicationHeaderContent.getEndIndex();
        } else if (isApplicationHeaderRequired()) {
            throwFatalParseExceptionFormatted("SWT201B", nextOffset);
        }
        // Cleared so a block 3 from an earlier message on this instance does not survive when the
        // current one has none. The application header field is not cleared here.
        userHeaderContent = null;
        if (swiftInput.isSequenceMatch(nextOffset, block3)) {
            userHeaderContent = readHeader(nextOffset);
            nextOffset = userHeaderContent.getEndIndex();
        }
        return nextOffset;
    }

    /**
     * Returns a HeaderContent for one brace-delimited header. For a block starting at offset 10
     * with "{2:", the colon is found at 12 and getString(11, 1) yields the identifier "2". The
     * brace search starts at the colon, and the content spans from the opening brace to one past
     * the matching closing brace, so getEndIndex is where the next block begins.
     */
    private HeaderContent readHeader(int start) throws SwiftException {
        // The range test comes before getByte so an offset past the input is reported as SWT211
        // rather than read.
        if (start >= swiftInput.getLength()
                || swiftInput.getByte(start) != '{') {
            throwFatalParseExceptionFormatted("SWT211", start);
        }
        int colonIndex = swiftInput.findChar(COLON, start, swiftInput.getEndIndex());
        String identifierStr = swiftInput.getString(start + 1, colonIndex - start - 1);
        // A header with no closing brace, such as a truncated "{1:..." at end of input, is
        // reported as SWT206 at the block's start.
        int matchingBrace = swiftInput.findMatchingBrace(colonIndex);
        if (matchingBrace == -1) {
            throwFatalParseExceptionFormatted("SWT206", start);
        }
        HeaderContent headerBlock = new HeaderContent(swiftInput, start, matchingBrace + 1, identifierStr);
        return headerBlock;
    }

    /**
     * Reads a user text block, which ends at CRLF, hyphen and brace rather than at a matching
     * brace. Worked case: with "{4:" at offset 100 the search starts at 103 and the content starts
     * at 105, skipping the three-character opener and the CRLF that follows it. If the terminator
     * starts at 180, the content is 105 to 180 and 184 is returned, the offset just past the
     * closing brace.
     */
    int readUserMessageTextBlock(int start) throws SwiftException {
        if (swiftInput.isSequenceMatch(start, block4)) {
            int endIndex = swiftInput.findCharSequence(start + 3, textBlockEnd);
            // When the CRLF terminator is missing, a bare LF terminator is looked for only to
            // choose SWT207A instead of SWT207; the block is not accepted either way.
            if (endIndex == -1) {
            	// a bare LF terminator gets its own error code
            	endIndex = swiftInput.findCharSequence(start + 3, textBlockEndLF);
            	if (endIndex != -1)
            		throwFatalParseExceptionFormatted("SWT207A", start);
            	else
                	throwFatalParseExceptionFormatted("SWT207", start);
            }
            textContent = new UserTextContent(swiftInput, start + 5, endIndex, getExceptionHandler());
            
            int end = endIndex + textBlockEnd.length();
            return end;
        } else {
            throwFatalParseExceptionFormatted("SWT208", start);
        }
        // Reached only if the error helper returns normally. Java needs a return on this path
        // because the compiler cannot see that the helper throws.
        return -1;
    }    
  
    /**
     * A system text block is delimited by brace matching, so the whole block, braces included,
     * goes to SystemTextContent, and its end index becomes the next offset. SWT209 means no
     * matching brace was found; SWT210 means the block does not start at {4:.
     */
    int readSystemMessageTextBlock(int start) throws SwiftException {
        if (swiftInput.isSequenceMatch(start, block4)) {
            int matchingBrace = swiftInput.findMatchingBrace(start + 1);
            if (matchingBrace == -1) {
                throwFatalParseExceptionFormatted("SWT209", start);
            }
            textContent = new SystemTextContent(swiftInput, start, matchingBrace + 1, getExceptionHandler());
            return textContent.getEndIndex();
        } else {
            throwFatalParseExceptionFormatted("SWT210", start);
        }
        return -1;
    }    
    
    /**
     * Block 5 is found the same way as system text, by matching its opening brace, and it reuses
     * the same SWT209 and SWT210 codes. The result is kept in trailerContent for parseTrailer.
     */
    int readTrailer(int start) throws SwiftException {
        if (swiftInput.isSequenceMatch(start, BLOCK5)) {
            int matchingBrace = swiftInput.findMatchingBrace(start + 1);
            if (matchingBrace == -1) {
                throwFatalParseExceptionFormatted("SWT209", start);
            }
            trailerContent = new TrailerContent(swiftInput, start, matchingBrace + 1);
            return trailerContent.getEndIndex();
        } else {
            throwFatalParseExceptionFormatted("SWT210", start);
        }
        return -1;
    }  


    /**
     * The {S: block uses the same brace matching and error codes as block 5, but is stored
     * separately so it never reaches the trailer mapping.
     */
    int readAllianceTrailer(int start) throws SwiftException {
        if (swiftInput.isSequenceMatch(start, ALLIANCE_TRAILER)) {
            int matchingBrace = swiftInput.findMatchingBrace(start + 1);
            if (matchingBrace == -1) {
                throwFatalParseExceptionFormatted("SWT209", start);
            }
            allianceTrailerContent = new TrailerContent(swiftInput, start, matchingBrace + 1);
            return allianceTrailerContent.getEndIndex();
        } else {
            throwFatalParseExceptionFormatted("SWT210", start);
        }
        return -1;
    }  

    
    ////////////////////////////////////////////////////////////////////////////
    // Parse Header
    ////////////////////////////////////////////////////////////////////////////
    
    	@Override
	    public DataObject parseHeader(DataObject header) throws TransformException {
	        
	    	if(basicHeaderContent == null){
	    		SwiftParseException ex = SwiftResource.createSwiftParseExceptionFormatted("SWT201A");
	    		ex.setLine(1, 1);
	    		throw ex;
	    	}	    		
	    		
	        parseBasicHeaderSection(header, basicHeaderContent);
	        if (applicationHeaderContent != null) {
	            // A Service message carrying block 2 is reported as SWT203 at that block's start,
	            // and its fields are not mapped.
	            if (swiftMessageType == SwiftMessageType.Service) {
	            	throwParseExceptionFormatted("SWT203", applicationHeaderContent.getStartIndex());	                
	            } else {
	                parseApplicationHeaderSection(header, applicationHeaderContent);
	            }
	        }
	        if (userHeaderContent != null) {
	            parseUserHeaderSection(header, userHeaderContent);
	        }
	        return header;
	    }    
    	
    	/**
    	 * Maps block 1 into a new element of section 0. The fixed layout is app id (1), service id
    	 * (2), logical terminal (12), session (4) and sequence (6), 25 characters in total. The
    	 * element is added to the section before any field is read, so a partly filled element is
    	 * already in place when a check reports an error.
    	 */
    	private void parseBasicHeaderSection(DataObject header, HeaderContent basicHeaderContent)
    	throws FieldNotFoundException, FieldTypeMismatchException, SwiftException
    	{
    		DataObjectSection basicHeaderSection = header.getSection(0);
    		DataObject basicHeaderDataObject = basicHeaderSection.createElement();
        	basicHeaderSection.addElement(basicHeaderDataObject);
        	// The tokenizer reads left to right. Its previous and current indexes bracket the
        	// field just read, and both error positions and saveLocationInfo rely on them.
        	FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(basicHeaderContent, saveLocationInfo);
    		
        	String value;
    		// 0 App ID 1A
        	
        	value = fixedLengthFieldTokenizer.nextFieldMax(1);
        	// The length test runs first, so content that ends early is caught. After that, only
        	// F, A or L is accepted.
        	if (value.length() != 1 || !CharSet.charSetA.isValid(value) || (!value.equals("F") && !value.equals("A") && !value.equals("L"))){
        		throwParseExceptionFormatted("SWT251", basicHeaderDataObject, 0, fixedLengthFieldTokenizer.getPreviousIndex(),
        				new Object[]{value});
        	}
        	basicHeaderDataObject.setField(0, value);
        	saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 0);

        	
    		// 1 Service ID
        	
        	value = fixedLengthFieldTokenizer.nextFieldMax(2);
        	// Exactly two digits. For User messages they must be "01"; System and Service messages
        	// accept any two digits, for example "21".
        	if (value.length() != 2 || !CharSet.charSetN.isValid(value) ||
        			(isUserMessage() && !value.equals("01")))
        		throwParseExceptionFormatted("SWT252", basicHeaderDataObject, 1, fixedLengthFieldTokenizer.getPreviousIndex(),
        				new Object[]{value});

        	basicHeaderDataObject.setField(1, value);
        	saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 1);

        	
        	// 2 Logical terminal
        	value = fixedLengthFieldTokenizer.nextFieldMax(12);
        	
			// Unlike the other fields, this value is stored before it is checked. There is no
			// separate length test, so a short terminal at the end of the content depends on
			// isValidBICCode to reject it.
			basicHeaderDataObject.setField(2, value);
			if (!SwiftFunctions.isValidBICCode(value))
				throwParseExceptionFormatted("SWT253", basicHeaderDataObject, 
						2, fixedLengthFieldTokenizer.getPreviousIndex(),
        				new Object[]{value});
			
			saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 2);
			
    		// 3 Session number
        	value = fixedLengthFieldTokenizer.nextFieldMax(4);
        	
        	// Either four spaces or four digits. "12 3" fails because it is neither all digits nor
        	// all blank.
        	if (value.length() != 4 || !(value.equals("    ") || CharSet.charSetN.isValid(value))
        		)
        		throwParseExceptionFormatted("SWT254", basicHeaderDataObject, 3, fixedLengthFieldTokenizer.getPreviousIndex(),
        				new Object[]{value});
        		
        	
        	basicHeaderDataObject.setField(3, value);
		    saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 3);
        
    		// 4 Sequence number     
		    value = fixedLengthFieldTokenizer.nextFieldMax(6);
        	// Same rule as the session number, with six characters: six spaces or six digits.
        	if (value.length() != 6 || !(value.equals("      ") || CharSet.charSetN.isValid(value)))
        		throwParseExceptionFormatted("SWT255", basicHeaderDataObject, 4, fixedLengthFieldTokenizer.getPreviousIndex(), 
        				new Object[]{value});
		    basicHeaderDataObject.setField(4, value);
		    saveLocationInfo(fixedLengthFieldTokenizer, basicHeaderDataObject, 4);
		    
        	// Anything after the 25 characters read above, such as a 26th character, is reported
        	// as SWT214 together with the leftover text.
        	assertEmpty(fixedLengthFieldTokenizer);

    	}

		/**
		 * Does nothing unless location saving is enabled. It must be called right after the
		 * nextFieldMax for that field and before the next read, because it uses the tokenizer's
		 * current previous and current indexes.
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
		 * Uses the tagged field's content offsets, so the recorded location covers the value and
		 * not the tag in front of it.
		 */
		private void saveLocationInfo(SystemFieldContent tagValue, DataObject userHeaderDataObject, int fieldIndex) {
			if (saveLocationInfo) {
				int startOffset = tagValue.getContentStartOffset(); 
				int endOffset = tagValue.getContentEndOffset();
				LocatorImpl locator = swiftInput.getLocation(startOffset, endOffset);
				userHeaderDataObject.getLocationInfo().setFieldLocation(fieldIndex, locator);
			}
		}
    	
 

    	///// Parse Application Header
    	
		private void parseApplicationHeaderInput(DataObject header,
				HeaderContent applicationHeaderContent, int sectionIndex) throws FieldNotFoundException,
				FieldTypeMismatchException, TransformException {
			// The caller chooses the section index: 1 in every case this class produces.
			DataObjectSection applicationHeaderSection = header.getSection(sectionIndex);
			DataObject applicationHeaderDataObject = applicationHeaderSection.createElement();
			applicationHeaderSection.addElement(applicationHeaderDataObject);			
	    	
			// Built without the location flag that the basic header passes. The saveLocationInfo
			// calls below still check the parser's own flag.
			FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(applicationHeaderContent);
	    	String value;
	    	
	    	//0 Input/Output
	    	
        	value = fixedLengthFieldTokenizer.nextFieldMax(1);
        	// An input header must begin with "I"; any other letter is SWT256A.
        	if (value.length() != 1 || !CharSet.charSetA.isValid(value) || !value.equals("I"))
        		throwParseExceptionFormatted("SWT256A", applicationHeaderDataObject, 0, fixedLengthFieldTokenizer.getPreviousIndex(),
        				new Object[]{value});
        	
        	applicationHeaderDataObject.setField(0, value);
        	saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 0);
        	
        	
        	// 1 Message Type
        	value = fixedLengthFieldTokenizer.nextFieldMax(3);
        	
        	// Three digits first. Only then is the value checked against the message type through
        	// isCorrectMessageType. Both failures use SWT257.
        	if (value.length() != 3 || !CharSet.charSetN.isValid(value))
        		throwParseExceptionFormatted("SWT257", applicationHeaderDataObject, 1, fixedLengthFieldTokenizer.getPreviousIndex(),
        				new Object[]{value});        	
        	
			else {
				if (!isCorrectMessageType(isUserMessage(), value)) 
					throwParseExceptionFormatted("SWT257", applicationHeaderDataObject, 1, fixedLengthFieldTokenizer.getPreviousIndex(),
							new Object[]{value});       		
        	}
			applicationHeaderDataObject.setField(1, value);
			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 1);
        	
        	
			// 2 Receiver
			value = fixedLengthFieldTokenizer.nextFieldMax(12);
			// Twelve characters in the SWIFT pattern 4!a2!a2!c4!c: four letters, two letters, two
			// alphanumerics, four alphanumerics. The BIC check then runs on the same value, and
			// both failures are SWT258.
			if (value.length() != 12 || !SwiftFormatVerifier.verifyFormat(value, "4!a2!a2!c4!c"))					
				throwParseExceptionFormatted("SWT258", applicationHeaderDataObject, 2, fixedLengthFieldTokenizer.getPreviousIndex(),
						new Object[]{value});

			else{
				if (!SwiftFunctions.isValidBICCode(value))
					throwParseExceptionFormatted("SWT258", applicationHeaderDataObject, 2, fixedLengthFieldTokenizer.getPreviousIndex(),
							new Object[]{value});
			}
			applicationHeaderDataObject.setField(2, value);
			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 2);

			
        	// User Input only
			
        	if (isUserMessage()) {
				// 3 Message Priority
        		value = fixedLengthFieldTokenizer.nextFieldMax(1);
        		// Kept so the delivery monitoring and obsolescence checks below can depend on it.
        		String priority = value;
            	// The length test short-circuits before charAt(0), so an empty value never reaches
            	// it. "UN".indexOf then accepts only U or N.
            	if (value.length() != 1 || !CharSet.charSetA.isValid(value) || ("UN").indexOf(value.charAt(0)) == -1)
            		throwParseExceptionFormatted("SWT259", applicationHeaderDataObject, 3, fixedLengthFieldTokenizer.getPreviousIndex(),
            				new Object[]{value});        		
            	
    			applicationHeaderDataObject.setField(3, value);
    			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 3);
    			

    			// 4 Delivery Monitoring
            	value = fixedLengthFieldTokenizer.nextFieldMax(1);   			
            	// With priority U, delivery monitoring is mandatory. With N it may be absent, in
            	// which case field 4 stays unset.
            	if (priority.equals("U") && StringUtils.isEmpty(value))
            		throwParseExceptionFormatted("SWT260", applicationHeaderDataObject, 4, fixedLengthFieldTokenizer.getPreviousIndex(),
            				new Object[]{value});
            	if (!StringUtils.isEmpty(value))
            	{
            		// U allows "1" or "3", and N allows only "2". Reading is positional: input
            		// "N020" takes "0" as delivery monitoring and fails with SWT260, while "N2020"
            		// passes.
            		if (value.length() != 1 || !CharSet.charSetN.isValid(value) || (priority.equals("U") && !value.equals("1") && !value.equals("3")) ||
            				(priority.equals("N") && !value.equals("2")))
            			throwParseExceptionFormatted("SWT260", applicationHeaderDataObject, 4, fixedLengthFieldTokenizer.getPreviousIndex(),
                				new Object[]{value});
            		applicationHeaderDataObject.setField(4, value);
            		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 4);
                	
            	}

				// 5 Obsolescence Period
            	value = fixedLengthFieldTokenizer.nextFieldMax(3);
            	// Optional, but if present it is tied to the priority: U requires "003" and N
            	// requires "020". So "U3003" passes and "U3020" fails with SWT261.
            	if (!StringUtils.isEmpty(value))
            	{
            		if (value.length() != 3 || !CharSet.charSetN.isValid(value) || (priority.equals("U") && !value.equals("003")) ||
            				(priority.equals("N") && !value.equals("020")))
            			throwParseExceptionFormatted("SWT261", applicationHeaderDataObject, 5, fixedLengthFieldTokenizer.getPreviousIndex(),
                				new Object[]{value});
            		applicationHeaderDataObject.setField(5, value);
            		saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 5);

            	}
			}
			else {

				// Service message only
	    		value = fixedLengthFieldTokenizer.nextFieldMax(1);
	    		String priority = value;
				// Non-user input headers may carry a single optional priority, which must be "S".
				// An empty value is accepted and leaves field 3 unset.
				if (!StringUtils.isEmpty(value))
			{
				    	if (value.length() != 1 || !CharSet.charSetA.isValid(value) || ("S").indexOf(value.charAt(0)) == -1)
		            		throwParseExceptionFormatted("SWT259", applicationHeaderDataObject, 3, fixedLengthFieldTokenizer.getPreviousIndex(),
		            				new Object[]{value});            	
        			applicationHeaderDataObject.setField(3, value);
        			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 3);

	                            }
			}
			
        	// A user input header can hold at most 21 characters (1 + 3 + 12 + 1 + 1 + 3).
        	// Anything left over is SWT214.
        	assertEmpty(fixedLengthFieldTokenizer);
		}
		
		/**
		 * Service is the only type allowed to omit block 2.
		 */
		private boolean isApplicationHeaderRequired() {
	        return swiftMessageType != SwiftMessageType.Service;
	    }

	    /**
	     * Uses the same test as above: block 4 may be absent only for Service messages.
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
		 * Passes a null data object, so the SWT214 report carries no field index, only the offset
		 * and the leftover text.
		 */
		private void assertEmpty(FixedLengthFieldTokenizer fixedLengthFieldTokenizer) throws SwiftException {
			if (!fixedLengthFieldTokenizer.isEmpty()) {
				throwParseExceptionFormatted("SWT214", null, fixedLengthFieldTokenizer.getCurrentOffset(), new Object[]{fixedLengthFieldTokenizer.getRemainingString()});
			}
		}


			// Output  
    	
		private void parseApplicationHeaderOutput(DataObject header,
				HeaderContent applicationHeaderContent, int sectionIndex) throws FieldNotFoundException,
				FieldTypeMismatchException, SwiftException {			
			// Maps an output header into the section given by the caller: 1 for a pure output
			// layout, 2 for the combined layout. The layout is O (1), message type (3), input time
			// (4), message input reference (28), output date (6), output time (4) and priority
			// (1), 47 characters at most.
			DataObjectSection applicationHeaderSection = header.getSection(sectionIndex);
			DataObject applicationHeaderDataObject = applicationHeaderSection.createElement();
			applicationHeaderSection.addElement(applicationHeaderDataObject);			
	    	
			FixedLengthFieldTokenizer fixedLengthFieldTokenizer = new FixedLengthFieldTokenizer(applicationHeaderContent);
	    	String value;
	    	
	    	//0 Input/Output
	    	
        	value = fixedLengthFieldTokenizer.nextFieldMax(1);
        	// An output header must begin with "O"; any other value is SWT256B.
        	if (value.length() != 1 || !CharSet.charSetA.isValid(value) || !value.equals("O"))
        		throwParseExceptionFormatted("SWT256B", applicationHeaderDataObject, 0, fixedLengthFieldTokenizer.getPreviousIndex(),
        				new Object[]{value});
        	
			applicationHeaderDataObject.setField(0, value);
			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 0);
			
	    	// Message type
	    	
        	value = fixedLengthFieldTokenizer.nextFieldMax(3);
        	if (value.length() != 3 || !CharSet.charSetN.isValid(value))
        		throwParseExceptionFormatted("SWT257", applicationHeaderDataObject, 1, fixedLengthFieldTokenizer.getPreviousIndex(),
        				new Object[]{value});        	
        	else { 
        		if (!isCorrectMessageType(isUserMessage(), value)) 
        			throwParseExceptionFormatted("SWT257", applicationHeaderDataObject, 1, fixedLengthFieldTokenizer.getPreviousIndex(),
        					new Object[]{value});        			
        	}
			applicationHeaderDataObject.setField(1, value);

			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 1);
			
			// 2 Input Time
        	value = fixedLengthFieldTokenizer.nextFieldMax(4);
        	// Four digits that FormatFunctions accepts as an HHmm time. The "HHMM" label is passed
        	// so the message can name the expected pattern.
        	if (value.length() != 4 || !CharSet.charSetN.isValid(value) || !FormatFunctions.isDate(value, "HHmm"))
        		throwParseExceptionFormatted("SWT262", applicationHeaderDataObject, 2, fixedLengthFieldTokenizer.getPreviousIndex(),
        				new Object[]{"HHMM", value});
        	
			applicationHeaderDataObject.setField(2, value);
			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 2);
			
			// 3 Message Input Reference
			
			value = fixedLengthFieldTokenizer.nextFieldMax(28);
			// Exactly 28 characters from charset C.
			if (value.length() != 28 || !CharSet.charSetC.isValid(value))
				throwParseExceptionFormatted("SWT264", applicationHeaderDataObject, 3, fixedLengthFieldTokenizer.getPreviousIndex(),
						new Object[]{"Message Input Reference", value});
			// The length guard keeps substring(6, 18) from running past a short value. The 28
			// characters are a 6-character date, a 12-character logical terminal at indexes 6 to
			// 17, then session (4) and sequence (6). Only the terminal is checked as a BIC.
			if (value.length() == 28){
				String ltIdentifier = value.substring(6, 18);
				if (!SwiftFunctions.isValidBICCode(ltIdentifier)){
					throwParseExceptionFormatted("SWT264", applicationHeaderDataObject, 3, fixedLengthFieldTokenizer.getPreviousIndex(),
							new Object[]{"Message Input Reference", value});
				}
					
			}
				
			applicationHeaderDataObject.setField(3, value);
			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 3);
			
			// 4 Output date
			value = fixedLengthFieldTokenizer.nextFieldMax(6);
			// Six digits forming a yyMMdd date. It uses the same SWT262 code as the times, with
			// the "YYMMDD" label.
			if (value.length() != 6 || !CharSet.charSetN.isValid(value) || !FormatFunctions.isDate(value, "yyMMdd"))
				throwParseExceptionFormatted("SWT262", applicationHeaderDataObject, 4, fixedLengthFieldTokenizer.getPreviousIndex(),
						new Object[]{"YYMMDD", value});
        	
			applicationHeaderDataObject.setField(4, value);
			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 4);
			
			// 5 Output time
        	value = fixedLengthFieldTokenizer.nextFieldMax(4);
        	if (value.length() != 4 || !CharSet.charSetN.isValid(value) || !FormatFunctions.isDate(value, "HHmm"))
        		throwParseExceptionFormatted("SWT262", applicationHeaderDataObject, 5, fixedLengthFieldTokenizer.getPreviousIndex(),
        				new Object[]{"HHMM", value});
        	
			applicationHeaderDataObject.setField(5, value);
			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 5);
			
        	// User output headers require a U or N priority. Other types may leave it empty, but
        	// if present it must be "S".
        	if (isUserMessage()) {
				// 6 Message Priority
            	value = fixedLengthFieldTokenizer.nextFieldMax(1);
            	
            	if (value.length() != 1 || !CharSet.charSetA.isValid(value) || ("UN").indexOf(value.charAt(0)) == -1)
            		throwParseExceptionFormatted("SWT259", applicationHeaderDataObject, 6, fixedLengthFieldTokenizer.getPreviousIndex(),
            				new Object[]{value});        		
    			applicationHeaderDataObject.setField(6, value);
    			saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 6);
			}
			else
			{
				// 6 Service message priority
				value = fixedLengthFieldTokenizer.nextFieldMax(1);
				if (!StringUtils.isEmpty(value))
				{
					if (value.length() != 1 || !CharSet.charSetA.isValid(value) || ("S").indexOf(value.charAt(0)) == -1)
						throwParseExceptionFormatted("SWT259", applicationHeaderDataObject, 6, fixedLengthFieldTokenizer.getPreviousIndex(),
								new Object[]{value});            	
					applicationHeaderDataObject.setField(6, value);
					saveLocationInfo(fixedLengthFieldTokenizer, applicationHeaderDataObject, 6);
				}
			}			
        	// Any character after the priority is SWT214.
        	assertEmpty(fixedLengthFieldTokenizer);
		}
    	 
    	
		/**
		 * Drops the character at index 8 of a 12-character terminal: "AAAABBCCXDDD" becomes
		 * "AAAABBCCDDD", 11 characters. A value shorter than 9 characters makes substring(9) throw
		 * StringIndexOutOfBoundsException.
		 */
		private String getBIC11(String ltIdentifier) {
			return ltIdentifier.substring(0, 8) + ltIdentifier.substring(9);
		}


		/**
		 * Pure input and pure output layouts use a fixed parser and always write section 1. The
		 * identifier is set only after the parser returns, so a parser that throws leaves the
		 * earlier value in place.
		 */
		private void parseApplicationHeaderSection(DataObject header,
				HeaderContent applicationHeaderContent) throws FieldNotFoundException,
				FieldTypeMismatchException, TransformException {
			if (swiftHeaderTrailerType ==  SwiftHeaderTrailerType.SWIFT_INPUT_HEADER){
				parseApplicationHeaderInput(header, applicationHeaderContent, 1);
				inputOutputIdentifier ='I';
			}
			else if (swiftHeaderTrailerType ==  SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER){
				parseApplicationHeaderOutput(header, applicationHeaderContent, 1);
				inputOutputIdentifier ='O';
			}
			else // the combined input/output header
			{
				// For the combined layout, the first content character decides. "I" goes to the
				// input parser in section 1. Anything else, for example "X", goes to the output
				// parser in section 2, which then reports SWT256B because the value is not "O".
				String firstChar = applicationHeaderContent.getString(applicationHeaderContent.getContentStartOffset(), 1);
				boolean input = firstChar.equals("I");
				if(input)
				{
					parseApplicationHeaderInput(header, applicationHeaderContent, 1);
					inputOutputIdentifier ='I';
				}
				else
				{
					parseApplicationHeaderOutput(header, applicationHeaderContent, 2);
					inputOutputIdentifier ='O';
				}
			}
			
		}
	
		
		/**
		 * Raw-typed set of fixed validation-flag strings, built once when the class loads.
		 */
		static Set ALLOWED_VALUES_119 = new HashSet( Arrays.asList( 
				"REMIT",
				"RFDD",
				"STP",
				"COMM",
				"CRPR",
				"CRSP",
				"CRTL",
				"EXTD",
				"FIXI",
				"FORX",
				"LIQU",
				"OTCD",
				"PAYM",
				"REPO",
				"SBSB",
				"SCRP",
				"SECL",
				"SLEB",
				"TCRP",
				"W8BENO",
				"IRSLST",
				"COV",
				"ISLFIN"));
		
		
		/**
		 * Returns true for any argument without consulting the set, so tag 119 is limited only by
		 * its length and character-set checks.
		 */
		public static boolean isValidationFlagAllowed(String value) {
			return true;
		}
    	
    	

		
		private void parseUserHeaderSection(DataObject header, HeaderContent userHeaderContent) 
			throws SwiftException, FieldNotFoundException, FieldTypeMismatchException {
			
			// The combined layouts use sections 1 and 2 for the input and output application
			// headers, which pushes the user header to 3. The other layouts use 2.
			int userHeaderIndex = (swiftHeaderTrailerType == SwiftHeaderTrailerType.CHAPS_MT_INPUT_OUTPUT_HEADER
				|| swiftHeaderTrailerType == SwiftHeaderTrailerType.SWIFT_INPUT_OUTPUT_HEADER) ? 3 : 2;
			DataObjectSection userHeaderSection = header.getSection(userHeaderIndex);
			DataObject userHeaderDataObject = userHeaderSection.createElement();
			userHeaderSection.addElement(userHeaderDataObject);
			userHeaderContent.getContentStartOffset(); 
		
			// All tags are split out before any is checked. If splitting fails, SWT269A carries
			// the tokenizer's message and the method returns, leaving the added element empty.
			TaggedFieldTokenizer taggedFieldTokenizer = new TaggedFieldTokenizer(userHeaderContent, getExceptionHandler());
			
			
			TaggedFields taggedFields;
			try {
				taggedFields = taggedFieldTokenizer.getTaggedFields();
			} catch (SwiftException e) {
				throwParseExceptionFormatted("SWT269A", userHeaderDataObject, userHeaderContent.getContentStartOffset(), new Object[]{e.getMessage()});
				return;
			}

			
			// One flag per accepted tag. A second occurrence of a tag is reported as SWT169A, and
			// the first value stays stored.
			boolean isTag103Exists = false;
			boolean isTag106Exists = false;
			boolean isTag108Exists = false;
			boolean isTag111Exists = false;
			boolean isTag113Exists = false;
			boolean isTag115Exists = false;
			boolean isTag119Exists = false;
			boolean isTag121Exists = false;
			boolean isTag165Exists = false;
			boolean isTag423Exists = false;
			boolean isTag424Exists = false;
			boolean isTag433Exists = false;
			boolean isTag434Exists = false;
			
			// Tags may appear in any order. Each value is placed at the index the section metadata
			// gives for the field's name, so the metadata, not this code, fixes the slot.
			while (taggedFields.hasNext()) {
				SystemFieldContent taggedField = taggedFields.next();
				String fieldTag = taggedField.getFieldTag();
			
				if (fieldTag.equals("103")) {
					
					if (isTag103Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Service Identifier"), taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						
						isTag103Exists = true;
						String value = taggedField.getContentString();
						// Tag 103 must be exactly three letters.
						if (value.length() != 3 || !CharSet.charSetA.isValid(value)) 
							throwParseExceptionFormatted("SWT269", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Service Identifier"), taggedField.getContentStartOffset(),
									new Object[]{userHeaderDataObject.getFieldName(0), value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Service Identifier"), value);					
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Service Identifier"));
					}
				
				}
				else if (fieldTag.equals("106")) {
					
					if (isTag106Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Message Input Reference"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag106Exists = true;
						String value = taggedField.getContentString();	 
						// Tag 106 follows the 28-character pattern 6!n4!a2!a2!c1!c3!c4!n6!n: a
						// 6-digit date, a 12-character terminal, a 4-digit session and a 6-digit
						// sequence, the same layout as the output header's input reference.
						if (!SwiftFormatVerifier.verifyFormat(value, "6!n4!a2!a2!c1!c3!c4!n6!n"))
							throwParseExceptionFormatted("SWT267A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Message Input Reference"), taggedField.getContentStartOffset(), 
									new Object[]{taggedFields.getCurrent().getFieldTag(), "Message Input Reference", value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Message Input Reference"), value);					

						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Message Input Reference"));
					}				
				}			
				else if (fieldTag.equals("108")) {
					
					if (isTag108Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Message User Reference"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag108Exists = true;
						String value = taggedField.getContentString();	 
						// Tag 108 takes 1 to 16 characters from charset X. An empty value fails
						// the lower bound.
						if (value.length() < 1 || value.length() > 16
								|| !CharSet.charSetX.isValid(value)) {
							throwParseExceptionFormatted("SWT266", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Message User Reference"), taggedField.getContentStartOffset(), new Object[]{value});
						}
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Message User Reference"), value);					
						
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Message User Reference"));
					}				
				}
				else if (fieldTag.equals("111")) {
					
					if (isTag111Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Service Type Identifier"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag111Exists = true;
						String value = taggedField.getContentString();	 
						// Tag 111 must be exactly three digits.
						if (!SwiftFormatVerifier.verifyFormat(value, "3!n"))
							throwParseExceptionFormatted("SWT267A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Service Type Identifier"), taggedField.getContentStartOffset(), 
									new Object[]{taggedFields.getCurrent().getFieldTag(), "Service Type Identifier", value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Service Type Identifier"), value);					
						
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Service Type Identifier"));
					}					
				}
				else if (fieldTag.equals("113")) {
					
					if (isTag113Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Banking Priority"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						
						isTag113Exists = true;
						String value = taggedField.getContentString();	 
						// Tag 113 must be exactly four characters from charset X.
						if (value.length() != 4 || !CharSet.charSetX.isValid(value))
							throwParseExceptionFormatted("SWT265", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Banking Priority"), taggedField.getContentStartOffset(),
									new Object[]{value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Banking Priority"), value);					
						
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Banking Priority"));
					}					
				}			
				
				else if (fieldTag.equals("115")) {
				
					if (isTag115Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Addressee Information"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag115Exists = true;
						String value = taggedField.getContentString();	 
						// Tag 115 allows up to 32 x-characters, in SWIFT format notation.
						if (!SwiftFormatVerifier.verifyFormat(value, "32x"))
							throwParseExceptionFormatted("SWT269", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Addressee Information"), taggedField.getContentStartOffset(), 
									new Object[]{taggedFields.getCurrent().getFieldTag(), "Addressee Information", value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Addressee Information"), value);					
						
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Addressee Information"));
								
					}					
				}
				else if (fieldTag.equals("119")) {
					
					if (isTag119Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Validation Flag"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag119Exists = true;
						String value = taggedField.getContentString();
						// Tag 119 takes 1 to 8 characters from charset C and must also pass
						// isValidationFlagAllowed.
						if (value.length() < 1 || value.length() > 8
								|| !CharSet.charSetC.isValid(value) || !isValidationFlagAllowed(value)) {
							throwParseExceptionFormatted("SWT267", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Validation Flag"), taggedField.getContentStartOffset(), new Object[]{value});
						}
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Validation Flag"), value);					
						
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Validation Flag"));
							
					}					
				}
				else if (fieldTag.equals("121")) {
					
					if (isTag121Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Unique End-To-End Transaction Reference"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag121Exists = true;
						String value = taggedField.getContentString();	 
						// Tag 121 must be exactly 36 x-characters; a shorter reference fails.
						if (!SwiftFormatVerifier.verifyFormat(value, "36!x"))
							throwParseExceptionFormatted("SWT267A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Unique End-To-End Transaction Reference"), taggedField.getContentStartOffset(), 
									new Object[]{taggedFields.getCurrent().getFieldTag(), "Unique End-To-End Transaction Reference", value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Unique End-To-End Transaction Reference"), value);					

						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Unique End-To-End Transaction Reference"));
								
					}					
				}
				else if (fieldTag.equals("165") && inputOutputIdentifier != 'I') {
					
					if (isTag165Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Payment Release Information Receiver (FINInform Services)"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag165Exists = true;
						String value = taggedField.getContentString();	 
						if (!SwiftFormatVerifier.verifyFormat(value, "/3!c/34x"))
							throwParseExceptionFormatted("SWT267A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Payment Release Information Receiver (FINInform Services)"), taggedField.getContentStartOffset(), 
									new Object[]{taggedFields.getCurrent().getFieldTag(), "Message Input Reference", value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Payment Release Information Receiver (FINInform Services)"), value);					
						
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Payment Release Information Receiver (FINInform Services)"));
							
					}					
				}
				else if (fieldTag.equals("423")) {
					
					if (isTag423Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Balance checkpoint date and time"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag423Exists = true;
						String value = taggedField.getContentString();	 
						// Twelve digits, optionally followed by two more, so either 12 or 14
						// digits pass.
						if (!SwiftFormatVerifier.verifyFormat(value, "12!n[2!n]"))
							throwParseExceptionFormatted("SWT267A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Balance checkpoint date and time"), taggedField.getContentStartOffset(), 
									new Object[]{taggedFields.getCurrent().getFieldTag(), "Message Input Reference", value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Balance checkpoint date and time"), value);					
						
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Balance checkpoint date and time"));
							
						
						}					
				}
				else if (fieldTag.equals("424")) {
					
					if (isTag424Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Related Reference"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag424Exists = true;
						String value = taggedField.getContentString();	 
						// Tag 424 allows up to 16 x-characters.
						if (!SwiftFormatVerifier.verifyFormat(value, "16x"))
							throwParseExceptionFormatted("SWT267A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Related Reference"), taggedField.getContentStartOffset(), 
									new Object[]{taggedFields.getCurrent().getFieldTag(), "Message Input Reference", value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Related Reference"), value);					
						
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Related Reference"));
							
					}					
				}
				else if (fieldTag.equals("433") && inputOutputIdentifier != 'I') {
				
					if (isTag433Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Receiver Information"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag433Exists = true;
						String value = taggedField.getContentString();	 
						if (!SwiftFormatVerifier.verifyFormat(value, "80x"))
							throwParseExceptionFormatted("SWT267A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Message Input Reference"), taggedField.getContentStartOffset(), 
									new Object[]{taggedFields.getCurrent().getFieldTag(), "Message Input Reference", value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Receiver Information"), value);					
						
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Receiver Information"));
							
					}					
				}
				else if (fieldTag.equals("434") && inputOutputIdentifier != 'I') {
					
					if (isTag434Exists) {
						throwParseExceptionFormatted("SWT169A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Payment Controls Information for Receiver"), taggedField.getContentStartOffset(),
								new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTag434Exists = true;
						String value = taggedField.getContentString();	 
						if (!SwiftFormatVerifier.verifyFormat(value, "/3!a/[20x]"))
							throwParseExceptionFormatted("SWT267A", userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Payment Controls Information for Receiver"), taggedField.getContentStartOffset(), 
									new Object[]{taggedFields.getCurrent().getFieldTag(), "Message Input Reference", value});
						userHeaderDataObject.setField(userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Payment Controls Information for Receiver"), value);					
						
						saveLocationInfo(taggedField, userHeaderDataObject, userHeaderDataObject.getMetaInfo().getFieldIndexIfExists("Payment Controls Information for Receiver"));
							
					}					
				}

				else {
					// Any other tag, or an output-only tag on an input header, is reported as
					// SWT269B at that tag's content start.
					boolean isUnknownTagExists = true;
					if (isUnknownTagExists) {
						throwParseExceptionFormatted("SWT269B", userHeaderDataObject, taggedFields.getCurrent().getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}
				}
			}
		}	

    	
		/**
		 * Consumes the next tagged field only when it carries the expected tag, so calling it once
		 * per tag in sequence enforces a fixed tag order. If the metadata has no field with the
		 * given name, the index is -1 and the tag is consumed without being checked or stored.
		 */
		private void handleUserHeaderTag(TaggedFields taggedFields, DataObject userHeaderDataObject, String fieldName, String tag, String format) throws SwiftException {
			if (taggedFields.isNext(tag)) {
				SystemFieldContent tagValue = taggedFields.next();
				String value = tagValue.getContentString();
				int fieldIndex = userHeaderDataObject.getMetaInfo().getFieldIndexIfExists(fieldName);
				if (fieldIndex != -1) {
					if (!SwiftFormatVerifier.verifyFormat(value, format)) {
						throwParseExceptionFormatted("SWT267A", userHeaderDataObject, fieldIndex, tagValue.getContentStartOffset(), new Object[]{tag, fieldName, value});
					}
					userHeaderDataObject.setField(fieldIndex, value);
					saveLocationInfo(tagValue, userHeaderDataObject, fieldIndex);
				}
			}
		}

        
        @Override
        public DataObject parseTrailer(DataObject trailer) throws TransformException {
            if (trailerContent != null) {
            	if (isUserMessage())
            		parseUserTrailerContent(trailer, trailerContent);
            	if (isSystemMessage()) 
            		parseSystemTrailerContent(trailer, trailerContent);
            }
            return trailer;
        }
        

  
		/**
		 * Layout: MAC 0, PAC 1, CHK 2, SYS 3, TNG 4, PDE 5, DLM 6, PDM 7, MRF 8. Each tag is
		 * accepted once and checked by its own TagValidation method with its own code, SWT270 to
		 * SWT278. If tokenizing fails, SWT279A carries the tokenizer's message and the method
		 * returns.
		 */
		private void parseUserTrailerContent(DataObject trailer,
				TrailerContent chapsmttrailerContent) throws SwiftException,
				FieldNotFoundException, FieldTypeMismatchException {
			
			TaggedFieldTokenizer taggedFieldTokenizer = new TaggedFieldTokenizer(chapsmttrailerContent,
					getExceptionHandler());
		
			TaggedFields taggedFields;
			
			try {
				taggedFields = taggedFieldTokenizer.getTaggedFields();
			} catch (SwiftException e) {
				throwParseExceptionFormatted("SWT279A", trailer, chapsmttrailerContent.getContentStartOffset(), new Object[]{e.getMessage()});
				return;
			}
			boolean isTagMACExists = false;
			boolean isTagPACExists = false;
			boolean isTagCHKExists = false;
			boolean isTagSYSExists = false;
			boolean isTagTNGExists = false;
			boolean isTagPDEExists = false;
			boolean isTagPDMExists = false;
			boolean isTagDLMExists = false;
			boolean isTagMRFExists = false;

			
			while (taggedFields.hasNext()) {
				SystemFieldContent taggedField = taggedFields.next();
				String fieldTag = taggedField.getFieldTag();

				
				if (fieldTag.equals("MAC")) {
					// A repeated tag is reported as SWT169A against the same field index that
					// holds the first value.
					if (isTagMACExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 0, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTagMACExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.validateMACTag(value))
							throwParseExceptionFormatted("SWT270", trailer, 0, taggedField.getContentStartOffset(),
									new Object[]{value});
	
						trailer.setField(0, value);
						saveLocationInfo(taggedField, trailer, 0);
					}				
				}
				else if (fieldTag.equals("PAC")){
					if (isTagPACExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 1, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}					
					else
					{
						isTagPACExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.validatePACTag(value))
							throwParseExceptionFormatted("SWT271", trailer, 1, taggedField.getContentStartOffset(),
									new Object[]{value});
	
						trailer.setField(1, value);
						saveLocationInfo(taggedField, trailer, 1);
					}				
				}	
				else if (fieldTag.equals("CHK")){
					if (isTagCHKExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 2, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}					
					else
					{	
						isTagCHKExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.validateCHKTag(value))
							throwParseExceptionFormatted("SWT272", trailer, 2, taggedField.getContentStartOffset(),
									new Object[]{value});
	
						trailer.setField(2, value);
						saveLocationInfo(taggedField, trailer, 2);
					}				
				}
				else if (fieldTag.equals("SYS")){
					if (isTagSYSExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 3, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}					
					else
					{
						isTagSYSExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.verifySYSTagValue(value))
							throwParseExceptionFormatted("SWT273", trailer, 3, taggedField.getContentStartOffset(),
									new Object[]{value});
	
						trailer.setField(3, value);
						saveLocationInfo(taggedField, trailer, 3);
					}				
				}
				else if (fieldTag.equals("TNG")){
					if (isTagTNGExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 4, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}					
					else
					{
						isTagTNGExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.validateTNGTag(value))
							throwParseExceptionFormatted("SWT274", trailer, 4, taggedField.getContentStartOffset(),
									new Object[]{value});
	
						trailer.setField(4, value);
						saveLocationInfo(taggedField, trailer, 4);
					}				
				}
				else if (fieldTag.equals("PDE")){
					if (isTagPDEExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 5, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}					
					else
					{
						isTagPDEExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.validatePDETag(value))
							throwParseExceptionFormatted("SWT275", trailer, 5, taggedField.getContentStartOffset(),
									new Object[]{value});
						
						// A repeated PDE tag in this loop is caught by the duplicate check above.
						// This branch appends only when the trailer object already held a value at
						// index 5 before parsing: existing "X" and read "Y" give "X,Y".
						if (!trailer.isNull(5))
						{
							String prevval = (String) trailer.getField(5);
							trailer.setField(5, prevval+","+value);
						}
						else
							trailer.setField(5, value);
						
						saveLocationInfo(taggedField, trailer, 5);
					}				
				}

				
				else if (fieldTag.equals("DLM")){
					if (isTagDLMExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 6, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}					
					else
					{
						isTagDLMExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.validateDLMTag(value))
							throwParseExceptionFormatted("SWT276", trailer, 6, taggedField.getContentStartOffset(),
									new Object[]{value});
	
						trailer.setField(6, value);
						saveLocationInfo(taggedField, trailer, 6);
					}				
				}
				
				else if (fieldTag.equals("PDM")){
					if (isTagPDMExists) {
					throwParseExceptionFormatted("SWT169A", trailer, PDM_FIELD_INDEX, taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
				}					
				else
				{
					isTagPDMExists = true;
					String value = taggedField.getContentString();		
					if (!TagValidation.verifyPDMTagValue(value)){
							throwParseExceptionFormatted("SWT277", trailer, PDM_FIELD_INDEX, taggedField.getContentStartOffset(),
								new Object[]{value});
					}
					// Same append rule as PDE, at PDM_FIELD_INDEX. In both branches the location
					// is saved for the tag just read.
					if (!trailer.isNull(PDM_FIELD_INDEX))
					{
						String prevval = (String) trailer.getField(PDM_FIELD_INDEX);
						trailer.setField(PDM_FIELD_INDEX, prevval+","+value);
						saveLocationInfo(taggedField, trailer, PDM_FIELD_INDEX);	
					}
					else
					{
						trailer.setField(PDM_FIELD_INDEX, value);
						saveLocationInfo(taggedField, trailer, PDM_FIELD_INDEX);	
					}
				}			
			}
			else if (fieldTag.equals("MRF")){
				if (isTagMRFExists) {
					throwParseExceptionFormatted("SWT169A", trailer, 8, taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
				}				
				else
				{
					isTagMRFExists = true;
					String value = taggedField.getContentString();		
					if (!TagValidation.verifyMRFTagValue(value))
						throwParseExceptionFormatted("SWT278", trailer, 8, taggedField.getContentStartOffset(),
								new Object[]{value});                		

					trailer.setField(8, value);
					saveLocationInfo(taggedField, trailer, 8);
				}
			}
			
				else {
					
					// An unrecognised tag is reported as SWT279 and then as SWT280B, both at that
					// tag's content start.
					boolean isUnknownTagExists = true;
					if (isUnknownTagExists) {
						throwParseExceptionFormatted("SWT279", trailer, taggedFields.getCurrent().getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}
					
					throwParseExceptionFormatted("SWT280B", trailer, taggedFields.getCurrent().getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
				}
			}
			
		}
        
		
		/**
		 * System trailer layout: CHK 0, SYS 1, TNG 2, DLM 3, PDM 4, MRF 5. MAC, PAC and PDE have
		 * no branch here, so they are reported as unknown tags. Tokenizer failure and duplicate
		 * tags are handled the same way as in the user trailer.
		 */
		private void parseSystemTrailerContent(DataObject trailer,
				TrailerContent chapsmttrailerContent) throws SwiftException,
				FieldNotFoundException, FieldTypeMismatchException {
			
			TaggedFieldTokenizer taggedFieldTokenizer = new TaggedFieldTokenizer(chapsmttrailerContent,
					getExceptionHandler());
		
			TaggedFields taggedFields;
			
			try {
				taggedFields = taggedFieldTokenizer.getTaggedFields();
			} catch (SwiftException e) {
				throwParseExceptionFormatted("SWT279A", trailer, chapsmttrailerContent.getContentStartOffset(), new Object[]{e.getMessage()});
				return;
			}
	
			boolean isTagCHKExists = false;
			boolean isTagSYSExists = false;
			boolean isTagTNGExists = false;
			boolean isTagPDMExists = false;
			boolean isTagDLMExists = false;
			boolean isTagMRFExists = false;
			
			while (taggedFields.hasNext()) {
				SystemFieldContent taggedField = taggedFields.next();
				String fieldTag = taggedField.getFieldTag();
				
				// The checks are the same TagValidation calls as in the user trailer; only the
				// target indexes differ.
				if (fieldTag.equals("CHK")) {
					if (isTagCHKExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 0, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTagCHKExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.validateCHKTag(value))
							throwParseExceptionFormatted("SWT272", trailer, 0, taggedField.getContentStartOffset(),
									new Object[]{value});
	
						trailer.setField(0, value);
						saveLocationInfo(taggedField, trailer, 0);
					}				
				}
				
				else if (fieldTag.equals("SYS")) {
				if (isTagSYSExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 1, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}
					else
					{
						isTagSYSExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.verifySYSTagValue(value))
							throwParseExceptionFormatted("SWT273", trailer, 1, taggedField.getContentStartOffset(),
									new Object[]{value});
	
						trailer.setField(1, value);
						saveLocationInfo(taggedField, trailer, 1);
					}				
				}
				
				else if (fieldTag.equals("TNG")){
					if (isTagTNGExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 2, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}					
					else
					{
						isTagTNGExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.validateTNGTag(value))
							throwParseExceptionFormatted("SWT274", trailer, 2, taggedField.getContentStartOffset(),
									new Object[]{value});
	
						trailer.setField(2, value);
						saveLocationInfo(taggedField, trailer, 2);
					}				
				}

				else if (fieldTag.equals("DLM")){
					if (isTagDLMExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 3, 
								taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}					
					else
					{
						isTagDLMExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.validateDLMTag(value))
							throwParseExceptionFormatted("SWT276", trailer, 3, taggedField.getContentStartOffset(),
									new Object[]{value});
	
						trailer.setField(3, value);
						saveLocationInfo(taggedField, trailer, 3);
					}				
				}
				
				else if (fieldTag.equals("PDM")){
					if (isTagPDMExists) {
					throwParseExceptionFormatted("SWT169A", trailer, 4, taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
				}					
				else
				{
					isTagPDMExists = true;
					String value = taggedField.getContentString();		
					if (!TagValidation.verifyPDMTagValue(value)){
						throwParseExceptionFormatted("SWT277", trailer, 4, taggedField.getContentStartOffset(),
								new Object[]{value});
					}
					if (!trailer.isNull(4))
					{
						String prevval = (String) trailer.getField(PDM_FIELD_INDEX);
						trailer.setField(4, prevval+","+value);
						saveLocationInfo(taggedField, trailer, 4);	
					}
					else
					{
						trailer.setField(4, value);
						saveLocationInfo(taggedField, trailer, 4);	
					}
				}			
			}
			
				else if (fieldTag.equals("MRF")){
					if (isTagMRFExists) {
						throwParseExceptionFormatted("SWT169A", trailer, 5, taggedField.getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}				
					else
					{
						isTagMRFExists = true;
						String value = taggedField.getContentString();		
						if (!TagValidation.verifyMRFTagValue(value))
							throwParseExceptionFormatted("SWT278", trailer, 5, taggedField.getContentStartOffset(),
									new Object[]{value});                		

						trailer.setField(5, value);
						saveLocationInfo(taggedField, trailer, 5);
					}
				}
				
				else {

					// Unknown tags get the same SWT279 and SWT280B reports as in the user trailer.
					boolean isUnknownTagExists = true;
					if (isUnknownTagExists) {
						throwParseExceptionFormatted("SWT279", trailer, taggedFields.getCurrent().getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					}
					
					throwParseExceptionFormatted("SWT280B", trailer, taggedFields.getCurrent().getContentStartOffset(), new Object[]{taggedField.getFieldTag()});
					
						
				}
			}
		}

	
	    /**
	     * Wraps a header field error as SWT202, naming the field taken from the metadata and
	     * copying the original message, error code, line and column. If looking up the field name
	     * throws FieldNotFoundException, the original exception is rethrown unchanged.
	     */
	    void throwHeaderError(DataObjectMetaInfo headerMetaInfo, int fieldIndex, SwiftParseException e) throws SwiftException {
	        try {
	            String fieldName = headerMetaInfo.getFieldName(fieldIndex);
	            SwiftParseException newEx = SwiftResource.createSwiftParseExceptionFormatted("SWT202", fieldName, e.getMessage());
	            newEx.setErrorCode(e.getErrorCode());
	            newEx.setLine(e.getLine(), e.getColumn());
	            throw newEx;
	        } catch (FieldNotFoundException ex) {
	            throw e;
	        }
	    }	

}
