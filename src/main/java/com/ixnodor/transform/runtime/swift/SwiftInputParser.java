/*
 * Base for SWIFT input parsers: it turns an input source into a string, optionally normalizes line
 * breaks, runs a SwiftMessageParser over a SwiftInputImpl, then assembles header, data and trailer
 * objects into an ExternalObject and checks the message length. Subclasses supply the header and
 * trailer objects, the message parser, the text content and the data parsing. parse0 initializes
 * parsingContext with the exception handler before parsing. parseMessage creates the tokenizer on
 * entry and drops it in a finally block, so tokenizer state lasts for one message. Errors go
 * through the handler, and helper methods add the field tag, option, content and line position to
 * parse exceptions.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.AbstractInputParser;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Locator;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.math.BigDecimal;

public abstract class SwiftInputParser extends AbstractInputParser {

	/**
	 * Created by initTokenizer when null and reset to null by clearCachedData after every
	 * parseMessage call.
	 */
	protected transient SwiftFieldTokenizer tokenizer = null;

	protected transient String value1=null;
	protected transient String value2=null;
	protected transient String value3=null;
	protected transient String value4=null;
	protected transient String value5=null;
	protected transient String value6=null;
	protected transient String value7=null;
	protected transient String value8=null;
	protected transient String value9=null;
	protected String[] value=new String[100];

	SwiftParsingContext parsingContext = new SwiftParsingContext();

	protected boolean saveLocationInfo;

	/**
	 * Integer.MAX_VALUE leaves checkLength with nothing to enforce.
	 */
	int maxLength = Integer.MAX_VALUE;
	String messageType = "";
	String version;

	private static final String SWIFT_FIXLINEFEED = "swift.fixlinefeed";
	/**
	 * Extra characters allowed when the header identifies the message as output ("O").
	 */
	private static final int SWIFT_OUTPUT_ADDITIONAL_LENGTH = 600;

	protected SwiftInputParser(AbstractServiceElement serviceElement) {
		super(serviceElement);
	}

	protected void initTokenizer() {
		if(tokenizer == null){
			tokenizer  = new SwiftFieldTokenizer(parsingContext);
		}
	}

	public int getMaxLength(){
		return maxLength;
	}

	public void setMaxLength(int maxLength){
		this.maxLength = maxLength;
	}

	public String getMessageType(){
		return messageType;
	}

	public void setMessageType(String messageType){
		this.messageType = messageType;
	}

	public String getVersion(){
		return version;
	}

	public void setVersion(String version){
		this.version = version;
	}

	/**
	 * RawMessage inputs supply their own string form; other sources are decoded from bytes with
	 * the platform default charset.
	 */
	public static String getAsString(InputSource is) throws TransformException {
		if (is instanceof RawMessage) {
			return ((RawMessage) is).getAsString();
		} else {
			return new String(is.getAsBytes());
		}
	}

	@Override
	protected ExternalObject doParse(InputSource is, TransformContext cxt) throws TransformException {
		return parse0(getAsString(is), cxt);
	}

	protected ExternalObject parse0(byte[] input, TransformContext cxt) throws TransformException {
		return parse0(new String(input), cxt);
	}

	protected ExternalObject parse0(String input, TransformContext cxt) throws TransformException {
		// Line breaks are normalized before SwiftInputImpl is built, because its line table counts
		// only CRLF as a line break.
		if("true".equalsIgnoreCase((String)cxt.getProperty(SWIFT_FIXLINEFEED))){
			input = fixLF(input);
		}

		String locstr = (String)cxt.getProperty("locationInfo");
		// Only an exact lowercase "true" turns on locator saving, unlike the case-insensitive
		// line-feed flag above.
		saveLocationInfo = "true".equals(locstr);

		parsingContext.init(getExceptionHandler());

		SwiftMessageParser parser = createSwiftMessageParser();
		parser.setSaveLocationInfo(saveLocationInfo);
		parser.setMessageType(messageType);

		SwiftInputImpl swiftInput = new SwiftInputImpl(input);
		parser.parseMessage(swiftInput, getExceptionHandler());

		ExternalObject externalObject = parseMessage(parser);
		// The length checked is the input's message end index, which starts as the full input
		// length.
		int length = swiftInput.getMessageEndIndex();
		checkLength(length, maxLength, externalObject, getExceptionHandler(), true);

		return externalObject;
	}

	/**
	 * Hands an SWT300 exception to the handler when the length exceeds the limit, so whether
	 * parsing stops depends on the handler. A zero, negative or Integer.MAX_VALUE limit skips the
	 * check. With maxLength 10000 and an output header the allowed length is 10600, so a length of
	 * 10601 is reported. The parsing flag chooses between a parse exception and a write exception.
	 */
	static public void checkLength(int actualLength, int maxLength, ExternalObject externalObject, ExceptionHandler exceptionHandler, boolean parsing) throws TransformException {
		if(maxLength > 0 && maxLength < Integer.MAX_VALUE){
			String inputOutputIdentifier = getInputOutputIdentifier(externalObject);
			int allowedLength = maxLength;
			if("O".equals(inputOutputIdentifier)) {
				allowedLength = allowedLength + SWIFT_OUTPUT_ADDITIONAL_LENGTH;
			}
			if(actualLength > allowedLength){
				SwiftException e;
				if (parsing) {
					e = SwiftResource.createSwiftParseExceptionFormatted("SWT300", new Object[] {new Integer(allowedLength), new Integer(actualLength)});
				} else {
					e = SwiftResource.createSwiftWriteExceptionFormatted("SWT300", new Object[] {new Integer(allowedLength), new Integer(actualLength)});
				}
				exceptionHandler.onException(e);
			}
		}
	}

	/**
	 * With three header fields, reads the first field of the first element of section 1. With four
	 * fields named first "Basic Header", it uses section 1 if that has elements and otherwise
	 * section 2. Any other header shape yields "", which leaves the length limit unchanged.
	 */
	private static String getInputOutputIdentifier(ExternalObject externalObject) {
		String inputOutputIdentifier = "";
		DataObject header = externalObject.getHeader();

		if(header.getFieldCount() == 3) {
			DataObject element = header.getSection(1).getElement(0);
			inputOutputIdentifier = (String) element.getField(0);
		}
		else if(header.getFieldCount() == 4 && header.getFieldName(0).equals("Basic Header")) {
			DataObjectSection inputHeader = header.getSection(1);
			if(inputHeader.size() > 0) {
				DataObject element = inputHeader.getElement(0);
				inputOutputIdentifier = (String) element.getField(0);
			}
			else {
				DataObjectSection outputHeader = header.getSection(2);
				DataObject element = outputHeader.getElement(0);
				inputOutputIdentifier = (String) element.getField(0);
			}
		}
		return inputOutputIdentifier;
	}

	/**
	 * Rewrites every lone CR, lone LF and CRLF as CRLF, but only when hasDanglingLF finds a break
	 * that is not already CRLF; otherwise it returns the same string. For example, "A\nB\r\nC\r"
	 * becomes "A\r\nB\r\nC\r\n".
	 */
	private static String fixLF(String bytes){
		if(hasDanglingLF(bytes)){
			StringBuffer byteBuffer = new StringBuffer(bytes.length());
			for(int i = 0; i < bytes.length(); i++){
				char b = bytes.charAt(i);
				if(b == '\r' || b == '\n'){
					byteBuffer.append('\r');
					byteBuffer.append('\n');
					if(bytes.charAt(i) == '\r'){
						if(i + 1 < bytes.length() && bytes.charAt(i+1) == '\n'){
							// Skips the LF of a CRLF pair so the pair is emitted once.
							i++;
						}
					}
				}
				else {
					byteBuffer.append(b);
				}
			}
			return byteBuffer.toString();
		}
		return bytes;
	}

	/**
	 * Returns true at the first CR not followed by LF, or the first LF not preceded by CR; CRLF
	 * pairs are skipped as a unit.
	 */
	static boolean hasDanglingLF(String bytes){
		for(int i = 0; i < bytes.length(); i++){
			char b = bytes.charAt(i);
			if(b == '\r')	{
				if(i + 1 < bytes.length() && bytes.charAt(i+1) == '\n'){
					i++;
					continue;
				}
				else {
					return true;
				}
			}
			else if(b == '\n'){
				return true;
			}
		}
		return false;
	}

	protected void updateExceptionInfo(SwiftException e){
	}

	protected void updateExceptionInfoWithCurrentField(SwiftParseException e) {
		TextContent textContent = getTextContext();
		if(e.getFieldTag() == null){
			e.setFieldTag(textContent.getFieldTagStr());
			e.setFormatOption(textContent.getFieldOptionStr());
			e.setFieldLine(textContent.getFieldContentString());
		}

		if(e.getLine() == 0){
			e.setLine(textContent.getLine(tokenizer.getCurrentIndex()), textContent.getLineOffset(tokenizer.getCurrentIndex()));
		}
	}

	/**
	 * Prefers the next field's tag, content and start position. When there is no next field, only
	 * the line is set, at the end of the current field if one exists.
	 */
	protected void updateExceptionInfoWithNextField(SwiftParseException e){
		TextContent textContent = getTextContext();
		if(textContent.hasNextField()){
			if(e.getFieldTag() == null){
				e.setFieldTag(textContent.getNextFieldTagStr());
				e.setFormatOption(textContent.getNextFieldOptionStr());
				e.setFieldLine(textContent.getNextFieldContentString());
			}

			if(e.getLine() == 0){
				FieldContent nextField = textContent.getNextField();
				e.setLine(nextField.getLine(nextField.getStartIndex()), nextField.getLineOffset(nextField.getStartIndex()));
			}
		}
		else if(e.getLine() == 0){
			FieldContent currentField = textContent.getCurrentField();
			if(currentField != null){
				e.setLine(currentField.getLine(currentField.getEndIndex()), textContent.getLineOffset(currentField.getEndIndex()));
			}
		}
	}

	/**
	 * Header, text block and trailer are parsed in that order on one message parser after
	 * initTextContent; the finally block clears the tokenizer even when parsing throws.
	 */
	protected ExternalObject parseMessage(SwiftMessageParser parser)
		throws TransformException {
		try {
			initTokenizer();
			parser.initTextContent();

			DataObject header = parser.parseHeader(createHeaderObject());
			DataObject data = parseData(parser.getTextContent());
			DataObject trailer = parser.parseTrailer(createTrailerObject());
			ExternalObject inObj = createExternalObject(header,	data, trailer);
			return inObj;
		}
		finally {
			clearCachedData();
		}
	}

	protected void clearCachedData(){
		tokenizer = null;
	}

	abstract public DataObject createHeaderObject();
	abstract public DataObject createTrailerObject();
	abstract protected TextContent getTextContext();
	abstract public SwiftMessageParser createSwiftMessageParser();
	abstract public DataObject parseData(TextContent textContext) throws TransformException;
	abstract protected DataObject parseTextBlock() throws TransformException;

	void throwParseExceptionFormatted(String messageId, Object[] args) throws TransformException {
		onException(createSwiftParseException(messageId, args));
	}

	SwiftParseException createSwiftParseException(String messageId, Object[] args) throws SwiftException {
		SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted(messageId, args);
		e.setInternalCode(messageId);
		return e;
	}

	/**
	 * A null value is ignored and leaves the field unset; otherwise the field's meta info is
	 * looked up by index and passed on to the typed assignment.
	 */
	protected void assignValue(DataObject obj, int index, String value, SwiftFieldTokenizer tokenizer) throws TransformException {

		if (value == null)
			return;

		FieldMetaInfo fieldInfo = obj.getMetaInfo().getFieldMetaInfo(index);
		assignValue(fieldInfo, obj, value, tokenizer);
	}

	protected void assignValue(DataObject obj, String subFieldName, String value, SwiftFieldTokenizer tokenizer) throws TransformException {

		if (value == null)
			return;

		FieldMetaInfo fieldInfo = obj.getMetaInfo().getFieldMetaInfo(subFieldName);
		assignValue(fieldInfo, obj, value, tokenizer);
	}

	/**
	 * Converts according to the field's designer type. Strings are stored as they are and ints are
	 * parsed. Doubles and big decimals are parsed after the SWIFT decimal comma becomes a point,
	 * so "1234,56" becomes 1234.56. An unparseable number, or any other type, leaves the field
	 * unset. The locator is still recorded whenever the tokenizer saves locators.
	 */
	private void assignValue(FieldMetaInfo fieldInfo, DataObject obj, String value, SwiftFieldTokenizer tokenizer) {

		int index = fieldInfo.getIndex();
		DesignerType type = fieldInfo.getDesignerType();
		if(type == DesignerType.DESIGNER_STRING_TYPE) {
			obj.setField(index, value);
		} else if(type == DesignerType.DESIGNER_INT_TYPE) {
			try {
				int intVal = Integer.parseInt(value);
				obj.setField(index, Wrapper.box(intVal));
			} catch (NumberFormatException e) {

			}
		} else if(type == DesignerType.DESIGNER_DOUBLE_TYPE) {
			try {
				String swiftValue = value.replace(',', '.');
				double db = Double.parseDouble(swiftValue);
				obj.setField(index, Wrapper.box(db));
			} catch (NumberFormatException e) {

			}
		} else if(type == DesignerType.DESIGNER_BIG_DECIMAL_TYPE) {
			try {
				String swiftValue = value.replace(',', '.');
				BigDecimal db = Parsing.parseBigDecimal(swiftValue);
				obj.setField(index, db);
			} catch (NumberFormatException e) {

			} catch (FieldParsingException e) {
			}
		}

		if(tokenizer.isSaveLocators()) {
			Locator locator = tokenizer.getLocator(obj.getFieldName(index));
			obj.getLocationInfo().setFieldLocation(index, locator);
		}
	}

	/**
	 * Routes exceptions through the parsing context, which parse0 initialized with the exception
	 * handler.
	 */
	protected void onException(SwiftException e) throws SwiftException {
		parsingContext.onException(e);
	}

	/**
	 * Treats a null first value as empty: (null, "x") gives "x".
	 */
	final protected static String safeAppend(String val1, String val2) throws FieldParsingException {
		return val1 == null ? val2 : val1 + val2;
	}

	/**
	 * Appends only when the first value exists: (null, "x") stays null, while ("a", "x") gives
	 * "ax".
	 */
	final protected static String appendIfNonNull(String val1, String val2) throws FieldParsingException {
		return  val1 != null ? val1 + val2 : val1;
	}

}
