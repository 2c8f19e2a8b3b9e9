/*
 * Loads the external command processor's configuration from an XML file or URL into maps of config
 * objects keyed by name, creating handler instances as entries are read. read parses the document
 * and hands it to readToConfig, which walks the root's children in a fixed order: top-level
 * properties, message identifiers, input and output handler types, agents, message and error
 * handlers, and finally input and output defs. A def without its own class name looks up a handler
 * type read earlier, so handler types must be registered before defs. After reading, callers fetch
 * the results as arrays or look them up by name.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.external.handler.ErrorHandler;
import com.ixnodor.transform.runtime.external.handler.InputHandler;
import com.ixnodor.transform.runtime.external.handler.OutputHandler;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Holds one parsed configuration. Each add method keys its entry by getName(), so a later entry
 * with the same name replaces an earlier one in the same map.
 */
class CommandProcessorConfig {
    
    /**
     * Logger used for errors, warnings and other messages at runtime.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external");


  // Element and attribute names
   public static final String MESSAGE_IDENTIFIERS_TAG = "MessageIdentifiers";
   public static final String MESSAGE_IDENTIFIER_TAG =  "MessageIdentifier";
   public static final String INPUT_HANDLERS_TAG = "InputHandlers";
   public static final String INPUT_HANDLER_TAG = "InputHandler";
   public static final String OUTPUT_HANDLERS_TAG = "OutputHandlers";
   public static final String OUTPUT_HANDLER_TAG = "OutputHandler";
   public static final String INPUT_DEFS_TAG = "InputDefs";
   public static final String INPUT_DEF_TAG = "InputDef";
   public static final String OUTPUT_DEFS_TAG = "OutputDefs";
   public static final String OUTPUT_DEF_TAG = "OutputDef";
   public static final String NAME_ATTRIB = "name";
   public static final String VALUE_ATTRIB = "value";
   /**
    * Class is used as a child element name for message identifiers and handler types, but as an
    * attribute name for agents, message handlers and error handlers.
    */
   public static final String CLASS_TAG = "Class";
   public static final String TYPE_ATTRIB = "type";
   public static final String ENABLED_ATTRIB = "enabled";
   public static final String PROPERTY_TAG = "property";
   public static final String TRANSFORM_CONTEXT_TAG = "transformcontext";
   
   /**
    * HashMaps keyed by name, so the arrays built from them by the getters come back in no set
    * order.
    */
   Map agentDefs = new HashMap();
   Map messageHandlersConfigs = new HashMap();
   Map errorHandlersConfigs = new HashMap();
   Map inputHandlers = new HashMap();
   Map outputHandlers = new HashMap();
   /**
    * Case-insensitive keys: defs named "Files" and "FILES" collide, and only the later one is
    * kept. getInputDefs and getOutputDefs return defs sorted by name, ignoring case.
    */
   Map inputDefs = new TreeMap(String.CASE_INSENSITIVE_ORDER);
   Map outputDefs = new TreeMap(String.CASE_INSENSITIVE_ORDER);
   /**
    * Reachable from outside only through getMessageIdentifier.
    */
   private Map messageIdentifiers = new HashMap();
  
   private static final String AGENTS_TAG = "agents";
   private static final String AGENT_TAG = "agent";
   private static final String MESSAGE_HANDLERS_TAG = "MessageHandlers";
   private static final String MESSAGE_HANDLER_TAG = "MessageHandler";
   private static final String ERROR_HANDLERS_TAG = "ErrorHandlers";
   private static final String ERROR_HANDLER_TAG = "ErrorHandler";

   /**
    * Replaced by setProperties during readToConfig. The sections read there use readToConfig's
    * local copy rather than this field.
    */
   private Properties cpProperties = new Properties();
   
   
  private void addMessageIdentifier(MessageIdentifierConfig messageIdentifier) {
    messageIdentifiers.put(messageIdentifier.getName(), messageIdentifier);
  }

  private void addAgentDef(AgentConfig agentConfig){
     agentDefs.put(agentConfig.getName(), agentConfig);
  }
  /**
   * The handler is created before the config is stored. If creation fails, the config is still
   * stored, without a handler.
   */
  private void addMessageHandlerConfig(MessageHandlerConfig messageHandlerConfig){
      createMessageHandler(messageHandlerConfig);
    messageHandlersConfigs.put(messageHandlerConfig.getName(), messageHandlerConfig);
 }
  private void addErrorHandlerConfig(ErrorHandlerConfig errorHandlerConfig){
      createErrorHandler(errorHandlerConfig);
    errorHandlersConfigs.put(errorHandlerConfig.getName(), errorHandlerConfig);
 }
  void addInputHandler(InputHandlerConfig handler){
     inputHandlers.put(handler.getName(), handler);
  }
  void addOutputHandler(OutputHandlerConfig handler){
     outputHandlers.put(handler.getName(), handler);
  }
  /**
   * The handler is created first, so it already exists when readToConfig configures it through
   * ConfigReader.createChildElements. A def whose handler could not be created is still stored.
   */
  void addInputDef(InputDefConfig def){
      createInputHandler(def);
     inputDefs.put(def.getName(), def);
  }
  void addOutputDef(OutputDefConfig def){
      createOutputHandler(def);
     outputDefs.put(def.getName(), def);
  }
  /**
   * Values come from the case-insensitive TreeMap, so the array is sorted by def name, ignoring
   * case.
   */
  InputDefConfig[] getInputDefs(){
     Collection values = inputDefs.values();
     return (InputDefConfig[])values.toArray(new InputDefConfig[values.size()]);
  }
  OutputDefConfig[] getOutputDefs(){
     Collection values = outputDefs.values();
     return (OutputDefConfig[])values.toArray(new OutputDefConfig[values.size()]);
  }
  /**
   * Returns null for an unknown name, which createOutputHandler treats as an undefined type.
   */
  OutputHandlerConfig getOutputHandlerConfig(String name){
     return (OutputHandlerConfig)outputHandlers.get(name);
  }
  InputHandlerConfig getInputHandlerConfig(String name){
     return (InputHandlerConfig)inputHandlers.get(name);
  }
  /**
   * Returns null when no identifier with that exact name was read.
   */
  public MessageIdentifierConfig getMessageIdentifier(String name){
     return (MessageIdentifierConfig)messageIdentifiers.get(name);
  }  
  
  /**
   * Instantiates the named class through its no-argument constructor. A null class name does
   * nothing. Any failure, such as an unknown class, a class that is not a RawMessageHandler, or a
   * throwing constructor, is logged and leaves the config without a handler.
   */
  private void createMessageHandler(MessageHandlerConfig messageHandlerConfig){
	    String className = messageHandlerConfig.getClassName();
	    if(className != null){
		    try {
		        Class handlerClass = Class.forName(className);
		        RawMessageHandler handler = (RawMessageHandler)handlerClass.newInstance();
		        messageHandlerConfig.setMessageHandler(handler);
		    } catch (Exception e){
		        log.error("Error starting output handler for " + messageHandlerConfig);				
		        log.error("Error message = " + e.getMessage());				
		        log.debug("Error message = ", e);				
		    }
	    }
  }
  /**
   * Same steps as createMessageHandler, but the instance must be an ErrorHandler.
   */
  private void createErrorHandler(ErrorHandlerConfig messageHandlerConfig){
	    String className = messageHandlerConfig.getClassName();
	    if(className != null){
		    try {
		        Class handlerClass = Class.forName(className);
		        ErrorHandler handler = (ErrorHandler)handlerClass.newInstance();
		        messageHandlerConfig.setErrorHandler(handler);
		    } catch (Exception e){
		        log.error("Error starting output handler for " + messageHandlerConfig);				
		        log.error("Error message = " + e.getMessage());				
		        log.debug("Error message = ", e);				
		    }
	    }
  }
  /**
   * An explicit class name takes precedence over the type. For example, a def of type "file" with
   * no class name gets inputHandlers.get("file").newInputHandler(). The type lookup goes through a
   * HashMap, so unlike def names it is case-sensitive.
   */
  private void createInputHandler(InputDefConfig inputDef){
     String className = inputDef.getClassName();
	    if(className != null){
		    try {
		        Class handlerClass = Class.forName(className);
		        InputHandler handler = (InputHandler) handlerClass.newInstance();
		        inputDef.setInputHandler(handler);
		    } catch (Exception e){				
		        log.error("Error starting input handler for " + inputDef);				
		        log.error("Error message = " + e.getMessage());				
		        log.debug("Error message = ", e);				
		    }
	    } else {
	        String inputType = inputDef.getHandlerType();
	        InputHandlerConfig handlerConfig = getInputHandlerConfig(inputType);
	        // An undefined type is logged and the def keeps no handler. addInputDef still stores
	        // it.
	        if (handlerConfig == null)
	        {
		        log.error("Error starting input handler for " + inputType + ". The specified type is not defined");
		        return;
	        }
	        try{
	            InputHandler handler = handlerConfig.newInputHandler();
	            inputDef.setInputHandler(handler);
	        } catch (Exception e){
		        log.error("Error starting input handler for " + inputDef);				
		        log.error("Error message = " + e.getMessage());				
		        log.debug("Error message = ", e);				
	        }
	    }
  }
  /**
   * Mirrors createInputHandler for output defs, resolving the type against the registered output
   * handler types.
   */
  private void createOutputHandler(OutputDefConfig outputDef){
      String className = outputDef.getClassName();
	  if(className != null){
		  try {
		      Class handlerClass = Class.forName(className);
		      OutputHandler handler = (OutputHandler)handlerClass.newInstance();
		      outputDef.setOutputHandler(handler);
		  } catch (Exception e){				
		      log.error("Error starting output handler for " + outputDef);				
		      log.error("Error message = " + e.getMessage());				
		      log.debug("Error message = ", e);				
		  }
	  } else {
	      String outputType = outputDef.getHandlerType();
	      OutputHandlerConfig handlerConfig = getOutputHandlerConfig(outputType);
	      // An undefined type is logged and the def is left without a handler.
	      if (handlerConfig == null)
	      {
		      log.error("Error starting output handler for " + outputType + ". The specified type is not defined");
		      return;
	      }
	      try{
	          OutputHandler handler = handlerConfig.newOutputHandler();
	          outputDef.setOutputHandler(handler);
	      } catch (Exception e){
		      log.error("Error starting output handler for " + outputDef);				
		      log.error("Error message = " + e.getMessage());				
		      log.debug("Error starting output handler ", e);				
	      }
	  }
  }

  /**
   * Accepts a URL or a local path. Parse and read errors are logged or printed here, so the caller
   * gets no signal beyond the config's contents.
   */
  public void read(String fileName){
  	try {
  	    Document doc;
  	    if (CommandProcessor.isURL(fileName)) {
  	        // The URL stream is closed in the finally block even when parsing fails. This branch
  	        // parses through XMLUtils.createDocument rather than the local createDocument.
  	        InputStream inputStream = new URL(fileName).openStream();
			try {
				doc = XMLUtils.createDocument(inputStream);								
			} finally {
				inputStream.close();
			}
  	    } else {
  	        doc = createDocument(fileName);
  	    }
		// Fills this instance's maps. readToConfig catches its own errors, so the catches below
		// only see failures from opening or parsing.
		readToConfig(doc, this);
	} catch (SAXParseException err) {
	    log.error ("Error reading command processor config information. ** Parsing error" + ", line " + err.getLineNumber()
	        + ", uri " + err.getSystemId());
	    log.error("   " + err.getMessage());				
	    log.debug("Stack Trace: ", err);				
	} catch (SAXException e) {
	    // Logs the exception wrapped inside the SAXException when there is one, otherwise the
	    // SAXException itself.
	    Exception x = e.getException();
	    log.debug("Error reading command processor config file");					
	    log.error(
	        "Error reading command processor config file",
	        (x == null) ? e : x);
	} catch (IOException e) {
		// I/O failures, such as an unreadable file or a URL that cannot be opened, go to standard
		// error, not the logger.
		e.printStackTrace();
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	}
  }
  /**
   * The whole walk sits inside one catch of Throwable. Message identifiers and handler types have
   * a try for each entry, but agents, message and error handlers, and defs do not. An exception
   * there skips every remaining entry and section, while entries already added stay in the config.
   */
  public static void readToConfig(Document doc, CommandProcessorConfig config) {
  	try {
  	    doc.getDocumentElement().getNodeName();
		Element rootElm = doc.getDocumentElement();
		// Get props first, so that we can pass in while reading other elements
		Properties cpProperties = new Properties();
		// A property element missing name or value gets the empty string that DOM getAttribute
		// returns. With duplicate names, the last one wins.
		NodeList propertyTags = XMLUtils.getChildElementsByTagName(rootElm, PROPERTY_TAG);
		for(int i = 0; i < propertyTags.getLength(); i++){
		    Element propElm = (Element)propertyTags.item(i);
  		    String propName = propElm.getAttribute(NAME_ATTRIB);
		    String propValue = propElm.getAttribute(VALUE_ATTRIB);
		    cpProperties.setProperty(propName, propValue);
		}
		// Stored on the config for later use. The loops below pass the local Properties to
		// ConfigReader.readProps.
		config.setProperties(cpProperties);
		
		Element messageIdentifiers = XMLUtils.getSingleChildElement(rootElm, MESSAGE_IDENTIFIERS_TAG);
		if(messageIdentifiers != null) {
  		    // An identifier is kept only when it has exactly one Class element.
  		    // getElementsByTagName searches all descendants, so zero or several Class elements
  		    // skip the identifier without a log message.
  		    NodeList messageIdentifierList = XMLUtils.getChildElementsByTagName(messageIdentifiers, MESSAGE_IDENTIFIER_TAG);
  		    for(int i = 0; i < messageIdentifierList.getLength(); i++){
			    Element messageIdentifierElm = (Element)messageIdentifierList.item(i);
			    String identifierName = messageIdentifierElm.getAttribute(NAME_ATTRIB);
			    NodeList clsElmList = messageIdentifierElm.getElementsByTagName(CLASS_TAG);
			    if(clsElmList.getLength() == 1){
			        // Only the first child node of Class is read as the class name. An empty
			        // Class element gives an empty name, which fails in the inner try below.
			        Node text = clsElmList.item(0).getFirstChild();
		            String clsName = text == null ? "" : text.getNodeValue();
		      		// This try covers one identifier, so a failure in readProps or the constructor
		      		// drops only that identifier.
		      		try{
					    Properties properties = ConfigReader.readProps(messageIdentifierElm, cpProperties);
				        MessageIdentifierConfig messageIdentifier = new MessageIdentifierConfig(identifierName, clsName, properties);
					    config.addMessageIdentifier(messageIdentifier);
			        }catch(Throwable t){
	           		    log.error("Error reading info for message identifier with name '" + identifierName + "', Error: "+ t.getClass().getName() + ":" + t.getMessage());
			            log.debug("Stack Trace: ", t);
			        }	                
			    }    
		    }		    
		}
		
		Element inputHandlers = XMLUtils.getSingleChildElement(rootElm, INPUT_HANDLERS_TAG);
		if(inputHandlers != null) {
		    NodeList inputHandlerList = XMLUtils.getChildElementsByTagName(inputHandlers, INPUT_HANDLER_TAG);
	        for(int i = 0; i < inputHandlerList.getLength(); i++){
	    	    Element handlerElm = (Element)inputHandlerList.item(i);
	    	    String handlerName = handlerElm.getAttribute(NAME_ATTRIB);
	    	    // When no Class value is found (null), the handler type is skipped without a
	    	    // message, and any def referring to it later logs an undefined type.
	    	    String clsName = XMLUtils.getSingleChildElementValue(handlerElm, CLASS_TAG);
				if(clsName != null) {
		    		// This try covers one handler type, so one failing constructor does not stop
		    		// the others.
		    		try{
	 	    	        InputHandlerConfig inputHandler = new InputHandlerConfig(handlerName, clsName);
				        config.addInputHandler(inputHandler);
				    } catch(Throwable t) {
					    log.error("Error reading info for input handler with name '" + handlerName + "', Error:"+ t.getClass().getName()+":"+ t.getMessage());
				    	log.debug("Stack Trace: ", t);
				    }
				}		    
			}
		}
		
		
		Element outputHandlers = XMLUtils.getSingleChildElement(rootElm, OUTPUT_HANDLERS_TAG);
		if(outputHandlers != null) {
		    NodeList OutputHandlerList = XMLUtils.getChildElementsByTagName(outputHandlers, OUTPUT_HANDLER_TAG);
	        for(int i = 0; i < OutputHandlerList.getLength(); i++){
	    	    Element handlerElm = (Element)OutputHandlerList.item(i);
	    	    String handlerName = handlerElm.getAttribute(NAME_ATTRIB);
	    	    String clsName = XMLUtils.getSingleChildElementValue(handlerElm, CLASS_TAG);
				if(clsName != null) {
				    try{
				      OutputHandlerConfig outputhandler = new OutputHandlerConfig(handlerName, clsName);
				      config.addOutputHandler(outputhandler);
				  } catch(Throwable t) {
					  log.error("Error reading info for output handler with name '" +handlerName+ "', Error:"+ t.getClass().getName()+":"+t.getMessage());
					  log.debug("Stack Trace: ", t);
				  }
		  }		    
       }
		}
		
		
		Element agentDefs = XMLUtils.getSingleChildElement(rootElm, AGENTS_TAG);
		if(agentDefs != null) {
		    NodeList agentDefList = XMLUtils.getChildElementsByTagName(agentDefs, AGENT_TAG);
	        for(int i = 0; i < agentDefList.getLength(); i++){
	    	    Element agentElm = (Element)agentDefList.item(i);
		        String agentName = agentElm.getAttribute(NAME_ATTRIB);
		        // Agents take their class name from a Class attribute, not from a Class child
		        // element as handler types do.
		        String agentClass = agentElm.getAttribute(CLASS_TAG);
		        Properties properties = ConfigReader.readProps(agentElm, cpProperties);
		        AgentConfig inputDef = new AgentConfig(agentName, agentClass, properties);
			    config.addAgentDef(inputDef);
		  }
		}
		
		Element messageHandlerDefs = XMLUtils.getSingleChildElement(rootElm, MESSAGE_HANDLERS_TAG);
		if(messageHandlerDefs != null) {
		    NodeList agentDefList = XMLUtils.getChildElementsByTagName(messageHandlerDefs, MESSAGE_HANDLER_TAG);
	        for(int i = 0; i < agentDefList.getLength(); i++){
	    	    Element elm = (Element)agentDefList.item(i);
		        String agentName = elm.getAttribute(NAME_ATTRIB);
		        String agentClass = elm.getAttribute(CLASS_TAG);
		        Properties properties = ConfigReader.readProps(elm, cpProperties);
		        MessageHandlerConfig inputDef = new MessageHandlerConfig(agentName, agentClass, properties);
			    // Registering the config also instantiates its RawMessageHandler at once, through
			    // createMessageHandler.
			    config.addMessageHandlerConfig(inputDef);
		  }
		}
		
		Element errorHandlerDefs = XMLUtils.getSingleChildElement(rootElm, ERROR_HANDLERS_TAG);
		if(errorHandlerDefs != null) {
		    NodeList agentDefList = XMLUtils.getChildElementsByTagName(errorHandlerDefs, ERROR_HANDLER_TAG);
	        for(int i = 0; i < agentDefList.getLength(); i++){
	    	    Element elm = (Element)agentDefList.item(i);
		        String agentName = elm.getAttribute(NAME_ATTRIB);
		        String agentClass = elm.getAttribute(CLASS_TAG);
		        Properties properties = ConfigReader.readProps(elm, cpProperties);
		        ErrorHandlerConfig inputDef = new ErrorHandlerConfig(agentName, agentClass, properties);
			    // Registering the config also instantiates its ErrorHandler at once, through
			    // createErrorHandler.
			    config.addErrorHandlerConfig(inputDef);
		  }
		}
		// Must come after the InputHandlers section, because addInputDef resolves a def's type
		// against the handler types registered there.
		Element inputDefs = XMLUtils.getSingleChildElement(rootElm, INPUT_DEFS_TAG);
		if(inputDefs != null) {
		    NodeList inputDefList = XMLUtils.getChildElementsByTagName(inputDefs, INPUT_DEF_TAG);
	        for(int i = 0; i < inputDefList.getLength(); i++){
	    	    Element inputDefElm = (Element)inputDefList.item(i);
		        String inputDefName = inputDefElm.getAttribute(NAME_ATTRIB);
		        String inputDefType = inputDefElm.getAttribute(TYPE_ATTRIB);
		        String enabled = inputDefElm.getAttribute(ENABLED_ATTRIB);
		        // Only the value "false", in any case, disables a def. An absent attribute, or a
		        // value such as "no", leaves it enabled, while "FALSE" disables it.
		        if(enabled == null || (!enabled.equalsIgnoreCase("false"))){
			        Properties properties = ConfigReader.readProps(inputDefElm, cpProperties);
			        InputDefConfig inputDef = new InputDefConfig(inputDefName, inputDefType, properties);
				    config.addInputDef(inputDef);
				    // Runs after addInputDef, so it configures the handler just attached to the
				    // def, using the def element's children and the top-level properties.
				    ConfigReader.createChildElements(inputDef.getInputHandler(), inputDefElm, false, cpProperties);
		        }
		  }
		}
		
		Element outputDefs = XMLUtils.getSingleChildElement(rootElm, OUTPUT_DEFS_TAG);
		if(outputDefs != null) {
		    NodeList outputDefList = XMLUtils.getChildElementsByTagName(outputDefs, OUTPUT_DEF_TAG);
	        for(int i = 0; i < outputDefList.getLength(); i++){
	    	    Element outputDefElm = (Element)outputDefList.item(i);
		        String outputDefName = outputDefElm.getAttribute(NAME_ATTRIB);
		        String outputDefType = outputDefElm.getAttribute(TYPE_ATTRIB);
		        String enabled = outputDefElm.getAttribute(ENABLED_ATTRIB);
		        // Output defs use the same enabled rule: only "false", ignoring case, disables
		        // one.
		        if(enabled == null || (!enabled.equalsIgnoreCase("false"))){
		            Properties properties = ConfigReader.readProps(outputDefElm, cpProperties);
		            OutputDefConfig outputDef = new OutputDefConfig(outputDefName, outputDefType, properties);
		            config.addOutputDef(outputDef);
		            
		            // Runs after addOutputDef for the same reason: the output handler must already
		            // be attached to the def.
		            ConfigReader.createChildElements(outputDef.getOutputHandler(), outputDefElm, false, cpProperties);
		        }    
		  }
		}
	} catch (Throwable t) {
	    log.error("Error reading command processor config information " + t.getMessage());
        log.debug("Stack Trace: ", t);
	} 
  }
  
/**
 * Sets the properties read from the top-level property elements of the configuration.
 */
private void setProperties(Properties cpProperties)
{
    this.cpProperties = cpProperties;
}

   /**
    * Used only for local paths. Turning off external general and parameter entities keeps the
    * parser from loading entity content from outside the file. If the parser does not support
    * these features, setFeature throws ParserConfigurationException.
    */
   private static Document createDocument(String fileName)
		throws ParserConfigurationException, SAXException, IOException {
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    Document doc = docBuilder.parse (new File(fileName));
    // normalize text representation
    doc.getDocumentElement().normalize ();

    return doc;
  }	
  /**
   * Built from a HashMap, so agents come back in no set order. Each call returns a new array.
   */
  public AgentConfig[] getAgentDefs() {
       Collection collection = agentDefs.values();
       return (AgentConfig[])collection.toArray(new AgentConfig[collection.size()]);
  }
  public MessageHandlerConfig[] getMessageHandlerConfigs() {
    Collection collection = messageHandlersConfigs.values();
    return (MessageHandlerConfig[])collection.toArray(new MessageHandlerConfig[collection.size()]);
}
  public ErrorHandlerConfig[] getErrorHandlerConfigs() {
    Collection collection = errorHandlersConfigs.values();
    return (ErrorHandlerConfig[])collection.toArray(new ErrorHandlerConfig[collection.size()]);
}
}
