/*
 * Reads a command processor configuration from XML, given as a local file path or a URL, into a
 * CommandProcessorConfigurationImpl, and writes a CommandProcessorConfiguration back out as XML
 * text. On the read path, the document is parsed and its root element is handed to readToConfig.
 * That method calls one static section reader per element group in a fixed order, and each reader
 * adds its config objects to the shared configuration. On the write path, instance methods append
 * tags through one XMLWriterUtil into a StringBuffer in the same section order. Checked failures
 * while reading are logged or printed rather than thrown, so a failed read can leave a partly
 * filled configuration.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.io.SecurityTool;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CommandProcessorXML {
  
  /**
   * Shared by the static readers and the instance writers; full stack traces go to debug level
   * while the error line carries only the message.
   */
  protected static Log log = LogFactory.getLog(CommandProcessorXML.class);

  /**
   * Element and attribute names shared by the reader and the writer, so a written file uses the
   * same names the reader looks for. CLASS_TAG serves both as an element name and as an attribute
   * name, depending on the section.
   */
  public static final String COMMANDPROCESSOR_TAG = "commandprocessor";
  public static final String MESSAGE_IDENTIFIERS_TAG = "MessageIdentifiers";
  public static final String MESSAGE_IDENTIFIER_TAG = "MessageIdentifier";
  public static final String INPUT_HANDLERS_TAG = "InputHandlers";
  public static final String INPUT_HANDLER_TAG = "InputHandler";
  public static final String OUTPUT_HANDLERS_TAG = "OutputHandlers";
  public static final String OUTPUT_HANDLER_TAG = "OutputHandler";
  public static final String INPUT_DEFS_TAG = "InputDefs";
  public static final String INPUT_DEF_TAG = "InputDef";
  public static final String OUTPUT_DEFS_TAG = "OutputDefs";
  public static final String OUTPUT_DEF_TAG  = "OutputDef";
  public static final String NAME_ATTRIB = "name";
  public static final String VALUE_ATTRIB = "value";
  public static final String CLASS_TAG  = "Class";
  public static final String WRITER_CLASS_TAG  = "WriterClass";
  
  public static final String TYPE_ATTRIB  = "type";
  public static final String ENABLED_ATTRIB  = "enabled";
  
  public static final String PROPERTY_TAG  = "property";
  public static final String TRANSFORM_CONTEXT_TAG = "transformcontext";
  /**
   * Section and entry names used only inside this class, unlike the public tag constants above.
   */
  private static final String AGENTS_TAG = "agents";
  private static final String AGENT_TAG = "agent";
  private static final String MESSAGE_HANDLERS_TAG = "MessageHandlers";
  private static final String MESSAGE_HANDLER_TAG = "MessageHandler";
  private static final String ERROR_HANDLERS_TAG = "ErrorHandlers";
  private static final String ERROR_HANDLER_TAG = "ErrorHandler";
  /**
   * Attribute on a property element; a value parsed by Boolean.valueOf as true (case-insensitive
   * "true") marks the value attribute as encrypted text to be decrypted on read.
   */
  public static final String ENCRYPTED    = "encrypted";
 
  /**
   * Parses a local file into a DOM with the Xerces disallow-doctype-decl feature on, so any input
   * containing a DOCTYPE declaration fails with a SAXException. normalize merges adjacent text
   * nodes so that a text value reads as one node.
   */
  private static Document createDocument(String fileName) throws ParserConfigurationException, SAXException, IOException{
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    Document doc =  docBuilder.parse (new File(fileName));
    doc.getDocumentElement().normalize();
    return doc;
  }
  
  /**
   * The source fields are set before parsing starts, so they stay set even when parsing fails.
   * Source type is recorded as "file" for URLs as well as for paths.
   */
  public static void read(String fileName, CommandProcessorConfigurationImpl commandProcessorConfig){
    commandProcessorConfig.setSource(fileName);
    commandProcessorConfig.setSourceType("file");
    commandProcessorConfig.setSourceMarker(getSourceMarker(fileName));
    try {
      Document doc;
      if (CommandProcessor.isURL(fileName)) {
        URL url = new URL(fileName);
        // URL.getFile gives the path plus any query; only the text after the last slash is kept as
        // the file name, e.g. "/conf/cp.xml" gives "cp.xml", and a string with no slash is kept
        // whole.
        String file = url.getFile();
        int lastSlash = file.lastIndexOf('/');
        if (lastSlash != -1) {
          file = file.substring(lastSlash + 1);
        }
        commandProcessorConfig.setFile(file);
        // The stream is closed in the finally block whether or not parsing succeeds, and before
        // readToConfig runs on the built DOM.
        InputStream inputStream = url.openStream();
        try {
          doc = XMLUtils.createDocument( inputStream);
        }
        finally {
          inputStream.close();
        }
      }else{
        commandProcessorConfig.setFile(new File(fileName).getName());
        doc = XMLUtils.createDocument( fileName);
      }
      readToConfig(doc, commandProcessorConfig);
    }catch (SAXParseException err) {
      log.error ("Error reading command processor config information. ** Parsing error, line " + err.getLineNumber () + ", uri " + err.getSystemId ()); 
      log.error ("   " + err.getMessage ());
      log.debug("Stack Trace: ", err);
    }catch (SAXException sxe) {
      // Error generated during parsing
      Exception  x = sxe;
      if (sxe.getException() != null)
        x = sxe.getException();
      log.debug("Error reading command processor config file");
      log.error("Error reading command processor config file", x );
    }catch (IOException ioe) {
      // I/O error
      ioe.printStackTrace ();
    }catch (ParserConfigurationException pce) {
      // Parser with specified options can't be built
      pce.printStackTrace ();
    }
  }
  
  /**
   * The marker lets a caller compare against an earlier load: for a path, it is the file's
   * last-modified time in milliseconds as text. File.lastModified returns 0 for a missing file, so
   * a missing file and a URL both give "0".
   */
  public static String getSourceMarker(String fileName) {
    if (CommandProcessor.isURL(fileName)) {
      return "0"; // We can't get last modified
    }
    return Long.toString(new File(fileName).lastModified());
  }
  /**
   * Sections are read in a fixed order, and one Throwable handler covers them all. A failure in
   * one section therefore stops every later section, while objects already added to config remain.
   * Message identifiers, input handlers and output handlers also catch errors per entry and keep
   * going.
   */
  public static void readToConfig(Document doc, CommandProcessorConfigurationImpl config){
    try {
      doc.getDocumentElement().getNodeName();
      Element rootElm = doc.getDocumentElement();
      readCommandProcessorProperties(rootElm, config);
      readMessageIdentifiers(rootElm, config);
      readInputHandlers(rootElm, config);
      readOutputHandlers(rootElm, config);
      readAgentDefs(rootElm, config);  
      readMessageHandlers(rootElm, config);
      readErrorHandlers(rootElm, config);
      readInputDefs(rootElm, config);
      readOutputDefs(rootElm, config);      
    }catch(Throwable t){
      log.error("Error reading command processor config information " + t.getMessage() );
      log.debug("Stack Trace: ", t);
    }
  }
  /**
   * Reads only the property elements found under the root element itself. These become the
   * processor-level properties and replace whatever list config held before.
   */
  private static List readCommandProcessorProperties(Element rootElm, CommandProcessorConfigurationImpl config) { 
    List cpProperties = new ArrayList();
    NodeList propertyTags = XMLUtils.getChildElementsByTagName(rootElm, PROPERTY_TAG);
    for (int i =0 ; i < propertyTags.getLength(); i++){
      Element propElm = (Element) propertyTags.item(i);
      // DOM getAttribute returns an empty string for a missing attribute, so absent name, value or
      // encrypted attributes never give null here.
      String propName = propElm.getAttribute(NAME_ATTRIB);
      String propValue = propElm.getAttribute(VALUE_ATTRIB);
      String encrypted = propElm.getAttribute(ENCRYPTED);
      String encryptedValue = null;
      // A missing or non-"true" encrypted attribute leaves the value as plain text and
      // encryptedValue null. That null is what makes writeProperties later write the value in
      // plain form.
      if (Boolean.valueOf(encrypted).booleanValue() == true) {
        // The stored encrypted text is kept beside the decrypted value so the writer can write
        // back the encrypted form instead of the plain one.
        encryptedValue = propValue;
        try {
          propValue = SecurityTool.decrypt(propValue);
        }
        catch (Exception e) {
          // On decrypt failure, propValue stays the encrypted text while encryptedValue is still
          // set, so the property is still added and still written back encrypted.
          log.error("Error decrypting property " + propName, e);
        }
      }
      cpProperties.add(new PropertyConfig(propName, propValue, encryptedValue));
    }
    config.setProperties(cpProperties);
    return cpProperties;
  }

  /**
   * Reads nothing when the OutputDefs section is absent. Disabled defs are dropped here and never
   * reach config, so the writer only ever sees enabled ones from a read file.
   */
  private static void readOutputDefs(Element rootElm, CommandProcessorConfigurationImpl config) throws InitializationException{
    Element outputDefs = XMLUtils.getSingleChildElement( rootElm, OUTPUT_DEFS_TAG);
    if (outputDefs == null)
      return;
    NodeList outputDefList = XMLUtils.getChildElementsByTagName(outputDefs, OUTPUT_DEF_TAG);
    for ( int i=0; i < outputDefList.getLength(); i++){
      Element outputDefElm = (Element) outputDefList.item(i);
      String outputDefName = outputDefElm.getAttribute(NAME_ATTRIB);
      String outputDefType = outputDefElm.getAttribute(TYPE_ATTRIB);
      String enabled = outputDefElm.getAttribute(ENABLED_ATTRIB);
      // Only the literal "false", in any case, disables an entry. For example, enabled="FALSE"
      // skips the def, while enabled="no" or a missing attribute keeps it.
      if ( enabled == null || !enabled.equalsIgnoreCase("false") ){
        List properties = ConfigReader.readProps(outputDefElm);
        OutputDefConfig outputDef = new OutputDefConfig(config, outputDefName, outputDefType, properties);
        config.addOutputDef(outputDef);
        // The def is added to config before its context properties are attached; the optional
        // transformcontext child supplies them through the same property reader.
        Element transformContextElm = XMLUtils.getSingleChildElement(outputDefElm, TRANSFORM_CONTEXT_TAG);
        if ( transformContextElm != null){
          List contextProperties = ConfigReader.readProps(transformContextElm);
          outputDef.setContextProperties(contextProperties);
        }
      }
    }
  }

  /**
   * Same rules as readOutputDefs: an absent section is skipped, only enabled="false" in any case
   * drops a def, and an optional transformcontext child gives context properties.
   */
  private static void readInputDefs(Element rootElm, CommandProcessorConfigurationImpl config) throws InitializationException{
    Element inputDefs = XMLUtils.getSingleChildElement( rootElm, INPUT_DEFS_TAG);
    if (inputDefs == null)
      return;
    NodeList inputDefList = XMLUtils.getChildElementsByTagName(inputDefs, INPUT_DEF_TAG);
    for ( int i=0; i < inputDefList.getLength(); i++){
      Element inputDefElm = (Element) inputDefList.item(i);
      String inputDefName = inputDefElm.getAttribute(NAME_ATTRIB);
      String inputDefType = inputDefElm.getAttribute(TYPE_ATTRIB);
      String enabled = inputDefElm.getAttribute(ENABLED_ATTRIB);
      if ( enabled == null || !enabled.equalsIgnoreCase("false") ){
        List properties = ConfigReader.readProps(inputDefElm);
        InputDefConfig inputDef = new InputDefConfig(config, inputDefName, inputDefType, properties);
        config.addInputDef(inputDef);
        Element transformContextElm = XMLUtils.getSingleChildElement(inputDefElm, TRANSFORM_CONTEXT_TAG);
        if ( transformContextElm != null){
          List contextProperties = ConfigReader.readProps(transformContextElm);
          inputDef.setContextProperties(contextProperties);
        }
      }
    }
  }
  /**
   * A non-empty default attribute on the ErrorHandlers element names the default error handler. An
   * empty or missing one leaves config's default name untouched.
   */
  private static void readErrorHandlers(Element rootElm, CommandProcessorConfigurationImpl config){
    Element defs = XMLUtils.getSingleChildElement( rootElm, ERROR_HANDLERS_TAG);
    if (defs == null)
      return;
    String defaultHandlerName = defs.getAttribute("default");
    if (StringUtils.isNotEmpty(defaultHandlerName)) {
      config.setDefaultErrorHandlerName(defaultHandlerName);
    }
    NodeList errDefList = XMLUtils.getChildElementsByTagName(defs, ERROR_HANDLER_TAG);
    for (int i=0; i < errDefList.getLength(); i++){
      Element elm = (Element) errDefList.item(i);
      String name = elm.getAttribute(NAME_ATTRIB);
      // Class is read as an attribute of the ErrorHandler element, or as a child element when the
      // attribute is absent. Input and output handlers read it as a child element only.
      String className = readClassName(elm);
      List properties = ConfigReader.readProps(elm);
      ErrorHandlerConfig errorHandlerConfig = new ErrorHandlerConfig(config, name, className, properties);
      config.addErrorHandlerConfig(errorHandlerConfig);
    }
  }
  
  /**
   * Takes the class from the Class attribute only. A handler written with a Class child element
   * and no attribute would get an empty class name, since getAttribute returns an empty string.
   */
  private static void readMessageHandlers(Element rootElm, CommandProcessorConfigurationImpl config){
    Element defs = XMLUtils.getSingleChildElement( rootElm, MESSAGE_HANDLERS_TAG);
    if (defs == null)
      return;
    NodeList agentDefList = XMLUtils.getChildElementsByTagName(defs, MESSAGE_HANDLER_TAG);
    for (int i=0; i < agentDefList.getLength(); i++){
      Element elm = (Element) agentDefList.item(i);
      String agentName = elm.getAttribute(NAME_ATTRIB);
      String agentClass = elm.getAttribute(CLASS_TAG);
      List properties = ConfigReader.readProps(elm);
      MessageHandlerConfig inputDef = new MessageHandlerConfig(config, agentName, agentClass, properties);
      config.addMessageHandlerConfig(inputDef);
    }
  }

  /**
   * Agent class names go through readClassName, so either a Class attribute or a Class child
   * element is accepted.
   */
  private static void readAgentDefs(Element rootElm, CommandProcessorConfigurationImpl config){
    Element agentDefs = XMLUtils.getSingleChildElement( rootElm, AGENTS_TAG);
    if (agentDefs == null)
      return;
    NodeList agentDefList = XMLUtils.getChildElementsByTagName(agentDefs, AGENT_TAG);
    for (int i=0; i < agentDefList.getLength(); i++){
      Element agentElm = (Element) agentDefList.item(i);
      String agentName = agentElm.getAttribute(NAME_ATTRIB);
      String agentClass = readClassName(agentElm);
      List properties = ConfigReader.readProps(agentElm);
      AgentConfig inputDef = new AgentConfig(config, agentName, agentClass, properties);
      config.addAgentDef(inputDef);
    }
  }

  /**
   * A non-empty Class attribute wins over a Class child element. With neither present, the empty
   * attribute value is returned, never null.
   */
  private static String readClassName(Element elm) {
    String className = elm.getAttribute(CLASS_TAG);
    if (StringUtils.isNotEmpty(className)) {
      return className;
    }
    String childValue = XMLUtils.getSingleChildElementValue(elm, CLASS_TAG);
    return childValue != null ? childValue : className;
  }

  /**
   * The Class child element is required: a handler without one is skipped with no log entry.
   * WriterClass is optional and may be set to null.
   */
  private static void readOutputHandlers(Element rootElm, CommandProcessorConfigurationImpl config){
    Element outputHandlers = XMLUtils.getSingleChildElement( rootElm, OUTPUT_HANDLERS_TAG);
    if (outputHandlers == null)
      return;
    NodeList OutputHandlerList = XMLUtils.getChildElementsByTagName(outputHandlers, OUTPUT_HANDLER_TAG);
    for (int i=0; i < OutputHandlerList.getLength(); i++){
      Element handlerElm = (Element) OutputHandlerList.item(i);
      String handlerName = handlerElm.getAttribute(NAME_ATTRIB);
      String clsName = XMLUtils.getSingleChildElementValue(handlerElm, CLASS_TAG);
      String writerClsName = XMLUtils.getSingleChildElementValue(handlerElm, WRITER_CLASS_TAG);
      if (clsName != null){
        try {
          OutputHandlerConfig outputHandler = new OutputHandlerConfig(config, handlerName, clsName );
          outputHandler.setWriterClassName(writerClsName);
          config.addOutputHandler(outputHandler);
        }catch(Throwable t){
          log.error("Error reading info for output handler with name '" + handlerName + "', " +
              "Error:"+ t.getClass().getName()+ ":" + t.getMessage());
          log.debug("Stack Trace: ", t);
        }
      }
    }
  }

  /**
   * The same rules as output handlers apply here, minus WriterClass: a missing Class child skips
   * the entry silently, and construction errors are logged per entry.
   */
  private static void readInputHandlers(Element rootElm, CommandProcessorConfigurationImpl config){
    Element inputHandlers = XMLUtils.getSingleChildElement( rootElm, INPUT_HANDLERS_TAG);
    if (inputHandlers == null)
      return;
    NodeList inputHandlerList = XMLUtils.getChildElementsByTagName(inputHandlers, INPUT_HANDLER_TAG);
    for (int i=0; i < inputHandlerList.getLength(); i++){
      Element handlerElm = (Element) inputHandlerList.item(i);
      String handlerName = handlerElm.getAttribute(NAME_ATTRIB);
      String clsName = XMLUtils.getSingleChildElementValue(handlerElm, CLASS_TAG);
      if (clsName != null){
        try {
          InputHandlerConfig inputHandler = new InputHandlerConfig(config, handlerName, clsName );
          config.addInputHandler(inputHandler);
        }catch(Throwable t){
          log.error("Error reading info for input handler with name '" + handlerName + "', " +
              "Error:"+ t.getClass().getName()+ ":" + t.getMessage());
          log.debug("Stack Trace: ", t);
        }
      }
    }
  }

  private static void readMessageIdentifiers(Element rootElm, CommandProcessorConfigurationImpl config){
    Element messageIdentifiers = XMLUtils.getSingleChildElement( rootElm, MESSAGE_IDENTIFIERS_TAG);
    if (messageIdentifiers == null)
      return;
    NodeList messageIdentifierList = XMLUtils.getChildElementsByTagName(messageIdentifiers, MESSAGE_IDENTIFIER_TAG);
    for (int i=0; i < messageIdentifierList.getLength(); i++){
      Element messageIdentifierElm = (Element) messageIdentifierList.item(i);
      String identifierName = messageIdentifierElm.getAttribute(NAME_ATTRIB);
      // getElementsByTagName searches all descendants, not just direct children. The entry is kept
      // only when exactly one Class element is found anywhere beneath it, so zero or two matches
      // skip the identifier without logging.
      NodeList clsElmList = messageIdentifierElm.getElementsByTagName(CLASS_TAG);
      // Only the first child node of Class is used as the class name; an empty Class element gives
      // an empty name.
      if (clsElmList.getLength() == 1){
        Node text = clsElmList.item(0).getFirstChild();
        String clsName = text == null ? "" : text.getNodeValue();
        try {
          List properties = ConfigReader.readProps(messageIdentifierElm);
          MessageIdentifierConfig messageIdentifier = new MessageIdentifierConfig(config, identifierName, clsName, properties);
          config.addMessageIdentifier(messageIdentifier);
        }catch(Throwable t){
          log.error("Error reading info for message identifier with name '" + identifierName + "', " +
              "Error: "+ t.getClass().getName()+ ":" + t.getMessage());
          log.debug("Stack Trace: ", t);
        }
      }
    }
  }

  /**
   * Held per instance, which is why the write methods are instance methods while the read methods
   * are static.
   */
  XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();

  /**
   * The whole document is built in memory first and then written in one call. FileWriter truncates
   * an existing file of that name.
   */
  public void write( String fileName,  CommandProcessorConfigurationImpl config) throws IOException{
    FileWriter fileWriter = new FileWriter ( fileName );
    StringBuffer ret = new StringBuffer();
    write( ret, config );
    fileWriter.write(ret.toString());
    fileWriter.close();
  }

  /**
   * Sections are emitted in this fixed order, the order in which readToConfig reads them.
   */
  public void write(StringBuffer ret,  CommandProcessorConfiguration config){
    // Any error while building is logged, and the buffer is left holding whatever was appended
    // before the failure; nothing is thrown to the caller.
    try {
       ret.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("\n");
       ret.append(xmlWriterUtil.startTag(COMMANDPROCESSOR_TAG));
       writeCommandProcessorProperties(ret, config);
       writeMessageIdentifiers(ret, config);
       writeInputHandlers(ret, config);
       writeOutputHandlers(ret, config);
       writeAgentDefs(ret, config);   
       writeMessageHandlers(ret, config);
       writeErrorHandlers(ret, config);
       writeInputDefs(ret, config);
       writeOutputDefs(ret, config);
       ret.append(xmlWriterUtil.endTag(COMMANDPROCESSOR_TAG));
       
     }catch(Throwable t){
       log.error("Error reading command processor config information " + t.getMessage() );
       log.debug("Stack Trace: ", t);
     }
   }   
  
  /**
   * The section is written only when at least one error handler exists. The Class child element
   * written here is accepted by readClassName on reload. The default error handler name is not
   * written.
   */
  private void writeErrorHandlers(StringBuffer ret, CommandProcessorConfiguration config) {
    List errorHandlerConfigs = config.getErrorHandlerConfigs();
    if ( errorHandlerConfigs.size() > 0){
      ret.append(xmlWriterUtil.startTag(ERROR_HANDLERS_TAG));
      for ( int i=0; i< errorHandlerConfigs.size(); i++){
        ErrorHandlerConfig agentDef = (ErrorHandlerConfig)errorHandlerConfigs.get(i);
        ret.append(xmlWriterUtil.startTagWithAttr(ERROR_HANDLER_TAG, NAME_ATTRIB, agentDef.getName()));
        ret.append(xmlWriterUtil.tagValue(CLASS_TAG, agentDef.getClassName()));
        writeProperties( ret, agentDef.getProperties());
        ret.append(xmlWriterUtil.endTag(ERROR_HANDLER_TAG));
      }
      ret.append(xmlWriterUtil.endTag(ERROR_HANDLERS_TAG));
    }
  }

  /**
   * Each identifier gets exactly one Class element, which meets the reader's rule that exactly one
   * Class element must lie beneath a MessageIdentifier.
   */
  private void writeMessageIdentifiers(StringBuffer ret, CommandProcessorConfiguration config) {
    List identifierConfigs = config.getMessageIdentifierConfigs();
    if ( identifierConfigs.size() > 0){
      ret.append(xmlWriterUtil.startTag(MESSAGE_IDENTIFIERS_TAG));
      for ( int i=0; i< identifierConfigs.size(); i++){
        MessageIdentifierConfig identifier = (MessageIdentifierConfig)identifierConfigs.get(i);
        ret.append(xmlWriterUtil.startTagWithAttr(MESSAGE_IDENTIFIER_TAG, NAME_ATTRIB, identifier.getName()));
        ret.append(xmlWriterUtil.tagValue(CLASS_TAG, identifier.getClassName()));
        writeProperties( ret, identifier.getProperties());
        ret.append(xmlWriterUtil.endTag(MESSAGE_IDENTIFIER_TAG));
      }
      ret.append(xmlWriterUtil.endTag(MESSAGE_IDENTIFIERS_TAG));
    }
  }

  private void writeMessageHandlers(StringBuffer ret, CommandProcessorConfiguration config) {
    List handlerConfigs = config.getMessageHandlerConfigs();
    // The reader takes a message handler's class from its Class attribute only.
    if ( handlerConfigs.size() > 0){
      ret.append(xmlWriterUtil.startTag(MESSAGE_HANDLERS_TAG));
      for ( int i=0; i< handlerConfigs.size(); i++){
        MessageHandlerConfig handler = (MessageHandlerConfig)handlerConfigs.get(i);
        ret.append(xmlWriterUtil.startTagWithAttr(MESSAGE_HANDLER_TAG, NAME_ATTRIB, handler.getName(), CLASS_TAG, handler.getClassName()));
        writeProperties( ret, handler.getProperties());
        ret.append(xmlWriterUtil.endTag(MESSAGE_HANDLER_TAG));
      }
      ret.append(xmlWriterUtil.endTag(MESSAGE_HANDLERS_TAG));
    }
  }

  /**
   * Only written when agents exist; Class goes out as a child element, which readClassName accepts
   * on reload.
   */
  private void writeAgentDefs(StringBuffer ret, CommandProcessorConfiguration config) {
    List agentDefs = config.getAgentConfigs();
    if ( agentDefs.size() > 0){
      ret.append(xmlWriterUtil.startTag(AGENTS_TAG));
      for ( int i=0; i< agentDefs.size(); i++){
        AgentConfig agentDef = (AgentConfig)agentDefs.get(i);
        ret.append(xmlWriterUtil.startTagWithAttr(AGENT_TAG, NAME_ATTRIB, agentDef.getName()));
        ret.append(xmlWriterUtil.tagValue(CLASS_TAG, agentDef.getClassName()));
        writeProperties( ret, agentDef.getProperties());
        ret.append(xmlWriterUtil.endTag(AGENT_TAG));
      }
      ret.append(xmlWriterUtil.endTag(AGENTS_TAG));
    }
  }

  /**
   * Unlike the sections above, InputHandlers is written even when the list is empty, producing an
   * empty section element.
   */
  private void writeInputHandlers(StringBuffer ret, CommandProcessorConfiguration config) {
    List handlerConfigs = config.getInputHandlerConfigs();
    ret.append(xmlWriterUtil.startTag(INPUT_HANDLERS_TAG));
    for ( int i=0; i< handlerConfigs.size(); i++){
      HandlerConfig handlerConfig = (HandlerConfig)handlerConfigs.get(i);
      writeHandler(ret,handlerConfig, INPUT_HANDLER_TAG);
    }
    ret.append(xmlWriterUtil.endTag(INPUT_HANDLERS_TAG));
  }

  /**
   * Written even when empty, like InputHandlers; each entry goes through writeHandler, which adds
   * WriterClass for output handlers.
   */
  private void writeOutputHandlers(StringBuffer ret, CommandProcessorConfiguration config) {
    List handlerConfigs = config.getOutputHandlerConfigs();
    ret.append(xmlWriterUtil.startTag(OUTPUT_HANDLERS_TAG));
    for ( int i=0; i< handlerConfigs.size(); i++){
      HandlerConfig handlerConfig = (HandlerConfig)handlerConfigs.get(i);
      writeHandler(ret,handlerConfig, OUTPUT_HANDLER_TAG);
    }
    ret.append(xmlWriterUtil.endTag(OUTPUT_HANDLERS_TAG));
  }

  /**
   * Handlers carry only a name, a Class element and, for output handlers, a WriterClass element.
   * The handler readers read no properties, so none are written here.
   */
  private void writeHandler(StringBuffer ret, HandlerConfig handlerConfig, String handlerTag) {
    ret.append(xmlWriterUtil.startTagWithAttr(handlerTag, NAME_ATTRIB, handlerConfig.getName()));
    ret.append(xmlWriterUtil.tagValue(CLASS_TAG, handlerConfig.getClassName()));
    // Only OutputHandlerConfig instances have a writer class, so input handlers never get a
    // WriterClass element.
    if (handlerConfig instanceof OutputHandlerConfig)
      ret.append(xmlWriterUtil.tagValue(WRITER_CLASS_TAG, ((OutputHandlerConfig)handlerConfig).getWriterClassName()));
    ret.append(xmlWriterUtil.endTag(handlerTag));
  }
  /**
   * Always writes the InputDefs section, even with no defs; each def is written by
   * writeHandlerDef.
   */
  private void writeInputDefs(StringBuffer ret,CommandProcessorConfiguration config) {
    List defs = config.getInputDefConfigs();
    ret.append(xmlWriterUtil.startTag(INPUT_DEFS_TAG));
    for ( int i=0; i< defs.size(); i++){
      DefConfig inputDef = (DefConfig)defs.get(i);
      writeHandlerDef(ret,inputDef, INPUT_DEF_TAG);
    }
    ret.append(xmlWriterUtil.endTag(INPUT_DEFS_TAG));
  }
  
  /**
   * Always writes the OutputDefs section, even with no defs, using the same per-def writer as
   * input defs.
   */
  private void writeOutputDefs(StringBuffer ret, CommandProcessorConfiguration config) {
    List defs = config.getOutputDefConfigs();
    ret.append(xmlWriterUtil.startTag(OUTPUT_DEFS_TAG));
    for ( int i=0; i< defs.size(); i++){
      DefConfig inputDef = (DefConfig)defs.get(i);
      writeHandlerDef(ret,inputDef, OUTPUT_DEF_TAG);
    }
    ret.append(xmlWriterUtil.endTag(OUTPUT_DEFS_TAG));
  }

  
  private void writeHandlerDef(StringBuffer ret, DefConfig inputDef, String tagName) {
    // The enabled attribute is written from isEnabled. A def written with "false" would be dropped
    // by the reader on the next load.
    ret.append(xmlWriterUtil.startTagWithAttr(tagName, NAME_ATTRIB, 
                inputDef.getName(), TYPE_ATTRIB, 
                inputDef.getHandlerType(),
                ENABLED_ATTRIB, Boolean.toString(inputDef.isEnabled())));
    writeProperties( ret, inputDef.getProperties());
    List contextProperties = inputDef.getContextProperties();
    // A transformcontext element is added only when the def has at least one context property; a
    // null or empty list writes nothing.
    if (contextProperties != null && contextProperties.size() > 0 ){
      ret.append(xmlWriterUtil.startTag(TRANSFORM_CONTEXT_TAG));
      writeProperties( ret, contextProperties);
      ret.append(xmlWriterUtil.endTag(TRANSFORM_CONTEXT_TAG));
    }
    ret.append(xmlWriterUtil.endTag(tagName));
  }
  
  /**
   * Processor-level properties are written directly under the root element, where
   * readCommandProcessorProperties looks for them.
   */
  private void writeCommandProcessorProperties( StringBuffer ret, CommandProcessorConfiguration config){
    writeProperties( ret, config.getProperties());
  }
  
  /**
   * Each property becomes one empty property element whose name and value are taken from the
   * PropertyConfig. A property read encrypted is written as it was stored, with its encrypted flag.
   */
  private void writeProperties( StringBuffer ret, List props){
    for ( int i=0; i<props.size(); i++){
      PropertyConfig propertyConfig = (PropertyConfig)props.get(i);
      // When an encrypted value was kept on read, that text is written with encrypted="true", so
      // reloading decrypts it again and the plain value never reaches the file.
      if (propertyConfig.getEncryptedValue() != null) {
        ret.append(xmlWriterUtil.tagWithAttr(PROPERTY_TAG, NAME_ATTRIB, propertyConfig.getName(), VALUE_ATTRIB, propertyConfig.getEncryptedValue(), ENCRYPTED, "true"));
      } else {
        ret.append(xmlWriterUtil.tagWithAttr(PROPERTY_TAG, NAME_ATTRIB, propertyConfig.getName(), VALUE_ATTRIB, propertyConfig.getValue()));
      }
      
    }
  }
  
  
}
