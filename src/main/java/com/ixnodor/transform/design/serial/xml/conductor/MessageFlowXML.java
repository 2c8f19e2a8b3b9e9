/*
 * Converts a message flow design element to and from its "messageflow" XML element, including the
 * flow elements, links and visual bounds of its model. Reading is split into two passes: pass 1
 * rebuilds the message definitions and parents them to the flow, and pass 2 reads the header data
 * (transaction type, name, version, description, ports, references, variables), then the model,
 * then properties, and finally reinitialises the flow. Writing mirrors this: a start tag carrying
 * the header children, the model body, message definitions, properties and the end tag. The
 * current model, its UI companion and the root process model live in fields that readModel and
 * writeModelNoTag overwrite. Per-activity serializers receive this instance, so they work against
 * the same fields. Flow elements must be read before links, because each link resolves its ports
 * by element UID in the current model.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.conductor.DefaultLink;
import com.ixnodor.transform.design.conductor.EdgeType;
import com.ixnodor.transform.design.conductor.ExceptionLink;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.LinkComment;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.MessageFlowOutputPort;
import com.ixnodor.transform.design.conductor.MessageFlowPorts;
import com.ixnodor.transform.design.conductor.MessageFlowReferences;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.TransactionType;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementAttributesXML;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.DesignElementXMLUtils;
import com.ixnodor.transform.design.ui.conductor.FlowElementManager;
import com.ixnodor.transform.design.ui.conductor.FlowElementUI;
import com.ixnodor.transform.design.ui.conductor.MessageFlowModelUI;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;

import java.awt.Rectangle;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MessageFlowXML extends DesignElementXML{
	public static final String MESSAGE_FLOW_TAG = "messageflow";
	public static final String FLOW_ELEMENT_TAG = "flowelement";
	public static final String NAME_ATTR = "name";
	public static final String TYPE_ATTR = "type";
	public static final String BASE_TYPE = "base-type";
	public static final String LINK_TAG = "link";
	public static final String LINK_NOTE_TAG = "note";
	public static final String LABEL_TAG = "label";
	public static final String VISUAL_TAG = "visual";
	public static final String POSITION_TAG = "position";
	public static final String BOUNDS_TAG = "bounds";
	public static final String LOCATION_TAG = "location";
	public static final String PORTS_TAG = "ports";
	public static final String OUTPUT_PORT_TAG = "outputport";
	public static final String INPUT_PORT_TAG = "inputport";
	public static final String PORT_INDEX_ATTR = "portindex";
	public static final String FIELD_TYPE = "variabletype";
	/**
	 * REFERENCED_MESSAGE names the child of an exception link that holds its message name; it
	 * shares the text "message" with MESSAGE_FORMAT.
	 */
	public static final String REFERENCED_MESSAGE ="message";
	public static final String MESSAGE_FORMAT = "message";
	private static final String EDGE_TYPE_TAG = "edge-type";
	private static final String TRANSACTION_TAG = "transaction";
	private static final String MESSAGE_FLOW_PORTS_TAG = "message-flow-ports";
	private static final String MESSAGE_FLOW_PORT_TAG = "port";
	private static final String MESSAGE_FLOW_REFERENCES_TAG = "message-flow-references";
	private static final String MESSAGE_FLOW_REFERENCE_TAG = "reference";

	private static final String DEVICE_TAG = "device";
	private static final String PROTOCOL_TAG = "protocol";
	private static final String VARIABLES_TAG = "variables";
    /**
     * Maps to the exception link's appendToDestination flag on both read and write.
     */
    static final String CASCADE_TAG = "cascade-exceptions";
    static final String RUNTIME_EXCEPTION_TAG = "runtime-exceptions";
    /**
     * Property helpers at the end of the class write either a name and value attribute pair or a
     * name attribute with text content, and readProperty accepts both forms.
     */
    public static final String PROPERTY_TAG = "property";
    public static final String VALUE_ATTR = "value";
    public static final String SHOW_BODY_PROP ="showbody";
    
    public static final String MESSAGE_DEFINITIONS = "message-definitions";
    
	/**
	 * Model whose flow elements and links are being read or written; readLink and getPort resolve
	 * element UIDs against it, so it must be set before links are read.
	 */
	MessageFlowModel messageFlowModel;
	/**
	 * UI companion that holds flow element UIs, link UIs and the model bounds; it is taken from
	 * the model's "ModelUI" property or created when that property is null.
	 */
	MessageFlowModelUI messageFlowModelUI;
	/**
	 * Top-level process model handed to every per-activity serializer, even while a nested model
	 * sits in messageFlowModel.
	 */
	ProcessMessageFlowModel rootModel;
	
	/**
	 * Leaves all three fields null; readPass2, readModel or writeModelNoTag fill them before they
	 * are used.
	 */
	public MessageFlowXML(){
	}
	
	/**
	 * The given model serves as both current and root model; the UI read here may be null, and
	 * readModel and writeModelNoTag replace it then.
	 */
	public MessageFlowXML(ProcessMessageFlowModel messageFlowModel){
		this.messageFlowModel = messageFlowModel;
        this.rootModel = messageFlowModel;
        messageFlowModelUI = (MessageFlowModelUI)messageFlowModel.getProperty("ModelUI");
	}
	
	public String getRootTag(){
		return MESSAGE_FLOW_TAG;
    }
    /**
     * Yields a fresh serializer that shares only the root model, so a caller can process another
     * model without overwriting this instance's current model and UI fields.
     */
    MessageFlowXML createBasedOn()
    {
        MessageFlowXML toRet = new MessageFlowXML();
        toRet.rootModel = this.rootModel; 
        return toRet;
    }
	/**
	 * Running pass 1 first means the message definitions are already attached to the flow when
	 * pass 2 reads the model and its activities.
	 */
	public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException{
	    readPass1(designElement, nd, cxt);
	    readPass2(designElement, nd, cxt);
	}
	public void readPass1(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException{
        MessageFlow messageFlow = (MessageFlow)designElement;
        List messageDefinitions = messageFlow.getMessageDefinitions();
        // Cleared first so that reading into an existing flow replaces its definitions instead of
        // appending duplicates.
        messageDefinitions.clear();
        Element messageDefs = getSingleChildElement(nd, MESSAGE_DEFINITIONS);
        if (messageDefs != null) {
            NodeList childElements = getChildElements(messageDefs);
            // read message definitions in pass 1
            List list = DesignElementXMLUtils.readElementCollectionPass1(childElements, cxt);
            for (int i = 0; i < list.size(); i++) {
                IDesignElement child = (IDesignElement)list.get(i);
                // Each definition gets the flow as its parent before the batch joins the flow's
                // list.
                child.setParent(messageFlow);
            }
            messageDefinitions.addAll(list);
        }
	}
	 
	public void readPass2(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException{
		MessageFlow messageFlow = (MessageFlow)designElement;
		// The root model is reset from the flow itself, so whatever the constructor stored is
		// replaced here.
		rootModel = messageFlow.getModel();
		DesignElementAttributesXML.readElementAttributes(this, designElement, nd);
		String transaction = getSingleChildElementValue(nd, TRANSACTION_TAG);
		// A missing transaction child, or a name that TransactionType.valueOf rejects, leaves the
		// model's current transaction type unchanged.
		if (transaction != null) {
		    try {
        		TransactionType transactionType = TransactionType.valueOf(transaction);
        		rootModel.setTransactionType(transactionType);
		    }
		    catch(IllegalArgumentException ex) {
		    }
		}
		
		// DOM getAttribute returns an empty string when the attribute is absent, so a flow without
		// a name attribute gets an empty name.
		messageFlow.setMessageFlowName(nd.getAttribute(NAME_ATTR));
		
		messageFlow.setVersion(Version.createVersion(getSingleChildElementValue(nd, "version")));
		messageFlow.setDescription(getSingleChildElementValue(nd, "description"));
		readMessageFlowPorts(messageFlow, nd, cxt);
		readMessageFlowReferences(messageFlow, nd, cxt);
		// Variables are read before the model; readModel gets rootModel for both arguments, so the
		// root acts as current model and root, and the tag name check there still applies to nd.
		readVariables(rootModel,nd, cxt);
		readModel(rootModel, rootModel,nd, cxt); // Read children only
		readDesignElementProperties(designElement, nd, cxt);
		
		// Runs last, after ports, references, variables, elements, links and properties are all in
		// place.
		messageFlow.reinitialize();
	}
	/**
	 * Replaces every flow port: the list is emptied, then each "port" child of
	 * "message-flow-ports" becomes an output port built from its name attribute and its protocol
	 * and device children. Tags are looked up by name, so the order of the protocol and device
	 * children in the document does not matter.
	 */
	private void readMessageFlowPorts(MessageFlow messageFlow, Element nd, SerializationContext cxt){
		ProcessMessageFlowModel model = messageFlow.getModel();
		
		MessageFlowPorts ports = model.getMessageFlowPorts();
		ports.removeAll();
		
		Element portsTag = getSingleChildElement(nd, MESSAGE_FLOW_PORTS_TAG);
		if(portsTag != null){
			NodeList portList = getChildElementsByTagName(portsTag, MESSAGE_FLOW_PORT_TAG);
			for(int i = 0; i < portList.getLength(); i++){
				Element portElm = (Element)portList.item(i);
				String name = portElm.getAttribute(NAME_ATTR);
				String device = getSingleChildElementValue(portElm, DEVICE_TAG);
				String protocol = getSingleChildElementValue(portElm, PROTOCOL_TAG);
				ports.addPort(new MessageFlowOutputPort(name, protocol, device));
			}
		}
	}
	/**
	 * Replaces every flow reference: the list is emptied, then each "reference" child of
	 * "message-flow-references" becomes a reference built from its name attribute and from its
	 * type attribute passed to ServiceElementType.valueOf.
	 */
	private void readMessageFlowReferences(MessageFlow messageFlow, Element nd, SerializationContext cxt){
		ProcessMessageFlowModel model = messageFlow.getModel();
		
		MessageFlowReferences messageFlowReferences = model.getMessageFlowReferences();
		messageFlowReferences.removeAll();
		
		Element portsTag = getSingleChildElement(nd, MESSAGE_FLOW_REFERENCES_TAG);
		if(portsTag != null){
			NodeList portList = getChildElementsByTagName(portsTag, MESSAGE_FLOW_REFERENCE_TAG);
			for(int i = 0; i < portList.getLength(); i++){
				Element portElm = (Element)portList.item(i);
				String name = portElm.getAttribute(NAME_ATTR);
				String typeStr = portElm.getAttribute(TYPE_ATTR);
				ServiceElementType serviceElementType = ServiceElementType.valueOf(typeStr);
				messageFlowReferences.addReference(new MessageFlowReferences.MessageFlowReference(name, serviceElementType));
			}
		}
	}

	/**
	 * Every lookup of element factories, link factories and per-type serializers in this class
	 * goes through this one method.
	 */
	FlowElementManager getFlowElementManager()
	{
		return FlowElementManager.getFlowElementManager();
	}
	/**
	 * Binds the given models to this instance's fields, rebuilds the model's elements and links
	 * from the XML, restores the UI bounds and fires one change event at the end.
	 */
	public void readModel(MessageFlowModel messageFlowModel, ProcessMessageFlowModel rootModel, Element nd, SerializationContext cxt) throws SerialException{
	    this.messageFlowModel = messageFlowModel;
	    this.rootModel = rootModel;
		String tagName = nd.getTagName();
		// Any root other than "messageflow" stops the read with a SerialException before the model
		// is touched.
		if(!tagName.equals(MESSAGE_FLOW_TAG)){
			throw new SerialException("The root tag name should be '" + MESSAGE_FLOW_TAG + "'");
		}
		// Create the UI Model
        messageFlowModelUI = (MessageFlowModelUI)messageFlowModel.getProperty("ModelUI");
        if (messageFlowModelUI == null) {
            messageFlowModelUI = new MessageFlowModelUI(getFlowElementManager());
            messageFlowModelUI.setModel(messageFlowModel);
        }
			// clear the flow elements and links before reading
			messageFlowModel.clearModel();
	        NodeList flowElementList = getChildElementsByTagName(nd, FLOW_ELEMENT_TAG);
	        for(int i = 0; i < flowElementList.getLength(); i++){
	            Element flowElm = (Element)flowElementList.item(i);	            
	            // The type attribute names the activity to create; the optional base-type child is
	            // only a fallback when that type cannot be created.
	            String type = flowElm.getAttribute(TYPE_ATTR);
	            String baseType = getSingleChildElementValue(flowElm, BASE_TYPE);
	            FlowElement flow = readFlowElement(flowElm, type, baseType, cxt);
	            messageFlowModel.addFlowElementInternal(flow);
	        }
	        // Links are read after all flow elements because readLink finds the elements at both
	        // ends by UID in messageFlowModel.
	        NodeList linkList = getChildElementsByTagName(nd, LINK_TAG); 
	        for(int i = 0; i < linkList.getLength(); i++){
	            Element linkElm = (Element)linkList.item(i);
	            String type = linkElm.getAttribute(TYPE_ATTR);
	            Link link = readLink(linkElm, type, cxt);
	            messageFlowModel.addLinkInternal(link);
	        }
		// read the visual bounds
		Element visualElm = getSingleChildElement(nd, VISUAL_TAG);
		if (visualElm != null) {
			Element boundsElm = getSingleChildElement(visualElm, BOUNDS_TAG);
			if (boundsElm != null) {
				// All four attributes must be present integers; a missing one yields an empty
				// string and Integer.parseInt throws NumberFormatException.
				int x = Integer.parseInt(boundsElm.getAttribute("x"));
				int y = Integer.parseInt(boundsElm.getAttribute("y"));
				int width = Integer.parseInt(boundsElm.getAttribute("width"));
				int height = Integer.parseInt(boundsElm.getAttribute("height"));
				messageFlowModelUI.setBounds(new Rectangle(x, y, width, height));
			}
		}
        // Elements and links were added through the internal add methods, so listeners are
        // notified once here.
        messageFlowModel.fireModelChanged();
	}
	  
	/**
	 * Only process models carry variables. The "variables" tag is tried first and
	 * "normalizedformat" second, and the tag actually found is passed on so the variables reader
	 * matches either name.
	 */
	private void readVariables(MessageFlowModel messageFlowModel,Element nd, SerializationContext cxt) throws SerialException{
		if(messageFlowModel instanceof ProcessMessageFlowModel){
	    	ProcessMessageFlowModel processModel = (ProcessMessageFlowModel)messageFlowModel;
	    	Element dataElm = getSingleChildElement(nd,VARIABLES_TAG); 
			if (dataElm == null) {
	            dataElm = getSingleChildElement(nd,"normalizedformat"); 
		    }
	    	if (dataElm!= null){
	    		MessageFlowVariablesXML variablesXML = new MessageFlowVariablesXML();
	    		variablesXML.inheritFrom(this);
	    		variablesXML.read(processModel.getVariables(), dataElm,dataElm.getTagName(), cxt);
	    	}	
		}
	}  
	
	/**
	 * Output order: start tag with the header children, design element attributes, model body,
	 * message definitions, properties and end tag.
	 */
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException{
		MessageFlow messageFlow = (MessageFlow) elm;
		StringBuffer buffer = new StringBuffer();
		writeStartTag(messageFlow, buffer, cxt);
		
		DesignElementAttributesXML.writeElementAttributes(this, elm, buffer);

		buffer.append(writeModelNoTag(messageFlow.getModel(), cxt).toString());
		writeMessageDefinitions(messageFlow, buffer, cxt);
		buffer.append(writeDesignElementProperties(elm, cxt).toString());
                		
		writeEndTag(buffer);
		return buffer;
	}
	
	/**
	 * The "message-definitions" wrapper is written only when the flow has at least one definition,
	 * and readPass1 treats a missing wrapper as an empty list.
	 */
	private void writeMessageDefinitions(MessageFlow messageFlow, StringBuffer buffer, SerializationContext cxt)
	    throws SerialException {
	    List messageDefinitions = messageFlow.getMessageDefinitions();
	    if (messageDefinitions.size() > 0) {
	        buffer.append(startTag(MESSAGE_DEFINITIONS));
	        DesignElementXMLUtils.writeElementCollection(this, messageDefinitions, buffer, cxt);
	        buffer.append(endTag(MESSAGE_DEFINITIONS));
	    }
	}
	
	/**
	 * With a null flow only the opening tag is written, with an empty name and no header children;
	 * writeModel relies on this. The type attribute is always "MessageFlow".
	 */
	private void writeStartTag(MessageFlow messageFlow, StringBuffer toRet, SerializationContext cxt){
		String name = "";
		if (messageFlow != null) {
			name = messageFlow.getMessageFlowName();
		}
		String designElementType = "MessageFlow";
        toRet.append(startTagWithAttr(MESSAGE_FLOW_TAG, NAME_ATTR, name,
        	TYPE_ATTR, designElementType));
        if (messageFlow != null) {
			toRet.append(tagValue("version", messageFlow.getVersion().toString()));
        	toRet.append(tagCDATAValueIgnoreEmpty("description", messageFlow.getDescription()));
        	toRet.append(tagValue(TRANSACTION_TAG, messageFlow.getModel().getTransactionType().toString()));
        	
        	writeMessageFlowPorts(messageFlow, toRet);
        	writeMessageFlowReferences(messageFlow, toRet);
			writeVariables(messageFlow.getModel(), toRet, cxt);
		}
	}
	/**
	 * Writes nothing when there are no ports; otherwise one "port" per output port with protocol
	 * and device children, matching what readMessageFlowPorts reads back.
	 */
	private void writeMessageFlowPorts(MessageFlow messageFlow, StringBuffer toRet){
		ProcessMessageFlowModel model = messageFlow.getModel();
		MessageFlowPorts messageFlowPorts = model.getMessageFlowPorts();
		List ports = messageFlowPorts.getPorts();
		if (ports.size() > 0) {
			toRet.append(startTag(MESSAGE_FLOW_PORTS_TAG));
			for(int i = 0; i < ports.size(); i++){
				MessageFlowOutputPort messageFlowPort = (MessageFlowOutputPort)ports.get(i);
				toRet.append(startTagWithAttr(MESSAGE_FLOW_PORT_TAG, NAME_ATTR, messageFlowPort.getName()));
				toRet.append(tagValue(PROTOCOL_TAG, messageFlowPort.getOutputProtocol()));
				toRet.append(tagValue(DEVICE_TAG, messageFlowPort.getOutputDevice()));
				toRet.append(endTag(MESSAGE_FLOW_PORT_TAG));
			}
			toRet.append(endTag(MESSAGE_FLOW_PORTS_TAG));
		}
	}
	/**
	 * Each reference becomes an empty-bodied tag whose type attribute is the type's toString, the
	 * same string readMessageFlowReferences passes to valueOf.
	 */
	private void writeMessageFlowReferences(MessageFlow messageFlow, StringBuffer toRet){
		ProcessMessageFlowModel model = messageFlow.getModel();
		MessageFlowReferences messageFlowReferences = model.getMessageFlowReferences();
		List references = messageFlowReferences.getReferences();
		if (references.size() > 0) {
			toRet.append(startTag(MESSAGE_FLOW_REFERENCES_TAG));
			for(int i = 0; i < references.size(); i++){
				MessageFlowReferences.MessageFlowReference messageFlowReference = (MessageFlowReferences.MessageFlowReference)references.get(i);
				toRet.append(tagWithAttr(MESSAGE_FLOW_REFERENCE_TAG,
						NAME_ATTR, messageFlowReference.getName(),
						TYPE_ATTR, messageFlowReference.getType().toString()));
			}
			toRet.append(endTag(MESSAGE_FLOW_REFERENCES_TAG));
		}
	}
	private void writeEndTag(StringBuffer toRet){
		toRet.append(endTag(MESSAGE_FLOW_TAG));
	}
	/**
	 * Writes a bare model inside an unnamed "messageflow" wrapper with no version, transaction,
	 * ports, references or variables.
	 */
	public StringBuffer writeModel(MessageFlowModel messageFlowModel, SerializationContext cxt) throws SerialException{
		StringBuffer buffer = new StringBuffer();
		writeStartTag(null,buffer, cxt);
		buffer.append(writeModelNoTag(messageFlowModel, cxt).toString());
		writeEndTag(buffer);
		return buffer;
	}
	/**
	 * Sets the current model and UI fields, then writes each flow element through its type's
	 * serializer, each link, and a "visual" block. The visual block is always present, but its
	 * bounds child appears only when the UI has bounds. For example, bounds (10, 20, 300, 200)
	 * give x="10", y="20", width="300" and height="200", which readModel parses back.
	 */
	private StringBuffer writeModelNoTag(MessageFlowModel messageFlowModel, SerializationContext cxt)
	    throws SerialException {
	    this.messageFlowModel = messageFlowModel;
        messageFlowModelUI = (MessageFlowModelUI)messageFlowModel.getProperty("ModelUI");
        if (messageFlowModelUI == null) {
            log.debug("****Message flow model ui is null while writing");
            messageFlowModelUI = new MessageFlowModelUI(getFlowElementManager());
            messageFlowModelUI.setModel(messageFlowModel);
        }
        StringBuffer toRet = new StringBuffer();
        List flowElements = messageFlowModel.getFlowElementList();
        for(int i = 0; i < flowElements.size(); i++){
            FlowElement flowElm = (FlowElement)flowElements.get(i);
            writeFlowElement(flowElm, toRet, cxt);
        }
        List links = messageFlowModel.getLinkList();
        for(int i = 0; i < links.size(); i++){
            Link link = (Link)links.get(i);
            writeLink(link, toRet, cxt);
        }
        // write the visual info 
        toRet.append(startTag(VISUAL_TAG));
        Rectangle bounds = messageFlowModelUI.getBounds(); 
        if (bounds != null) {
            toRet.append(tagWithAttr(BOUNDS_TAG, "x", Integer.toString(bounds.x),
                    "y", Integer.toString(bounds.y),
                    "width", Integer.toString((int)bounds.getWidth()),
                    "height", Integer.toString((int)bounds.getHeight())));
        }
        toRet.append(endTag(VISUAL_TAG));
	    return toRet;
	}

	/**
	 * Writes the variables under the "variables" tag only when the process model has at least one
	 * field, so readVariables finds them at its first lookup.
	 */
	private void writeVariables(MessageFlowModel messageFlowModel, StringBuffer toRet, SerializationContext cxt){
		if(messageFlowModel instanceof ProcessMessageFlowModel){
	    	ProcessMessageFlowModel processModel = (ProcessMessageFlowModel)messageFlowModel;
	    	DataFormat df = processModel.getVariables();
	        if (df.getFieldCount() > 0){ 
                MessageFlowVariablesXML variablesXML = new MessageFlowVariablesXML();
                variablesXML.inheritFrom(this);
    	        toRet.append(variablesXML.writeNode(df, VARIABLES_TAG, cxt).toString());
	        }
		}
	}
	/**
	 * Tries the declared type first. If that fails and a base type is given, the base type is
	 * created and reported through cxt.onError, and reading goes on. For example, an unregistered
	 * type with a registered base type yields a base-type activity plus an error. When neither can
	 * be created, a SerialException ends the read.
	 */
	private FlowElement readFlowElement(Element elm, String type, String baseType, SerializationContext cxt) throws SerialException{
		FlowElementManager flowElementManager = getFlowElementManager();
		FlowElement flowElement = flowElementManager.createFlowElement(type);
		if (flowElement == null && StringUtils.isNotEmpty(baseType)) {
            flowElement = flowElementManager.createFlowElement(baseType);
            if (flowElement != null) {
                cxt.onError("Error creating activity of type '" + type + "'. Activity does not exist");
            }
		}
        if (flowElement == null) {
            throw new SerialException("Error creating activity of type '" + type + "'. Activity does not exist");
        }
		// The UI object is created before the custom read so that the activity's serializer can
		// restore its visual state into it.
		FlowElementUI flowUI = messageFlowModelUI.createFlowElementUI(flowElement);
		readFlowElementCustom(elm, flowElement, flowUI, cxt);

		return flowElement;
	}
	
	/**
	 * Looks up the serializer registered under "xml" for the element's type and hands it this
	 * instance and the root model, so nested reads can reuse the helpers here.
	 */
	public void readFlowElementCustom(Element elm, FlowElement flowElement, FlowElementUI flowUI, SerializationContext cxt) throws SerialException{
		FlowElementManager flowElementManager = getFlowElementManager();
		FlowElementXML flowElementXML = flowElementManager.getFlowElementInfo(flowElement.getType()).getFlowElementSerializer("xml");
        flowElementXML.read(this, elm, flowElement, flowUI, rootModel, cxt);
	}
	
	private Link readLink(Element elm, String type, SerializationContext cxt)
    {
		FlowElementManager flowElementManager = getFlowElementManager();
        // The type attribute, which writeLink fills with the manager's link name, selects the link
        // class to create.
        Link link = flowElementManager.createLink(type);
        messageFlowModelUI.createLinkUI(link);
        Port outputPort = null;
        Port inputPort = null;
        
        // An absent outputport or inputport child leaves that end null; when present, its uid must
        // match an element already read and portindex must parse as an integer.
        Element outputPortElm = getSingleChildElement(elm, OUTPUT_PORT_TAG);
        if (outputPortElm != null) {
            String uid = outputPortElm.getAttribute("uid");
            String portIndexStr = outputPortElm.getAttribute(PORT_INDEX_ATTR);
            int portIndex = Integer.parseInt(portIndexStr);
            FlowElement outputFlowElm = messageFlowModel.getFlowElement(uid);
            outputPort = outputFlowElm.getPort(portIndex);
        }
        
        Element inputPortElm = getSingleChildElement(elm, INPUT_PORT_TAG);
        if (inputPortElm != null) {
            String uid = inputPortElm.getAttribute("uid");
            String portIndexStr = inputPortElm.getAttribute(PORT_INDEX_ATTR);
            int portIndex = Integer.parseInt(portIndexStr);
            FlowElement inputFlowElm = messageFlowModel.getFlowElement(uid);
            inputPort = inputFlowElm.getPort(portIndex);
        }
        
        link.setOutputPort(outputPort);
        link.setInputPort(inputPort);
        if (link instanceof DefaultLink) {
            DefaultLink defaultLink = (DefaultLink)link;
        }
        if (link instanceof ExceptionLink) {
            ExceptionLink exceptionLink = (ExceptionLink)link;
            // The cascade and runtime-exception flags default to false when absent, which matches
            // the writer leaving out the runtime tag when that flag is false.
            exceptionLink.setMessageName(getSingleChildElementValue(elm, REFERENCED_MESSAGE));
            exceptionLink.setOutputVariableName(getSingleChildElementValue(elm, "out"));
            exceptionLink.setAppendToDestination(
            		getSingleChildElementBooleanValue(elm, CASCADE_TAG, false));
            exceptionLink.setIncludeRuntimeExceptions(
            		getSingleChildElementBooleanValue(elm, RUNTIME_EXCEPTION_TAG, false));
        }
        
        // Reading accepts a missing edge-type and keeps the link's existing value, although
        // writeLink always writes one.
        String edgeTypeValue = getSingleChildElementValue(elm, EDGE_TYPE_TAG);
        if (edgeTypeValue != null) {
            link.setEdgeType(EdgeType.valueOf(edgeTypeValue));
        }
        
        // The note's text comes from its "value" child, and its offsets come from visual/location,
        // which is the same layout writeLink produces.
        Element linkNoteElm = getSingleChildElement(elm, LINK_NOTE_TAG);
        if (linkNoteElm != null) {
            LinkComment linkComment = link.getLinkComment();
            linkComment.setComment(getSingleChildElementValue(linkNoteElm, "value"));
            Element visualElm = getSingleChildElement(linkNoteElm, "visual");
            if (visualElm != null) {
                Element locationElm = getSingleChildElement(visualElm, "location");
                if (locationElm != null) {
                    int x = Integer.parseInt(locationElm.getAttribute("x"));
                    int y = Integer.parseInt(locationElm.getAttribute("y"));
                    linkComment.setxOffset(x);
                    linkComment.setyOffset(y);
                }
            }
        }
        return link;
    }

	/**
	 * The flow element's UI is taken from the UI model and passed with the element to the per-type
	 * serializer.
	 */
	private void writeFlowElement(FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException{
		FlowElementManager flowElementManager = getFlowElementManager();
		FlowElementUI flowUI = messageFlowModelUI.getFlowElementUI(flowElement);	
		writeFlowElementCustom(flowElement, flowUI, toWrite, cxt);
	}
	
	public void writeFlowElementCustom( FlowElement flowElement,FlowElementUI flowUI, StringBuffer toWrite, SerializationContext cxt) throws SerialException{
		FlowElementManager flowElementManager = getFlowElementManager();		
		FlowElementXML flowElementXML = flowElementManager.getFlowElementInfo(flowElement.getType()).getFlowElementSerializer("xml");
        flowElementXML.write(this, flowElement, flowUI, toWrite, cxt);
	}

	/**
	 * Writes the link name into both the type and xsi:type attributes. The reader uses only type,
	 * passing it to createLink.
	 */
	private void writeLink(Link link, StringBuffer toWrite, SerializationContext cxt)
    {
		FlowElementManager flowElementManager = getFlowElementManager();
		String name = flowElementManager.getLinkName(link);
		toWrite.append(startTagWithAttr(LINK_TAG, TYPE_ATTR, name, "xsi:type", name));
        if (link instanceof DefaultLink) {
            DefaultLink defaultLink = (DefaultLink)link;
        }
        if (link instanceof ExceptionLink) {
            ExceptionLink exceptionLink = (ExceptionLink)link;
            toWrite.append(tagValue(REFERENCED_MESSAGE, exceptionLink.getMessageName()));
            toWrite.append(tagValue("out", exceptionLink.getOutputVariableName()));
            toWrite.append(tagValue(CASCADE_TAG, exceptionLink.isAppendToDestination()));
            if (exceptionLink.isIncludeRuntimeExceptions()) {
            	// written only when set
            	toWrite.append(tagValue(RUNTIME_EXCEPTION_TAG, exceptionLink.isIncludeRuntimeExceptions()));
            }
        }
        Port outputPort = link.getOutputPort();
        Port inputPort = link.getInputPort();
        ((DefaultLink)link).verify();
        // Each end is written as the owning element's UID plus the port's index, for example
        // portindex="1" for the element's second port, and readLink turns that back into a Port
        // through getPort on the element.
        toWrite.append(tagWithAttr(OUTPUT_PORT_TAG, "uid", outputPort.getFlowElement().getUID(), PORT_INDEX_ATTR, Integer.toString(outputPort.getPortIndex())));
        toWrite.append(tagWithAttr(INPUT_PORT_TAG, "uid", inputPort.getFlowElement().getUID(), PORT_INDEX_ATTR, Integer.toString(inputPort.getPortIndex())));
        messageFlowModelUI.getLinkUI(link);
        // write edge type
        EdgeType edgeType = link.getEdgeType();
        toWrite.append(tagValue(EDGE_TYPE_TAG, edgeType.toString()));
        
        LinkComment linkComment = link.getLinkComment();
        String comment = linkComment.getComment();
        // The note block is written only when the comment is not null, and its x and y offsets are
        // always written with it.
        if (comment != null) {
            toWrite.append(startTag(LINK_NOTE_TAG));
            toWrite.append(tagValue("value", comment));
            toWrite.append(startTag(VISUAL_TAG));
            toWrite.append(tagWithAttr(LOCATION_TAG, "x", Integer.toString(linkComment.getxOffset()), "y", Integer.toString(linkComment.getyOffset())));
            toWrite.append(endTag(VISUAL_TAG));
            toWrite.append(endTag(LINK_NOTE_TAG));
        }
        
        toWrite.append(endTag(LINK_TAG));
    }
	/**
	 * Resolves a port reference written as uid plus portindex against the given model, in the same
	 * way readLink does. An index that is not an integer throws NumberFormatException.
	 */
	Port getPort(Element portElm, MessageFlowModel messageFlowModel) {
	    String uid = portElm.getAttribute("uid");
	    String portIndexStr = portElm.getAttribute(PORT_INDEX_ATTR);
	    int portIndex = Integer.parseInt(portIndexStr);
	    FlowElement flowElm = messageFlowModel.getFlowElement(uid);
	    Port port = flowElm.getPort(portIndex);
	    return port;
	}
	/**
	 * Booleans are stored as the literal strings "true" and "false", which are the only values
	 * readBooleanProperty recognises.
	 */
	void writeBooleanProperty(StringBuffer toWrite, String name, boolean value) {
        writeProperty(toWrite, name, value ? "true" : "false");
	}
   void writeProperty(StringBuffer toWrite, String name, String value) {
        toWrite.append(tagWithAttr(PROPERTY_TAG, NAME_ATTR, name, VALUE_ATTR, value));
    }
   /**
    * Writes the value as element text with a name attribute and writes nothing for null;
    * readProperty falls back to this text when the value attribute is empty.
    */
   void writePropertyEx(StringBuffer toWrite, String name, String value) {
       if (value != null) {
           toWrite.append(tagValueWithAttrib(PROPERTY_TAG, value, NAME_ATTR, name));
       }
   }
    /**
     * Only the exact strings "true" and "false" change the result; anything else, such as "TRUE",
     * or a missing property, returns defaultValue.
     */
    boolean readBooleanProperty(Element elm, String name, boolean defaultValue) {
        boolean toRet = defaultValue;
        String val = readProperty( elm, name);
        if (val != null) {
            if (val.equals("true")) toRet = true;
            if (val.equals("false")) toRet = false;
        }
        return toRet;
    }
   /**
    * Returns the value of the first property child whose name attribute matches, or null when none
    * does. An empty value attribute, which is what DOM returns when the attribute is absent, makes
    * it fall back to the element's text.
    */
   protected String readProperty(Element elm, String name) {
        NodeList properties = getChildElementsByTagName(elm, PROPERTY_TAG);
        for (int i = 0; i < properties.getLength(); i++) {
            Element prop = (Element)properties.item(i);
            String propName = prop.getAttribute(NAME_ATTR);
            if (propName.equals(name)) {
                String value = prop.getAttribute(VALUE_ATTR);
                if ((value == null) || (value.length() == 0)) {
                    value = getElementText(prop);
                }
                return value;
            }
        }
        return null;
    }
}
