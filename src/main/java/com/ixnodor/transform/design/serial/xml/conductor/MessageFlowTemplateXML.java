/*
 * Converts message flow templates between XML and a MessageFlowTemplate held in the
 * messageFlowTemplate field. Reading fills that field from the template header (name, descriptive
 * name, category, description), then from the service element and variable entries. writeNode
 * emits the same header and entries from the field, then nests the full message flow, written by
 * MessageFlowXML, inside originalmessageflow. readOriginalMessageFlow reparses a template file to
 * rebuild that nested flow, and the static readMessageTemplateInfo uses a lightweight SAX reader
 * that stops at originalmessageflow to get only the header, so the header must stay before
 * originalmessageflow in written files.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowTemplate;
import com.ixnodor.transform.design.conductor.MessageTemplateInfo;
import com.ixnodor.transform.design.conductor.ServiceElementTemplateInfo;
import com.ixnodor.transform.design.conductor.VariableTemplateInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.io.SafeFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads and writes message flow templates as XML.
 */

public class MessageFlowTemplateXML extends DesignElementXML {
    
    public static final String MESSAGE_FLOW_TEMPLATE_TAG = "messageflowtemplate"; //NOI18N

    private static final String PARAMETERS_TAG = "parameters"; //NOI18N

    private static final String PARAMETER_TAG = "parameter"; //NOI18N

    public static final String REFERENCE_VALUE_TAG = "reference-value"; //NOI18N

    public static final String TEMPLATE_VALUE_TAG = "template-value"; //NOI18N

    public static final String PROMPT_TAG = "prompt"; //NOI18N

    public static final String TYPE_TAG = "type"; //NOI18N

    public static final String VALUE_TAG = "value"; //NOI18N

    private static final String ORIGINAL_MESSAGE_TAG = "originalmessageflow"; //NOI18N

    private static final String SERVICE_ELEMENTS_TAG = "serviceelements"; //NOI18N

    private static final String SERVICE_ELEMENT_TAG = "serviceelement"; //NOI18N

    private static final String VARIABLES_TAG = "variables"; //NOI18N

    private static final String VARIABLE_TAG = "variable"; //NOI18N

    /**
     * Shared state of this instance: the read methods fill it and writeNode reads it, so a
     * template must be read or set before writing. It starts as a newly constructed template.
     */
    MessageFlowTemplate messageFlowTemplate = new MessageFlowTemplate();

    public static final String DESCRIPTION = "description";

    public static final String DESCRIPTIVE_NAME = "descriptiveName";

    public static final String CATEGORY = "category";

    public static final String NAME = "name";

    public String getRootTag(){
        return MESSAGE_FLOW_TEMPLATE_TAG;
    }
    
    /**
     * Parses the file into a DOM and reads it through read(Element); SafeFile.doFileCheck runs
     * before the file is opened. Every SAX, I/O and parser configuration failure is rethrown as a
     * SerialException with the cause attached.
     */
    public void read(String fileName, SerializationContext cxt) throws SerialException {
        try {
            SafeFile.doFileCheck(fileName);

            InputStream reader = new BufferedInputStream(new FileInputStream(fileName));
        
            Document doc = createDocument(reader);
            Element elm = doc.getDocumentElement();
            this.read(elm, cxt);
        }catch (SAXParseException e) {  
            throw new SerialException("XML read error", e); //NOI18N
        }catch (SAXException e) {  
            throw new SerialException("XML read error", e); //NOI18N
        }catch (IOException e) {  
            throw new SerialException("XML read error", e); //NOI18N
        }catch (ParserConfigurationException e) {  
            throw new SerialException("XML read error", e); //NOI18N
        }
    }
    
    public void read(Element nd, SerializationContext cxt) throws SerialException {

            // Each of the three steps adds to messageFlowTemplate. The header is read first, so a
            // missing or blank name aborts before any entries are read.
            readTemplateInfo(nd);

            readServiceElements(nd);

            readVariables(nd);
    }

    private void readTemplateInfo(Element nd) throws SerialException {
    	String name = nd.getAttribute(NAME);
    	
    	// The name attribute is mandatory: a missing attribute, or one that is blank after
    	// trimming such as two spaces, throws a SerialException.
    	if (name == null || name.trim().equals("")) {
    		throw new SerialException("Error in xml: 'name' attribute is not found or empty");
    	}

    	String description = this.getSingleChildElementValue(nd, DESCRIPTION);
    	String descriptiveName = this.getSingleChildElementValue(nd, DESCRIPTIVE_NAME);
    	String category = this.getSingleChildElementValue(nd, CATEGORY);
    	
    	// A missing description or descriptive name becomes an empty string, while a missing
    	// category stays null.
    	if (description == null) {
    		description = "";
    	}
    	
    	if (descriptiveName == null) {
    		descriptiveName = "";
    	}

     MessageTemplateInfo messageTemplateInfo = new MessageTemplateInfo(name, descriptiveName, category, description);
     
     messageFlowTemplate.setMessageTemplateInfo(messageTemplateInfo);
     
    }

    private void readServiceElements(Element nd) {
        Element serviceElms = this.getSingleChildElement(nd, SERVICE_ELEMENTS_TAG);

        // Each serviceelement child under serviceelements becomes one ServiceElementTemplateInfo,
        // added in document order.
        NodeList serviceElementsList = this.getChildElementsByTagName(serviceElms, SERVICE_ELEMENT_TAG);

        for (int i = 0; i < serviceElementsList.getLength(); i++) {
            
            Element serviceElm = (Element) serviceElementsList.item(i);

            String referenceValue = this.getSingleChildElementValue(serviceElm, REFERENCE_VALUE_TAG);
            
            String type = this.getSingleChildElementValue(serviceElm, TYPE_TAG);
           
            String templateValue = this.getSingleChildElementValue(serviceElm, TEMPLATE_VALUE_TAG);
            
            String prompt = this.getSingleChildElementValue(serviceElm, PROMPT_TAG);

            ServiceElementTemplateInfo info = new ServiceElementTemplateInfo();

            info.setReferenceValue(referenceValue);

            // A template-value takes precedence, and only when it is absent is the prompt used,
            // which may itself be null. This matches exportServiceElement, which writes exactly
            // one of the two.
            if (templateValue != null) {
                info.setTemplateValue(templateValue);
            } else {
                info.setPrompt(prompt);
            }

            // The type text is converted through ServiceElementType.valueOf, so it must be a name
            // that method accepts; the variable reader keeps its type as a plain string instead.
            info.setType(ServiceElementType.valueOf(type));

            messageFlowTemplate.addServiceElementTemplateInfo(info);
        }


    }

    private void readVariables(Element nd) {
        Element serviceElms = this.getSingleChildElement(nd, VARIABLES_TAG);

        // Same layout as service elements, read from variable children under variables.
        NodeList serviceElementsList = this.getChildElementsByTagName(serviceElms, VARIABLE_TAG);

        for (int i = 0; i < serviceElementsList.getLength(); i++) {
            
            Element serviceElm = (Element) serviceElementsList.item(i);

            String referenceValue = this.getSingleChildElementValue(serviceElm, REFERENCE_VALUE_TAG);
            
            String type = this.getSingleChildElementValue(serviceElm, TYPE_TAG);
           
            String templateValue = this.getSingleChildElementValue(serviceElm, TEMPLATE_VALUE_TAG);
            
            String prompt = this.getSingleChildElementValue(serviceElm, PROMPT_TAG);

            VariableTemplateInfo info = new VariableTemplateInfo();

            info.setReferenceValue(referenceValue);

            if (templateValue != null) {
                info.setTemplateValue(templateValue);
            } else {
                info.setPrompt(prompt);
            }

            info.setType(type);

            messageFlowTemplate.addVariableTemplateInfo(info);
        }

    }

    public void readOriginalMessageFlow(IDesignElement messageFlowDesignElement, String fileName, SerializationContext cxt)
	throws SerialException, Exception {
        // The file is parsed again in full. The template header is ignored, and only the
        // messageflow element inside originalmessageflow is passed to MessageFlowXML, which fills
        // the given design element.
        Document doc = createDocument(fileName);
        Element elm = doc.getDocumentElement();

        MessageFlowXML messageFlowXML = new MessageFlowXML();

        Element originalMessage = this.getSingleChildElement(elm, ORIGINAL_MESSAGE_TAG);

        Element messageFlow = this.getSingleChildElement(originalMessage, "messageflow");
        messageFlowXML.read(messageFlowDesignElement, messageFlow, cxt);
        
    }
    
   	public void setMessageFlowTemplate(MessageFlowTemplate messageFlowTemplate) {
    	this.messageFlowTemplate = messageFlowTemplate;
    }
    

    public MessageFlowTemplate getMessageFlowTemplate() {
    	return this.messageFlowTemplate;
    }

    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        StringBuffer toRet = new StringBuffer();
        
        MessageFlowXML messageFlowXML = new MessageFlowXML();
        
        MessageFlow messageFlow = (MessageFlow) elm;
        messageFlow.getModel();
        
        MessageTemplateInfo messageTemplateInfo = messageFlowTemplate.getMessageTemplateInfo();
        
        // The header is written in this order: name attribute, descriptive name, category,
        // description, with text in CDATA. Descriptive name and description are dropped when
        // empty, but category is always written.
        toRet.append(this.startTagWithAttr(MESSAGE_FLOW_TEMPLATE_TAG, NAME, messageTemplateInfo.getStandardName())); //NOI18N
        toRet.append(this.tagCDATAValueIgnoreEmpty(DESCRIPTIVE_NAME, messageTemplateInfo.getStandardDetailedName()));
        toRet.append(this.tagCDATAValue(CATEGORY, messageTemplateInfo.getStandardCategory()));	
        toRet.append(this.tagCDATAValueIgnoreEmpty(DESCRIPTION, messageTemplateInfo.getDescription()));
        toRet.append(this.startTag(SERVICE_ELEMENTS_TAG)); 
      	exportServiceElements(messageFlowTemplate.getServiceElementTemplateInfoList(), toRet);  
        toRet.append(this.endTag(SERVICE_ELEMENTS_TAG)); //NOI18N
        toRet.append(this.startTag(VARIABLES_TAG)); //NOI18N
        exportVariables(messageFlowTemplate.getVariableTemplateInfoList(), toRet);
        toRet.append(this.endTag(VARIABLES_TAG)); //NOI18N
        
        // originalmessageflow must come after the header and entry lists, because FormatFileReader
        // stops parsing at this tag and would miss anything placed later.
        toRet.append(this.startTag(ORIGINAL_MESSAGE_TAG)); //NOI18N
        
        messageFlowXML.inheritFrom(this);
        toRet.append(messageFlowXML.writeNode(elm, cxt).toString());
        
        toRet.append(this.endTag(ORIGINAL_MESSAGE_TAG)); //NOI18N
        
        toRet.append(this.endTag(MESSAGE_FLOW_TEMPLATE_TAG)); //NOI18N
       
        return toRet;
    }

    //internal method to export service elements
    private void exportServiceElements(List serviceElements, StringBuffer toRet) {
        
        for (int i = 0; i < serviceElements.size(); i++) {
            ServiceElementTemplateInfo info = (ServiceElementTemplateInfo) serviceElements.get(i);
            
            exportServiceElement(info, toRet);
       } 
        
        
    }

    //internal method to export a single service element
    private void exportServiceElement(ServiceElementTemplateInfo info, StringBuffer toRet) {
           
        toRet.append(this.startTag(SERVICE_ELEMENT_TAG));
        
        toRet.append(this.tagValue(REFERENCE_VALUE_TAG, info.getReferenceValue()));
        
        // An empty template value marks the entry as a prompt, so the prompt is written instead.
        // For example, a template value of empty string with a prompt text is written as a prompt
        // element, then read back with the prompt set and no template value.
        if(!info.getTemplateValue().equals("")) { //NOI18N
            toRet.append(this.tagValue(TEMPLATE_VALUE_TAG, info.getTemplateValue()));
        }
        else {
            toRet.append(this.tagValue(PROMPT_TAG, info.getPrompt()));
        }
        
        toRet.append(this.tagValue(TYPE_TAG, info.getType().toString()));
        
        toRet.append(this.endTag(SERVICE_ELEMENT_TAG));

    }    

    //internal method to export variables
    private void exportVariables(List variables, StringBuffer toRet) {
        
        for (int i = 0; i < variables.size(); i++) {
            VariableTemplateInfo info = (VariableTemplateInfo) variables.get(i);
            
            toRet.append(this.startTag(VARIABLE_TAG));
            
            toRet.append(this.tagValue(REFERENCE_VALUE_TAG, info.getReferenceValue()));
            
            if(!info.getTemplateValue().equals("")) { //NOI18N
                toRet.append(this.tagValue(TEMPLATE_VALUE_TAG, info.getTemplateValue()));
            }
            else {
                toRet.append(this.tagValue(PROMPT_TAG, info.getPrompt()));
            }
            
            // Variable types are written as the stored strings, unlike service element types,
            // which go through toString.
            toRet.append(this.tagValue(TYPE_TAG, info.getType()));
            
            toRet.append(this.endTag(VARIABLE_TAG));
       } 
        
        
    }


    /**
     * Returns only the header of a template file, or null when the file cannot be read, is not
     * valid, or has no originalmessageflow element. Failures are logged as warnings rather than
     * thrown.
     */
    public static MessageTemplateInfo readMessageTemplateInfo(File formatFile) {
        try {
            FormatFileReader reader = new FormatFileReader();
            MessageTemplateInfo info = reader.readFile(formatFile);
            return info;
        } catch (Exception e) {
            log.warn("Error reading format file "+formatFile.getPath(), e);
        }
        return null;
    }

    /**
     * SAX handler that collects the header fields of a template file and aborts once
     * originalmessageflow starts, so the nested message flow is never parsed. Its header fields
     * and completed flag are not reset between parses, so one instance serves one file.
     */
    static class FormatFileReader extends HandlerBase {

        private SAXParser parser;
        String elementName;
        /**
         * Collects character data since the last end tag; it is cleared at every end element.
         */
        StringBuffer elementValue = new StringBuffer();
        String formatName;
        String category;
        String description;
        String detailedName;
        /**
         * Set only when originalmessageflow is reached. It separates the deliberate abort from
         * real parse errors and gates getFormatInfo.
         */
        boolean completed = false;
        
        public FormatFileReader() throws SAXException, ParserConfigurationException {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // external entities are not resolved while reading template headers
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //NOI18N
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //NOI18N
            parser = factory.newSAXParser();
        }

        public void startDocument() {
        }

        public void startElement(String qName, AttributeList attributes) throws SAXException {
            elementName = qName;
            // These tag names are literals and must stay equal to MESSAGE_FLOW_TEMPLATE_TAG and
            // ORIGINAL_MESSAGE_TAG.
            if (elementName.equals("messageflowtemplate")) { //NOI18N
                formatName = attributes.getValue("name"); //NOI18N
            }
            if (elementName.equals("originalmessageflow")) { //NOI18N
                completed = true;
                // Throwing is how parsing is stopped early; read catches this exception and,
                // because completed is set, treats it as success.
                throw new SAXException(""); //NOI18N
            }
        }

        public void endElement(String qName) throws SAXException {
            if (elementValue != null) {
                // Text is trimmed and only non-empty values are kept, so an empty description
                // leaves the field null. For example, a category whose text is Orders surrounded
                // by spaces and newlines becomes Orders.
                String val = elementValue.toString().trim();
                if (val.length() > 0) {
        	        if (qName.equals("description")) { //NOI18N
                        description = val;
                    }
    	            if (qName.equals("descriptiveName")) { //NOI18N
                        detailedName = val;
                    }
    	            if (qName.equals("category")) { //NOI18N
                        category = val;
                    }
                }
            }
            // Reset after every end tag, so each value holds at most the text since the previous
            // end tag. Whitespace picked up before a child's start tag is removed by the trim.
            elementValue.setLength(0);
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            elementValue.append(ch, start, length);
        }


        /**
         * Recoverable errors are turned into exceptions, which read rethrows because completed is
         * still false.
         */
        public void error(SAXParseException spe) throws SAXException {
            throw new SAXException("parsing error",spe);//NOI18N
        }

        public void fatalError(SAXParseException spe) throws SAXException {
            
            log.debug("Stack Trace : "+spe.getMessage(),spe);
            
            throw new SAXException("fatal parsing error",spe); //NOI18N
        }
        
        public MessageTemplateInfo read(InputStream in, String dtdURL) throws SAXException, IOException {
            InputSource ins = new InputSource(in);
            // The system id lets relative references in the document resolve against the file's
            // location.
            ins.setSystemId(dtdURL);

            try {
                parser.parse(ins, this);
            } catch (SAXException e) {
                // Any exception other than the deliberate stop is rethrown. A document that ends
                // without originalmessageflow parses cleanly, but getFormatInfo then returns null.
                if (!completed) {
                    //Rethrow the exception
                    throw e;
                }
            }

            return getFormatInfo();
        }

        MessageTemplateInfo getFormatInfo() { 
            if (completed) {
                return new MessageTemplateInfo(formatName, detailedName, category, description); 
            }
            return null;
        }

        public MessageTemplateInfo readFile(File file) throws SAXException, FileNotFoundException, IOException {
            FileInputStream fis = new FileInputStream(file);
            try {
                // The stream is closed in finally whether parsing succeeds, stops early or fails.
                return read(fis, file.toURL().toExternalForm());
            } finally {
                fis.close();
            }
        }

    }

}
