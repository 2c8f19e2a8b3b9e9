/*
 * Parses an XML message-flow reply with a SAX handler that tracks which named elements are open
 * through boolean flags, then turns the text of each indexed Param or Value into a field object
 * through the shared wrapper. startElement sets flags and collects attributes, characters buffers
 * text, and endElement hands the buffered text to processData before clearing the flags, so the
 * enclosing Param's attributes are still in attributeMap when its Value or the Param itself
 * closes. Context attributes are copied into the TransformContext, and Fault sections build
 * TransformException objects that are merged into one. parse resets all per-call state, so an
 * instance can be reused for successive inputs but not by concurrent callers.
 */
package com.ixnodor.transform.runtime.remote;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.RawMessageList;
import com.ixnodor.transform.util.StringUtils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VolanteFlowWrapperExtParser extends DefaultHandler {

	/**
	 * Each flag is true while an element of the matching name is open; setFlagByQname sets it on
	 * start and clears it on end, so nested elements of the same name are not counted.
	 */
	private boolean volanteParamsTagFlag = false;
	private boolean inputTagFlag = false;
	private boolean outputTagFlag = false;
	private boolean paramTagFlag = false;
	private boolean valueTagFlag = false;
	private boolean transformCxtsTagFlag = false;
	private boolean transformCxtTagFlag = false;
	private boolean faultTagFlag = false;
	private boolean transformExceptionTagFlag = false;
	private boolean stackTraceTagFlag = false;
	
	
	/**
	 * Text is buffered in two slots: the first characters chunk of an element is kept as
	 * elementString without copying, and only when a second chunk arrives are both moved into
	 * elementValue; getAndClearValue returns whichever slot holds the text.
	 */
	private String elementString;
	private FastStringBuffer elementValue = new FastStringBuffer(200);
	
	
	private XMLReader parser;
	private DataObject dataObject;
	private TransformContext context;
	/**
	 * Attributes of the current Param, overlaid by those of its Value; processData reads keys such
	 * as index and designer-type from it.
	 */
	private Map<String, String> attributeMap;
	private VolanteFlowWrapperExt wrapper = VolanteFlowWrapperExt.getVolanteFlowWrapper();
	/**
	 * Keyed by Integer field index; holds either one converted value or a RawMessageList that
	 * collects every Value under the same index.
	 */
	private Map outputMap;
	
	/**
	 * childException is the exception being filled from the current TransformException element;
	 * parentException accumulates all of them and supplies the list returned in the Result.
	 */
	private TransformException childException;
	private TransformException parentException;
	
	@SuppressWarnings("unchecked")
	public VolanteFlowWrapperExtParser() throws ParserConfigurationException, SAXException{
		
		// The reader is created once and this handler registered on it, so every parse call reuses
		// the same reader.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External entities are not resolved in the incoming XML
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser = factory.newSAXParser().getXMLReader();
		parser.setContentHandler(this);
		
	}
	
	
	@SuppressWarnings("unchecked")
	public Result<Object[]> parse(String input, DataObject dataObject, TransformContext context) throws TransformException{
		this.dataObject = dataObject;
		this.context = context;
		this.outputMap = new HashMap();
		this.attributeMap = new HashMap<String, String>();
		this.parentException = null;
		this.childException = null;
		volanteParamsTagFlag = inputTagFlag = outputTagFlag = paramTagFlag = valueTagFlag = false;
		transformCxtsTagFlag = transformCxtTagFlag = faultTagFlag = false;
		transformExceptionTagFlag = stackTraceTagFlag = false;
		getAndClearValue();
		try{
			parser.parse(new InputSource(new StringReader(input)));
		} catch(Exception e){
			throw new TransformException(e.getMessage(), e);
		}
		int metaInfoFieldCount = wrapper.getFieldCountFromContext(context, dataObject.getFieldCount());
		Object[] objArray = new Object[metaInfoFieldCount];
		for (int i = 0; i < metaInfoFieldCount; i++) {
			objArray[i] = outputMap.get(i);
		}
		// The second argument is the merged fault list, or null when no TransformException element
		// was seen.
		return new Result<Object[]>(objArray,
				parentException == null ? null : parentException.getExceptionsAsList());
	
	}
	
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		volanteParamsTagFlag = setFlag("VolanteParams", qName, volanteParamsTagFlag, true);
		if (!volanteParamsTagFlag) {
			throw new SAXException("Invalid message flow input XML. Expected root tag VolanteParams");
		}
		getAndClearValue();
		checkAndSet(qName, true);
		// Inside a Value under an Input or Output Param, the Value's attributes overlay the
		// Param's; format and encoding are removed first so those keys come only from the Value,
		// while index and designer-type from the Param survive.
		if (valueTagFlag && paramTagFlag && (inputTagFlag || outputTagFlag)) {
		    attributeMap.remove("format");
		    attributeMap.remove("encoding");
			for (int i = 0; i < attributes.getLength(); i++) {
				attributeMap.put(attributes.getQName(i), attributes.getValue(i));
			}
		} else if (paramTagFlag && (inputTagFlag || outputTagFlag)){
			attributeMap.clear();
			int n = attributes.getLength();
			for (int i = 0; i < n; i++) {
				attributeMap.put(attributes.getQName(i), attributes.getValue(i));
			}
		}

		// Each attribute of a Context element inside TransformContexts becomes a property on the
		// context.
		if (transformCxtsTagFlag && transformCxtTagFlag){
			int n = attributes.getLength();
			for (int i = 0; i < n; i++) {
				context.setProperty(attributes.getQName(i), attributes.getValue(i));
			}
		} else if(faultTagFlag && transformExceptionTagFlag  && "TransformException".equals(qName)){
			childException = new TransformException();
		}
	}

	private void checkAndSet(String qName, boolean flag) {
		setFlagByQname(qName, flag);
	}


	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		appendToValue(ch, start, length);
	}

	
	/**
	 * SAX may deliver one element's text in several chunks. For text ab split as a and b, the
	 * first call stores a in elementString; the second appends a and then b to elementValue and
	 * clears elementString, so getAndClearValue returns ab.
	 */
	private void appendToValue(char[] ch, int start, int length) {
		if (elementString == null && elementValue.length() == 0) {
			elementString = new String(ch, start, length);
		} else {
			if (elementString != null) {
				elementValue.append(elementString);
				elementString = null;

			}
			elementValue.append(ch, start, length);
		}
	}
	
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		processData(qName);
		volanteParamsTagFlag = setFlag("VolanteParams", qName, volanteParamsTagFlag, false);
		checkAndSet(qName, false);
	}
	
	@SuppressWarnings("unchecked")
	private void processData(String qName) throws SAXException {
		String elementText = getAndClearValue();
		if(valueTagFlag && paramTagFlag && (inputTagFlag || outputTagFlag)){
			try{
				int index = Integer.parseInt(attributeMap.get("index"));
				RawMessage value = (RawMessage)wrapper.fromText(elementText, index, attributeMap, dataObject, context);
				List outValueList = (List)outputMap.get(index);
				if (outValueList == null) {
					outValueList = new RawMessageList();
					outputMap.put(index, outValueList);
				}
				outValueList.add(value);
			} catch (Exception e){
				throw new SAXException("Error Parsing Wrapper Data", e);
			}
		} else if(paramTagFlag && (inputTagFlag || outputTagFlag)){
			try{
				int index = Integer.parseInt(attributeMap.get("index"));
				DesignerType fieldDesignerType = DesignerType.valueOf(attributeMap.get("designer-type"));
				if(fieldDesignerType != DesignerType.DESIGNER_RAW_MESSAGE_LIST_TYPE){
					outputMap.put(index, wrapper.fromText(elementText, index, attributeMap, dataObject, context));
				}
			} catch (Exception e){
				throw new SAXException("Error Parsing Wrapper Data", e);
			}
		} else if(faultTagFlag && transformExceptionTagFlag){
			if("TransformException".equals(qName)){
				mergeExceptions(this.childException);
			} else{
				wrapper.setTransformExceptionFields(childException, qName, elementText);
			}
		} else if(faultTagFlag && stackTraceTagFlag){
			
		}
	}
	
	/**
	 * The first exception becomes the parent; later ones are added into it, so the Result carries
	 * all of them.
	 */
	private void mergeExceptions(TransformException childException){
		if(this.parentException == null){
			this.parentException = childException;
		} else if (childException != null) {
			this.parentException.addAll(childException);
		}
	}
	
	/**
	 * Returns the buffered text and empties both slots, or an empty string when nothing was
	 * buffered; callers use it both to read an element's text and to drop whitespace between
	 * elements.
	 */
	private String getAndClearValue() {
		String toRet;
		if (elementString == null) {
			if (elementValue.length() > 0) {
				toRet = elementValue.toString();
				elementValue.setLength(0);
			} else {
				toRet = "";
			}
		} else {
			toRet = elementString;
			elementString = null;
		}
		return toRet;
	}
	
	/**
	 * Returns newValue only when qName equals tagName, otherwise keeps the current flag.
	 */
	private boolean setFlag(String tagName, String qName, boolean flag, boolean newValue) {
		if (tagName.equals(qName)) {
			return newValue;
		} else {
			return flag;
		}
	}
	
	/**
	 * Names are matched exactly; any other name, including VolanteParams, leaves every flag
	 * unchanged.
	 */
	private void setFlagByQname(String qName, boolean flag){
		if(StringUtils.equals(qName, "Input")){
			setInputTagFlag(flag);
		} else if(StringUtils.equals(qName, "Output")){
			setOutputTagFlag(flag);
		} else if(StringUtils.equals(qName, "Param")){
			setParamTagFlag(flag);
		} else if(StringUtils.equals(qName, "Value")){
			setValueTagFlag(flag);
		} else if(StringUtils.equals(qName, "TransformContexts")){
			setTransformCxtsTagFlag(flag);
		} else if(StringUtils.equals(qName, "Context")){
			setTransformCxtTagFlag(flag);
		} else if(StringUtils.equals(qName, "Fault")){
			setFaultTagFlag(flag);
		} else if(StringUtils.equals(qName, "TransformException")){
			setTransformExceptionTagFlag(flag);
		} else if(StringUtils.equals(qName, "StackTrace")){
			setStackTraceTagFlag(flag);
		}
	}

	private void setInputTagFlag(boolean inputTagFlag) {
		this.inputTagFlag = inputTagFlag;
	}

	private void setOutputTagFlag(boolean outputTagFlag) {
		this.outputTagFlag = outputTagFlag;
	}

	private void setParamTagFlag(boolean paramTagFlag) {
		this.paramTagFlag = paramTagFlag;
	}

	public void setValueTagFlag(boolean valueTagFlag) {
		this.valueTagFlag = valueTagFlag;
	}
	
	private void setTransformCxtsTagFlag(boolean transformCxtsTagFlag) {
		this.transformCxtsTagFlag = transformCxtsTagFlag;
	}

	private void setTransformCxtTagFlag(boolean transformCxtTagFlag) {
		this.transformCxtTagFlag = transformCxtTagFlag;
	}

	private void setFaultTagFlag(boolean faultTagFlag) {
		this.faultTagFlag = faultTagFlag;
	}

	private void setTransformExceptionTagFlag(boolean transformExceptionTagFlag) {
		this.transformExceptionTagFlag = transformExceptionTagFlag;
	}

	private void setStackTraceTagFlag(boolean stackTraceTagFlag) {
		this.stackTraceTagFlag = stackTraceTagFlag;
	}
	
}
